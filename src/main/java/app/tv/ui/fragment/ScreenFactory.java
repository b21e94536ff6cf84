package app.tv.ui.fragment;

import android.os.Bundle;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Makes the TV screens that the shell routes to but that come with later issues (guide, browse,
 * details, search, settings, recordings, playback options) by class name, so the shell's routing
 * builds before those screens are in the build. A screen that is not yet in the build throws
 * {@link IllegalStateException}, as an unknown category does.
 */
public final class ScreenFactory {
    private ScreenFactory() {
    }

    public static BaseTvFragment create(String className) {
        try {
            return (BaseTvFragment) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            UnavailableScreenFragment unavailable = new UnavailableScreenFragment();
            Bundle args = new Bundle();
            args.putString(UnavailableScreenFragment.ARG_SCREEN_CLASS, className);
            unavailable.setArguments(args);
            return unavailable;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Screen " + className + " cannot be made", e);
        }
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
        if (screen instanceof UnavailableScreenFragment) {
            return;
        }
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

    /** Sets a public field of the screen (such as contentData). */
    public static void set(Object screen, String field, Object value) {
        if (screen instanceof UnavailableScreenFragment) {
            return;
        }
        try {
            Field f = screen.getClass().getField(field);
            f.set(screen, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(field + " cannot be set on " + screen, e);
        }
    }
}
