/*
 * A stateless singleton delegate for module rows. It inflates a row holding a title and a nested
 * RecyclerView. On each bind it sets the title and its visibility, then installs a new grid layout
 * manager and a new ModuleContentAdapter over the module's items, using the item's layout
 * delegate.
 */
package app.ui.module;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amarillo.tv.platform.R;

import app.client.connect.platform.core.aggregator.model.ModuleRequest;
import app.client.core.shared.ui.module.section.ModuleItem;
import app.content.util.binding.ContentBinder;

/**
 * One module row of a featured screen: its title over a grid of its items, laid out by the
 * module's layout delegate (a full-bleed module takes one item per line).
 */
public class ModuleRowDelegate implements ItemDelegate<ModuleItem, ModuleRowDelegate.RowHolder> {
    /**
     * One shared instance is enough because the delegate holds no state.
     */
    public static final ModuleRowDelegate INSTANCE = new ModuleRowDelegate();

    @Override
    public void bind(ModuleItem item, RowHolder holder, Activity activity, ContentBinder binder) {
        ModuleRequest module = item.request;
        holder.title.setText(module.title);
        // Set on every bind in both directions, so a recycled row never keeps an earlier module's
        // header setting.
        holder.title.setVisibility(module.showHeader ? View.VISIBLE : View.GONE);
        // The span count is 1 for full-bleed modules; otherwise it is the integer resource named
        // by the layout delegate, so a list delegate gets its own resource in place of the card
        // one.
        int span = module.fullBleed ? 1
                : holder.itemView.getResources().getInteger(item.strategy.spanCountRes());
        // A new layout manager and adapter on each bind replace whatever a recycled row held, so
        // the inner grid starts back at its first item.
        holder.items.setLayoutManager(new GridLayoutManager(holder.itemView.getContext(), span));
        holder.items.setAdapter(new ModuleContentAdapter(module.items, item.strategy, activity));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder createViewHolder(@NonNull ViewGroup parent) {
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.module_row, parent, false));
    }

    /** The views of a module row. */
    public static class RowHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final RecyclerView items;

        public RowHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.module_title);
            items = itemView.findViewById(R.id.module_items);
            // Nested scrolling is off, so the inner grid does not scroll on its own inside the
            // outer list.
            items.setNestedScrollingEnabled(false);
        }
    }
}
