/*
 * Requests focus on the helper's results frame; the frame must be set by the time this runs.
 */
package app.search.tv;

/** After a spoken query's first results: moves the focus to the results. */
public class ResultsFrameRunnable implements Runnable {
  public final SearchViewHelper helper;

  public ResultsFrameRunnable(SearchViewHelper helper) {
    this.helper = helper;
  }

  @Override
  public void run() {
    helper.resultsFrame.requestFocus();
  }
}
