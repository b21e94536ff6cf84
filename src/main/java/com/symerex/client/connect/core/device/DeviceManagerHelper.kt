/*
 * Passes a startup sequence's device step to the device manager, whose registerIfNeeded gives the
 * Completable the sequence waits on.
 */
package com.symerex.client.connect.core.device

import app.client.tv.shared.core.device.DeviceManager
import rx.Completable

/**
 * Runs the device-registration step of a startup sequence.
 */
class DeviceManagerHelper(private val deviceManager: DeviceManager) {
    enum class SequenceType { FOREGROUND, LOGIN }

    /** Registers the device when signed in and not registered yet. */
    fun run(type: SequenceType): Completable = deviceManager.registerIfNeeded()
}
