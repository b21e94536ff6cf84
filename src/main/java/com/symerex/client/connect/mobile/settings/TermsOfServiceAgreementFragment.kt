/*
 * Shows the short terms of use screen. It inflates the agreement layout and fills its text view
 * with the dictionary's terms_of_service_text. It hides the single option button and sends both
 * the accept and view buttons to one OptionClickListener built from agreementState. Back presses
 * are switched off in onCreate, before any view exists.
 */
package com.symerex.client.connect.mobile.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.logo.AutoMaxLinesListener
import app.ui.screen.BaseFragment
import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.ui.AnimatedButton
import com.symerex.client.connect.core.ui.LocalizedTextView
import app.content.util.agreement.AgreementState

/**
 * Terms of service agreement fragment
 */
class TermsOfServiceAgreementFragment : BaseFragment() {

    /**
     * The listener receives whatever instance this field holds when onViewCreated runs, so
     * assigning a new AgreementState afterwards does not reach buttons that are already wired.
     */
    var agreementState = AgreementState()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backPressEnabled = false
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(
                R.layout.tos_agreement_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        //set TOS text
        val tosTextView = view.findViewById<LocalizedTextView>(R.id.terms_of_use_txt)
        tosTextView.text = dictionary.getText("terms_of_service_text")
        // The listener is hooked to the view tree's global layout events, so it runs after the
        // text set above has been laid out.
        tosTextView.viewTreeObserver.addOnGlobalLayoutListener(AutoMaxLinesListener(tosTextView as TextView))

        //hide the option button
        view.findViewById<AnimatedButton>(R.id.terms_select_option_btn).visibility = View.GONE

        val acceptBtn = view.findViewById<AnimatedButton>(R.id.terms_select_option_accept)
        val viewBtn = view.findViewById<AnimatedButton>(R.id.terms_select_option_view)

        val optionClickListener = OptionClickListener(agreementState)
        acceptBtn.setOnClickListener(optionClickListener)
        viewBtn.setOnClickListener(optionClickListener)
    }

    override fun onDestroyView() { super.onDestroyView() }

    /**
     * This title is a fixed English string, unlike the terms text, which comes from the
     * dictionary.
     */
    override fun getTitle() = "Short Terms of Use"
    fun onTitleChanged(title: String) = Unit
}
