/*
 * Keeps the menu list in LiveData and reloads it on every sign-in change; the listener is
 * registered in the constructor and removed in onCleared.
 */
package app.tv.common.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.login.LoginListener;
import com.symerex.client.connect.core.menu.MenuItem;
import com.symerex.client.connect.core.menu.MenuManager;

import java.util.List;

/**
 * The TV main menu's items, from the menu configuration ({@link MenuManager}); loaded when the
 * model is made and again when the sign-in state changes (sign-in and DVR tabs swap).
 */
public class MenuViewModel extends ViewModel {
    public final MutableLiveData<List<MenuItem>> menuItems = new MutableLiveData<>();
    public final MenuManager menuManager = AppManager.getAppComponent().getMenuManager();

    public final LoginListener loginListener = new LoginListener() {
        @Override
        public void onLoggedIn() {
            load();
        }

        @Override
        public void onLoggedOut() {
            load();
        }
    };

    public MenuViewModel() {
        load();
        // The list is loaded first and the listener registered after, so the first list does not
        // wait for a login event.
        menuManager.loginController.registerListener(loginListener);
    }

    public void load() {
        // postValue hands the value to the main thread, so login callbacks may call it from any
        // thread; several quick posts keep only the last.
        menuItems.postValue(menuManager.getMenuItems());
    }

    @Override
    protected void onCleared() {
        // Unregistering stops the controller from holding this cleared model through the listener.
        menuManager.loginController.unregisterListener(loginListener);
    }
}
