/*
 * An immutable value type whose equality and hash use both type and value. Two shared instances
 * cover NONE and ERROR, and any equal instance matches them.
 */
package com.symerex.client.connect.core.media.blackout;

import java.util.Objects;

/**
 * The blackout state of a channel at one moment: none, an alternate stream to switch to (MEDIA,
 * the value is its media id), an image (IMAGE, the value is its URL, empty for the default) or a
 * message (TEXT); ERROR when it could not be found out.
 */
public class Blackout {
    public enum Type {
        NONE,
        MEDIA,
        IMAGE,
        TEXT,
        ERROR
    }

    public static final Blackout NONE = new Blackout(Type.NONE, "");
    public static final Blackout ERROR = new Blackout(Type.ERROR, "");

    public final Type type;
    public final String value;

    public Blackout(Type type, String value) {
        this.type = type;
        // A null value becomes empty, so equals, hashCode and toString never meet null, and a null
        // value equals an empty one.
        this.value = value == null ? "" : value;
    }

    @Override
    public boolean equals(Object other) {
        // Type is compared by identity, which holds for enum constants; value is compared by
        // content.
        return other instanceof Blackout && type == ((Blackout) other).type && value.equals(((Blackout) other).value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, value);
    }

    @Override
    public String toString() {
        // An empty value is left out, e.g. NONE prints as "NONE" and an IMAGE with a URL prints as
        // "IMAGE " plus the URL.
        return type + (value.isEmpty() ? "" : " " + value);
    }
}
