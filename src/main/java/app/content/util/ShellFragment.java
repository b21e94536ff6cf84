/*
 * Declares the callbacks an activity hosting a whole UI must forward to its single fragment.
 * Subclasses supply all the behaviour, and each key method returns a boolean to the activity that
 * called it.
 */
package app.content.util;

import android.content.Intent;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

/**
 * The fragment that runs a whole UI inside its activity (the TV shell): the activity forwards its
 * keys, new intents, onResumeFragments and the end of visible-behind playback to it.
 */
public abstract class ShellFragment extends Fragment {
    public abstract void onResumeFragments();

    public abstract void onVisibleBehindCanceled();

    /** First look at every key event; true when consumed. */
    public abstract boolean handleKeyEvent(KeyEvent event);

    public abstract boolean onKeyDownEvent(int keyCode, KeyEvent event);

    public abstract boolean onKeyUp(int keyCode, KeyEvent event);

    public abstract boolean onBackKeyDown(int keyCode, KeyEvent event);

    public abstract void onNewIntent(Intent intent);
}
