/*
 * Turns a timer tick into hiding the loading fragment, posting the work to the Android main thread
 * whichever thread the tick arrives on.
 */
package app.loading;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Hides the loading screen when its timer fires: on the main thread, through the navigator that
 * shows it, and only while the fragment is still added.
 */
public class HideFragmentAction implements Action1<Long> {
    public final LoadingFragment fragment;

    public HideFragmentAction(LoadingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void call(Long ignored) {
        // Each call creates a new worker, and the scheduled task checks isAdded when it runs, not
        // when the tick arrived.
        AndroidSchedulers.mainThread().createWorker().schedule(() -> {
            // A FragmentNavigator host hides the fragment through hideLoadingFragment. Otherwise
            // the fragment hides itself through its fragment manager, and only if it is not
            // already hidden.
            if (fragment.isAdded() && fragment.uiFragmentInterface instanceof app.playback.resume.FragmentNavigator) {
                ((app.playback.resume.FragmentNavigator) fragment.uiFragmentInterface).hideLoadingFragment();
            } else if (fragment.isAdded() && !fragment.isHidden()) {
                // commitAllowingStateLoss lets the hide go through after the activity has saved
                // its state, where a plain commit would throw.
                fragment.getFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
            }
        });
    }
}
