/*
 * Reuses the movie details screen for a recording, with its own title.
 */
package app.browse.movies;

import android.os.Bundle;

import com.symerex.client.connect.core.datasources.ContentData;

/**
 * The details of a recorded movie (opened from the DVR section): the movie details of the
 * recording the navigator gives ({@link #contentData}), whose Record button offers the
 * recording's own actions.
 */
public class MovieRecordingFragment extends MovieDetailsFragment {
    public ContentData contentData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Copying contentData into content after super.onCreate makes onViewCreated show it
        // without a fetch. contentData must be set before onCreate, or the screen falls back to
        // fetching by contentId.
        content = contentData;
    }

    @Override
    public String getTitle() {
        return "Recording Details";
    }
}
