/*
 * Starts with an empty list, so settings can be added without a null check.
 */
package com.symerex.platform.core.dto;

import java.util.ArrayList;
import java.util.List;

/** A list of profile settings, the body of the profile settings calls. */
public class Settings {
    public List<Setting> settings = new ArrayList<>();
}
