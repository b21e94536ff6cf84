/*
 * Carries the fixed texts of one agreement screen and passes its allow or decline choice to a
 * PrivacyConsent. The screen builds the model through of(fragment, create), and later code in that
 * fragment gets the same instance with of(fragment). The title and text keys are handed out as
 * resource ids, while the screen title is looked up in the dictionary.
 */
package app.content.util.agreement;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.util.function.Supplier;

import app.client.shared.core.common.consent.PrivacyConsent;
import app.util.dictionary.ClientDictionary;

/**
 * What an allow/decline agreement screen shows (its name, title and text, as string resources the
 * dictionary may override) and the privacy choice it sets. One is held per screen (fragment), so
 * its buttons' listeners find the same one with {@link #of(Fragment)}.
 */
public class AgreementViewModel extends ViewModel {
    private final String screenName;
    private final int screenTitleKey;
    private final int titleKey;
    private final int agreementTextKey;
    private final PrivacyConsent consent;

    public AgreementViewModel(String screenName, int screenTitleKey, int titleKey, int agreementTextKey, PrivacyConsent consent) {
        this.screenName = screenName;
        this.screenTitleKey = screenTitleKey;
        this.titleKey = titleKey;
        this.agreementTextKey = agreementTextKey;
        this.consent = consent;
    }

    /** The model of the fragment's screen, created by {@code create} when it has none yet. */
    public static AgreementViewModel of(Fragment fragment, Supplier<AgreementViewModel> create) {
        // ViewModelProvider returns the model already stored for this fragment, so the factory,
        // and with it create, runs only when none exists; a supplier passed once a model is stored
        // is ignored.
        return new ViewModelProvider(fragment, new ViewModelProvider.Factory() {
            @Override
            public <T extends ViewModel> T create(Class<T> modelClass) {
                return modelClass.cast(create.get());
            }
        }).get(AgreementViewModel.class);
    }

    /** The model of the fragment's screen; the screen must have created it. */
    public static AgreementViewModel of(Fragment fragment) {
        return of(fragment, () -> {
            // Because the supplier throws, asking before the screen has created its model fails
            // instead of making an empty one.
            throw new IllegalStateException("no agreement model for " + fragment);
        });
    }

    public String getScreenName() {
        return screenName;
    }

    public String getScreenTitle() {
        // Looked up on every call, so a change in the dictionary shows without a new model.
        return getDictionary().getString(screenTitleKey);
    }

    public int getTitleKey() {
        return titleKey;
    }

    public int getAgreementTextKey() {
        return agreementTextKey;
    }

    public ClientDictionary getDictionary() {
        return ClientDictionary.getInstance();
    }

    /** True once the user allowed it. */
    public boolean isAccepted() {
        // Reads the consent each time; the model keeps no copy of the choice.
        return consent.isAllowed();
    }

    public void setAccepted(boolean accepted) {
        consent.setAllowed(accepted);
    }
}
