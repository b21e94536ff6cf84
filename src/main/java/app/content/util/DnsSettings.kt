/*
 * Keeps two opt-out flags in SharedPreferences and keeps the account flag in step with the
 * backend. fetchDnsSettings reads the account value as an Rx Single, and applyDnsSetting writes it
 * from a coroutine. Both end in saveDnsPreference, so the stored flags change only after the
 * backend has answered. The API and the token are supplied as functions and read again on each
 * call.
 */
package app.content.util

import android.content.SharedPreferences
import com.symerex.client.rest.CoreAPI
import com.symerex.client.rest.data.DnsStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import rx.Single
import rx.schedulers.Schedulers

/**
 * The "Do Not Sell my personal information" choices: the one of this device (kept on the device)
 * and the one of the account (kept by the backend, with a copy on the device). Backend calls go
 * through [api] with the sign-in token of [authToken].
 */
class DnsSettings(
    private val preferences: SharedPreferences,
    private val api: () -> CoreAPI,
    private val authToken: () -> String?
) {

    /** True when this device does not sell the user's personal information. */
    fun isLocalDnsEnabled(): Boolean = preferences.getBoolean(KEY_LOCAL, false)

    /** True when the account (all its devices) opted out, as last known on this device. */
    fun isGlobalDnsEnabled(): Boolean = preferences.getBoolean(KEY_GLOBAL, false)

    /** Stores the device's own choice. */
    fun saveLocalDnsPreference(enabled: Boolean) {
        preferences.edit().putBoolean(KEY_LOCAL, enabled).apply()
    }

    /** Stores the account's choice on the device; an account opt-out covers this device too. */
    fun saveDnsPreference(enabled: Boolean) {
        val editor = preferences.edit().putBoolean(KEY_GLOBAL, enabled)
        // Turning the account flag on also turns the local flag on, but turning it off leaves the
        // local flag as it was: after saveDnsPreference(true) then saveDnsPreference(false),
        // isLocalDnsEnabled is still true.
        if (enabled) {
            editor.putBoolean(KEY_LOCAL, true)
        }
        editor.apply()
    }

    /** Fetches the account's choice from the backend (on an IO thread) and stores it. */
    fun fetchDnsSettings(): Single<DnsStatus> =
        Single.defer { api().getDnsStatus(authToken()) }
            .subscribeOn(Schedulers.io())
            .doOnSuccess { status -> saveDnsPreference(status.isDoNotSell) }

    /** Sends the account's choice to the backend and stores the answer; throws when the call fails. */
    suspend fun applyDnsSetting(enabled: Boolean): DnsStatus {
        // toBlocking().value() waits for the Single on the IO dispatcher and rethrows its error,
        // so the flags are saved only when the call succeeded.
        val status = withContext(Dispatchers.IO) {
            api().setDnsStatus(authToken(), DnsStatus(enabled)).toBlocking().value()
        }
        saveDnsPreference(status.isDoNotSell)
        return status
    }

    companion object {
        /**
         * These names are the stored keys; changing them makes earlier choices read as false.
         */
        const val KEY_LOCAL = "dns_local_enabled"
        const val KEY_GLOBAL = "dns_global_enabled"
    }
}
