/*
 * Shows a grid of tiles for one network, with a title bar that shows the network's icon when it
 * can be loaded. The outer fragment reads the child screen config from its arguments. It builds a
 * TVFeaturedNetworkModel from that config, the inherited network id and the network title. It then
 * hands the same model to the nested grid fragment. Once the grid's view exists, the nested
 * fragment loads the network data and fills in the title on the main thread.
 */
package app.browse.networks

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import com.symerex.client.connect.tv.modules.FullViewTitleView
import com.symerex.client.rest.RestUtil
import e.a.a.a.a.browse.BaseModuleFragment
import e.a.a.a.a.browse.ModuleGridFragment
import app.di.recording.AppComponent
import app.featured.data.FeaturedNetworkDataProvider
import app.content.util.logging.Logger
import rx.SingleSubscriber
import rx.android.schedulers.AndroidSchedulers

class NetworkBrowseAllFragment : BaseModuleFragment() {

    /**
     * Set in readArguments; createModuleDataSource reads it, so readArguments must run first or
     * access throws UninitializedPropertyAccessException.
     */
    private lateinit var screenConfig: String

    override fun createModuleDataSource(): FeaturedNetworkDataProvider {
        val provider = AppManager.getAppComponent().tileProvider()
        // The !! throws if the fragment has no context, so this must run only while attached.
        return TVFeaturedNetworkModel(provider, context?.applicationContext!!, networkId, networkTitle, screenConfig)
    }

    override fun createModulesFragment(): ModuleGridFragment {
        val fragment = NetworkTileViewFragment()
        // The cast requires dataProvider to be the model built by createModuleDataSource; model
        // must be set before the child's onViewCreated uses it.
        fragment.model = dataProvider as TVFeaturedNetworkModel
        return fragment
    }

    override fun readArguments() {
        super.readArguments()
        // A missing argument becomes an empty config string.
        screenConfig = arguments?.getString("child_screen_config") ?: ""
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class NetworkTileViewFragment : ModuleGridFragment() {

        lateinit var model: TVFeaturedNetworkModel

        override fun onInflateTitleView(inflater: LayoutInflater, parent: ViewGroup, savedInstanceState: Bundle?): View {
            val moduleTitle = FullViewTitleView(context, true)
            applyTitlePadding(moduleTitle)
            // Kept so the asynchronous load below can update this title view later.
            viewAdapter = moduleTitle.viewAdapter
            return moduleTitle
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            // Results are delivered on the main thread because both outcomes touch views; the page
            // gets a title either way: an icon title on success, a plain title after the error is
            // logged.
            model.loadNetworkData()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : SingleSubscriber<ContentData>() {
                        override fun onSuccess(contentData: ContentData) {
                            viewAdapter?.apply {
                                setTitleWithIcon(contentData.id, contentData.type, model.getTitle(), null)
                            }
                        }

                        override fun onError(e: Throwable?) {
                            Logger.getInstance().log(TAG, LogLevel.ERROR, "Networks api Error " + RestUtil.diagnosticCode(e))
                            viewAdapter?.apply {
                                setTitle(model.getTitle())
                            }
                        }
                    })
        }

        override fun onDestroyView() {
            super.onDestroyView()

        }
    }

    companion object {
        /**
         * Also used by the nested fragment's error log.
         */
        private const val TAG = "NetworkBrowseAllTileViewFragment"
    }
}
