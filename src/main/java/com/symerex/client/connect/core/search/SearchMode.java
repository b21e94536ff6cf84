/*
 * Four ways the TV search can take input, combining voice and text.
 */
package com.symerex.client.connect.core.search;

/** How the TV search takes a query: by voice and text, or (no speech recognition) by text only. */
public enum SearchMode {
    VOICE_AND_TEXT, VOICE_ONLY, VOICE_FIRST, TEXT_ONLY
}
