/*
 * Handles each emitted list of guide rows for an EpgFragment. It hands the rows' channels to the
 * fragment's channel listener, replaces the grid adapter's rows, shows the content container and
 * signals that the guide is ready. On the fragment's first load it picks the channel to select
 * from launch arguments, the last watched channel or a stored selection. On later loads it only
 * refreshes the selection. It ends by queueing a program request through the fragment's loader and
 * updating views.
 */
package app.channel.model;

import android.os.Bundle;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.epg.EpgContentView;
import com.symerex.client.connect.core.ui.ToastHelper;

import app.env.ApiEnvironment;
import app.content.util.ContentUtils;
import app.tv.client.core.main.guide.GuideNotifier;
import app.tv.client.core.main.helpers.ChannelSelection;
import tv.client.app.core.connect.common.SharedPrefsManager;
import app.purchase.PurchaseChecker;
import app.playback.resume.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class EpgChannelsAction implements rx.functions.Action1 {
    public final EpgFragment fragment;

    public EpgChannelsAction(final EpgFragment epgFragment) {
        fragment = epgFragment;
    }

    @Override
    public final void call(final Object rows) {
        EpgFragment fragment = this.fragment;
        List list = (List) rows;
        if (fragment.channelListener != null) {
            ArrayList<EpgChannel> channels = new ArrayList<>(list.size());
            for (EpgRow row : (List<EpgRow>) list) {
                channels.add(row.channel);
            }
            fragment.channelListener.setChannels(channels);
        }
        EpgGridAdapter adapter = ((EpgContentView) fragment.contentView).gridAdapter;
        // Clearing before addAll replaces the adapter's rows wholesale, so rows from an earlier
        // emission never linger, and notifyDataSetChanged then redraws the whole grid.
        adapter.rows.clear();
        adapter.rows.addAll(list);
        adapter.notifyDataSetChanged();
        fragment.contentContainer.setVisibility(0);
        // Throws a NullPointerException if the guide module is absent, before the ready notice
        // goes out.
        Objects.requireNonNull(AppManager.appComponent.getGuideModule());
        GuideNotifier.instance.notifyReady();
        // Breaking out of this labelled block skips the fallback selection once a launch channel
        // has been selected.
        selection: {
            // Clearing the flag means only the first emission picks a channel; later ones keep the
            // current selection.
            if (fragment.firstLoad) {
                fragment.firstLoad = false;
                boolean isTv = AppManager.isTv();
                ContentData data = null;
                String channelId = null;
                if (isTv) {
                    ToastHelper.Duration duration = ToastHelper.Duration.LONG;
                    Bundle arguments = fragment.getArguments();
                    EpgFragment.LaunchArgs launchArgs;
                    if (arguments != null) {
                        launchArgs = new EpgFragment.LaunchArgs(arguments);
                    } else {
                        launchArgs = null;
                    }
                    boolean handled = true;
                    // A launch channel is used only when arguments exist and name a non-blank
                    // channel id; if the repository lacks that channel, the purchasable check
                    // receives null.
                    if (launchArgs != null && !StringUtils.isBlank(launchArgs.channelId)) {
                        EpgChannel channel = fragment.channelRepository.getChannel(launchArgs.channelId);
                        if (PurchaseChecker.isPurchasable(channel != null ? ContentUtils.fromChannel(channel) : data)) {
                            EpgView view = fragment.contentView;
                            String launchChannelId = launchArgs.channelId;
                            ((EpgContentView) view).selectChannel(launchChannelId, false);
                            long time = launchArgs.startTime;
                            if (time > 0L) {
                                EpgConfig config = fragment.epgConfig;
                                long startTime = config.startTime;
                                // The bounds are inclusive: with startTime 1000 and windowDuration
                                // 3600, a launch time of 4600 scrolls but 4601 shows the time
                                // toast, and the channel stays selected either way.
                                if (startTime <= time && time <= startTime + config.windowDuration) {
                                    fragment.scrollToTime(time);
                                } else {
                                    ToastHelper.show(fragment.requireContext(),
                                            fragment.dictionary.getString(R.string.alert_google_time_message), duration);
                                }
                            }
                        } else {
                            ToastHelper.show(fragment.requireContext(),
                                    fragment.dictionary.getString(R.string.alert_google_channel_message), duration);
                            // Clearing handled lets selection fall through to the last watched
                            // channel after the toast.
                            handled = false;
                        }
                    } else {
                        handled = false;
                    }
                    if (handled) {
                        break selection;
                    }
                    // If this id is blank or unknown to the repository, the first row's channel is
                    // used instead, but with no rows the unusable id is still passed to
                    // selectChannel.
                    channelId = SharedPrefsManager.getLastChannelId();
                } else if (StringUtils.isNotBlank(ChannelSelection.getInstance().getChannelId())) {
                    channelId = ChannelSelection.getInstance().getChannelId();
                }
                // fall back to the first row when no usable channel is known
                String selectedId = (StringUtils.isBlank(channelId) || fragment.channelRepository.getChannel(channelId) == null)
                        && StringUtils.hasItems(list)
                        ? ((EpgRow) list.get(0)).getChannelId() : channelId;
                ((EpgContentView) fragment.contentView).selectChannel(selectedId, false);
            } else {
                ((EpgContentView) fragment.contentView).refreshSelection();
            }
        }
        EpgLoader loader = fragment.epgLoader;
        EpgRequestAction action = new EpgRequestAction(fragment);
        // The loader's single pendingRequest holder is reused: its action is overwritten with a
        // fresh EpgRequestAction for this fragment before the holder is queued again.
        EpgLoader.RequestHolder request = loader.pendingRequest;
        request.action = action;
        loader.requestQueue.enqueue(request);
        fragment.updateViews();
    }
}
