/*
 * A content-screen tile holding an id, a title and a list of name-value extended properties.
 */
package com.symerex.client.connect.core.aggregator.rest;

import java.util.ArrayList;
import java.util.List;

import com.symerex.client.rest.data.ExtendedProperty;

/** A tile of a content screen (aggregator) with its extended properties. */
public class Tile {
    public String id;
    public String title;
    public List<ExtendedProperty> extended_properties = new ArrayList<>();

    /** The value of the named extended property, or null. */
    public String getExtendedProperty(String name) {
        // This is a linear scan: the first property with a matching name wins, and its value is
        // returned even when that value is null.
        for (ExtendedProperty p : extended_properties) {
            if (name.equals(p.name)) {
                return p.value;
            }
        }
        return null;
    }
}
