/*
 * RecyclerView adapter for the phone's channel grid. setRows replaces the whole list and the
 * reference time together, then redraws everything; onBindViewHolder asks each row for its program
 * at that time and wires a tap to the click listener. Every cell uses the same time until the next
 * setRows.
 */
package shared.tv.client.app.mobile.grid;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.amarillo.tv.platform.R;

import java.util.ArrayList;
import java.util.List;

import app.channel.model.EpgProgram;
import app.channel.model.EpgRow;

/** The cells of the phone's channel grid: each channel with the program on air now. */
public class GridAdapter extends RecyclerView.Adapter<GridAdapter.CellHolder> {
    /** Receives a tap on a channel's cell. */
    public interface OnRowClickListener {
        void onRowClicked(EpgRow row);
    }

    /**
     * Edits made to this list directly show only after a notify call; setRows does both.
     */
    public final List<EpgRow> rows = new ArrayList<>();
    private final OnRowClickListener clickListener;
    /**
     * Epoch seconds passed to programAt; 0 until the first setRows.
     */
    private long time;

    public GridAdapter(OnRowClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /** Shows the rows with their programs at the time (epoch seconds). */
    public void setRows(List<EpgRow> newRows, long time) {
        // Copying into the adapter's own list means later edits to newRows don't change what is
        // shown.
        rows.clear();
        rows.addAll(newRows);
        this.time = time;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @NonNull
    @Override
    public CellHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CellHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.live_grid_cell, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CellHolder holder, int position) {
        EpgRow row = rows.get(position);
        holder.channel.setText(row.channel.number + " " + row.channel.name);
        // null when no program covers the time, and then the cell shows the live_on_now_none
        // string.
        EpgProgram now = row.programAt(time);
        holder.program.setText(now != null ? now.title : holder.itemView.getResources().getString(R.string.live_on_now_none));
        // Set on every bind because holders are reused for other rows; the lambda captures this
        // position's row.
        holder.itemView.setOnClickListener(v -> clickListener.onRowClicked(row));
    }

    /** The views of one cell. */
    public static class CellHolder extends RecyclerView.ViewHolder {
        public final TextView channel;
        public final TextView program;

        public CellHolder(View view) {
            super(view);
            channel = view.findViewById(R.id.live_grid_channel);
            program = view.findViewById(R.id.live_grid_program);
        }
    }
}
