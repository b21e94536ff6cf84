package app.di.recording;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.login.LoginController;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.connect.core.util.clientconfig.ClientConfig;

import app.config.overrides.ConfigOverrides;
import app.content.util.ConfigManager;
import app.recording.RecordingViewModel;
import app.recovery.DisasterRecoveryManager;

import java.util.Objects;

import javax.inject.Provider;

/**
 * Builds a RecordingViewModel from injected dependencies on each get call.
 */
public final class RecordingProvider implements javax.inject.Provider {
    public final ComponentModule module;

    public final Provider<RecordingManager> recordingManager;
    public final Provider<DisasterRecoveryManager> disasterRecoveryManager;
    public final Provider<ClientConfig> clientConfig;
    public final Provider<LoginController> loginController;

    public RecordingProvider(ComponentModule module, Provider<RecordingManager> recordingManager, Provider<DisasterRecoveryManager> disasterRecoveryManager, Provider<ClientConfig> clientConfig, Provider<LoginController> loginController) {
        this.module = module;
        this.recordingManager = recordingManager;
        this.disasterRecoveryManager = disasterRecoveryManager;
        this.clientConfig = clientConfig;
        this.loginController = loginController;
    }

    @Override
    public Object get() {
        ComponentModule module = this.module;
        // All dependencies are resolved first and then null-checked by name, so a missing binding
        // fails here with that name.
        RecordingManager recordingManager = this.recordingManager.get();
        DisasterRecoveryManager disasterRecoveryManager = this.disasterRecoveryManager.get();
        ClientConfig clientConfig = this.clientConfig.get();
        LoginController loginController = this.loginController.get();
        Objects.requireNonNull(module);
        c0.j.b.g.e(recordingManager, "recordingManager");
        c0.j.b.g.e(disasterRecoveryManager, "disasterRecoveryManager");
        c0.j.b.g.e(clientConfig, "clientConfig");
        c0.j.b.g.e(loginController, "loginController");
        RecordingUtils recordingUtils = RecordingUtils.INSTANCE;
        // Writes null under the v5.3 endpoint override key when overrides are enabled; its result
        // is not used.
        ConfigOverrides.setFlag(R.string.pref_recording_endpoint_v5_3_overrides_enabled);
        // The endpoint choice comes from the config manager, not from the override flag above.
        boolean useRecordingEndpointV53 = ConfigManager.getInstance().getBoolean("use_recording_endpoint_v5_3");
        // The two nulls and 96 are passed as given; 96 looks like a defaults bitmask selecting the
        // constructor's default values.
        RecordingViewModel recordingViewModel = new RecordingViewModel(recordingManager, disasterRecoveryManager, clientConfig, useRecordingEndpointV53, loginController, null, null, 96);
        return recordingViewModel;
    }
}
