/*
 * Holds the state of a content list's rating and genre filters. A null current choice means no
 * filter, and in that case the empty-valued all-choice counts as selected. Picks go through
 * selectRating or selectGenre, which update the state before telling the listener. getFilterString
 * reads only options with a non-empty value, so the all-choices never appear in it.
 */
package app.filter;

import com.symerex.client.connect.core.filters.FilterConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The rating and genre filter of a content list: the choices of the client config, the current
 * choice of each (null: none) and the listener told of a change.
 */
public class FilterModel {
    /** The "all genres" choice (no genre filter), listed first. */
    public final FilterOption genres = new FilterOption("", "filter_all_genres");
    /** The "all ratings" choice (no rating filter), listed first. */
    public final FilterOption ratings = new FilterOption("", "filter_all_ratings");
    /**
     * Never null: a missing config is replaced by a default FilterConfig so that allGenres can
     * always read it.
     */
    public final FilterConfig ratingSettings;

    /**
     * Null until the user picks a rating; until then, isRatingSelected treats any empty-valued
     * option as chosen.
     */
    public FilterOption currentRating;
    public FilterOption currentGenre;
    /**
     * May stay null; picks still update the current choice, just without notification.
     */
    public FilterListener listener;
    /** A load of the filter choices still running (TV browse), or null. */
    public rx.Subscription subscription;

    public FilterModel(FilterConfig config) {
        this.ratingSettings = config != null ? config : new FilterConfig();
    }

    /** The genre choices of the config. */
    public List<FilterOption> allGenres() {
        // Returns a new list on each call, so callers may add the all-genres choice or reorder the
        // list without changing the config's own list.
        return new ArrayList<>(ratingSettings.getGenres());
    }

    public boolean isGenreSelected(FilterOption option) {
        // With nothing picked, any option with a null or empty value counts as selected. Otherwise
        // equals compares both value and label.
        return currentGenre == null ? isEmpty(option) : currentGenre.equals(option);
    }

    public boolean isRatingSelected(FilterOption option) {
        return currentRating == null ? isEmpty(option) : currentRating.equals(option);
    }

    /** The user picked a genre: it becomes the current one and the listener is told. */
    public void selectGenre(FilterOption option) {
        // The state is set before the listener runs, so the listener already sees the new choice
        // in currentGenre and in getFilterString.
        currentGenre = option;
        if (listener != null) {
            listener.onGenreChanged(option);
        }
    }

    /** A genre got focus (TV filter row): it becomes the current one unless it already is. */
    public void onGenreFocused(FilterOption option) {
        // Skipping an option that is already current keeps repeated focus events from notifying
        // the listener again. Focusing the all-choice while nothing is picked also notifies
        // nothing.
        if (!isGenreSelected(option)) {
            selectGenre(option);
        }
    }

    /** The user picked a rating: it becomes the current one and the listener is told. */
    public void selectRating(FilterOption option) {
        // Picking the all-ratings choice stores it as the current rating, and it still counts as
        // no filter.
        currentRating = option;
        if (listener != null) {
            listener.onRatingChanged(option);
        }
    }

    /** The filters in force for analytics, e.g. "Rating:PG,Genre:Drama"; empty when none. */
    public String getFilterString() {
        StringBuilder out = new StringBuilder();
        if (!isEmpty(currentRating)) {
            out.append("Rating:").append(currentRating.value);
        }
        if (!isEmpty(currentGenre)) {
            // The comma appears only after a rating was written. For example, PG alone gives
            // "Rating:PG", and PG with Drama gives "Rating:PG,Genre:Drama".
            out.append(out.length() > 0 ? "," : "").append("Genre:").append(currentGenre.value);
        }
        return out.toString();
    }

    private static boolean isEmpty(FilterOption option) {
        // A null option, a null value and an empty value all mean no filter, so the all-choices
        // and a choice never set are treated alike.
        return option == null || option.value == null || option.value.isEmpty();
    }
}
