/*
 * A single-method contract; implementations build the list that callers offer as playback choices.
 */
package app.options.model;

import com.symerex.client.connect.core.datasources.ContentData;

import java.util.List;

/** What an options screen offers: the items, each of which plays when chosen. */
public interface OptionModel {
    List<ContentData> getOptions();
}
