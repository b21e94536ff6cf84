/*
 * The contract for the TV screen stack. It covers pushing, replacing and popping BaseTvFragment
 * screens, and resetting to the first screen. It also covers showing and hiding the UI layer,
 * opening content or search, and the loading screen and ready signals. Screens call only these
 * methods, so what each call does to the back stack is defined by the implementing navigator.
 */
package app.tv.ui.fragment;

import android.os.Bundle;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.flow.FlowAction;

/**
 * Screen navigation of the TV UI as the screens use it (also known to them as the UI fragment
 * interface); {@link app.playback.resume.FragmentNavigator} implements it.
 */
public interface NavigationHost {
    void pushFragment(BaseTvFragment fragment, boolean animate);

    void pushUiFragment(BaseTvFragment fragment);

    void replaceUiFragment(BaseTvFragment fragment);

    boolean popFragment(boolean immediate);

    void popBackStack();

    void popUntil(Class clazz);

    void popToFirstFragment(boolean immediate);

    void goBack();

    void resetToFirstFragment();

    void resetAndShowUi();

    void showUi();

    void hideUi();

    void openContent(ContentData contentData);

    BaseTvFragment createFragment(ContentData contentData, Bundle bundle);

    void showSearch(FlowAction flowAction);

    BaseTvFragment getCurrentFragment();

    androidx.fragment.app.FragmentManager getFragmentManager();

    void removeFragmentsOfType(Class<?> type);

    void showLoadingFragment(ContentData contentData);

    void hideLoadingFragment();

    void resume();

    void publishReady();
}
