/*
 * Holds the chosen provider in the shared preferences under selected_vid and announces each choice
 * on a PublishSubject, so only subscribers present at the time of a choice hear of it. context and
 * secrets stay null until init runs.
 */
package com.symerex.client.connect.core.vid

import android.content.Context
import rx.Observable
import rx.subjects.PublishSubject
import shared.tv.client.app.core.security.keys.EncodedPair
import tv.client.app.core.connect.common.SharedPrefsManager

/**
 * The provider (VID) the user chose on the provider selection screen, kept in the preferences.
 */
class VidManager private constructor() {
    private val selections = PublishSubject.create<Boolean>()
    var context: Context? = null
        private set
    var secrets: EncodedPair? = null
        private set

    /** Emits true each time a provider is selected. */
    val vidSelections: Observable<Boolean> get() = selections

    /**
     * Keeps the application context, never the caller's activity.
     */
    fun init(context: Context, secrets: EncodedPair?) {
        this.context = context.applicationContext
        this.secrets = secrets
    }

    fun isVidSelected(): Boolean = SharedPrefsManager.getInstance().isVidSelected

    fun getSelectedVid(): String? = SharedPrefsManager.getInstance().prefs.getString("selected_vid", null)

    fun selectVid(vid: String) {
        // commit writes synchronously, so a subscriber woken by the emission already reads the new
        // value.
        SharedPrefsManager.getInstance().editor.putString("selected_vid", vid).commit()
        selections.onNext(true)
    }

    companion object {
        private val INSTANCE = VidManager()

        @JvmStatic
        fun getInstance(): VidManager = INSTANCE
    }
}
