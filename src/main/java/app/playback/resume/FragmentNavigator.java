/*
 * Keeps a stack of TV UI fragments in one frame. The top fragment is tracked in mCurrentFragment,
 * and each pushed fragment is tagged with its back-stack position so that later pops can find the
 * new top by tag. Every transaction goes through commitTransaction, which commits only while
 * mActive is true and otherwise queues the transaction in mPendingTransactions. createFragment
 * turns ContentData into a details or recording fragment with its arguments, which openContent
 * then pushes; showSearch and showOptions push fragments of their own. hideUi and showUi toggle
 * the current fragment, and showUi then calls publishReady, which feeds the debouncer subject
 * unless mResumable is false.
 */
package app.playback.resume;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.epg.EpgDmaManager;
import com.symerex.client.connect.core.flow.FlowAction;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.rest.data.SeriesData;

import app.di.recording.AppComponent;
import app.content.util.logging.Logger;
import app.core.network.NetworkResolver;
import app.core.util.rx.Debouncer;
import app.env.ApiEnvironment;
import app.loading.LoadingFragment;
import app.loading.PlaybackOptionsOverlayFragment;
import app.tv.ui.fragment.BaseTvFragment;
import app.tv.ui.fragment.MainMenuFragment;
import app.tv.ui.fragment.NavigationHost;
import app.recordings.details.RecordedDetailsFragment;
import app.recordings.details.RecordingDetailsFragment;
import app.recordings.details.ScheduledDetailsFragment;
import app.browse.movies.MovieDetailsFragment;
import app.browse.movies.MovieRecordingFragment;
import app.ui.shows.DetailsSeriesEpisodeFragment;
import app.search.tv.SearchFragment;
import app.search.tv.TextSearchFragment;
import app.search.tv.VoiceSearchFragment;
import app.util.MessageBuilder;

import java.util.ArrayList;
import java.util.List;

import rx.subjects.PublishSubject;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.concurrent.TimeUnit;

/**
 * @brief this is a helper class that can be used to navigate UI fragments
 */
public class FragmentNavigator implements NavigationHost {
    /**
     * Tag written on every log line this class produces.
     */
    public static final String TAG = "o0";

    /**
     * Manager behind every transaction and every tag lookup; the tags are decimal strings of
     * back-stack counts.
     */
    public FragmentManager mFragmentManager;

    /**
     * Top fragment as this class tracks it. Pushes set it before committing and pops reset it by
     * tag lookup, so while a transaction is queued it can run ahead of what the manager shows.
     */
    public BaseTvFragment mCurrentFragment;

    /**
     * Loading overlay found by id in the constructor; it is not on the back stack and is only
     * shown or hidden.
     */
    public LoadingFragment mLoadingFragment;

    /**
     * Passed to every fragment as its overlay controller; pushFragment also casts it to
     * TvControllerFragment, so it must be one.
     */
    public FlowRouter mNavigationHost;

    public EpgDmaManager mEpgManager;

    /**
     * Transactions that commitTransaction refused while inactive, kept in arrival order.
     */
    public List<FragmentTransaction> mPendingTransactions;

    /**
     * Ended and cleared by cancelSubscription, which hideUi and publishReady call.
     */
    public rx.Subscription mSubscription;

    public FragmentActivity mContext;

    /**
     * Gates commits, popFragment and replaceUiFragment; the constructor sets it to true.
     */
    public boolean mActive;

    /**
     * True when Build.MODEL equals "AFTT", ignoring case; hideUi and showUi then skip their custom
     * animations.
     */
    public boolean mIsAftt;

    /**
     * While false, publishReady only cancels the subscription; resume sets it back to true.
     */
    public boolean mResumable = true;

    /**
     * Built with this navigator's DebounceHandler and a 3 second interval, and started in the
     * constructor; publishReady pushes TRUE into its subject.
     */
    public Debouncer mDebouncer = new Debouncer(new DebounceHandler(this), null, 3L, TimeUnit.SECONDS);


    /**
     * Pushes a UI fragment on top unless a fragment of the same class is already the current one.
     */
    public void pushUiFragment(BaseTvFragment uiFragment) {
        // Compares exact runtime classes, so a subclass of the current fragment's class is still
        // pushed.
        if (mCurrentFragment != null && mCurrentFragment.getClass() == uiFragment.getClass()) {
            return;
        }

        final Fragment previousFragment = mCurrentFragment;

        // The current fragment changes here even if commitTransaction only queues the transaction.
        mCurrentFragment = uiFragment;
        uiFragment.uiFragmentInterface = this;
        uiFragment.setOverlayController(mNavigationHost);
        final FragmentManager fm = mFragmentManager;
        // Tags follow the back stack count plus one. For example, a count of 2 gives tag "3",
        // which popFragment later looks up by count.
        String tag = String.valueOf(fm.getBackStackEntryCount() + 1);
        // Tag scheme example: with 2 entries the new tag is "3"; after this entry is added the
        // count becomes 3, and popFragment from there looks up "2" for the fragment below.
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.anim.tv_fade_in, R.anim.tv_fade_out);
        // Uses add rather than replace, so the previous fragment stays in the frame under the new
        // one; pushFragment replaces instead.
        transaction.add(R.id.ui_frame, uiFragment, tag);
        // Gives popFragment a back-stack entry that reverses this add.
        transaction.addToBackStack(null);
        commitTransaction(transaction);
        // The logged back-stack size may not include this entry yet, because
        // commitAllowingStateLoss only schedules the commit.
        Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "Push UI fragment {} with tag {} previous fragment {} with tag {} back stack size {}",
                mCurrentFragment, tag, previousFragment, (previousFragment != null ? previousFragment.getTag() : "NA"), fm.getBackStackEntryCount());
    }


    /**
     *   Unsubscribes and clears the current subscription.
     */
    public void cancelSubscription() {
        if(mSubscription!=null) {
            mSubscription.unsubscribe();
        }
        // Cleared even when it is already null, so a second call does not unsubscribe again.
        mSubscription=null;
    }


    /**
     * Returns true when the transaction was committed now and false when it was queued.
     * commitAllowingStateLoss keeps a commit that races a state save from throwing.
     */
    public final boolean commitTransaction(FragmentTransaction transaction) {
        // Only commit the transaction while the navigator is active
        if(mActive) {
            transaction.commitAllowingStateLoss();
            return true;
        } else {
            // keep it for later, committing after onSaveInstanceState is not allowed
            mPendingTransactions.add(transaction);
            return false;
        }
    }

    /**
     * Requires a LoadingFragment already registered under R.id.loading_fragment in the given
     * manager; if the lookup returns null, the setter call after it throws.
     */
    public FragmentNavigator(FragmentActivity context, FragmentManager fragmentManager,
                             FlowRouter navigationHost, EpgDmaManager epgManager) {
        super();

        mContext = context;

        mFragmentManager = fragmentManager;

        mNavigationHost = navigationHost;

        mEpgManager = epgManager;

        mLoadingFragment = (LoadingFragment) fragmentManager.findFragmentById((R.id.loading_fragment));

        mLoadingFragment.setUiFragmentInterface(this);

        mLoadingFragment.setOverlayController(navigationHost);

        // The queue has to exist before the first commitTransaction call can refuse a transaction.
        mPendingTransactions = new ArrayList<>();

        mActive = true;

        mIsAftt = "AFTT".equalsIgnoreCase(Build.MODEL);

        mDebouncer.start();
    }

    /**
     * Create a {@link BaseTvFragment} based on the provided {@link ContentData}. If there is none available for
     * the corresponding ContentType, null is returned
     */
    public BaseTvFragment createFragment(final ContentData contentData, final Bundle bundle) {
        BaseTvFragment baseTvFragment = null;
        // A null contentData returns null before any bundle work.
        if (contentData == null) {
            return null;
        }

        final Bundle arguments;
        final boolean isNavigateToRecordingDetails;
        final String characterCategory;
        // The caller's bundle is copied, so the puts below never change it. With no bundle there
        // is no recording-details flag and no network hint.
        if (bundle == null) {
            arguments = new Bundle();
            isNavigateToRecordingDetails = false;
            characterCategory = null;
        } else {
            arguments = new Bundle(bundle);
            isNavigateToRecordingDetails = arguments.getBoolean("NavigateToRecordingDetails");
            characterCategory = arguments.getString("network");
        }

        // The resolved network is stored under "network" at the end, overwriting the hint copied
        // from the caller.
        String network = NetworkResolver.resolveNetwork(contentData, characterCategory);
        String refId = contentData.refId;
        // Starts as the type ordinal and may be overridden later: 7 for a recorded series
        // recording under ordinal 6, and 8 for a shared ref in the default branch.
        int contenttype = contentData.type.ordinal();
        String sharedId = contentData.getSharedRefId();
        String refType = contentData.refType;

        // the cases are ordinals of the content data type
        switch (contentData.type.ordinal()) {
            case 0:
                // The category fragment gets "network_title" here; the same bundle is set again at
                // the end with the ref keys added.
                baseTvFragment = BaseTvFragment.createForCategory("network");
                arguments.putString("network_title", contentData.title);
                baseTvFragment.setArguments(arguments);
                break;

            // These ordinals produce no fragment, so the method returns null and openContent
            // pushes nothing.
            case 1:
            case 2:
            case 10:
                break;

            case 5:
            case 7:
                if (isNavigateToRecordingDetails)
                {
                    RecordingDetailsFragment recordingFragment;
                    // A missing "RecordingDetailsType" defaults to 1 and gives the recorded
                    // screen. Any other value gives the scheduled screen; for example, 2 gives
                    // ScheduledDetailsFragment.
                    int recordingType = arguments.getInt("RecordingDetailsType", 1);
                    if (recordingType == 1) {
                        recordingFragment = new RecordedDetailsFragment();
                    } else {
                        recordingFragment = new ScheduledDetailsFragment();
                    }
                    baseTvFragment = recordingFragment;
                    recordingFragment.loadEpisodeData(contentData);
                }
                else
                {
                    baseTvFragment = new DetailsSeriesEpisodeFragment();
                }
                break;

            case 6:
                // Movies go to the movie recording or movie details screen. Other content goes
                // through the same recorded, scheduled or episode choice as ordinals 5 and 7.
                if (ContentData.ContentType.MOVIE == contentData.contentType) {
                    if (isNavigateToRecordingDetails) {
                        MovieRecordingFragment movieRecordingFragment = new MovieRecordingFragment();
                        baseTvFragment = movieRecordingFragment;
                        movieRecordingFragment.contentData = contentData;
                    } else {
                        baseTvFragment = new MovieDetailsFragment();
                    }
                } else if (isNavigateToRecordingDetails) {
                    RecordingDetailsFragment recordingFragment;
                    int recordingType = arguments.getInt("RecordingDetailsType", 1);
                    if (recordingType == 1) {
                        recordingFragment = new RecordedDetailsFragment();
                    } else {
                        recordingFragment = new ScheduledDetailsFragment();
                    }
                    baseTvFragment = recordingFragment;
                    recordingFragment.loadEpisodeData(contentData);
                } else {
                    baseTvFragment = new DetailsSeriesEpisodeFragment();
                }
                // Without a series, the recording's ids are added and refid, reftype and
                // contenttype keep their defaults. This reads contentData.recording, so it must be
                // non-null here.
                if (contentData.series == null) {
                    arguments.putString("recordingid", contentData.recording.id);
                    arguments.putString("refprogramid", contentData.recording.program_id);
                    break;
                }
                // With a series, the refs point at the series. Example: a recorded recording sets
                // contenttype to 7; otherwise it stays at 6, the ordinal of this case.
                if (RecordingUtils.INSTANCE.isRecorded(contentData.recording)) {
                    contenttype = 7;
                }
                SeriesData series = contentData.series;
                refId = series.id;
                refType = series.type;
                break;

            default:
                // A contentType ordinal of 0 gets episode details and any other ordinal gets movie
                // details. A non-blank shared ref id then replaces refid, sets contenttype to 8
                // and sets reftype to "shared_ref".
                if (contentData.contentType.ordinal() != 0) {
                    baseTvFragment = new MovieDetailsFragment();
                } else {
                    baseTvFragment = new DetailsSeriesEpisodeFragment();
                }
                if (StringUtils.isNotBlank(contentData.getSharedRefId())) {
                    refId = contentData.getSharedRefId();
                    contenttype = 8;
                    refType = "shared_ref";
                }
                break;
        }

        // Every created fragment gets the same keys. "sharedid" holds the original shared ref id
        // even when refid was replaced by it.
        if (baseTvFragment != null) {
            arguments.putString("refid", refId);
            arguments.putInt("contenttype", contenttype);
            arguments.putString("reftype", refType);
            arguments.putString("sharedid", sharedId);
            arguments.putString("network", network);
            baseTvFragment.setArguments(arguments);
        }
        return baseTvFragment;
    }


    /**
     * Pops the back stack unless the main menu is the current fragment or the state has been saved.
     * @return true if a fragment was popped.
     */
    public final boolean popFragment(final boolean immediate) {
        final BaseTvFragment startingFragment = mCurrentFragment;
        // The main menu is treated as the bottom screen and is never popped.
        if (startingFragment instanceof MainMenuFragment) {
            return false;
        }
        // check if mFragmentManager is called under onSaveInstanceState
        if(!mActive) {
            Logger.getInstance().log(TAG, EventConstants.LogLevel.WARN, "Can't call doPop while app is onSaveInstanceState");
            return false;
        }
        FragmentManager fragManger = mFragmentManager;
        int count = fragManger.getBackStackEntryCount();
        Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "Pop: stack size before pop: {}", count);
        if (count > 0) {
            boolean result;
            // Set before the pop to the fragment below the top. Example: with count 3 the top is
            // tagged "3", so tag "2" becomes current; with count 1 the lookup is "0", the tag
            // replaceUiFragment gives on an empty stack.
            mCurrentFragment = (BaseTvFragment) fragManger.findFragmentByTag(String.valueOf(count - 1));
            // A non-immediate pop is only scheduled, so true is returned without waiting for it to
            // run.
            if (!immediate) {
                fragManger.popBackStack();
                result = true;
            } else {
                result = fragManger.popBackStackImmediate();
            }
            if(result) {
                // This post-pop tag is used only in the log line.
                String tag = String.valueOf(fragManger.getBackStackEntryCount());
                Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "Pop: look up fragment with tag {}", tag);

                Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "Pop ({}) to UI fragment {} with tag {} from fragment {} back stack size {}"
                        , result, mCurrentFragment, mCurrentFragment!=null?mCurrentFragment.getTag():"", startingFragment, fragManger.getBackStackEntryCount());
            }
            return result;
        }

        return false;
    }

    /**
     * Allows readiness to be published again and publishes once right away.
     */
    public void resume() {
        mResumable = true;
        publishReady();
    }

    public void hideLoadingFragment() {
        Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "hideLoadingFragment");
        // Goes through the gated commit, so while inactive the hide is only queued.
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.hide(mLoadingFragment);
        commitTransaction(transaction);
    }

    public final void hideUi() {
        // Skips when nothing is current, the fragment is already hidden, or it has no context (not
        // attached); the subscription is cancelled in every case.
        if (mCurrentFragment != null && !mCurrentFragment.isHidden() && mCurrentFragment.getContext() != null) {
            Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "hideUI");
            FragmentTransaction transaction = mFragmentManager.beginTransaction();

            if(!mIsAftt) {
                transaction.setCustomAnimations(R.anim.tv_fade_in, R.anim.tv_fade_out);
            }
            transaction.hide(mCurrentFragment);
            commitTransaction(transaction);

            // The hint is cleared right away, even when the hide transaction was only queued.
            mCurrentFragment.setUserVisibleHint(false);
        }
        cancelSubscription();
    }

    public void goBack() {
        // Pops immediately, so showUi sees the revealed fragment and shows it if it is hidden.
        if (popFragment( true)) {
            showUi();
        }
    }

    /** Ends a step screen (e.g. an agreement the user answered): pops it and shows the screen below. */
    public void finishStep(boolean immediate) {
        if (popFragment(immediate)) {
            showUi();
        }
    }

    /**
     * Pops every entry including the first one, leaving the fragment tagged "0" as current. Unlike
     * popFragment it does not check mActive. An IllegalStateException is logged and skips the
     * rest, including the EPG reset.
     */
    public final void popToFirstFragment(boolean immediate){
        FragmentManager fragManger = mFragmentManager;
        int count = fragManger.getBackStackEntryCount();
        try {
            if(count > 0){
                int id = fragManger.getBackStackEntryAt(0).getId();
                if (immediate) {
                    FragmentManager fm = fragManger;
                    // Flushes queued commits first so the immediate pop sees every entry.
                    fm.executePendingTransactions();
                    // The IllegalArgumentException thrown here is not caught by the handler below,
                    // so it reaches the caller.
                    if (id < 0) {
                        throw new IllegalArgumentException("Bad id: " + id);
                    }
                    // flag 1 is POP_BACK_STACK_INCLUSIVE
                    fm.popBackStackImmediate(id, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                } else {
                    fragManger.popBackStack(id, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }
            // Runs even when the stack was already empty.
            mCurrentFragment = (BaseTvFragment)fragManger.findFragmentByTag(String.valueOf(0));
            mEpgManager.setEpgState(EpgDmaManager.EpgState.Inactive);
        }
        catch (IllegalStateException e) {
            Logger.getInstance().log(TAG, EventConstants.LogLevel.ERROR, MessageBuilder.start("popToFirstFragment failed: ").append(e.getMessage()).toString());
        }
    }

    public void resetToFirstFragment() {
        // The pop is only scheduled, so hideUi acts on the fragment found by tag "0" while the pop
        // is still pending.
        popToFirstFragment(false);
        hideUi();
    }

    public void resetAndShowUi() {
        // As in resetToFirstFragment, showUi runs before the scheduled pop has executed.
        popToFirstFragment(false);
        showUi();
    }

    public void popBackStack() {
        // Immediate pop with the result ignored and no showUi.
        popFragment(true);
    }

    public BaseTvFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    public FragmentManager getFragmentManager() {
        return mFragmentManager;
    }

    /** Takes the screens of the type off the stack, with the screens above them. */
    public void removeFragmentsOfType(Class<?> type) {
        FragmentManager fm = mFragmentManager;
        // Scans from tag "1" upward, so the lowest matching entry is removed together with
        // everything above it. Tag "0" is never checked. Example: tags 1, 2 and 3 with a match at
        // 2 pop until the count is 1, and tag "1" becomes current.
        for (int i = 1; i <= fm.getBackStackEntryCount(); i++) {
            if (type.isInstance(fm.findFragmentByTag(String.valueOf(i)))) {
                while (fm.getBackStackEntryCount() >= i) {
                    fm.popBackStackImmediate();
                }
                mCurrentFragment = (BaseTvFragment) fm.findFragmentByTag(String.valueOf(fm.getBackStackEntryCount()));
                return;
            }
        }
    }

    /**
     * Pops one entry at a time until the fragment tagged with the remaining count is a clazz
     * instance, or the stack is empty. Example: count 3 with the target at tag "1" takes two pops,
     * first to tag "2" and then to tag "1".
     */
    public void popUntil(Class clazz) {
        // do NOT show UI, show it after popUntil call
        FragmentManager fm = mFragmentManager;
        int count = fm.getBackStackEntryCount();
        if (count == 0) {
            return;
        }
        BaseTvFragment fragment = mCurrentFragment;
        while (!clazz.isInstance(fragment) && count > 0) {
            fm.popBackStackImmediate();
            count = fm.getBackStackEntryCount();
            fragment = (BaseTvFragment) fm.findFragmentByTag(String.valueOf(count));
        }
        mCurrentFragment = fragment;
    }

    public void openContent(ContentData contentData) {
        // No bundle is passed, so there is no recording-details screen and no network hint.
        BaseTvFragment uiFragment = createFragment(contentData, null);
        if (uiFragment != null) {
            pushFragment(uiFragment, true);
        }
    }

    public void showSearch(FlowAction flowAction) {
        // check if a search fragment is already the current one
        if (mCurrentFragment instanceof SearchFragment) {
            return;
        }
        BaseTvFragment target;
        boolean forceVoiceless = com.symerex.client.connect.core.featureflags.FeatureFlags.isEnabled("force_voiceless_search");
        // Search mode ordinal 3 always gets text search; any other mode gets voice search unless
        // the "force_voiceless_search" flag is on.
        if (AppManager.getSearchMode().ordinal() != 3) {
            target = forceVoiceless ? new TextSearchFragment() : new VoiceSearchFragment();
        } else {
            target = new TextSearchFragment();
        }
        // A null flowAction leaves the fragment's own default value.
        if (flowAction != null) {
            target.flowAction = flowAction;
        }
        pushFragment(target, true);
    }

    /**
     * Opens the playback options over the current screen (a long CENTER press); the options screen
     * comes with the playback controls.
     */
    public void showOptions(FlowAction flowAction) {
        PlaybackOptionsOverlayFragment options = new PlaybackOptionsOverlayFragment();
        options.flowAction = flowAction;
        // The options of what plays now.
        app.player.model.SessionModel playing = app.playback.policy.MediaSessionHolder.getInstance().getSessionModel();
        // Without a session model, both the content and the start-over options are null.
        options.contentData = playing != null ? playing.getCurrentContent() : null;
        options.startOverOption = playing != null ? playing.startOverOptions : null;
        pushFragment(options, true);
    }

    /**
     * Unlike pushUiFragment there is no same-class check, and replace removes the previous
     * fragment's view. A null fragment only logs a warning.
     */
    public void pushFragment( final BaseTvFragment baseTvFragment, final boolean animate) {
        if(baseTvFragment == null) {
            Logger.getInstance().log(TAG, EventConstants.LogLevel.WARN, "UI Fragment is null");
            return;
        }

        ((TvControllerFragment)mNavigationHost).backgroundFragment.hidePlayNextButton();

        final Fragment previousFragment = mCurrentFragment;
        mCurrentFragment = baseTvFragment;
        mCurrentFragment.setUiFragmentInterface(this);
        mCurrentFragment.setOverlayController(mNavigationHost);

        final FragmentManager fm = mFragmentManager;
        // Same tag scheme as pushUiFragment: the back-stack count plus one.
        final String tag = String.valueOf(fm.getBackStackEntryCount() + 1);
        FragmentTransaction transaction = fm.beginTransaction();

        if(animate) {
            transaction.setCustomAnimations(R.anim.tv_fade_in, R.anim.tv_fade_out);
        }
        else {
            // When animate is false, the animations are zeroed instead of set to the fades.
            transaction.setCustomAnimations(0, 0);
        }
        transaction.replace(R.id.ui_frame, baseTvFragment, tag);
        transaction.addToBackStack(null);

        commitTransaction(transaction);

        Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "Push UI fragment {} with tag {} previous fragment {} with tag {} back stack size {}", mCurrentFragment, tag, previousFragment, (previousFragment != null ? previousFragment.getTag() : "NA"), fm.getBackStackEntryCount());
    }

    /**
     * Refused outright while inactive instead of being queued.
     */
    public void replaceUiFragment(BaseTvFragment uiFragment) {
        if(uiFragment == null) {
            Logger.getInstance().log(TAG, EventConstants.LogLevel.WARN, "UI Fragment is null");
            return;
        }

        // committing after onSaveInstanceState is not allowed
        if(!mActive) {
            Logger.getInstance().log(TAG, EventConstants.LogLevel.WARN, "Can't call replaceUIFragment while app is onSaveInstanceState");
            return;
        }

        uiFragment.setUiFragmentInterface(this);
        uiFragment.setOverlayController(mNavigationHost);

        FragmentManager fm = mFragmentManager;
        Fragment oldFragment = mCurrentFragment;
        mCurrentFragment = uiFragment;
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.anim.tv_fade_in, R.anim.tv_fade_out);
        int count = fm.getBackStackEntryCount();
        String tag = "0";
        // The top entry is popped and the new fragment takes the old tag with a new entry, so
        // depth and tags stay the same. Example: count 2 with old tag "2" pops to 1, then the new
        // fragment is added as "2" and the count is back to 2.
        if(count > 0) {
            fm.popBackStack();
            if (oldFragment != null) {
                tag = oldFragment.getTag();
                transaction.replace(R.id.ui_frame, uiFragment,tag);
                transaction.addToBackStack(null);
            }
        }
        else {
            if (oldFragment != null) {
                tag = oldFragment.getTag();
                transaction.replace(R.id.ui_frame, uiFragment,tag);
            }
            else {
                transaction.replace(R.id.ui_frame, uiFragment, "0");
            }
        }
        commitTransaction(transaction);
        Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "Replace UI fragment {} with fragment {} tag {} back stack size {}", oldFragment, mCurrentFragment,tag, fm.getBackStackEntryCount());
    }

    public void publishReady() {
        // Cancelled before the pause check, so even a paused navigator drops its subscription.
        cancelSubscription();

        if(!mResumable) {
            return;
        }

        PublishSubject subject = mDebouncer.subject;
        subject.onNext(Boolean.TRUE);
    }

    public void showLoadingFragment(final ContentData contentData) {
        Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "showLoadingFragment");
        LoadingFragment loadingFragment = mLoadingFragment;
        loadingFragment.setUiFragmentInterface(this);
        loadingFragment.setOverlayController(mNavigationHost);
        // Channel number and series title keep their space while invisible, and program info takes
        // none, before the header binder binds and updates the views.
        loadingFragment.getViewHolder().getChannelNumText().setVisibility(View.INVISIBLE);
        loadingFragment.getViewHolder().getSeriesTitleText().setVisibility(View.INVISIBLE);
        loadingFragment.getViewHolder().getProgramInfoText().setVisibility(View.GONE);
        loadingFragment.mPlaybackHeaderViewBinder.bind(loadingFragment.getViewHolder(), contentData);
        loadingFragment.mPlaybackHeaderViewBinder.update(loadingFragment.getViewHolder());
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.show(mLoadingFragment);
        commitTransaction(transaction);
    }

    public final void showUi() {
        // Acts only when the current fragment is hidden. For the main menu the loading overlay is
        // hidden first, and the exit animation used is tv_menu_hide rather than tv_fade_out.
        if (mCurrentFragment != null && mCurrentFragment.isHidden()) {
            Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "showUI");
            if(mCurrentFragment instanceof MainMenuFragment) {
                Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "MenuFragment showing. Hide Loading Fragment");
                hideLoadingFragment();
            }
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            if(!mIsAftt) {
                transaction.setCustomAnimations(R.anim.tv_fade_in, R.anim.tv_menu_hide);
            }
            transaction.show(mCurrentFragment);
            commitTransaction(transaction);
            mCurrentFragment.setUserVisibleHint(true);
            // Readiness is published only after an actual show.
            publishReady();
        }
    }
}
