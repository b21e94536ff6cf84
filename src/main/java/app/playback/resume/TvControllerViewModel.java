/*
 * A single LiveData field holds the latest QuotaUpdate. It starts with no value, and an observer
 * gets the value set last as soon as it starts observing.
 */
package app.playback.resume;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.core.quota.QuotaUpdate;

/**
 * State of the TV shell that outlives configuration changes: the last recording-quota update,
 * observed by {@link QuotaDowngradeHandler}.
 */
public class TvControllerViewModel extends ViewModel {
    public final MutableLiveData<QuotaUpdate> state = new MutableLiveData<>();
}
