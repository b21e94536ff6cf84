/*
 * Starts a platform TextToSpeech engine on the first speak call and keeps it. The text from that
 * call waits in pending until the engine reports its status. Later calls speak at once when the
 * engine is ready, each one flushing the queue. The engine's init callback and speak lock the same
 * monitor, so ready and pending change together.
 */
package com.symerex.client.connect.core.ui;

import android.content.Context;
import android.speech.tts.TextToSpeech;

/**
 * Reads texts aloud with the platform's text-to-speech engine while a screen reader is on; the
 * engine is started on the first read-out.
 */
public class TextToSpeechHelper {
    private final Context context;
    private final AccessibilityHelper accessibility;
    private TextToSpeech engine;
    /**
     * Stays false if the engine fails to start; every later speak is then dropped.
     */
    private boolean ready;
    /**
     * Holds only the text of the first call: texts given while the engine is still starting are
     * dropped.
     */
    private String pending;

    public TextToSpeechHelper(Context context, AccessibilityHelper accessibility) {
        this.context = context.getApplicationContext();
        this.accessibility = accessibility;
    }

    /** Reads the text aloud, replacing any read-out in progress. */
    public synchronized void speak(String text) {
        // Nothing is spoken, and no engine is started, while the accessibility helper reports no
        // service.
        if (text == null || text.isEmpty() || !accessibility.isEnabled()) {
            return;
        }
        if (engine == null) {
            pending = text;
            engine = new TextToSpeech(context, status -> {
                synchronized (TextToSpeechHelper.this) {
                    // The callback runs later on another call path, so it locks this helper before
                    // it reads or writes the shared fields.
                    ready = status == TextToSpeech.SUCCESS;
                    if (ready && pending != null) {
                        engine.speak(pending, TextToSpeech.QUEUE_FLUSH, null, "tts");
                    }
                    // Cleared on both success and failure, so a text waits at most one startup.
                    pending = null;
                }
            });
        } else if (ready) {
            // QUEUE_FLUSH drops anything still queued or being spoken, so the newest text replaces
            // it.
            engine.speak(text, TextToSpeech.QUEUE_FLUSH, null, "tts");
        }
    }
}
