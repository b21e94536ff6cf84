/*
 * Checks ConfigOverrides lookups against a PreferenceStore on the Robolectric application. With
 * nothing stored they return null, stored values are read back and parsed, an unparsable delay
 * gives null, and the static overridesDisabled switch hides every override.
 */
package app.config.overrides;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.amarillo.tv.platform.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.content.util.PreferenceStore;

/** Developer overrides: a lookup returns the stored override or nothing, and writes nothing. */
@RunWith(RobolectricTestRunner.class)
public class ConfigOverridesTest {

    @Test
    public void lookupsReturnTheStoredOverrideOrNothingAndLeaveTheStoreAlone() {
        PreferenceStore store = new PreferenceStore(RuntimeEnvironment.getApplication());
        String inHome = RuntimeEnvironment.getApplication().getString(R.string.pref_config_inhome);
        String delay = RuntimeEnvironment.getApplication().getString(R.string.pref_standby_delay_key);
        assertNull(ConfigOverrides.InHome.isInHome());

        store.set(inHome, true);
        store.set(RuntimeEnvironment.getApplication().getString(R.string.pref_standby_screen_overrides_enabled), true);
        // The delay is stored as the string "90", and the lookup parses it to the Integer 90.
        store.set(delay, "90");
        assertEquals(Boolean.TRUE, ConfigOverrides.InHome.isInHome());
        assertEquals(Integer.valueOf(90), ConfigOverrides.Standby.getStandbyDelay());
        // The flag still reads back as the string true, so the lookups did not rewrite it.
        assertEquals("true", store.get(inHome, null));

        store.set(delay, "soon");
        assertNull(ConfigOverrides.Standby.getStandbyDelay());

        // A static switch shared by all tests, so it is reset in finally even if the assert fails.
        ConfigOverrides.overridesDisabled = true;
        try {
            assertNull(ConfigOverrides.InHome.isInHome());
        } finally {
            ConfigOverrides.overridesDisabled = false;
        }
    }
}
