/*
 * Maps the backend's field_name and field_value keys onto camelCase fields through Gson's
 * @SerializedName; one name can carry several values.
 */
package com.symerex.client.rest.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A named extended metadata attribute of a channel or VOD asset, with its values. */
public class ExtendedMetaData {
    @SerializedName("field_name")
    public String fieldName;
    @SerializedName("field_value")
    public List<String> fieldValue;
}
