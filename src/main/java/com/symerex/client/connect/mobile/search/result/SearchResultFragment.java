/*
 * Gives the inherited search screen its own screen name; all behaviour comes from
 * BaseSearchFragment.
 */
package com.symerex.client.connect.mobile.search.result;

/** The search screen's results: the search of the chosen keyword (see {@link BaseSearchFragment}). */
public class SearchResultFragment extends BaseSearchFragment {
    @Override
    public String getScreenName() {
        return "Search/Results";
    }
}
