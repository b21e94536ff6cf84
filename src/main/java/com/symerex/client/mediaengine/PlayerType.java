/*
 * Three stream kinds as plain constants with no fields or methods.
 */
package com.symerex.client.mediaengine;

/** The kind of stream a player plays, which selects the URL template for its manifest. */
public enum PlayerType {
    LIVE,
    VOD,
    RECORDING
}
