/*
 * Home menu section provider. It has a fixed name and a title chosen by profile mode and
 * configuration, and it hands section loading to a SectionLoader built from the tile provider and
 * context.
 */
package app.ui.homemenu

import android.content.Context
import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.login.ProfileManager
import app.content.util.ConfigManager as ClientConfig
import app.util.dictionary.ClientDictionary
import app.content.util.feed.loader.SectionLoader
import app.client.connect.platform.core.aggregator.model.ModuleRequest
import app.playback.resume.menu.section.SectionProvider
import app.tile.aggregator.TileProvider
import rx.Observable as u

class HomeSectionProvider(
        context: Context,
        aggregatorModel: TileProvider,
        private val profileManager : ProfileManager,
        private val clientConfig :ClientConfig,
        private val dictionary :ClientDictionary) : SectionProvider {
    override val name: String
        get() = "Home"

    private val model = SectionLoader(aggregatorModel,context )

    override fun getTitle(): String {
        // The lite title needs both lite UX mode and a main_nav setting that contains "tv_lite"
        // with matching case, as in "guide,tv_lite"; if the setting is missing, the default is
        // used and the regular title is returned.
        return if (profileManager.isLiteUXMode && clientConfig.getString("main_nav", "").contains("tv_lite", false)) {
            dictionary.getString(R.string.home_menu_lite)
        } else {
            dictionary.getString(R.string.home_menu)
        }
    }

    /**
     * The requested section names are spread straight through to the loader, which returns an rx
     * Observable of ModuleRequest.
     */
    override fun loadSections(vararg sections: String): u<ModuleRequest> = model.loadSections(*sections)
}
