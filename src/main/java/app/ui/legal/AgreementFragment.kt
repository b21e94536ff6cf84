/*
 * Shows an agreement screen whose title and body text come from a dictionary lookup using keys
 * held by agreementViewModel, with accept and decline buttons wired to click listeners that
 * receive this fragment. agreementViewModel is lateinit and is read by onCreate, getTitle and
 * onViewCreated, so it must be assigned before onCreate runs. While the agreement is not accepted,
 * key, back and key-event navigation are switched off. Once it is accepted, acceptIfRequired lets
 * the host navigator finish the step.
 */
package app.ui.legal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import app.content.util.agreement.AgreementViewModel
import app.logo.AutoMaxLinesListener
import app.playback.resume.FragmentNavigator
import app.tv.ui.fragment.BaseTvFragment
import com.amarillo.tv.platform.R

/**
 * Base fragment for showing an agreement with accept and decline buttons.
 */
abstract class AgreementFragment : BaseTvFragment() {
    lateinit var agreementViewModel: AgreementViewModel
    lateinit var acceptButton: Button
    lateinit var declineButton: Button
    lateinit var optionButton: Button

    /**
     * Finishes the step with true only when the view model already reports acceptance, and
     * otherwise does nothing. The cast throws if uiFragmentInterface is not a FragmentNavigator.
     */
    fun acceptIfRequired() {
        if (agreementViewModel.isAccepted)
            (uiFragmentInterface as FragmentNavigator).finishStep(true)
    }

    override fun getTitle(): String = agreementViewModel.screenName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The three flags are only ever set to false here, so an accepted agreement keeps whatever
        // the base fragment set.
        if (!agreementViewModel.isAccepted) {
            keyNavigationEnabled = false
            backNavigationEnabled = false
            keyEventsEnabled = false
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.generic_agreement_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Initialize Title and Data field of the Generic agreement fragment
        val agreementTitle = view.findViewById<TextView>(R.id.agreement_data_title)
        val agreementText = view.findViewById<TextView>(R.id.agreement_text)
        agreementTitle.text = agreementViewModel.dictionary.getString(agreementViewModel.titleKey)
        agreementText.text = agreementViewModel.dictionary.getString(agreementViewModel.agreementTextKey)
        // Registered as a global layout listener, so it runs on layout passes after the text has
        // been set.
        agreementText.viewTreeObserver.addOnGlobalLayoutListener(AutoMaxLinesListener(agreementText))

        // reference main button elements.
        optionButton = view.findViewById(R.id.agreement_select_option_btn)
        acceptButton = view.findViewById(R.id.agreement_allow_btn)
        declineButton = view.findViewById(R.id.agreement_decline_btn)
        // An accepted agreement removes the option button from the layout. Otherwise the option
        // button takes the initial focus so D-pad input starts there.
        when {
            agreementViewModel.isAccepted -> optionButton.visibility = View.GONE
            else -> optionButton.requestFocus()
        }

        // Each listener receives this fragment as a reference rather than the view model.
        acceptButton.setOnClickListener(AgreementClickListener.AcceptListener(this))
        declineButton.setOnClickListener(AgreementClickListener.DeclineListener(this))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
