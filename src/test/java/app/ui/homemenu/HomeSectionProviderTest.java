/*
 * Checks that HomeSectionProvider, built from the running app's component, turns named aggregator
 * tiles into one ModuleRequest each. A module is titled from the client dictionary when an entry
 * exists and keeps the tile name otherwise. A tile with no items, or a name that matches no tile,
 * fails with a data error.
 */
package app.ui.homemenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.ui.alert.SimpleException;
import com.symerex.client.connect.mobile.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import app.client.connect.platform.core.aggregator.model.ModuleRequest;
import app.di.recording.AppComponent;

/** The Home section's modules from the aggregator tiles of the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class HomeSectionProviderTest {

    /**
     * Launch and the 20-second startup wait come first, so AppManager's component is read after
     * the app has started. Each call builds a new provider.
     */
    private HomeSectionProvider home() {
        AppDriver.launch(null);
        AppDriver.awaitStartup(20000);
        AppComponent c = AppManager.getAppComponent();
        return new HomeSectionProvider(c.context(), c.tileProvider(), c.profileManager(), c.clientConfig(), c.clientDictionary());
    }

    @Test
    public void homeLoadsOneModulePerTileWithItsLocalisedName() {
        HomeSectionProvider home = home();
        // loadSections emits one module per name, and toList().toBlocking().single() gathers them
        // into one list. The index checks below rely on the list keeping the order the names were
        // given.
        List<ModuleRequest> modules = home.loadSections("Featured Now", "Top Networks").toList().toBlocking().single();

        assertEquals("Home", home.getTitle());
        assertEquals(2, modules.size());
        // "Featured Now" has the dictionary entry aggregator_featured_now; "Top Networks" has none.
        assertEquals("Featured for you", modules.get(0).title);
        assertEquals("Top Networks", modules.get(1).title);
        assertEquals(3, modules.get(0).items.size());
        assertEquals("City Lights", modules.get(0).items.get(1).name);
    }

    @Test
    public void aTileWithoutItemsOrAnUnknownTileIsADataError() {
        HomeSectionProvider home = home();
        for (String name : new String[] {"Coming Soon", "No Such Tile"}) {
            try {
                // Without toList, single() must throw here. Reaching the next line means the tile
                // loaded, and the loop fails with that tile's name; any exception other than
                // SimpleException passes straight out of the test.
                home.loadSections(name).toBlocking().single();
                throw new AssertionError(name + " loaded");
            } catch (SimpleException e) {
                assertEquals(ErrorType.DATA_ERROR, e.getErrorType());
                assertTrue(e.getMessage(), e.getMessage().startsWith("No content"));
            }
        }
    }
}
