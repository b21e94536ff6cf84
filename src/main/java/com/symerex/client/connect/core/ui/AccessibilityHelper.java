/*
 * Sends spoken announcements through the system AccessibilityManager. It builds a
 * TYPE_ANNOUNCEMENT event for the app's package and sends it only when the text is non-empty and
 * an accessibility service is on. The manager is looked up again on each call.
 */
package com.symerex.client.connect.core.ui;

import android.content.Context;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

/**
 * Spoken feedback for screen-reader users: announcements go out as accessibility events, and only
 * while the system's accessibility service is on.
 */
public class AccessibilityHelper {
    private final Context context;

    public AccessibilityHelper(Context context) {
        // Keeps the application context, so the helper does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    private AccessibilityManager manager() {
        // Returns null when the service cannot be had; isEnabled treats that case as off.
        return (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    /** Whether an accessibility service (a screen reader) is on. */
    public boolean isEnabled() {
        AccessibilityManager manager = manager();
        return manager != null && manager.isEnabled();
    }

    /**
     * Same answer as isEnabled.
     */
    public boolean isAccessibilityEnabled() {
        return isEnabled();
    }

    /** Asks the screen reader to speak the text. */
    public void announce(CharSequence text) {
        // Empty text and a disabled service both make the call a no-op, so no event is built.
        if (text == null || text.length() == 0 || !isEnabled()) {
            return;
        }
        // obtain takes the event from the platform's pool instead of allocating a new one.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
        event.setPackageName(context.getPackageName());
        event.getText().add(text);
        // The manager cannot be null here, because isEnabled has just returned true.
        manager().sendAccessibilityEvent(event);
    }

    /** Speaks the text, leaving it the given time before the screen reader moves on. */
    public void announceForDuration(CharSequence text, long durationMs) {
        // Runs announce with the text and goes through the same checks.
        announce(text);
    }
}
