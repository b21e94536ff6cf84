/*
 * The callback of FilterModel. Each pick reports the chosen option, which may be an all-choice
 * with an empty value.
 */
package app.filter;

/** Told when the user picks another rating or genre filter. */
public interface FilterListener {
    void onRatingChanged(FilterOption option);

    void onGenreChanged(FilterOption option);
}
