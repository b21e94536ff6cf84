/*
 * Reports the default locale's language name in English, whatever the device's display language,
 * e.g. Spanish rather than español.
 */
package tv.client.app.core.connect.common.locale;

import java.util.Locale;

/**
 * Language of the device.
 */
public final class LocaleUtil {
    private LocaleUtil() {
    }

    /** The device language's English name, such as "Spanish". */
    public static String getDeviceLanguage() {
        return Locale.getDefault().getDisplayLanguage(Locale.ENGLISH);
    }
}
