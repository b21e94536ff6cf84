/*
 * Picks the privacy agreement this screen shows from its arguments when it is attached, then
 * leaves showing and saving the choice to AgreementFragment through the view model.
 */
package app.ui.privacy

import android.content.Context
import android.os.Bundle
import app.client.shared.core.common.consent.AdsConsent
import app.client.shared.core.common.consent.ViewershipConsent
import app.content.util.agreement.AgreementViewModel
import app.ui.legal.AgreementFragment
import com.amarillo.tv.platform.R

/**
 * The TV allow/decline agreement of one privacy choice: viewership data sharing or personalized
 * ads, named by the "consent" argument.
 */
class PrivacyAgreementFragment : AgreementFragment() {

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The lambda given to AgreementViewModel.of builds the model from this fragment's
        // arguments.
        agreementViewModel = AgreementViewModel.of(this) {
            // Only "ads" picks personalized ads; "viewership", any other value and missing
            // arguments all get viewership sharing.
            if (arguments?.getString(ARG_CONSENT) == ADS)
                AgreementViewModel("Settings/Privacy/Personalized Ads", R.string.personalized_ads,
                        R.string.personalized_ads, R.string.personalized_ads_text, AdsConsent())
            else
                AgreementViewModel("Settings/Privacy/Viewership Data Sharing", R.string.viewership_data_sharing,
                        R.string.viewership_data_sharing, R.string.viewership_data_sharing_text, ViewershipConsent())
        }
    }

    companion object {
        const val ARG_CONSENT = "consent"
        const val VIEWERSHIP = "viewership"
        const val ADS = "ads"

        @JvmStatic
        fun create(kind: String) = PrivacyAgreementFragment().apply {
            arguments = Bundle().apply { putString(ARG_CONSENT, kind) }
        }
    }
}
