/*
 * Binds a SeasonData's season names into a spinner and reports picks as action 3 with a
 * SeasonSelection. names and seasonIds are parallel lists: one spinner position indexes both. Each
 * pick is also written into seasons.selected, so that same SeasonData instance stays the record of
 * the current season across rebinds.
 */
package app.shared.client.lib.mobile.details.series;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.amarillo.tv.platform.R;

import app.shared.client.lib.core.feeds.items.SeasonSelection;
import app.shared.client.lib.core.loaders.SeasonData;
import app.shared.client.lib.mobile.list.ItemActionListener;
import app.shared.client.lib.mobile.list.ItemPresenter;

/** The season selector of a series page; picking a season reports it (action 3) with whether it changed. */
public class SeasonPresenter extends ItemPresenter<SeasonData> {
    public ItemActionListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.details_season_selector, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, SeasonData seasons) {
        Spinner spinner = holder.itemView.findViewById(R.id.season_spinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(spinner.getContext(), android.R.layout.simple_spinner_item, seasons.names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The listener is detached first, so the adapter swap and preselection below never reach
        // the previous binding's listener, which holds another SeasonData.
        spinner.setOnItemSelectedListener(null);
        spinner.setAdapter(adapter);
        // The false argument sets the position without animation.
        spinner.setSelection(seasons.selectedIndex(), false);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // seasonIds must have an entry for every name shown, or this get throws.
                String season = seasons.seasonIds.get(position);
                // Example: selected is "s2" and the user picks the position whose id is "s1".
                // changed is true and selected becomes "s1". Reporting "s1" again gives changed
                // false, so the listener can ignore it.
                boolean changed = !season.equals(seasons.selected);
                seasons.selected = season;
                // With no listener, the pick is still recorded in seasons.selected.
                if (listener != null) {
                    listener.onItemAction(3, new SeasonSelection(season, changed));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
