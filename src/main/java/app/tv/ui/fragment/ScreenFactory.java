package app.tv.ui.fragment;

import java.lang.reflect.Method;

/**
 * Reaches a TV screen by class name where the deep-link handler tests for the full guide and asks it
 * for its catch-up panel.
 */
public final class ScreenFactory {
    private ScreenFactory() {
    }

    public static boolean isInstance(Object screen, String className) {
        try {
            return screen != null && Class.forName(className).isInstance(screen);
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** Calls a one-argument method of the screen (such as loadEpisodeData). */
    public static void call(Object screen, String method, Object arg) {
        try {
            for (Method m : screen.getClass().getMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == 1) {
                    m.invoke(screen, arg);
                    return;
                }
            }
            throw new NoSuchMethodException(method);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(method + " failed on " + screen, e);
        }
    }
}
