/*
 * Binds a plain string into a section title row, with the gravity fixed at construction.
 * Presenters of this class share one view type in ListAdapter, whose holders come from the first
 * instance seen. Gravity is applied on every bind, so each instance's rows, recycled ones
 * included, take their own alignment.
 */
package app.shared.client.lib.mobile.list.rows.episodes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amarillo.tv.platform.R;

/** A section title row (e.g. "Upcoming" on tablets), aligned by the given gravity. */
public class SectionHeaderPresenter extends app.shared.client.lib.mobile.list.ItemPresenter<String> {
    public final int gravity;

    public SectionHeaderPresenter(int gravity) {
        this.gravity = gravity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.details_section_header, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, String title) {
        TextView text = holder.itemView.findViewById(R.id.section_title);
        text.setGravity(gravity);
        text.setText(title);
    }
}
