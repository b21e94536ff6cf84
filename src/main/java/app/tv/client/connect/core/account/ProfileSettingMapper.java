/*
 * Maps a settings answer to the value of the one key fixed at construction.
 */
package app.tv.client.connect.core.account;

import android.util.Base64;

import com.symerex.platform.core.dto.Setting;
import com.symerex.platform.core.dto.Settings;

import java.nio.charset.StandardCharsets;

import rx.functions.Func1;

/** Picks one setting out of a profile settings answer and decodes its Base64 value ("" when absent). */
public class ProfileSettingMapper implements Func1<Settings, String> {
    private final String key;

    public ProfileSettingMapper(String key) {
        this.key = key;
    }

    @Override
    public String call(Settings settings) {
        // A null answer or a null list skips the loop and gives the empty string.
        if (settings != null && settings.settings != null) {
            for (Setting setting : settings.settings) {
                // The first entry with a matching key and a non-null value wins, and its decoded
                // bytes are read as UTF-8; a match with a null value is skipped, so a later
                // duplicate can still count.
                if (key.equals(setting.key) && setting.value != null) {
                    return new String(Base64.decode(setting.value, Base64.DEFAULT), StandardCharsets.UTF_8);
                }
            }
        }
        return "";
    }
}
