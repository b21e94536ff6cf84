package com.symerex.client.connect.mobile.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.rest.data.Profile;

import app.client.core.shared.content.avatars.ProfileViewModel;
import app.client.core.shared.content.avatars.SwitchProfileAction;
import e.a.a.a.b.dialog.alert.ErrorDialog;
import app.ui.screen.NavigationActivity;
import app.client.core.shared.ui.profile.ActionObserver;
import app.client.core.shared.ui.profile.ProfileAdapter;
import app.client.core.shared.ui.profile.ProfileStateObserver;

import java.util.List;

/**
 * Profile selection screen.
 */
public class ProfileActivity extends NavigationActivity implements ProfileAdapter.ProfileClickListener {
  /**
   * Nulled in onDestroy; setItemsClickable must not run after that.
   */
  public RecyclerView profileList;
  public View progressSpinner;
  public ProfileViewModel viewModel;

  /**
   * Zero value kept as a shared default constant.
   */
  public static final int DEFAULT_VALUE = 0;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The view model outlives configuration changes; observers are bound to this activity's
    // lifecycle.
    viewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(ProfileViewModel.class);
    viewModel.state.observe(this, new ProfileStateObserver(this));
    viewModel.action.observe(this, new ActionObserver(this));

    // set the view
    setContentView(R.layout.activity_profile_selection);

    // set the view references
    progressSpinner = findViewById(R.id.progress_spinner_view);
    // Tablets show a two-column grid; phones scroll a single row horizontally.
    profileList = ((RecyclerView) findViewById(R.id.profile_selection_recycler_view));

    // in tab mode we want a grid of two columns; in phone mode we want to scroll it horizontally
    LinearLayoutManager layoutManager = AppManager.isTablet()
        ? new GridLayoutManager(this, 2) : new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

    profileList.setLayoutManager(layoutManager);
    // Uses profiles already loaded by ProfileManager; nothing is fetched here.
    List<Profile> profiles = ProfileManager.getInstance().getLoadedProfiles();
    ProfileAdapter adapter = new ProfileAdapter(profiles, this);
    profileList.setAdapter(adapter);
  }

  /**
   * Called when the screen is about to close. Clear views that hold references to this activity.
   */
  @Override
  public void onDestroy() {
    // Detaching the adapter drops its reference to this activity as click listener.
    profileList.setAdapter(null);
    profileList = null;
    progressSpinner = null;
    super.onDestroy();
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Stores the new intent so later getIntent calls see it instead of the launch intent.
    setIntent(intent);
  }

  /**
   * Enables or disables the clickability of the grid items depending upon whether the progress
   * spinner is shown.
   *
   * @param clickable The clickable state for the grid items
   */
  public final void setItemsClickable(Boolean clickable) {
    // Only views currently attached are changed; items bound later keep their default
    // clickability.
    for (int i = 0; i < profileList.getChildCount(); ++i) {
      profileList.getChildAt(i).setClickable(clickable);
    }
  }

  /**
   * Disables the back button on this activity.
   */
  @Override
  public void onBackPressed() {
    // Keep user in this activity.
  }

  /**
   * Shows or hides the progress spinner when switching profiles.
   *
   * @param active Whether the progress spinner should be showing
   */
  public final void setProgressVisible(boolean active) {
    // INVISIBLE keeps the spinner's layout space, so hiding it does not shift the list.
    progressSpinner.setVisibility(active ? View.VISIBLE : View.INVISIBLE);
  }

  /**
   * When an item is selected, show the buffering to indicate that the profile is switching, grey
   * out the items, and attempt to switch to the currently selected profile.
   */
  public final void switchProfile(String profileId) {
    // Items are locked and the spinner shown before the switch starts, preventing a second
    // selection meanwhile.
    setItemsClickable(Boolean.FALSE);
    setProgressVisible(true);
    viewModel.profileManager.switchActiveProfileSingle(profileId)
        .subscribeOn(viewModel.schedulerProvider.getScheduler())
        .subscribe(new SwitchProfileAction(viewModel, profileId), viewModel::onSwitchFailed);
  }

  @Override
  public ErrorDialog.ErrorDismissListener getOnErrorListener() {
    return null;
  }

  @Override
  public String getScreenName() {
    return "Select Profile";
  }

  @Override
  public void refreshUI(String actionAddress) {}
}
