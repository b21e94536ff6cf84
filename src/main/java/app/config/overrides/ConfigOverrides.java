/*
 * Reads developer overrides from a shared preference store, with one static group per feature
 * area; each getter turns a string resource into a preference key through context and returns the
 * stored value. Every lookup goes through setFlag, applyString or applyInt, which return null when
 * overridesDisabled is set or nothing is stored, so callers see three states: TRUE, FALSE and no
 * override. Many getters are gated on an enabling flag and only read their value when that flag is
 * TRUE, so the enabling flag must be stored before the dependent values take effect. appendFlag
 * and appendValue write the overrides that are set into a StringBuilder, and removePreference
 * writes null over one key.
 */
package app.config.overrides;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;

import android.content.Context;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.log.event.EventConstants;

import app.content.util.PreferenceStore;
import app.content.util.logging.Logger;
import app.playback.resume.StringUtils;
import app.util.MessageBuilder;

/**
 * Static override lookups keyed by string resources; context and preferenceStore must be set before any
 * lookup unless overridesDisabled is true.
 */
public class ConfigOverrides {
    public static final String logTag = "e";
    public static PreferenceStore preferenceStore;
    /**
     * Set from outside this class and read again on every lookup, so a later assignment changes
     * what all the groups return from then on.
     */
    public static Context context;
    /**
     * When true, every lookup returns null without touching context or preferenceStore; as a
     * static boolean it starts false.
     */
    public static boolean overridesDisabled;

    public static class Location2 {

        /**
         * Returns null rather than FALSE when the detection override is FALSE or unset, because
         * this flag is not read in that case.
         */
        public static Boolean isLocationOverride() {
            if (TRUE.equals(isLocationDetectionOverride())) {
                return setFlag(R.string.pref_config_location);
            }
            return null;
        }

        /**
         * Two gates must both be TRUE, the detection override and then the location override; for
         * example, detection TRUE with location FALSE gives null. The result is the raw stored
         * text and is not parsed.
         */
        public static String getLocationLatitude() {
            if (TRUE.equals(isLocationOverride())) {
                return applyString(R.string.pref_config_location_latitude);
            }
            return null;
        }

        /**
         * Same two gates as getLocationLatitude, read from its own key.
         */
        public static String getLocationLongitude() {
            if (TRUE.equals(isLocationOverride())) {
                return applyString(R.string.pref_config_location_longitude);
            }
            return null;
        }

        /**
         * Gated on the dynamic location check, which itself needs the detection override, so
         * setting the detection flag alone is not enough.
         */
        public static String getLocationPollTime() {
            if (TRUE.equals(applyDynamicLocationCheck())) {
                return applyString(R.string.pref_config_location_detection_poll_time);
            }
            return null;
        }

        public static String getOverrideZipCode() {
            if (TRUE.equals(applyDynamicLocationCheck())) {
                return applyString(R.string.pref_config_override_zip_code);
            }
            return null;
        }


        /**
         * Middle gate shared by the poll time, the zip code and DynamicLocation.isEnabled; null
         * whenever the detection override is not TRUE.
         */
        public static Boolean applyDynamicLocationCheck() {
            if (TRUE.equals(isLocationDetectionOverride())) {
                return setFlag(R.string.pref_config_dynamic_location_check);
            }
            return null;
        }

        /**
         * Root gate of the location group; its only precondition is that overrides are enabled.
         */
        public static Boolean isLocationDetectionOverride() {
            return setFlag(R.string.pref_config_location_detection_override);
        }

    }

    public static class Placeholder {

    }

    /** The override settings: context, store and whether overrides are in force. */
    public static final app.platform.client.connect.core.overrides.OverrideSettings settings =
            app.platform.client.connect.core.overrides.OverrideSettings.INSTANCE;

    /** The override groups as objects, the way ProfileManager reaches them. */
    public static final InHome inHome = new InHome();
    public static final HospitalityConfig hospitalityConfig = new HospitalityConfig();
    public static final DaiAds daiAds = new DaiAds();
    public static final DynamicLocation dynamicLocation = new DynamicLocation();

    /** Developer override of the dynamic (device) location check. */
    public static class DynamicLocation {
        /**
         * Same three-state result as Location2.applyDynamicLocationCheck, including null when the
         * detection override is off.
         */
        public static Boolean isEnabled() {
            return Location2.applyDynamicLocationCheck();
        }
    }

    /**
     * Plain flags with no gate; each returns the stored Boolean, or null when it is unset or
     * overrides are disabled.
     */
    public static class Developer {

        public static Boolean isRxDebugEnabled() {
            return setFlag(R.string.pref_config_rx_debug);
        }

        public static Boolean isLogLocationEnabled() {
            return setFlag(R.string.pref_config_log_location);
        }

        public static Boolean isVerboseLoggingEnabled() {
            return setFlag(R.string.pref_config_verbose_logging);
        }

        public static Boolean isDebugToolsEnabled() {
            return setFlag(R.string.pref_config_debug_tools);
        }
    }

    public static class EpgMock {

        public static Boolean isEpgMock() {
            return setFlag(R.string.pref_epg_enable_mock);
        }
    }

    public static class HostOverrides {

        public static Boolean isHostOverride() {
            return setFlag(R.string.pref_config_enable_host_overrides);
        }
    }

    public static class InHome {

        public static Boolean isInHome() {
            return setFlag(R.string.pref_config_inhome);
        }

        /** The in-home override is on. */
        public static Boolean isEnabled() {
            return setFlag(R.string.pref_config_inhome_override);
        }

        /**
         * Mirrors isInHome; the separate override flag read by isEnabled is not consulted here.
         */
        public static Boolean getStartupState() {
            return isInHome();
        }

        /**
         * Not gated by isEnabled, unlike the Standby values; a non-numeric stored value gives null
         * through applyInt.
         */
        public static Integer getRefreshTimeoutInSeconds() {
            return applyInt(R.string.pref_config_inhome_refresh_timeout);
        }
    }

    public static class Standby {

        /**
         * Both standby values need the screen-override flag to be TRUE; otherwise they are null
         * even when a number is stored.
         */
        public static Integer getStandbyDelay() {
            if (TRUE.equals(isStandbyScreenOverride())) {
                return applyInt(R.string.pref_standby_delay_key);
            }
            return null;
        }

        public static Integer getStandbyUiTimeout() {
            if (TRUE.equals(isStandbyScreenOverride())) {
                return applyInt(R.string.pref_standby_ui_timeout_sec);
            }
            return null;
        }

        public static Boolean isStandbyScreenOverride() {
            return setFlag(R.string.pref_standby_screen_overrides_enabled);
        }
    }

    public static class Logging {

        public static Boolean isReleaseBuildConsoleLogs() {
            return setFlag(R.string.pref_all_console_logs_release_build);
        }

        public static Boolean isSeasonAutoSelect() {
            return overridesDisabled || setFlag(R.string.pref_season_auto_select) == TRUE;
        }

        /**
         * Parsed only when isSeasonAutoSelectInterval is TRUE, which needs overrides enabled,
         * season auto select TRUE and the interval flag TRUE.
         */
        public static Integer applySeasonAutoSelectInterval() {
            if (TRUE.equals(isSeasonAutoSelectInterval())) {
                return applyInt(R.string.pref_season_auto_select_interval_value);
            }
            return null;
        }

        /**
         * Returns FALSE rather than null when overrides are disabled or season auto select is off;
         * null comes back only when the interval flag itself is unset.
         */
        public static Boolean isSeasonAutoSelectInterval() {
            if (!overridesDisabled && TRUE.equals(isSeasonAutoSelect())) {
                return setFlag(R.string.pref_season_auto_select_interval);
            }

            return FALSE;
        }

        public static Boolean isDebugLog() {
            return setFlag(R.string.pref_config_debug_log);
        }

        public static Boolean isRandomNetworkErrors() {
            return setFlag(R.string.pref_enable_random_network_errors);
        }

        public static Boolean isTinyDancer() {
            return setFlag(R.string.pref_config_enable_tiny_dancer);
        }

        public static Boolean isContentPropertyFlags() {
            return setFlag(R.string.pref_display_content_property_flags);
        }

        public static Boolean isIgnoreDeviceRegistration() {
            return setFlag(R.string.pref_config_ignore_device_registration_result);
        }

    }

    public static class HospitalityConfig {

        /**
         * Returns the ux-mode text when the hospitality flag is set and an empty string otherwise;
         * the ux-mode read itself can still give null when nothing is stored under it.
         */
        public static String getHospitalityOverrides() {
            if (setFlag(R.string.pref_config_enable_hospitality_overrides) == TRUE) {
                return applyString(R.string.pref_config_ux_mode);
            }
            return "";
        }
    }

    public static class RecordingAndVideo {

        /**
         * Wrapped in TRUE.equals, so this check and the two OOH checks below give FALSE instead of
         * null when the flag is unset or overrides are disabled.
         */
        public static Boolean isStreamIpCheckOverride() {
            return TRUE.equals(setFlag(R.string.pref_enable_stream_ip_check_overrides));
        }

        public static Boolean isVideoDiag() {
            return setFlag(R.string.pref_config_video_diag);
        }

        public static Boolean isRecordingOohOverride() {
            return TRUE.equals(setFlag(R.string.pref_enable_recording_ooh_overrides));
        }

        public static Boolean isVodOohOverride() {
            return TRUE.equals(setFlag(R.string.pref_enable_vod_ooh_overrides));
        }
    }

    public static class ScheduledRecording {

        public static Boolean isScheduledRecordingApiOverride() {
            return setFlag(R.string.pref_scheduled_recording_api_overrides_enabled);
        }
    }

    public static class DaiAds {

        /**
         * Primitive result: the override flag and the enable flag must both be TRUE, and any other
         * combination, including unset flags, gives false.
         */
        public static boolean isDaiEnabled() {
            if (isDaiOverrideEnabled()) {
                return setFlag(R.string.pref_enable_dai) == TRUE;
            }
            return false;
        }

        public static boolean isDaiOverrideEnabled() {
            return setFlag(R.string.pref_dai_enable_overrides) == TRUE;
        }

        /**
         * Returns the stored zone text whenever the DAI override flag is on, whether or not the
         * enable flag is set.
         */
        public static String getDaiAdZone() {
            if (isDaiOverrideEnabled()) {
                return applyString(R.string.pref_dai_ad_zone);
            }
            return null;
        }
    }

    public static class SinglePassAuth {

        public static Boolean isSinglePassAuthOverride() {
            return setFlag(R.string.pref_single_pass_auth_overrides_enabled);
        }
    }

    public static class FeatureRefresh {

        public static Boolean isFeatureRefreshOverride() {
            return setFlag(R.string.pref_feature_refresh_period_overrides_enabled);
        }
    }

    public static class MockError {

        public static Boolean isMockErrorOverride() {
            return setFlag(R.string.pref_config_mock_error_override);
        }
    }

    public static class RecommendationDetails {

        public static Boolean isRecommendationOnDetailsOverride() {
            return setFlag(R.string.pref_hide_recommendation_on_details_screen_overrides_enabled);
        }
    }

    /**
     * The stored override flag under the resolved key when overrides are enabled, else null.
     */
    public static Boolean setFlag(int prefKey) {
        // Lookup path: resource id, then key string through context, then the stored Boolean, with
        // null passed as the default so that an absent key stays distinct from FALSE.
        if (!overridesDisabled) {
            String str = context.getString(prefKey);
            return preferenceStore.getBoolean(str, null);
        }
        return null;
    }

    /** Other names callers use for the flag lookup. */
    public static Boolean getFlag(int prefKey) {
        return setFlag(prefKey);
    }

    public static Boolean getBoolean(int prefKey) {
        return setFlag(prefKey);
    }

    /**
     * The stored override text under the resolved key when overrides are enabled, else null.
     */
    public static String applyString(int prefKey) {
        if (!overridesDisabled) {
            return preferenceStore.get(context.getString(prefKey), null);
        }
        return null;
    }

    /**
     * Aliases of applyString with the same null cases.
     */
    public static String getValue(int prefKey) {
        return applyString(prefKey);
    }

    public static String getString(int prefKey) {
        return applyString(prefKey);
    }

    /**
     * A NumberFormatException from the read is logged with the key and swallowed; the result is
     * null unless an override is stored.
     */
    public static Integer applyInt(int prefKey) {
        // Parses with Integer.valueOf, which accepts an optional sign but no spaces or decimals:
        // "30" gives 30, "-5" gives -5, and " 30", "3.5" or a value outside int range throws and
        // ends in null after logging.
        if (!overridesDisabled) {
            try {
                String value = preferenceStore.get(context.getString(prefKey), null);
                return value == null ? null : Integer.valueOf(value);
            } catch (NumberFormatException e) {
                // The key is resolved again for the log message; the catch does not return, so
                // control falls through to the final null.
                Logger.getInstance().log(logTag, EventConstants.LogLevel.ERROR, "getInt() failed on key {}", new Object[]{context.getString(prefKey)});
            }
        }
        return null;
    }

    /**
     * Writes a line "\n label : true" only for TRUE; FALSE and null leave sb unchanged, so a
     * summary lists only the overrides that are on.
     */
    public static void appendFlag(String label, Boolean flag, StringBuilder sb) {
        if (flag == TRUE) {
            sb.append("\n ")
                    .append(label)
                    .append(" : ")
                    .append(true);
        }
    }

    public static void appendInt(String label, Integer value, StringBuilder sb) {
    }

    /**
     * Same line layout as appendFlag, added only when StringUtils.isNotBlank accepts the value.
     */
    public static void appendValue(String label, String value, StringBuilder sb) {
        if (StringUtils.isNotBlank(value)) {
            MessageBuilder.appendAll(sb, "\n ", label, " : ", value);
        }
    }

    /** Removes a developer override, so the app's own value applies again. */
    public static void removePreference(int prefKey) {
        // Unlike the lookups, this checks for a missing store or context and then does nothing.
        if (preferenceStore != null && context != null) {
            preferenceStore.set(context.getString(prefKey), null);
        }
    }
}
