/*
 * Holds one process-wide logging and analytics hub. log() drops messages below logLevel and fills
 * "{}" or printf placeholders through format(). It sends the result both to logcat and to
 * RemoteLoggingManager. Analytics state lives in mutable public holders (event context, referrer,
 * content tracker, session and launch details) that callers write directly and events read later;
 * eventContext, logContext and analytics are one object. logEvent pushes events onto the event
 * bus's PublishSubject, which reaches only subscribers that are already listening.
 */
package app.content.util.logging;

import android.util.Log;

import com.symerex.client.connect.core.log.event.EventConstants.LogLevel;

import java.util.LinkedHashMap;
import java.util.Map;

import rx.subjects.PublishSubject;

/**
 * The app's log (also called MobiLog): messages with "{}" placeholders go to logcat, and the
 * analytics context and event bus travel with it.
 */
public class Logger {
    /**
     * Created when the class loads, so getInstance and getLog never return null and always give
     * the same object.
     */
    private static final Logger INSTANCE = new Logger();

    /**
     * Public and mutable; log() drops any level whose ordinal in LogLevel is below this one.
     */
    public LogLevel logLevel = LogLevel.INFO;
    /** Set once the launch task has filled the event context. */
    public boolean initialized;
    public final EventContext eventContext = new EventContext();
    /** Other names the callers use for the same context. */
    public final EventContext logContext = eventContext;
    /**
     * The same object again: a profile set through analytics is seen through eventContext and
     * logContext.
     */
    public final EventContext analytics = eventContext;

    /** Tags the analytics events with the account's external (billing) user id. */
    public void setExternalUserId(String externalUserId) {
        // Writes into the shared userInfo, so every later event that reads the context carries
        // this id.
        eventContext.userInfo.UserExternalID = externalUserId;
    }
    public final EventBus eventBus = new EventBus();
    public final UpgradeState upgradeState = new UpgradeState();
    public final SessionProperties sessionProperties = new SessionProperties();
    public final SessionInfo sessionInfo = new SessionInfo();
    public final LaunchInfo launchInfo = new LaunchInfo();
    public final StartupInfo startupInfo = new StartupInfo();
    public final ContentTracker contentTracker = new ContentTracker();
    public final ReferrerInfo referrerInfo = new ReferrerInfo();
    /** How the user reached the current item (tile, position, filters). */
    public final com.symerex.client.connect.core.log.event.payload.NavigationInfo navigationInfo =
            new com.symerex.client.connect.core.log.event.payload.NavigationInfo();
    /** The referrer of the content the user reached. */
    public final com.symerex.client.connect.core.log.event.payload.ContentInfo contentInfo =
            new com.symerex.client.connect.core.log.event.payload.ContentInfo();
    public final com.symerex.client.connect.core.log.event.payload.MediaStats mediaStats =
            new com.symerex.client.connect.core.log.event.payload.MediaStats();
    /**
     * LinkedHashMap keeps trackers in the order they were first added; adding a name again
     * replaces its tracker but keeps its place.
     */
    public final Map<String, Object> trackers = new LinkedHashMap<>();
    public Object eventTracker;

    public static Logger getInstance() {
        return INSTANCE;
    }

    public static Logger getLog() {
        return INSTANCE;
    }

    public void log(String tag, LogLevel level, String format, Object... args) {
        // Filtering comes before formatting, so a dropped message costs no string building.
        if (level.ordinal() < logLevel.ordinal()) {
            return;
        }
        String message = format(format, args);
        // The level's priority value is used as the logcat priority, and the same formatted text
        // goes to RemoteLoggingManager.
        Log.println(level.priority, tag, message);
        com.symerex.client.connect.core.log.remotelogging.RemoteLoggingManager.log(tag, level, message);
    }

    public void logFormat(String tag, LogLevel level, String message) {
        // Called without arguments, so format returns the message as it is and any "{}" or "%" in
        // it prints literally.
        log(tag, level, message);
    }

    /** Posts an analytics event to the event bus. */
    public void logEvent(Object event) {
        // PublishSubject hands the event only to subscribers already listening; an event posted
        // before anyone subscribes is lost.
        eventBus.events.onNext(event);
    }

    public void addTracker(String name, Object tracker) {
        trackers.put(name, tracker);
    }

    /** Replaces each "{}" with the next argument, then applies printf-style placeholders. */
    public static String format(String format, Object... args) {
        // With no arguments the text comes back unchanged, and a null format becomes the string
        // "null".
        if (format == null || args == null || args.length == 0) {
            return String.valueOf(format);
        }
        StringBuilder out = new StringBuilder();
        int argIndex = 0;
        int start = 0;
        int at;
        // Stops when no "{}" is left or the arguments run out: format("a {} b {}", 1) gives "a 1 b
        // {}", and extra arguments are ignored.
        while ((at = format.indexOf("{}", start)) >= 0 && argIndex < args.length) {
            out.append(format, start, at).append(args[argIndex++]);
            start = at + 2;
        }
        // Appends the text after the last placeholder that was replaced.
        out.append(format.substring(start));
        // printf formatting is tried only when no "{}" was replaced: format("%d items", 3) gives
        // "3 items", while a string that holds both kinds keeps its "%" text.
        if (argIndex == 0 && format.contains("%")) {
            try {
                return String.format(format, args);
            } catch (RuntimeException e) {
                return out.toString();
            }
        }
        return out.toString();
    }

    /** The context attached to analytics events. */
    public static class EventContext {
        public final AppInfo appInfo = new AppInfo();
        public final DeviceInfo deviceInfo = new DeviceInfo();
        public final UserInfo userInfo = new UserInfo();
        public final LocationInfo locationInfo = new LocationInfo();
        /** Errors shown to the user, for analytics. */
        public final PublishSubject<com.symerex.client.connect.core.log.event.error.ErrorEvent> errorEvents = PublishSubject.create();

        /**
         * Overwrites all three profile fields together, so a null argument clears that field.
         */
        public void setProfileInfo(String profileId, String profileName, String profileType) {
            userInfo.UserProfileID = profileId;
            userInfo.UserProfileName = profileName;
            userInfo.UserProfileType = profileType;
        }

        public void updateZipCode(String zipCode) {
            locationInfo.ZipCode = zipCode;
        }

        /** The content the screen in front is about; events logged from it refer to it. */
        public volatile com.symerex.client.connect.core.datasources.ContentData contentData;

        public void updateContentData(com.symerex.client.connect.core.datasources.ContentData content) {
            this.contentData = content;
        }
    }

    public static class AppInfo {
        public String AppCarrier;
        public String AppLanguage;
    }

    public static class DeviceInfo {
        public String DeviceType;
        public String DeviceScreenSize;
        public String DeviceMfg;
        public String DeviceTimeZone;
        public String DeviceLanguage;
        public String DeviceOS;
        public String DeviceAdId;
        public String DeviceNetworkType;
    }

    public static class UserInfo {
        public String UserAccountID;
        public String UserProfileID;
        public String UserProfileName;
        public String UserProfileType;
        public String UserDMA;
        public String UserInHome;
        public String UserExternalID;
        /** "Yes" when the next sign-in or sign-out event is the user's own doing (side menu). */
        public String UserInitiatedAuth;
    }

    public static class LocationInfo {
        public String ZipCode;
        /** Whether the location check found a valid location ("Y"/"N"). */
        public String ValidLocation;
    }

    public static class EventBus {
        public final PublishSubject<Object> events = PublishSubject.create();
    }

    public static class UpgradeState {
        public String currentVersion;
        public String previousVersion;
        public String duration;
        public boolean upgraded;

        public void update(String currentVersion, String previousVersion, String duration, boolean upgraded) {
            this.currentVersion = currentVersion;
            this.previousVersion = previousVersion;
            this.duration = duration;
            this.upgraded = upgraded;
        }
    }

    public static class SessionProperties {
        public String FirstLaunch;
    }

    /** What the session plays, for the analytics ("startover" after a start over). */
    public static class SessionInfo {
        public String contentType;
    }

    public static class LaunchInfo {
        public String AppLaunchDurationSecs;
    }

    public static class StartupInfo {
        public long AppStartTime;
    }

    /** The content the current screen shows, reported with its analytics events. */
    public static class ContentTracker {
        /**
         * Typed Object so the overloads below can store a VOD item, a channel or a ContentData;
         * readers must check the type.
         */
        public volatile Object content;
        public volatile Object detail;

        /**
         * For VOD the detail slot holds the series, not a string.
         */
        public void update(com.symerex.client.rest.data.VideoOnDemandData vod, com.symerex.client.rest.data.SeriesData series) {
            content = vod;
            detail = series;
        }

        public void update(app.channel.model.Channel channel, String detail) {
            content = channel;
            this.detail = detail;
        }

        public void update(com.symerex.client.connect.core.datasources.ContentData data, String detail) {
            content = data;
            this.detail = detail;
        }

        public void updateContentData(Object data) {
            content = data;
            // Clears detail, so no detail from the previous content is reported with the new one.
            detail = null;
        }
    }

    /** Where the user came from to the current content. */
    public static class ReferrerInfo {
        public String ReferrerCategory;
        public String ReferrerSourceTitle;
        public String ReferrerSourceTemplateId;
        public String ReferrerRowPosition;
        public String ReferrerSourceListItemPosition;
        /** The key (tile name) of the module the content was chosen from. */
        public String ReferrerSourceQuery;

        /** Takes the screen's referrer values (those it set). */
        public void fillWith(ReferrerInfo other) {
            // Only non-null fields are copied: if other sets just ReferrerRowPosition to "2", that
            // field changes and the rest keep their earlier values.
            if (other.ReferrerCategory != null) ReferrerCategory = other.ReferrerCategory;
            if (other.ReferrerSourceTitle != null) ReferrerSourceTitle = other.ReferrerSourceTitle;
            if (other.ReferrerSourceTemplateId != null) ReferrerSourceTemplateId = other.ReferrerSourceTemplateId;
            if (other.ReferrerRowPosition != null) ReferrerRowPosition = other.ReferrerRowPosition;
            if (other.ReferrerSourceListItemPosition != null) ReferrerSourceListItemPosition = other.ReferrerSourceListItemPosition;
            if (other.ReferrerSourceQuery != null) ReferrerSourceQuery = other.ReferrerSourceQuery;
        }
    }
}
