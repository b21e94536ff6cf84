/*
 * Decides whether content counts as already bought, returning true only when an owned offer or
 * equivalent entitlement is found. Each content type picks its own source: linked offer infos
 * checked against VendingManager, the channel's offers, the content's single offer, or for
 * recordings the shared assets and recordings behind them.
 */
package app.purchase

import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.vending.VendingManager
import app.ContentDataFactory
import app.config.overrides.ConfigOverrides

object PurchaseChecker {

    /**
     * Null content is never treated as bought.
     */
    @JvmStatic
    fun isPurchasable(contentData: ContentData?): Boolean {
        if (contentData == null) return false

        ConfigOverrides.getFlag(R.string.pref_force_not_purchased)

        return when (contentData.type) {
            ContentData.Type.CHANNEL,
            ContentData.Type.VOD -> {
                val offerInfos = contentData.offerInfos
                // An offer id that VendingManager cannot find counts as not purchased; an empty or
                // null list yields false.
                !offerInfos.isNullOrEmpty() && offerInfos.any {
                    VendingManager.getInstance().findOffer(it.offer_id)?.isPurchased == true
                }
            }

            // Recurses into each shared reference asset, and otherwise succeeds when any recording
            // exists under the same shared id.
            ContentData.Type.INDIVIDUAL_RECORDING -> contentData.sharedRefAssets.any {
                isPurchasable(it as ContentData)
            } || !RecordingManager.findBySharedId(contentData.sharedId).isEmpty()

            ContentData.Type.LINEAR -> {
                // Uses the program's channel id, or the content id when no program is set; if the
                // channel exists, its offers replace the content's own.
                val channel = AppManager.getModels().channelRepository.getChannel(contentData.program?.channel_id ?: contentData.id)
                if (channel != null) {
                    val channelContent = ContentDataFactory.fromChannel(channel)
                    val offerInfos = channelContent.offerInfos
                    !offerInfos.isNullOrEmpty() && offerInfos.any {
                        VendingManager.getInstance().findOffer(it.offer_id)?.isPurchased == true
                    }
                } else {
                    val offerInfos = contentData.offerInfos
                    !offerInfos.isNullOrEmpty() && offerInfos.any {
                        VendingManager.getInstance().findOffer(it.offer_id)?.isPurchased == true
                    }
                }
            }

            ContentData.Type.EVENT -> {
                // Events that need no offer always count as available.
                if (!contentData.requiresOffer) {
                    true
                } else {
                    val offerInfos = contentData.offerInfos
                    !offerInfos.isNullOrEmpty() && offerInfos.any {
                        VendingManager.getInstance().findOffer(it.offer_id)?.isPurchased == true
                    }
                }
            }

            ContentData.Type.SERIES -> {
                if (contentData.offer != null) {
                    val offer = contentData.offer
                    offer != null && offer.isPurchased
                } else {
                    val offerInfos = contentData.offerInfos
                    !offerInfos.isNullOrEmpty() && offerInfos.any {
                        VendingManager.getInstance().findOffer(it.offer_id)?.isPurchased == true
                    }
                }
            }

            else -> {
                // Remaining types rely solely on the content's single offer.
                val offer = contentData.offer
                offer != null && offer.isPurchased
            }
        }
    }
}
