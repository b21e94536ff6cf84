/*
 * Holds one name/value pair; the no-arg constructor leaves both null, and the other sets both, as
 * Profile's copy constructor does.
 */
package com.symerex.client.rest.data;

/** A name/value property of a profile (region, home indicator, zip code, ad zone ...). */
public class ExtendedProperty {
    public String name;
    public String value;

    public ExtendedProperty() {}

    public ExtendedProperty(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
