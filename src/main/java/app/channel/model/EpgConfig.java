package app.channel.model;

import android.content.res.Resources;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.event.EventConstants;

import app.env.ApiEnvironment;
import app.content.util.ConfigManager;
import app.content.util.logging.Logger;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the EPG layout and scroll settings, with times in epoch seconds.
 */
public class EpgConfig {
    // true if epg view is scrolling by snaps, otherwise scrolling is freestyle
    public final boolean snapScrolling;
    // true if program title should be rendered sticky to left border of view
    public final boolean autoAdjustTitle;
    // for recalculate sticky program title position on idle or not
    public final boolean adjustTitleOnIdle;
    // for recalculate sticky program title position on focus or not
    public final boolean adjustTitleOnFocus;
    // true if timeline box should be rendered sticky to view center line
    public final boolean autoAdjustTimelineTitle;
    // scroll animation settings
    public final int snapScrollDelayMs;
    public final int snapScrollDurationMs;
    // true to enable vibrate haptic feedback
    public final boolean hapticFeedback;
    // true to enable circular vertical scrolling
    public final boolean circularVerticalScrolling;
    // Length of a time slot, in seconds.
    public final long slotSeconds;
    // Amount of time a TBA program will fill, in seconds.
    public long tbaDurationSeconds;
    public float zoom;
    public int pixelScale; // number of pixels per time slot
    public float scrollOffset;
    public long currentTime; // current time
    public long startTime; // initial current time
    public long windowDuration; // total time to be loaded/displayed

    public final boolean isGuest;

    public EpgConfig(int timeSlotMinutes, Resources res) {
        // For example, 30-minute slots give 1800 seconds.
        slotSeconds = timeSlotMinutes * 60;
        tbaDurationSeconds = 1800; // default, updated in config below...
        windowDuration = 168 * 3600; // default, updated in initTimeRange()
        isGuest = !AppManager.isTv();

        snapScrolling = res.getBoolean(R.bool.epg_enable_snap_scrolling);
        autoAdjustTitle = res.getBoolean(R.bool.epg_enable_auto_adjust_program_title);
        adjustTitleOnIdle = res.getBoolean(R.bool.epg_enable_adjust_program_title_on_idle);
        adjustTitleOnFocus = res.getBoolean(R.bool.epg_enable_adjust_program_title_on_focus);
        autoAdjustTimelineTitle = res.getBoolean(R.bool.epg_enable_auto_adjust_timeline_title);
        snapScrollDelayMs = res.getInteger(R.integer.epg_snap_scroll_animation_delay_ms);
        snapScrollDurationMs = res.getInteger(R.integer.epg_snap_scroll_animation_duration_ms);
        hapticFeedback = res.getBoolean(R.bool.epg_enable_haptic_feedback);
        circularVerticalScrolling = res.getBoolean(R.bool.epg_enable_circular_vertical_scrolling);
        // If a config key is missing, the remaining keys are skipped and the defaults set above
        // are kept.
        try {
            JSONObject epgConfig = ConfigManager.getInstance().getJSONObject("epg_config");
            tbaDurationSeconds = epgConfig.getInt("tba_duration_minutes") * 60;
            int idle_time = epgConfig.getInt("epg_idle_time_minutes");
            boolean enableCategoryFilter = epgConfig.getBoolean("enable_category_filter");
            boolean enableSubscriptionsFilter = epgConfig.getBoolean("enable_subscriptions_filter");
        } catch (JSONException | NullPointerException e) {
            Logger.getInstance().log("EpgConfig", EventConstants.LogLevel.WARN,
                    "Exception while loading EpgConfig from Client Config: {}", new Object[]{e});
        }

        pixelScale = 0;
        scrollOffset = 0;
        initTimeRange();
    }

    /**
     * Falls back to 2 when the key is missing, or to 7 on TV when lite UX mode is off.
     */
    public static int getIntConfig(JSONObject jObject, String name) {
        int val = 2; // default
        try {
            val = jObject.getInt(name);
        } catch (JSONException | NullPointerException e) {
            Logger.getInstance().log("EPGConfig", EventConstants.LogLevel.WARN,
                    "Exception while loading EpgConfig from Client Config: {}", new Object[]{e});
            if (AppManager.isTv() && !AppManager.appComponent.getUxConfig().isLiteUXMode()) {
                val = 7;
            }
        }
        return val;
    }

    public static int getMaxDays() {
        ConfigManager configManager = ConfigManager.getInstance();
        JSONObject epgConfig = configManager.getJSONObject("epg_config");
        String key = "epg_max_days";
        // The max-days key depends on the device and UX mode: epg_max_days_lite on lite TV,
        // epg_max_days_mobile on non-TV, and epg_max_days otherwise.
        if (AppManager.isTv()) {
            if (AppManager.appComponent.getUxConfig().isLiteUXMode()) {
                key = "epg_max_days_lite";
            }
        } else {
            key = "epg_max_days_mobile";
        }
        return getIntConfig(epgConfig, key);
    }

    /**
     * The upper bound leaves room for one whole slot, so the returned time plus slotSeconds stays
     * inside the window.
     */
    public long clampTime(long time) {
        // Clamp to the range of EPG loaded data.
        return Math.min(Math.max(startTime, time), startTime + windowDuration - slotSeconds);
    }

    public long getEndTime() {
        return currentTime + slotSeconds;
    }

    /**
     * Shortens the window by the hours already passed today, plus 30 minutes when the current
     * minute is past 30. For example, 7 days at 14:45 gives 604800 - (50400 + 1800) = 552600
     * seconds.
     */
    public void initTimeRange() {
        long totalSeconds = getMaxDays() * 24 * 3600;
        String eastern = ApiEnvironment.baseUrl;
        Calendar calendar = Calendar.getInstance();
        int minutes = calendar.get(Calendar.MINUTE);
        int timeTo30Mins = 1800;
        int secondsElapsed = ((calendar.get(Calendar.HOUR_OF_DAY) * 3600) + (minutes > 30 ? timeTo30Mins : 0));
        windowDuration = totalSeconds - secondsElapsed;
        currentTime = startTime = ApiEnvironment.toEpochSeconds(ApiEnvironment.nowMillis());
    }

    //Converts to Pixels
    public int toPixels(long sec) {
        // Converts seconds to pixels from the slot width. For example, 900 s at 200 px per 1800 s
        // slot gives 100 px. The result is 0 until pixelScale is set.
        return Math.round(((float) (sec * this.pixelScale)) / ((float) this.slotSeconds));
    }
}
