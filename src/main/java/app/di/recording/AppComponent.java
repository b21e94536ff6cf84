/*
 * Most services are built lazily: a synchronized getter creates the object on its first call,
 * stores it in a field and returns that same object afterwards, so concurrent first calls cannot
 * create two. Dependencies chain through the getters, e.g. loginController builds authController,
 * which reads the REST base URL. Many getters are aliases that only delegate, so each service
 * keeps one field whichever name is called. Some services come from static singletons or are
 * created anew per call instead of cached. initialize warms the objects the startup needs.
 */
package app.di.recording;

import android.content.Context;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.auth.AuthController;
import com.symerex.client.connect.core.login.LoginController;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.rest.MobiRestConnector;
import com.symerex.client.connect.core.session.SessionManager;

import app.client.tv.shared.core.util.DeviceInfo;
import app.content.util.ConfigManager;
import app.util.dictionary.ClientDictionary;
import tv.client.app.core.connect.common.Host;

/**
 * The app component: holds the app-wide singletons and hands them out. It is created by
 * {@link ComponentHost} when the app starts; every part of the app asks it for its services.
 */
public class AppComponent {
    /**
     * Source of the application context every context-based service here is built with.
     */
    private final ServiceLocator serviceLocator;
    /**
     * Builds the ConfigManager; clientConfig asks it on every call, passing this component.
     */
    private final ConfigStore configStore;
    /**
     * Factory for DeviceInfo and the recording parts; getGuideModule also returns it.
     */
    private final ComponentModule module;
    /**
     * The lazy fields stay null until their getter first runs.
     */
    private DeviceInfo deviceInfo;
    private ClientDictionary clientDictionary;
    private ProfileManager profileManager;

    private com.symerex.client.connect.core.device.IpChecker ipChecker;
    private com.symerex.client.connect.core.device.DeviceManagerHelper deviceManagerHelper;

    /**
     * Only stores the three collaborators; nothing is created until a getter or initialize is
     * called.
     */
    public AppComponent(ServiceLocator serviceLocator, ConfigStore configStore, ComponentModule module) {
        this.serviceLocator = serviceLocator;
        this.configStore = configStore;
        this.module = module;
    }

    /** The current activity, or the application while none is shown. */
    /** The current activity, or the application while none is shown. */
    public Context activityContext() {
        // With no lifecycle tracker or no current activity this is null, so the next line falls
        // back to the application context.
        android.app.Activity activity = AppManager.appLifecycleOrNull() != null ? AppManager.appLifecycleOrNull().getCurrentActivity() : null;
        return activity != null ? activity : serviceLocator.context;
    }

    public Context context() {
        return serviceLocator.context;
    }

    /**
     * Synchronized on this component, like every lazy getter here, so all of them share one lock.
     */
    public synchronized DeviceInfo deviceInfo() {
        if (deviceInfo == null) {
            // Built once by the module from the application context, not from the current
            // activity.
            deviceInfo = module.deviceInfo(serviceLocator.context);
        }
        return deviceInfo;
    }

    /** Other names callers use for {@link #deviceInfo()}. */
    public DeviceInfo deviceDetails() {
        // Alias: returns the same cached DeviceInfo that deviceService, getDevice and
        // deviceTypeForUrls use.
        return deviceInfo();
    }

    public DeviceInfo deviceService() {
        return deviceInfo();
    }

    /**
     * Lazily created with no dependencies.
     */
    public synchronized com.symerex.client.connect.core.media.audio.AudioPreferences getAudioPreferences() {
        if (audioPreferences == null) {
            audioPreferences = new com.symerex.client.connect.core.media.audio.AudioPreferences();
        }
        return audioPreferences;
    }

    private com.symerex.client.connect.core.media.audio.AudioPreferences audioPreferences;

    public app.platform.client.connect.core.config.PlayerConfig getPlayerConfig() {
        // A static singleton, so no field or lock is needed.
        return app.platform.client.connect.core.config.PlayerConfig.INSTANCE;
    }

    public synchronized ClientDictionary clientDictionary() {
        if (clientDictionary == null) {
            // Built from the application context on first use.
            clientDictionary = new ClientDictionary(serviceLocator.context);
        }
        return clientDictionary;
    }

    /** The dictionary is the client data the startup loads. */
    public ClientDictionary clientDataManager() {
        // Alias; getClientDictionary and getDictionary return the same object.
        return clientDictionary();
    }

    public ConfigManager clientConfig() {
        // Not cached here: each call goes to the config store with this component, so any caching
        // is the store's.
        return configStore.configManager(this);
    }

    public synchronized ProfileManager profileManager() {
        if (profileManager == null) {
            // Reads clientConfig at creation, so the first call also reaches the config store.
            profileManager = new ProfileManager(clientConfig());
        }
        return profileManager;
    }

    /**
     * Lazy like the rest; restClient also feeds tileProvider, contentRepository, urlManager,
     * httpClient and dnsSettings.
     */
    private MobiRestConnector restClient;
    private AuthController authController;
    private LoginController loginController;

    /** The REST connector of the backend at the configured base URL. */
    public synchronized MobiRestConnector restClient() {
        if (restClient == null) {
            // The base URL is read when the connector is first built and copied into
            // ApiEnvironment.baseUrl in the same step.
            restClient = new MobiRestConnector(Host.getRestBaseUrl());
            app.env.ApiEnvironment.baseUrl = Host.getRestBaseUrl();
        }
        return restClient;
    }

    public MobiRestConnector getRestClient() {
        // Alias; secureRestConnector also returns this same connector.
        return restClient();
    }

    private com.symerex.client.connect.core.ui.AccessibilityHelper accessibilityHelper;
    private com.symerex.client.connect.core.ui.TextToSpeechHelper textToSpeech;

    /** Screen-reader announcements. */
    /** Other name callers use for {@link #getAccessibilityHelper()}. */
    public com.symerex.client.connect.core.ui.AccessibilityHelper getAccessibility() {
        // Delegates, so both names share one AccessibilityHelper.
        return getAccessibilityHelper();
    }

    /** The account's recordings (the recording service). */
    public com.symerex.client.connect.core.recording.RecordingManager getRecordingService() {
        // A static instance, not held by this component.
        return com.symerex.client.connect.core.recording.RecordingManager.instance;
    }

    /** The channels and their programs (the guide's loader). */
    public app.channel.model.ChannelRepository getEpgLoader() {
        // Looked up from the app models on every call, not cached; getChannelCache does the same
        // lookup.
        return AppManager.getModels().channels();
    }

    /** The backend calls that give the schedule. */
    public com.symerex.client.rest.CoreAPI getScheduleHelper() {
        // Returns the core services of restClient, building the connector on first use.
        return contentRepository();
    }

    /** The DVR section's recordings, built by {@link RecordingProvider}. */
    public app.recording.RecordingViewModel recordingViewModel() {
        // A new RecordingProvider is made on each call; it gets suppliers and method references,
        // so the services it uses are resolved only when it calls them. The cast requires get to
        // return a RecordingViewModel.
        return (app.recording.RecordingViewModel) new RecordingProvider(module, () -> getRecordingService(), this::getDisasterRecovery,
                this::clientConfig, this::loginController).get();
    }

    public synchronized com.symerex.client.connect.core.ui.AccessibilityHelper getAccessibilityHelper() {
        if (accessibilityHelper == null) {
            // Uses the application context, not the current activity.
            accessibilityHelper = new com.symerex.client.connect.core.ui.AccessibilityHelper(context());
        }
        return accessibilityHelper;
    }

    /** Read-outs through the platform's text-to-speech engine. */
    public synchronized com.symerex.client.connect.core.ui.TextToSpeechHelper getTextToSpeech() {
        if (textToSpeech == null) {
            // Needs the accessibility helper, so creating this also creates that one if missing.
            textToSpeech = new com.symerex.client.connect.core.ui.TextToSpeechHelper(context(), getAccessibilityHelper());
        }
        return textToSpeech;
    }

    /** The sign-in SDK's controller, signing in at the configured backend. */
    private app.playback.resume.QuotaWall quotaWall;

    public synchronized app.playback.resume.QuotaWall getQuotaWall() {
        if (quotaWall == null) {
            // No dependencies; created on first call.
            quotaWall = new app.playback.resume.QuotaWall();
        }
        return quotaWall;
    }

    public synchronized AuthController authController() {
        if (authController == null) {
            // Uses the same base URL source as restClient.
            authController = new AuthController(Host.getRestBaseUrl());
        }
        return authController;
    }

    public synchronized LoginController loginController() {
        if (loginController == null) {
            // Built on authController, so the first call creates both.
            loginController = new LoginController(authController());
        }
        return loginController;
    }

    /** The device's location service. */
    private com.symerex.client.connect.core.location.LocationChecker locationChecker;

    /** The location check of the guide (one for the app). */
    public synchronized com.symerex.client.connect.core.location.LocationChecker getLocationChecker() {
        if (locationChecker == null) {
            // Built from the application context; one checker for the whole app.
            locationChecker = new com.symerex.client.connect.core.location.LocationChecker(context());
        }
        return locationChecker;
    }

    public android.location.LocationManager getLocationProvider() {
        // Looked up from the system on every call, not cached.
        return (android.location.LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
    }

    public SessionManager sessionManager() {
        // Process-wide singleton, not owned here.
        return SessionManager.getInstance();
    }

    private app.error.NetworkErrorHandler networkErrorHandler;

    /** Shows the no-network dialog for network errors on offline phones and tablets. */
    public synchronized app.error.NetworkErrorHandler getNetworkErrorHandler() {
        if (networkErrorHandler == null) {
            // No dependencies; created on first call.
            networkErrorHandler = new app.error.NetworkErrorHandler();
        }
        return networkErrorHandler;
    }

    public com.symerex.client.connect.core.util.NetworkManager networkManager() {
        // A static singleton, returned as it is.
        return com.symerex.client.connect.core.util.NetworkManager.getInstance();
    }

    public app.client.tv.shared.core.device.DeviceManager deviceManager() {
        // A static singleton, returned as it is.
        return app.client.tv.shared.core.device.DeviceManager.INSTANCE;
    }

    public synchronized com.symerex.client.connect.core.device.DeviceManagerHelper deviceManagerHelper() {
        if (deviceManagerHelper == null) {
            // Wraps the DeviceManager singleton.
            deviceManagerHelper = new com.symerex.client.connect.core.device.DeviceManagerHelper(deviceManager());
        }
        return deviceManagerHelper;
    }

    /** The in-home check; it is also the monitor that runs while the app is in the foreground. */
    public synchronized com.symerex.client.connect.core.device.IpChecker ipChecker() {
        if (ipChecker == null) {
            // Given a reference to profileManager rather than the object, so creating the checker
            // does not by itself build the profile manager here.
            ipChecker = new com.symerex.client.connect.core.device.IpChecker(this::profileManager);
        }
        return ipChecker;
    }

    public com.symerex.client.connect.core.device.IpChecker foregroundMonitor() {
        // Alias: the foreground monitor is the same IpChecker.
        return ipChecker();
    }

    /** The sign-in service. */
    public AuthController loginService() {
        // Alias of authController.
        return authController();
    }

    public okhttp3.OkHttpClient httpClient() {
        // Creates the REST connector if needed and returns its HTTP client.
        return restClient().getHttpClient();
    }

    public MobiRestConnector secureRestConnector() {
        return restClient();
    }

    /** Device registration is off while the developer override says to ignore it. */
    public boolean isUkDebug() {
        // Boolean.TRUE.equals treats a null override as false.
        return Boolean.TRUE.equals(app.config.overrides.ConfigOverrides.Logging.isIgnoreDeviceRegistration());
    }

    public String deviceTypeForUrls() {
        // Uses the cached DeviceInfo, creating it if needed.
        return deviceInfo().getDeviceTypeString();
    }

    private app.tile.aggregator.TileProvider tileProvider;

    /** The aggregator's tiles (content screens), in the Promotizr layout when that override is on. */
    public synchronized app.tile.aggregator.TileProvider tileProvider() {
        if (tileProvider == null) {
            // Built with the aggregator service made by the REST connector; the field is typed
            // TileProvider, the object is a TileRepository.
            tileProvider = new app.tile.aggregator.TileRepository(context(),
                    restClient().getNewService(com.symerex.client.connect.core.aggregator.rest.AggregatorAPI.class));
        }
        return tileProvider;
    }

    /** Other name callers use for {@link #clientConfig()}. */
    public ConfigManager config() {
        // Alias; config, getClientConfig and clientConfig all reach the config store.
        return clientConfig();
    }

    /** The backend's content calls (featured modules, networks). */
    public com.symerex.client.rest.CoreAPI contentRepository() {
        // Not cached here; asks the connector on every call.
        return restClient().getCoreServices();
    }

    private app.content.util.DnsSettings dnsSettings;

    /** The "Do Not Sell my personal information" choices of this device and of the account. */
    public synchronized app.content.util.DnsSettings dnsSettings() {
        if (dnsSettings == null) {
            // Gets suppliers for the core services and the auth token, so each supplier call reads
            // the current connector and token instead of values captured at creation.
            dnsSettings = new app.content.util.DnsSettings(
                    tv.client.app.core.connect.common.SharedPrefsManager.getInstance().preferences,
                    () -> restClient().getCoreServices(),
                    () -> authController().getAuthToken());
        }
        return dnsSettings;
    }

    /** Hands out {@link #dnsSettings()} (the screens ask for a provider). */
    public javax.inject.Provider<app.content.util.DnsSettings> getDnsSettingsProvider() {
        // Each get calls dnsSettings, so every provider hands out the one cached object.
        return this::dnsSettings;
    }

    /** Creates the singletons that the startup needs before its first screen. */
    public void initialize() {
        // Order: device info and dictionary from the context, then config, then the login
        // controller (building authController), then the profile manager, which reads config. A
        // second call finds the lazy fields set and rebuilds none of them.
        deviceInfo();
        clientDictionary();
        clientConfig();
        loginController();
        profileManager();
    }

    private tv.client.app.core.connect.urls.UrlManager urlManager;

    /** The playback URL templates. */
    public synchronized tv.client.app.core.connect.urls.UrlManager urlManager() {
        if (urlManager == null) {
            // Built on the connector's core services, creating the connector first if needed.
            urlManager = new tv.client.app.core.connect.urls.UrlManager(restClient().getCoreServices());
        }
        return urlManager;
    }

    /** The backend's secure service URLs. */
    public final javax.inject.Provider<tv.client.app.core.connect.urls.RestURL> secureRestURLProvider =
            tv.client.app.core.connect.urls.RestURL::new;

    private com.symerex.client.connect.core.epg.EpgDmaManager epgDmaManager;

    /** The guide's line-up switch (default, home or local market). */
    public synchronized com.symerex.client.connect.core.epg.EpgDmaManager epgDmaManager() {
        if (epgDmaManager == null) {
            // Needs the profile manager, which reads config, so the first call may build both.
            epgDmaManager = new com.symerex.client.connect.core.epg.EpgDmaManager(profileManager());
        }
        return epgDmaManager;
    }

    /** Other names callers use for {@link #epgDmaManager()}. */
    public com.symerex.client.connect.core.epg.EpgDmaManager getEpgDmaManager() {
        // Both aliases return the one cached EpgDmaManager.
        return epgDmaManager();
    }

    public com.symerex.client.connect.core.epg.EpgDmaManager provideEpgDmaManager() {
        return epgDmaManager();
    }

    /** The UX settings (lite UX mode) of the account, which the profile manager holds. */
    public ProfileManager getUxConfig() {
        // Returns the profile manager itself; settings and getProfileManager do the same.
        return profileManager();
    }

    /** The module that provides the guide's parts. */
    public ComponentModule getGuideModule() {
        // The same module passed in at construction.
        return module;
    }

    /** The account's settings (zone, lite UX mode), which the profile manager holds. */
    public ProfileManager settings() {
        return profileManager();
    }

    /** Other names callers use for the login controller, dictionary, profile manager and client config (TV shell). */
    public LoginController getLoginController() {
        // Alias of loginController.
        return loginController();
    }

    public ClientDictionary getClientDictionary() {
        return clientDictionary();
    }

    /** The channel line-up (option rows look channels up by id). */
    public app.channel.model.ChannelRepository getChannelCache() {
        // Same lookup as getEpgLoader, not cached here.
        return AppManager.getModels().channels();
    }

    /** The device's facts (d-pad, TV). */
    public DeviceInfo getDevice() {
        return deviceInfo();
    }

    public ClientDictionary getDictionary() {
        return clientDictionary();
    }

    private app.tv.ui.fragment.CategoryProvider categoryProvider;

    /** The main menu category the current screens were reached from. */
    public synchronized app.tv.ui.fragment.CategoryProvider getCategoryProvider() {
        if (categoryProvider == null) {
            // No dependencies; one per component.
            categoryProvider = new app.tv.ui.fragment.CategoryProvider();
        }
        return categoryProvider;
    }

    public ProfileManager getProfileManager() {
        return profileManager();
    }

    public ConfigManager getClientConfig() {
        return clientConfig();
    }

    private com.symerex.client.connect.core.menu.MenuManager menuManager;

    /** The TV main menu's items, from the client config. */
    public synchronized com.symerex.client.connect.core.menu.MenuManager getMenuManager() {
        if (menuManager == null) {
            // Reads config and the login controller at creation, building the latter if needed.
            menuManager = new com.symerex.client.connect.core.menu.MenuManager(clientConfig(), loginController());
        }
        return menuManager;
    }

    private app.playback.resume.StatusService statusService;

    /** The account status the TV shell watches (the recording quota). */
    public synchronized app.playback.resume.StatusService getStatusService() {
        if (statusService == null) {
            // Receives this component, so it can reach any of these services.
            statusService = new app.playback.resume.StatusService(this);
        }
        return statusService;
    }

    private app.tv.client.core.platform.content.ContentComponent contentComponent;

    public synchronized app.tv.client.core.platform.content.ContentComponent getContentComponent() {
        if (contentComponent == null) {
            // No dependencies; getContentFilter returns this same object.
            contentComponent = new app.tv.client.core.platform.content.ContentComponent();
        }
        return contentComponent;
    }

    /** The content filter (part of the content component). */
    public app.tv.client.core.platform.content.ContentComponent getContentFilter() {
        return getContentComponent();
    }

    /** Disaster recovery mode, from the client config. */
    public com.symerex.client.connect.core.dr.DisasterRecovery getDisasterRecovery() {
        // A new object on every call, built from the config returned at that moment.
        return new com.symerex.client.connect.core.dr.DisasterRecovery(clientConfig());
    }
}
