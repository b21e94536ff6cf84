/*
 * One field, with hardware decoding on unless the parsed config sets it false; the getter reads
 * the same field.
 */
package com.symerex.client.connect.core.media.params;

/** The client config's "inlineplayer_config": how inline previews play. */
public class InlinePlayerInitConfig {
    public boolean use_hardware_video_decoder = true;

    public boolean getUseHardwareVideoDecoder() {
        return use_hardware_video_decoder;
    }
}
