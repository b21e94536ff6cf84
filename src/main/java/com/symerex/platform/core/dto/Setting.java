/*
 * Pairs a setting key with its value bytes.
 */
package com.symerex.platform.core.dto;

/** One profile setting: its key and its value as Base64 text bytes (sent as a JSON string). */
public class Setting {
    public String key;
    public byte[] value;
}
