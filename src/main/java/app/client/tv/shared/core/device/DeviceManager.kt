/*
 * Process-wide singleton. init must supply the collaborators before registerIfNeeded, or the
 * lateinit properties throw when read. After a successful registration the returned device is
 * kept, and later calls complete at once.
 */
package app.client.tv.shared.core.device

import com.symerex.client.auth.AuthController
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.rest.CoreAPI
import com.symerex.client.rest.data.RegisteredDevice
import rx.Completable

/**
 * This device's registration with the account: registers it once signed in and keeps the
 * registered device.
 */
object DeviceManager {
    lateinit var coreAPI: CoreAPI
    lateinit var authController: AuthController
    lateinit var profileManager: ProfileManager
    lateinit var loginController: LoginController
    /**
     * Before init the device counts as never disabled, with an empty id and type. Being functions,
     * they are read at each registration, not once.
     */
    var isDisabled: () -> Boolean = { false }
    var deviceId: () -> String = { "" }
    var deviceType: () -> String = { "" }

    @JvmStatic
    var registeredDevice: RegisteredDevice? = null

    fun init(coreAPI: CoreAPI, authController: AuthController, profileManager: ProfileManager,
             loginController: LoginController, isDisabled: () -> Boolean, deviceId: () -> String,
             deviceType: () -> String) {
        this.coreAPI = coreAPI
        this.authController = authController
        this.profileManager = profileManager
        this.loginController = loginController
        this.isDisabled = isDisabled
        this.deviceId = deviceId
        this.deviceType = deviceType
    }

    /** Registers the device unless it is disabled, already registered or nobody is signed in. */
    fun registerIfNeeded(): Completable = Completable.defer {
        // Checked at subscription time because of defer, so a Completable built before sign-in
        // still registers if it is subscribed afterwards.
        if (isDisabled() || registeredDevice != null || !authController.isAuthenticated()) {
            Completable.complete()
        } else {
            // Sends the access token, the admin profile's id (null when there is no admin
            // profile), and the device's id, type and model.
            coreAPI.registerDevice(authController.getAccessToken(), profileManager.adminProfile?.profile_id,
                    RegisteredDevice(deviceId(), deviceType(), android.os.Build.MODEL))
                    .doOnSuccess { registeredDevice = it }
                    .toCompletable()
        }
    }
}
