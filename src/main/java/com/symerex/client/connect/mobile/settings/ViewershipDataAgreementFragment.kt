/*
 * Configures the inherited agreement screen for viewership data sharing. It passes a screen name,
 * the viewership_data_sharing string for two fields, the explanation text and a ViewershipConsent.
 */
package com.symerex.client.connect.mobile.settings

import android.content.Context
import app.client.shared.core.common.consent.ViewershipConsent
import app.content.util.agreement.AgreementViewModel
import com.amarillo.tv.platform.R

/**
 * Allow or decline sharing viewership data (what the profile watches) with partners.
 */
class ViewershipDataAgreementFragment : AgreementFragment() {

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Set in onAttach, after super, so the model exists before the fragment's later lifecycle
        // steps run.
        agreementViewModel = AgreementViewModel.of(this) {
            AgreementViewModel("Settings/Privacy/Viewership Data Sharing", R.string.viewership_data_sharing,
                    R.string.viewership_data_sharing, R.string.viewership_data_sharing_text, ViewershipConsent())
        }
    }
}
