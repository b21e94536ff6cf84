/*
 * Subclasses supply the typed bind and the cell creation, and the grid calls bindViewHolder with
 * untyped values. The casts there are unchecked, so an item or holder of the wrong type fails only
 * when the subclass's bind receives it.
 */
package app.ui.module;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.amarillo.tv.platform.R;

import app.content.util.binding.ContentBinder;

/**
 * The cells of one module layout (cards, logos, buttons): creates a cell and binds an item to it;
 * the module grid asks it for its span count (an integer resource).
 *
 * @param <T>  the items (content)
 * @param <VH> the cell's view holder
 */
public abstract class BaseModuleDelegate<T, VH extends RecyclerView.ViewHolder> {

    /** Binds the item to its cell. */
    public abstract void bind(T module, VH holder, Activity activity, ContentBinder d);

    public abstract RecyclerView.ViewHolder createViewHolder(ViewGroup parent);

    /** The integer resource holding the number of cells per grid line. */
    public int spanCountRes() {
        // Card layout by default; list delegates such as ContentListAdapter return their own
        // resource.
        return R.integer.module_item_card_spancount;
    }

    /** The untyped entry point of the module grid; binds through {@link #bind}. */
    @SuppressWarnings("unchecked")
    public void bindViewHolder(Object item, RecyclerView.ViewHolder holder, Activity activity, ContentBinder d) {
        bind((T) item, (VH) holder, activity, d);
    }
}
