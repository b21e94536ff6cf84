/*
 * Configures the inherited agreement screen for personalized ads. It passes a screen name, the
 * personalized_ads string for two fields, the explanation text and an AdsConsent.
 */
package com.symerex.client.connect.mobile.settings

import android.content.Context
import app.client.shared.core.common.consent.AdsConsent
import app.content.util.agreement.AgreementViewModel
import com.amarillo.tv.platform.R

/**
 * Allow or decline ads chosen from what the profile watches (personalized ads).
 */
class PersonalizedAdsAgreementFragment : AgreementFragment() {

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Set in onAttach, after super, so the model exists before the fragment's later lifecycle
        // steps run.
        agreementViewModel = AgreementViewModel.of(this) {
            AgreementViewModel("Settings/Privacy/Personalized Ads", R.string.personalized_ads,
                    R.string.personalized_ads, R.string.personalized_ads_text, AdsConsent())
        }
    }
}
