/*
 * Edit screen for one profile, used both to create a profile and to change one passed in as JSON
 * under the "selected profile" argument. For the avatar, onStart shows a spinner, subscribes to
 * AvatarLoader's change subject and starts a load; each successful change calls loadAvatar, which
 * fills the image view and records imageRefId. Choosing a new image pushes
 * SelectProfileImageFragment, whose grid publishes the pick on
 * ProfileImagesFragment.imageSelected. The subscription made in the constructor stores that pick
 * in selectedImage, which loadAvatar and saveProfile prefer over the profile's own avatar.
 * saveProfile checks the name, then adds or updates through ProfileManager and hands the result to
 * a separate action class.
 */
package app.profile.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.amarillo.tv.platform.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.connect.core.ui.AnimatedButton;
import com.symerex.client.connect.core.util.FrescoImage;
import com.symerex.client.connect.core.util.ImmutableMap;
import com.symerex.client.rest.data.AddProfilePostData;
import com.symerex.client.rest.data.Profile;

import app.playback.resume.FragmentNavigator;
import app.playback.resume.StringUtils;
import app.playback.resume.TvControllerFragment;
import app.tv.ui.fragment.BaseTvFragment;
import app.content.util.ContentUtils;
import e.a.a.a.b.avatars.AvatarLoader;
import e.a.a.a.b.dialog.alert.AlertDialogFragment;
import e.a.a.a.b.dialog.alert.DialogBuilder;
import app.error.ErrorDialogAction;
import app.error.NetworkErrorDialog;
import app.content.util.logging.Logger;
import app.util.dictionary.ClientDictionary;

import java.util.List;
import java.util.UUID;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class ProfileDetailsFragment extends BaseTvFragment
{
	public EditText nameInput;
	public SimpleDraweeView profileImage;
	public AnimatedButton saveButton;
	public AnimatedButton cancelButton;
	/**
	 * Profile being edited, decoded from the arguments in onCreateView; null when creating, which
	 * is how saveProfile chooses add or update.
	 */
	public Profile profile;
	/**
	 * Pending add and update requests; each is cancelled before a new request of its kind starts
	 * and again in onDestroy.
	 */
	public Subscription addSubscription;
	public Subscription updateSubscription;

	/**
	 * Reference id of the avatar currently shown; after a successful avatar load it fills the
	 * image's accessibility description.
	 */
	public String imageRefId;

	public Subscription imageSubscription;


	public ProfileDetailsFragment() {
		// Subscribing in the constructor keeps the subscription for the fragment's whole life,
		// until onDestroy, whether or not its view exists.
		selectionSubscription = ProfileImagesFragment.imageSelected.subscribe(new Action1<ContentData>() {
			@Override
			public void call(ContentData contentData) {
				selectedImage = contentData;
			}
		});

	}

	/**
	 * Last image picked on the image grid, or null; when set, loadAvatar and saveProfile use it
	 * before the profile's stored avatar.
	 */
	public ContentData selectedImage;
	public Subscription selectionSubscription;

	@Override
	public boolean handleKeyUp(KeyEvent event)
	{
		// May be null if nothing has focus.
		View currentView = getActivity().getCurrentFocus();

		// Only a centre press on a focused view acts, and the focused view's id chooses save,
		// cancel or opening the image picker.
		if( event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER && currentView != null)	 // press cursor for actions
		{
			if (R.id.save_button == currentView.getId())
			{
				saveProfile();
			}
			else if (R.id.cancel_button == currentView.getId())
			{
				// Cancel pops this screen without saving anything.
				if(uiFragmentInterface != null)
				{
					((FragmentNavigator) uiFragmentInterface).popFragment(true);
				}
			}
			else if(R.id.profile_image == currentView.getId())
			{
				if(uiFragmentInterface != null)
				{
					// Opens the image picker; the pick comes back through the imageSelected
					// subscription, not as a return value.
					SelectProfileImageFragment selectProfile = new SelectProfileImageFragment();
					((FragmentNavigator) uiFragmentInterface).pushFragment(selectProfile, true);
				}
			}
		}
		// close the spinner when the back button on remote is pressed
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			((TvControllerFragment) overlayController).hideSpinner();
		}
		return super.handleKeyUp(event);
	}

	@Override
	public String getTitle() {
		return "Profile Details";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		keyEventsEnabled = false;
		View view = inflater.inflate(R.layout.tv_full_view_manage_profile_details_fragment, container, false);
		nameInput = (EditText) view.findViewById(R.id.profile_name);
		ClientDictionary dict = ClientDictionary.getInstance();
		nameInput.setHint(dict.getString(R.string.name_placeholder_text));

		profileImage = (SimpleDraweeView) view.findViewById(R.id.profile_image);
		saveButton = (AnimatedButton) view.findViewById(R.id.save_button);
		cancelButton = (AnimatedButton) view.findViewById(R.id.cancel_button);

		TextView titleTextView = (TextView) view.findViewById(R.id.profile_details_page_title);
		// With accessibility on and no image picked yet, the title takes focus so it is announced
		// first; otherwise the name field gets focus. Once an image is picked, loadAvatar moves
		// focus to the image.
		if (AppManager.instance.getAccessibilityHelper().isEnabled() && selectedImage == null)
		{
			titleTextView.setFocusable(true);
			titleTextView.requestFocus();
			// request accessibility focus
			ContentUtils.requestAccessibilityFocus(titleTextView);
		}
		else
		{
			nameInput.requestFocus();
		}

		// pre-populate with existing profile details
		Bundle args = getArguments();
		// Arguments mean edit mode: Gson decodes the profile and its nick name fills the input.
		// This runs on every view creation, so profile is decoded afresh from the argument each
		// time the view is rebuilt.
		if(args != null)
		{
			String in = args.getString("selected profile");
			Gson gson = new Gson();
			profile = gson.fromJson(in, Profile.class);

			nameInput.setText(profile.user_nick_name);
		}
		return view;
	}

	@Override
	public void onDestroy()
	{
		// The selection, add and update subscriptions are released here; imageSubscription is
		// released in onStop.
		super.onDestroy();
		if (selectionSubscription != null) {
			selectionSubscription.unsubscribe();
		}

		if (addSubscription != null)
		{
			addSubscription.unsubscribe();
		}
		if (updateSubscription != null)
		{
			updateSubscription.unsubscribe();
		}
	}

	/**
	 * Key of the first avatar from filterUnmatchedContent, or an empty string when that list is
	 * empty; callers test for empty, not null.
	 */
	public final String defaultAvatarUrl() {
		List<ContentData> contentItems = AvatarLoader.getInstance().filterUnmatchedContent();

		String defaultUrl;
		if (StringUtils.isNotEmpty(contentItems))
		{
			defaultUrl = AvatarLoader.avatarKey(contentItems.get(0));
		}
		else
		{
			defaultUrl = "";
		}

		return defaultUrl;
	}

	/**
	 * Chooses the avatar source in priority order: the picked image; then the edited profile's
	 * avatar, with the default filled in when it is blank; then, for a new profile, the default
	 * alone, skipped when there is none. Each branch also sets imageRefId to match what is shown.
	 */
	public final void loadAvatar() {
		if (selectedImage != null) {
			FrescoImage.Builder builder = new FrescoImage.Builder(profileImage);
			builder.setContent(selectedImage);
			builder.width = profileImage.getWidth();
			builder.height = profileImage.getHeight();
			builder.aspect = FrescoImage.ImageAspect.LOGO;

			builder.load();

			// Records the picked image's refId and moves focus to the image, so the user lands on
			// what just changed.
			imageRefId = selectedImage.refId;

			profileImage.requestFocus();
			ContentUtils.requestAccessibilityFocus(profileImage);
		}
		else if (profile != null)
		{
			if(StringUtils.isEmpty(profile.avatar_url))
			{
				// A blank avatar is replaced on the profile object itself with the default key, so
				// a later update sends that key.
				profile.avatar_url = defaultAvatarUrl();
				List<ContentData> contentItems = AvatarLoader.getInstance().filterUnmatchedContent();

				if (StringUtils.isNotEmpty(contentItems))
				{
					imageRefId = contentItems.get(0).refId;
				}
			}
			AvatarLoader.loadAvatar(profile, profileImage);
			List<ContentData> items = AvatarLoader.getInstance().contentItems;
			String avatarHawkId = profile.avatar_url;
			// imageRefId is reset and then recovered by matching the profile's avatar key against
			// every loaded avatar. With no list or no match it stays empty, and this lookup
			// overwrites the refId set in the blank-avatar branch above.
			imageRefId = "";
			if (null != items)
			{
				for (ContentData i : items)
				{
					if (AvatarLoader.avatarKey(i).equals(avatarHawkId))
					{
						imageRefId = i.refId;
						break;
					}
				}
			}

		}
		else
		{
			// New profile with nothing picked: when no default exists, the image view is left
			// unchanged and imageRefId keeps its previous value.
			String defaultUrl = defaultAvatarUrl();
			if (!defaultUrl.isEmpty())
			{
				Profile defaultProfile = new Profile();
				defaultProfile.avatar_url = defaultUrl;
				AvatarLoader.loadAvatar(defaultProfile, profileImage);

				List<ContentData> contentItems = AvatarLoader.getInstance().filterUnmatchedContent();
				if (StringUtils.isNotEmpty(contentItems))
				{
					imageRefId = contentItems.get(0).refId;
				}
			}
		}
	}

	public final void saveProfile()
	{
		// Trimmed first, so "  Ann " is checked and saved as "Ann".
		String name = nameInput.getText().toString().trim();
		int maxLengthName = getResources().getInteger(R.integer.profile_name_max_length);
		// A name is unavailable when another loaded profile already uses it, ignoring case, but an
		// edited profile may keep its own name. For example, renaming "Ann" to "ANN" passes, while
		// "Bob" fails if a profile named "bob" exists.
		boolean unavailableName = profile != null && !profile.user_nick_name.equalsIgnoreCase(name) && !isNameAvailable(name)
				|| profile == null && !isNameAvailable(name);

		// Empty names, names longer than the profile_name_max_length resource and taken names all
		// show a modal error, and nothing is sent.
		if (unavailableName || StringUtils.isEmpty(name) || name.length() > maxLengthName) {
			DialogBuilder dialogBuilder = new AlertDialogFragment.AlertDialogBuilder();
			dialogBuilder.messageResId = R.string.profile_name_invalid_message;
			dialogBuilder.isModal = true;
			dialogBuilder.actionHandler = new InvalidNameAction(this);
			dialogBuilder.show(getActivity());
			return;
		}

		name = nameInput.getText().toString().trim();
		if (profile == null) {
			AddProfilePostData addPost = new AddProfilePostData();
			// Each add request gets a fresh random UUID as its partner profile id.
			addPost.partner_profile_id = UUID.randomUUID().toString();
			addPost.user_nick_name = name;

			// Without a picked image the default avatar key is used, or null when no default
			// exists, so an empty key is never sent on add.
			if(AvatarLoader.avatarKey(selectedImage).isEmpty())
			{
				addPost.avatar_url = !defaultAvatarUrl().isEmpty() ? defaultAvatarUrl() : null;
			}
			else
			{
				addPost.avatar_url = AvatarLoader.avatarKey(selectedImage);
			}

			// A request is issued only while a navigation host is attached, and any pending
			// request of the same kind is cancelled first so only the latest result action fires.
			if(uiFragmentInterface != null)
			{
				if(addSubscription != null)
				{
					addSubscription.unsubscribe();
				}
				((TvControllerFragment) overlayController).showLoadingState();
				// The result is observed on the Android main thread before it reaches
				// AddProfileResultAction.
				addSubscription = ProfileManager.getInstance().addProfile(addPost)
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(new AddProfileResultAction(this));
			}
		} else {
			// Edit mode changes the decoded profile in place; its avatar changes only when an
			// image was picked.
			profile.user_nick_name = name;

			if(!AvatarLoader.avatarKey(selectedImage).isEmpty())
			{
				profile.avatar_url = AvatarLoader.avatarKey(selectedImage);
			}
			if(uiFragmentInterface != null)
			{
				// An empty avatar key is sent as null rather than as an empty string.
				if(profile.avatar_url.isEmpty())
				{
					profile.avatar_url = null;
				}
				if (updateSubscription != null)
				{
					updateSubscription.unsubscribe();
				}
				((TvControllerFragment) overlayController).showLoadingState();
				updateSubscription = ProfileManager.getInstance().updateProfile(profile)
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(new UpdateProfileResultAction(this));
			}
		}
	}

	/**
	 * Scans the loaded profiles synchronously and returns true when none has the name, compared
	 * without regard to case. toBlocking returns at once because Observable.from over a list emits
	 * on the calling thread.
	 */
	public final boolean isNameAvailable(final String name) {
		Observable<Profile> profileU = Observable.from(ProfileManager.getInstance().getLoadedProfiles()).filter(new Func1<Profile, Boolean>() {
			@Override
			public Boolean call(Profile profile) {
				return profile.user_nick_name.equalsIgnoreCase(name);
			}
		});
		Profile foundProfile = profileU.toBlocking().firstOrDefault(null);
		return foundProfile == null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on each resume, so an image picked on the selection screen appears on return.
		loadAvatar();
	}
	
	@Override
	public void onStart()
	{
		// The spinner stays up until the change subject emits. Success hides it, reloads the
		// avatar and sets the image description, with {REF_ID} filled from imageRefId; failure
		// logs and offers a retry dialog.
		super.onStart();
		((TvControllerFragment) overlayController).showSpinner();
		AvatarLoader avatarLoader = AvatarLoader.getInstance();
		imageSubscription = avatarLoader.changeSubject.subscribe(new Action1<Boolean>() {
      		@Override
		    public void call(Boolean success) {
                ((TvControllerFragment) overlayController).hideSpinner();

				if (success) {
					loadAvatar();

					// imageRefId is still null until some loadAvatar branch has assigned it.
					if (null != imageRefId)
					{
						CharSequence description = ClientDictionary.getInstance().getFormattedString(R.string.accessibility_edit_profile_image, ImmutableMap.of("{REF_ID}", imageRefId));
						profileImage.setContentDescription(description);
					}

				} else {
					final String message = "error fetching profile image";
					Logger.getInstance().log(
							"NET003DEBUG", EventConstants.LogLevel.DEBUG, "ProfileDetailsFullViewFragment error fetching profile image");
					DialogBuilder dialogBuilder = new NetworkErrorDialog.NetworkErrorDialogBuilder(message);
					dialogBuilder.actionHandler = new ErrorDialogAction(new ImageFetchRetryAction(ProfileDetailsFragment.this));
					dialogBuilder.show(getActivity());
				}
            }
        });

		// The subscription above is in place before the load starts, so any change the load emits
		// reaches it.
		avatarLoader.load(getContext().getApplicationContext());
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pairs with the subscription made in each onStart.
		if (imageSubscription != null) {
			imageSubscription.unsubscribe();
		}
	}

	/**
	 * Builds a network-error dialog whose message includes the friendly text, attaches the
	 * throwable as its cause and retries the save through RetrySaveAction.
	 */
	public static void showSaveError(ProfileDetailsFragment profileDetailsFragment, String friendlyMessage, Throwable throwable) {
		final String message = "error saving profile: " + friendlyMessage;
		NetworkErrorDialog.NetworkErrorDialogBuilder dialogBuilder = new NetworkErrorDialog.NetworkErrorDialogBuilder(message);
		dialogBuilder.actionHandler = new ErrorDialogAction(new RetrySaveAction(profileDetailsFragment));
		dialogBuilder.cause = throwable;
		dialogBuilder.show(profileDetailsFragment.getActivity());
	}
}
