/*
 * Holds two LiveData streams that the profile screen observes, and the two endpoints a switch can
 * end in. Each endpoint posts IDLE to state before it posts an Action, so observers can be called
 * from any thread.
 */
package app.client.core.shared.content.avatars;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.di.schedulers.SchedulerProvider;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.rest.data.Profile;

import app.content.util.logging.Logger;

/**
 * State of the profile selection screen: whether a switch is running ({@link #state}) and what
 * the screen must do next ({@link #action}: go on after a switch, or show its error).
 */
public class ProfileViewModel extends ViewModel {
    /** Whether a profile switch is running. */
    public enum State { IDLE, SWITCHING }

    /** What the screen does after a switch. */
    public static final class Action {
        /**
         * Set only on success; onSwitchFailed leaves it null.
         */
        public final Profile profile;
        public final Throwable error;

        Action(Profile profile, Throwable error) {
            this.profile = profile;
            this.error = error;
        }

        /**
         * Success is judged by the error alone: onSwitched passes a null error, so even a null
         * profile with no error counts as switched.
         */
        public boolean isSwitched() {
            return error == null;
        }
    }

    public final MutableLiveData<State> state = new MutableLiveData<>();
    public final MutableLiveData<Action> action = new MutableLiveData<>();
    public final ProfileManager profileManager = AppManager.getAppComponent().profileManager();
    public final SchedulerProvider schedulerProvider = new SchedulerProvider();

    /** The switch to the profile is done: the choice is kept for this session. */
    public void onSwitched(Profile profile) {
        // The selection flag is set before anything is posted, so observers reacting to the action
        // already see it.
        profileManager.setProfileSelected(true);
        state.postValue(State.IDLE);
        action.postValue(new Action(profile, null));
    }

    /** The switch failed; the list can be used again. */
    public void onSwitchFailed(Throwable error) {
        // String.valueOf turns a null error into the text "null" rather than throwing.
        Logger.getInstance().log("ProfileViewModel", EventConstants.LogLevel.ERROR, "Profile switch failed: {}", String.valueOf(error));
        state.postValue(State.IDLE);
        action.postValue(new Action(null, error));
    }
}
