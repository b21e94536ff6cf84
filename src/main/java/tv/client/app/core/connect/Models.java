/*
 * Builds the data layer from an AppComponent: the constructor takes the REST connector from it and
 * feeds that connector's core services to a new ChannelRepository, while the logo service and
 * service URLs are made as field initializers. getProgramModel makes a new ProgramModel on each
 * call instead of caching one. The session id is a plain settable field.
 */
package tv.client.app.core.connect;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.rest.MobiRestConnector;

import app.channel.model.ChannelRepository;
import app.content.util.ConfigManager;
import app.di.recording.AppComponent;
import app.logo.ChannelLogoService;

/**
 * The app's data layer built on the app component: the REST connector, the channel line-up and
 * the logo service.
 */
public class Models {
    public final AppComponent component;
    public final MobiRestConnector restConnector;
    public final ChannelRepository channelRepository;
    public final ChannelLogoService channelLogoService = new ChannelLogoService();
    /** The backend's service URLs. */
    public final tv.client.app.core.connect.urls.RestURL restURL = new tv.client.app.core.connect.urls.RestURL();
    private String sessionId;

    public Models(AppComponent component) {
        this.component = component;
        this.restConnector = component.restClient();
        // restConnector is assigned on the line above, so it is ready to give the core services
        // here.
        this.channelRepository = new ChannelRepository(restConnector.getCoreServices());
    }

    /** The channels' programs, asked of the backend's schedule. */
    public app.channel.model.ProgramModel getProgramModel() {
        return new app.channel.model.ProgramModel(restConnector.getCoreServices());
    }

    public static ConfigManager configManager() {
        // Static, so it reads AppManager.configManager with no Models instance.
        return AppManager.configManager;
    }

    public MobiRestConnector getRestConnector() {
        return restConnector;
    }

    public ChannelRepository channels() {
        return channelRepository;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
