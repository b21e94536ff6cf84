/*
 * Measures a VideoView with a 4:3 aspect ratio in an exact 1920 by 1080 space. In the starting
 * mode it is fitted: 1080 high gives 1080 × 4/3 = 1440 wide. After setViewMode(FILL) and an idle
 * main looper, it has asked for layout and measures to the full 1920. The subtitle view from the
 * layout is the one the view exposes, and it starts invisible.
 */
package com.symerex.client.mediaengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.amarillo.tv.platform.R;
import com.google.android.exoplayer2.ui.SubtitleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The media engine's video surface, with ExoPlayer's SubtitleView, sizes the video by its view mode. */
@RunWith(RobolectricTestRunner.class)
public class VideoViewTest {

    @Test
    public void aFourByThreeVideoIsFittedIntoAWideViewAndFillsItOnceTheModeChanges() {
        VideoView view = new VideoView(RuntimeEnvironment.getApplication());
        SubtitleView subtitles = view.findViewById(R.id.media_subtitle_view);
        assertTrue(subtitles == view.getSubtitleView() && subtitles.getVisibility() == View.INVISIBLE);
        view.aspectRatio = 4f / 3f;
        int wide = View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY);
        int high = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY);
        view.measure(wide, high);
        assertEquals(1440, view.getMeasuredWidth());
        assertEquals(1080, view.getMeasuredHeight());
        // The view is laid out at its fitted size, so the FILL change can be checked for a fresh
        // layout request.
        view.layout(0, 0, 1440, 1080);
        view.setViewMode(ViewMode.FILL);
        ShadowLooper.idleMainLooper();
        assertTrue(view.isLayoutRequested());
        view.measure(wide, high);
        assertEquals(1920, view.getMeasuredWidth());
    }
}
