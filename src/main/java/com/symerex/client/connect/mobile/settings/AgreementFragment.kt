/*
 * Base screen for a two-choice agreement, where a subclass supplies agreementViewModel with the
 * screen name, title, dictionary and the keys for the heading and body text. onCreateView inflates
 * a shared layout and onViewCreated fills it from the view model. It hides the select-option
 * button and wires allow and decline to AgreementButtonListener, told apart by the codes 0 and 1.
 */
package com.symerex.client.connect.mobile.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import app.content.util.agreement.AgreementViewModel
import app.logo.AutoMaxLinesListener
import app.ui.screen.BaseFragment
import com.amarillo.tv.platform.R
import unnamed.AgreementButtonListener

abstract class AgreementFragment : BaseFragment() {

    /**
     * A subclass must assign this before getScreenName or onViewCreated runs, since both read it
     * and an unset lateinit throws.
     */
    protected lateinit var agreementViewModel: AgreementViewModel

    override fun getScreenName(): String {
        return agreementViewModel.getScreenName()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.generic_agreement_fragment, container, false)
    }

    @Override
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        screenTitle = agreementViewModel.getScreenTitle()
        val agreementTitle = view.findViewById<TextView>(R.id.agreement_data_title)
        val agreementText = view.findViewById<TextView>(R.id.agreement_text)
        // Both texts come from dictionary keys, not fixed strings, so each subclass shows its own
        // agreement with the same layout.
        agreementTitle.text = agreementViewModel.getDictionary()
                .getString(agreementViewModel.getTitleKey())
        agreementText.text = agreementViewModel.getDictionary()
                .getString(agreementViewModel.getAgreementTextKey())
        agreementText.viewTreeObserver.addOnGlobalLayoutListener(AutoMaxLinesListener(agreementText))
        val selectBtn = view.findViewById<Button>(R.id.agreement_select_option_btn)
        val allowBtn = view.findViewById<Button>(R.id.agreement_allow_btn)
        val declineBtn = view.findViewById<Button>(R.id.agreement_decline_btn)
        selectBtn.visibility = View.GONE
        allowBtn.setOnClickListener(AgreementButtonListener(0, this, allowBtn))
        declineBtn.setOnClickListener(AgreementButtonListener(1, this, declineBtn))
    }

    override fun refreshUI(action: String) {

    }
}
