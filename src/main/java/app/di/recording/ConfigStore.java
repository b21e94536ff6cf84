/*
 * Returns the single ConfigManager held in the static AppManager.configManager field. On first use
 * it creates one with the given component and stores it there, so later calls get that same
 * instance.
 */
package app.di.recording;

import com.symerex.client.connect.core.AppManager;

import app.content.util.ConfigManager;

/**
 * Where the app component finds the client configuration: the app's ConfigManager.
 */
public class ConfigStore {
    public ConfigManager configManager(AppComponent component) {
        ConfigManager manager = AppManager.configManager;
        if (manager == null) {
            manager = new ConfigManager(component);
            AppManager.configManager = manager;
        }
        return manager;
    }
}
