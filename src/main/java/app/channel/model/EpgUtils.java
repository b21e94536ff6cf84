package app.channel.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/** Groups stored programs by channel and merges them into the guide rows. */
public final class EpgUtils {
    private EpgUtils() {
    }

    /** One list per channel id, in the order of the ids, each sorted by start time. */
    public static List<List<EpgProgram>> groupProgramsByChannel(List<String> channelIds, List<EpgProgram> programs) {
        Map<String, List<EpgProgram>> byChannel = new LinkedHashMap<>();
        for (String channelId : channelIds) {
            byChannel.put(channelId, new ArrayList<>());
        }
        for (EpgProgram program : programs) {
            List<EpgProgram> list = byChannel.get(program.channelId);
            if (list != null) {
                list.add(program);
            }
        }
        List<List<EpgProgram>> grouped = new ArrayList<>(byChannel.values());
        for (List<EpgProgram> list : grouped) {
            list.sort((a, b) -> Long.compare(a.startTime, b.startTime));
        }
        return grouped;
    }

    /**
     * Puts each channel's programs into the row of that channel: a program replaces what its time
     * covers; a TBA block it covers in part keeps the parts outside the program. Only the part of a
     * program inside the row's window replaces blocks; the program keeps its own times, which its
     * cell and details show (the grid draws the cell cut to its window).
     */
    public static void mergePrograms(List<EpgRow> rows, List<List<EpgProgram>> programs) {
        Map<String, EpgRow> byChannel = new LinkedHashMap<>();
        for (EpgRow row : rows) {
            byChannel.put(row.getChannelId(), row);
        }
        for (List<EpgProgram> channelPrograms : programs) {
            for (EpgProgram program : channelPrograms) {
                EpgRow row = byChannel.get(program.channelId);
                if (row != null) {
                    merge(row, program);
                }
            }
        }
    }

    private static void merge(EpgRow row, EpgProgram program) {
        if (row.programs.isEmpty()) {
            return;
        }
        long windowStart = row.programs.getFirst().startTime;
        long windowEnd = row.programs.getLast().getEndTime();
        long start = Math.max(program.startTime, windowStart);
        long end = Math.min(program.getEndTime(), windowEnd);
        if (start >= end) {
            return;
        }
        LinkedList<EpgProgram> merged = new LinkedList<>();
        for (EpgProgram block : row.programs) {
            if (block.getEndTime() <= start || block.startTime >= end) {
                merged.add(block);
            } else if (block.isPlaceholder()) {
                if (block.startTime < start) {
                    merged.add(new EpgProgram(block.title, "", block.startTime, start - block.startTime));
                }
                if (block.getEndTime() > end) {
                    merged.add(new EpgProgram(block.title, "", end, block.getEndTime() - end));
                }
            }
        }
        merged.add(program);
        Collections.sort(merged, (a, b) -> Long.compare(a.startTime, b.startTime));
        row.programs = merged;
    }

    /** The time range "8:00-9:00" of two epoch-millisecond times, in the device's time zone. */
    public static String formatTimeRange(long startMs, long endMs, int flags) {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("h:mm", java.util.Locale.US);
        return format.format(new java.util.Date(startMs)) + "-" + format.format(new java.util.Date(endMs));
    }

    /** An epoch-millisecond time in the given date pattern, e.g. "Mar 04" for "MMM dd". */
    public static String formatDate(String pattern, long timeMs) {
        return new java.text.SimpleDateFormat(pattern, java.util.Locale.US).format(new java.util.Date(timeMs));
    }

    /** Now on the server's clock, in milliseconds. */
    public static long currentTimeMillis() {
        return app.env.ApiEnvironment.nowMillis();
    }
}
