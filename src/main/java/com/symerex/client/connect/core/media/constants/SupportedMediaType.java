/*
 * Three constants named like MEDIA_TYPE, but a separate type with no link to it.
 */
package com.symerex.client.connect.core.media.constants;

/** The media types the app plays, each with its own URL template. */
public enum SupportedMediaType {
    LIVE, VOD, RECORDING
}
