/*
 * Startup task that deregisters the stored device for the admin profile, unless there is nothing
 * to do. isCompleted reports done when the device manager is disabled, no device is registered,
 * the admin profile has no id, or lite UX mode is on. Otherwise execute sends the access token,
 * profile id and native device id to deregisterDevice. Success clears the static registered device
 * and completes the task; failure shows a blocking error dialog whose handlers take over.
 */
package app.startup

import android.content.Context
import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.rest.MobiErrorException
import app.client.tv.shared.core.startup.base.BaseStartupTask
import app.client.tv.shared.core.device.DeviceManager
import app.client.tv.shared.core.device.RequestLogTransformer
import e.a.a.a.b.dialog.alert.ErrorDialog.ErrorDialogBuilder
import app.playback.resume.StringUtils

class DeviceDeregisterTask(
        private val deviceManager: DeviceManager,
        context: Context) : BaseStartupTask(context) {

    override fun isCompleted(): Boolean {
        val overriddenDisabled: Boolean? = null
        // overriddenDisabled is null here, so disabled depends only on isDisabled().
        val disabled: Boolean = overriddenDisabled == true ||
                deviceManager.isDisabled.invoke()

        // Any one of these conditions is enough to skip deregistration.
        return disabled || deviceManager.registeredDevice == null ||
                StringUtils.isEmpty(deviceManager.profileManager.adminProfile?.profile_id) ||
                deviceManager.profileManager.isLiteUXMode
    }

    override fun execute() {
        val core = deviceManager.coreAPI
        val auth = deviceManager.authController
        val token = auth.getAccessToken()
        val profileId = deviceManager.profileManager.adminProfile?.profile_id
        val nativeDeviceId = deviceManager.registeredDevice?.native_device_id

        // doOnCompleted comes before the error translation and logging, so the registered device
        // is cleared only when the call completes successfully.
        core.deregisterDevice(token, profileId, nativeDeviceId)
                .doOnCompleted { DeviceManager.registeredDevice = null }
                .compose(MobiErrorException.translateHttpExceptionCompleteable())
                .compose(RequestLogTransformer("Device Deregister", false))
                .subscribe({
                    taskComplete()
                }, { e: Throwable? ->
                    ErrorDialogBuilder(ErrorType.GENERIC_ERROR).apply {
                        titleResId = R.string.unified_error_title
                        messageResId = R.string.deregister_device_failed_message
                        // Attaches an error code made from the throwable with the fixed prefix and
                        // number given here.
                        setCodeFromThrowable("DLI", 3, e)
                        analyticsCategory = "NONE"
                        setCancelable(false)
                        listener = DeregisterDialogAnalyticsType(this@DeviceDeregisterTask)
                        // The task is not completed on failure; the non-cancellable dialog's
                        // handlers decide how startup continues.
                        actionHandler = DeregisterDialogActionHandler(this@DeviceDeregisterTask)
                        showDefault()
                    }
                })
    }
}
