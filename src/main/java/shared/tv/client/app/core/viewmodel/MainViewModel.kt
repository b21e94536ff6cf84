/*
 * Exposes the active profile's nickname as LiveData: a subscription opened when the view model is
 * built posts each change, and onCleared closes it.
 */
package shared.tv.client.app.core.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.symerex.client.connect.core.AppManager
import rx.Subscription

/**
 * The main screen's state: the active profile's name, posted each time the active profile
 * changes (null when there is none).
 */
class MainViewModel : ViewModel() {
    @JvmField
    val statusLiveData = MutableLiveData<String?>()

    /**
     * postValue works from any thread, so emissions need not arrive on the main one; an error ends
     * the stream through the empty handler.
     */
    private val subscription: Subscription = AppManager.getAppComponent().profileManager().profileChangedObservable
            .subscribe({ profile -> statusLiveData.postValue(profile?.user_nick_name) }, { })

    override fun onCleared() {
        subscription.unsubscribe()
    }
}
