/*
 * Renders each season, given as an Episode, as a text header whose colour, focusability and
 * underline show whether it is the selected season and whether it is available. The selected
 * season and the episodes row are read from selectionState, which must be a
 * DetailsSeriesEpisodeFragment. Clicks and focus changes are routed through HeaderClickListener
 * and HeaderFocusListener, each given this presenter and the season.
 */
package app.tv.presenters.lists;

import android.content.res.Resources;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.ui.AnimatedTextView;

import app.client.core.tv.common.model.series.Episode;
import app.util.dictionary.ClientDictionary;
import app.ui.shows.DetailsSeriesEpisodeFragment;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.Presenter;

/**
 * {@link SeasonHeaderPresenter} display Season header details.
 */
public class SeasonHeaderPresenter extends Presenter {
    public DetailsCallback headerListener;
    public HeaderEventListener clickListener;
    /**
     * Must be a DetailsSeriesEpisodeFragment at bind time; onBindViewHolder casts it and throws
     * ClassCastException otherwise.
     */
    public SelectionState selectionState;
    public ClientDictionary stringResolver;

    public SeasonHeaderPresenter(ClientDictionary stringResolver) {
        this.stringResolver = stringResolver;
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflate the view
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_text_headers_list_row_layout, parent, false);

        // Create the view holder
        HeaderViewHolder holder = new HeaderViewHolder(root);

        return holder;
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder vh, Object item) {
        // Initial values for local variables
        HeaderViewHolder holder = (HeaderViewHolder) vh;
        Resources res = holder.view.getResources();
        Episode season = (Episode) item;

        // Build the season title
        String name = season.name;
        // Purely numeric names get the localized season text in front, so 2 becomes that text, a
        // space and 2; other names are shown unchanged.
        if (TextUtils.isDigitsOnly(season.name)) {
            name = stringResolver.getString(R.string.season_full_text) + " " + season.name;
        }

        holder.titleView.setText(name);

        // Check if the item is selected
        // TODO: Check if I can get rid of these casts...
        String selectedSeason = ((DetailsSeriesEpisodeFragment) selectionState).selectedSeason;
        // Compared case-insensitively with the season name; a null selected season leaves every
        // header unselected.
        boolean isSelected = selectedSeason != null && selectedSeason.equalsIgnoreCase(season.name);

        ListRow row = ((DetailsSeriesEpisodeFragment) selectionState).episodesRow;
        // When the episodes row holds exactly one item, headers are made unfocusable and grey and
        // get no new listeners.
        boolean showSeasonsLoading = row != null && row.getAdapter().size() == 1;

        // Set different colors for unselected and focused states
        int unfocusedColor = R.color.non_selected_text_color_normal_state;

        // Set listeners for focus/click events
        if (showSeasonsLoading) {
            holder.titleView.setFocusable(false);
            holder.titleView.setTextColor(res.getColor(R.color.non_selected_text_color_normal_state));
        }
        else {
            if (isSelected) {
                unfocusedColor = R.color.tv_white;
            }
            // Colours are passed as resource ids; a selected season stays white when not focused,
            // others use the normal grey.
            holder.titleView.setColors(R.color.non_selected_text_color_focused_state, unfocusedColor, unfocusedColor);
            holder.titleView.setSelected(isSelected);
            holder.titleView.setFocusable(true);

            // Set up the View click listener
            holder.titleView.setOnClickListener(new HeaderClickListener(this, season));

            // view focus listener for animations
            holder.titleView.setOnFocusChangeListener(new HeaderFocusListener(this, isSelected, season));

            // The style is applied before the colour block below, so the explicit colours set
            // there win over any colour in the style.
            holder.titleView.setTextAppearance(holder.view.getContext(), R.style.TextHeaderTitleStyle);
        }

        // Reset values for textViews
        if (isSelected) {
            holder.titleView.setTextColor(res.getColor(R.color.selected_text_color_pressed_state));
        }
        else if (season.available) {
            holder.titleView.setTextColor(res.getColor(R.color.tv_white));
            holder.titleView.setUnFocusedTextColor(res.getColor(R.color.tv_white));
        }
        else {
            holder.titleView.setTextColor(res.getColor(R.color.non_selected_text_color_normal_state_seasons));
            holder.titleView.setUnFocusedTextColor(res.getColor(R.color.non_selected_text_color_normal_state_seasons));
        }

        // Underline the selected season
        if (isSelected) {
            // Bitwise OR and AND-NOT toggle only the underline flag, keeping other paint flags,
            // and clear it on recycled views of unselected seasons.
            holder.titleView.setPaintFlags(holder.titleView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
        else {
            holder.titleView.setPaintFlags(holder.titleView.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
        }
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder vh) {
    }

    // ViewHolder
    public static class HeaderViewHolder extends Presenter.ViewHolder {
        public AnimatedTextView titleView;

        public HeaderViewHolder(View view) {
            super(view);

            // The layout must contain txt_header_title as an AnimatedTextView; the lookup runs
            // once per holder.
            titleView = (AnimatedTextView) view.findViewById(R.id.txt_header_title);
        }
    }

    // Interfaces
    public interface SelectionState {
    }
}
