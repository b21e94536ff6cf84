/*
 * One volatile static holds the front screen's name, starting empty; setScreen overwrites it with
 * whatever it is given, null included.
 */
package app.platform.client.connect.core.voice;

/** Tells voice control (assistant) which screen is in front, so commands go to it. */
public final class VoiceControlAgent {
    public static volatile String currentScreen = "";

    private VoiceControlAgent() {
    }

    public static void setScreen(String screen) {
        currentScreen = screen;
    }
}
