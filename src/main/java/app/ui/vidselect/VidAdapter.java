/*
 * Adapter for the provider list. Each row binds a Vid's display name and passes taps to the
 * VidClickListener given at construction. The list is held by reference and not copied, so the
 * adapter shows whatever the owner's list holds when rows are bound.
 */
package app.ui.vidselect;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.amarillo.tv.platform.R;
import com.symerex.client.rest.data.Vid;

import java.util.List;

/** Rows of the provider selection: the provider's name; a tap goes to the listener. */
public class VidAdapter extends RecyclerView.Adapter<VidAdapter.VidHolder> {

    /** Told which provider the user tapped. */
    public interface VidClickListener {
        /**
         * Called on the UI thread, from the row's click handler.
         */
        void onVidClicked(Vid vid);
    }

    public static final class VidHolder extends RecyclerView.ViewHolder {
        public final TextView name;

        public VidHolder(View view) {
            super(view);
            name = view.findViewById(R.id.vid_name);
        }
    }

    private final List<Vid> vids;
    private final VidClickListener listener;

    public VidAdapter(List<Vid> vids, VidClickListener listener) {
        this.vids = vids;
        this.listener = listener;
    }

    @NonNull
    @Override
    public VidHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VidHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vid, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VidHolder holder, int position) {
        final Vid vid = vids.get(position);
        // A provider without a name shows its vid value instead.
        holder.name.setText(vid.name != null ? vid.name : vid.vid);
        // A new listener is set on each bind so that a reused row reports the Vid at its current
        // position. The adapter's listener must not be null, or the tap throws.
        holder.itemView.setOnClickListener(v -> listener.onVidClicked(vid));
    }

    @Override
    public int getItemCount() {
        return vids.size();
    }
}
