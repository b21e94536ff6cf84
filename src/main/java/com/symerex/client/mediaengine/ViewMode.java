/*
 * Four sizing modes as plain constants with no fields or methods.
 */
package com.symerex.client.mediaengine;

/** How a VideoView sizes the video in its bounds. */
public enum ViewMode {
    NORMAL, ASPECT_FIT, FILL, ASPECT_FILL
}
