/*
 * Holds the guide's rows and draws each one on bind: the channel label, highlighted when it is the
 * selected channel, then one cell per program that overlaps the visible span. Each cell's width is
 * the config's pixel conversion of the program's clipped duration, so widths line up across rows.
 * The visible start time and the selected channel are set from outside and take effect when rows
 * are bound again.
 */
package app.channel.model;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.amarillo.tv.platform.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The guide's rows: the channel, then the blocks of its programs from the visible start time on,
 * each as wide as its time on the timeline.
 */
public class EpgGridAdapter extends RecyclerView.Adapter<EpgGridAdapter.RowHolder> {
    /** Receives the taps on a row's channel and on its programs. */
    public interface Listener {
        void onChannelClicked(EpgRow row);

        void onProgramClicked(EpgRow row, EpgProgram program);
    }

    public final List<EpgRow> rows = new ArrayList<>();
    private EpgConfig config;
    private Listener listener;
    private long visibleStartTime;
    private String selectedChannelId;

    public void setup(EpgConfig config, Listener listener) {
        this.config = config;
        this.listener = listener;
        // The visible span starts at the config's start time until it is set otherwise.
        this.visibleStartTime = config.startTime;
    }

    public long getVisibleStartTime() {
        return visibleStartTime;
    }

    public void setVisibleStartTime(long time) {
        visibleStartTime = time;
    }

    public String getSelectedChannelId() {
        return selectedChannelId;
    }

    public void setSelectedChannelId(String channelId) {
        selectedChannelId = channelId;
    }

    /** The position of the channel's row, or -1. */
    public int indexOf(String channelId) {
        for (int i = 0; i < rows.size(); i++) {
            // Matches on the row's channel id with equals; the first match wins.
            if (rows.get(i).getChannelId().equals(channelId)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.epg_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        EpgRow row = rows.get(position);
        holder.channel.setText(row.channel.number + " " + row.channel.name);
        holder.channel.setActivated(row.getChannelId().equals(selectedChannelId));
        holder.channel.setOnClickListener(v -> {
            if (listener != null) {
                listener.onChannelClicked(row);
            }
        });
        // Holders are reused, so the cells of the row shown before are removed first.
        holder.programs.removeAllViews();
        if (config == null) {
            // Without a config, only the channel label is drawn.
            return;
        }
        // End of the visible span: with 1800-second slots and 4 visible slots, a start of 36000
        // gives an end of 43200.
        long end = visibleStartTime + config.slotSeconds * holder.itemView.getResources().getInteger(R.integer.epg_visible_slots);
        DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        for (EpgProgram program : row.programs) {
            // Programs wholly outside the span are skipped; one that ends exactly at the start, or
            // starts exactly at the end, counts as outside.
            if (program.getEndTime() <= visibleStartTime || program.startTime >= end) {
                continue;
            }
            // The clipped duration: a program from 34200 to 37800, in the span 36000–43200, shows
            // 37800 − 36000 = 1800 seconds.
            long shown = Math.min(program.getEndTime(), end) - Math.max(program.startTime, visibleStartTime);
            TextView cell = (TextView) LayoutInflater.from(holder.itemView.getContext())
                    .inflate(R.layout.epg_program_cell, holder.programs, false);
            cell.setText(program.isPlaceholder() ? program.title
                    : program.title + "\n" + timeFormat.format(new Date(program.startTime * 1000)));
            // Programs that have not started by the config's current time use the future text
            // color.
            cell.setTextColor(program.startTime > config.currentTime ? EpgResources.epgFutureTextColor : EpgResources.epgTextColor);
            cell.setPadding(EpgResources.epgLeftPadding, cell.getPaddingTop(), cell.getPaddingRight(), cell.getPaddingBottom());
            // At least one pixel wide, so a clip that converts to zero pixels still gets a cell.
            cell.setLayoutParams(new LinearLayout.LayoutParams(Math.max(1, config.toPixels(shown)), ViewGroup.LayoutParams.MATCH_PARENT));
            cell.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onProgramClicked(row, program);
                }
            });
            holder.programs.addView(cell);
        }
    }

    /** The views of one row. */
    public static class RowHolder extends RecyclerView.ViewHolder {
        public final TextView channel;
        public final LinearLayout programs;

        public RowHolder(View view) {
            super(view);
            channel = view.findViewById(R.id.epg_row_channel);
            programs = view.findViewById(R.id.epg_row_programs);
        }
    }
}
