/*
 * Builds the app component from its three sources, passing each one as given; every call returns a
 * new AppComponent.
 */
package app.di.recording;

/**
 * Creates the app component; AppManager.initComponents asks it for a new one.
 */
public class ComponentHost {
    public AppComponent createAppComponent(ServiceLocator serviceLocator, ConfigStore configStore, ComponentModule module) {
        return new AppComponent(serviceLocator, configStore, module);
    }
}
