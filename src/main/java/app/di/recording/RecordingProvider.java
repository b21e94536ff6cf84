/*
 * A javax.inject Provider that builds a new RecordingViewModel on each get call, taking its
 * recording manager, disaster recovery, client config and login controller from the injected
 * providers. All dependencies are fetched first and then null-checked, so a null from any provider
 * fails with that parameter's name before the view model is built. The v5.3 endpoint choice comes
 * from the shared ConfigManager instance, not from the injected clientConfig.
 */
package app.di.recording;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.login.LoginController;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.recording.RecordingUtils;

import app.config.overrides.ConfigOverrides;
import app.content.util.ConfigManager;
import app.recording.RecordingViewModel;
import com.symerex.client.connect.core.dr.DisasterRecovery;

import java.util.Objects;

import javax.inject.Provider;

public final class RecordingProvider implements javax.inject.Provider {
    public final ComponentModule module;

    public final Provider<RecordingManager> recordingManager;
    public final Provider<DisasterRecovery> disasterRecoveryManager;
    public final Provider<ConfigManager> clientConfig;
    public final Provider<LoginController> loginController;

    public RecordingProvider(ComponentModule module, Provider<RecordingManager> recordingManager, Provider<DisasterRecovery> disasterRecoveryManager, Provider<ConfigManager> clientConfig, Provider<LoginController> loginController) {
        this.module = module;
        this.recordingManager = recordingManager;
        this.disasterRecoveryManager = disasterRecoveryManager;
        this.clientConfig = clientConfig;
        this.loginController = loginController;
    }

    @Override
    public Object get() {
        ComponentModule module = this.module;
        // Each call fetches from the providers again and builds a new view model, so nothing is
        // cached in this class.
        RecordingManager recordingManager = this.recordingManager.get();
        DisasterRecovery disasterRecoveryManager = this.disasterRecoveryManager.get();
        ConfigManager clientConfig = this.clientConfig.get();
        LoginController loginController = this.loginController.get();
        // The module is only null-checked; it plays no part in building the view model.
        Objects.requireNonNull(module);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(recordingManager, "recordingManager");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(disasterRecoveryManager, "disasterRecoveryManager");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(clientConfig, "clientConfig");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(loginController, "loginController");
        RecordingUtils recordingUtils = RecordingUtils.INSTANCE;
        // Reads the v5.3 endpoint override flag when overrides are enabled; its result is not used.
        ConfigOverrides.setFlag(R.string.pref_recording_endpoint_v5_3_overrides_enabled);
        // Read by a literal key, unlike the override flag above, which is resolved through a
        // string resource.
        boolean useRecordingEndpointV53 = ConfigManager.getInstance().getBoolean("use_recording_endpoint_v5_3");
        // The view model's last two arguments (its schedulers) keep their defaults.
        RecordingViewModel recordingViewModel = new RecordingViewModel(recordingManager, disasterRecoveryManager, clientConfig, useRecordingEndpointV53, loginController);
        return recordingViewModel;
    }
}
