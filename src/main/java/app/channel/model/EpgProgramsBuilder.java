/*
 * Turns the loader's full channel list into guide rows. It keeps channels whose lineup is among
 * the current lineup ids and that the filter store accepts, and gives each kept channel a row of
 * TBA placeholder programs spanning the loaded window. It then merges programs read from the
 * program database for at most fifteen channels around the last watched one. The rows are stored
 * on the loader and also returned.
 */
package app.channel.model;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.event.EventConstants;

import tv.client.app.core.connect.common.SharedPrefsManager;
import app.util.dictionary.ClientDictionary;
import app.content.util.logging.Logger;
import app.playback.resume.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public final class EpgProgramsBuilder implements rx.functions.Func1 {
    public final EpgLoader loader;

    public EpgProgramsBuilder(final EpgLoader epg) {
        loader = epg;
    }

    @Override
    public final java.lang.Object call(final java.lang.Object channelList) {
        EpgLoader loader = this.loader;
        List list = (List) channelList;
        Logger logger = loader.logger;
        Object[] args = new Object[0];
        logger.log("EPG", EventConstants.LogLevel.DEBUG,
                "Requested all channels from Loader, building EPG Channels with TBA data...", args);
        ArrayList<EpgChannel> available = new ArrayList<>();
        List<String> lineupIds = loader.lineupProvider.getLineupIds();
        for (EpgChannel channel : (List<EpgChannel>) list) {
            String lineupId = channel.lineupId;
            if (lineupIds.contains(lineupId) && EpgFilterStore.getInstance().accepts(channel)) {
                available.add(channel);
            }
        }
        List<String> channelIds;
        if (StringUtils.isEmpty(available)) {
            channelIds = Collections.emptyList();
        } else {
            String lastChannelId = SharedPrefsManager.getLastChannelId();
            int index;
            // The labelled block leaves index at the last watched channel's position, or at 0 when
            // no id is stored or that channel is not among the available ones.
            search: {
                if (!StringUtils.isBlank(lastChannelId)) {
                    for (index = 0; index < available.size(); index++) {
                        if (available.get(index).channelId.equals(lastChannelId)) {
                            break search;
                        }
                    }
                }
                index = 0;
            }
            // load programs only for the channels around the last watched one
            int from = Math.max(0, index - 7);
            int size = available.size();
            index += 7;
            List<EpgChannel> nearby = available.subList(from, Math.min(size, index + 1));
            ArrayList<String> nearbyIds = new ArrayList<>(nearby.size());
            for (EpgChannel channel : nearby) {
                nearbyIds.add(channel.channelId);
            }
            channelIds = nearbyIds;
        }
        EpgConfig config = loader.config;
        long currentTime = config.currentTime;
        long slotSeconds = config.slotSeconds;
        EpgConfig rangeConfig = loader.config;
        long startTime = rangeConfig.startTime;
        long windowDuration = rangeConfig.windowDuration;
        long tbaDuration = rangeConfig.tbaDurationSeconds;
        LinkedList<EpgRow> rows = new LinkedList<>();
        LinkedList<EpgProgram> placeholders = new LinkedList<>();
        String title = ClientDictionary.getInstance().getString(R.string.tba);
        // Placeholders tile the window in tbaDuration steps, with the last one trimmed: a
        // 5000-second window with 1800-second steps gives programs at offsets 0, 1800 and 3600
        // lasting 1800, 1800 and 1400.
        for (long offset = 0L; offset < windowDuration; offset += tbaDuration) {
            placeholders.add(new EpgProgram(title, "", startTime + offset, Math.min(tbaDuration, windowDuration - offset)));
        }
        for (EpgChannel channel : available) {
            // Each row gets its own list, though the placeholder EpgProgram objects are shared by
            // all rows.
            rows.add(new EpgRow(channel, new LinkedList<>(placeholders)));
        }
        // With no available channels the database is not queried and rows stays empty.
        if (StringUtils.isNotEmpty(channelIds)) {
            ProgramDatabase database = (ProgramDatabase) AppManager.configManager.getDatabaseProvider().programDatabase;
            // The query keeps programs overlapping the first slot, meaning those starting by
            // startTime plus one slot and ending at or after startTime, and only for the nearby
            // channel ids.
            List<List<EpgProgram>> programs = EpgUtils.groupProgramsByChannel(channelIds,
                    database.queryPrograms(new StringBuilder("SELECT ID,NAME,TYPE,START_TIME,END_TIME,DURATION,CHANNEL_ID,SERIES_ID,SERIES_NAME,IS_RECORDING_ENABLED,SUBCATEGORY FROM GDPROGRAM_DATA WHERE START_TIME<=? AND END_TIME>=? AND CHANNEL_ID IN (")
                            .append(StringUtils.joinIds(channelIds)).append(')').toString(),
                            String.valueOf(slotSeconds + startTime), String.valueOf(startTime)));
            EpgUtils.mergePrograms(rows, programs);
        }
        loader.rows = rows;
        return rows;
    }
}
