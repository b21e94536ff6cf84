/*
 * Drives the TV app from settings into the legal menu and checks each page it opens. These are the
 * policy and terms text, the About page (a WebView shown only when a server config flag is on),
 * the Invalid URL dialog for a bad opt-out address, and the Do Not Sell switch. That switch writes
 * to StandInApp.server and keeps its value when a later fetch fails. It also checks the privacy
 * agreement, which holds BACK until a choice is made. Server config, dictionary and failure setup
 * always happen before the screen that reads them is opened.
 */
package app.ui.legal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebView;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.mobile.AppDriver;
import com.symerex.client.connect.mobile.StandInApp;
import com.symerex.client.connect.tv.TvMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import app.playback.resume.TvDriver;
import app.terms.TermsOfServiceFragment;
import app.ui.about.AboutNielsenFragment;
import app.ui.legal2.DnsFragment2;
import app.ui.legal2.LegalMenuFragment;
import app.ui.privacy.PrivacyAgreementFragment;
import app.ui.privacy.PrivacyMenuFragment;

/** The TV legal pages, About Nielsen, "Do Not Sell" and the privacy agreements. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class TvLegalTest {

    /**
     * Shared route into the legal menu. Each await blocks until that fragment is current, so later
     * clicks land on the intended screen.
     */
    private static TvMainActivity openLegal() {
        TvMainActivity tv = TvDriver.start();
        TvDriver.openSettings(tv);
        TvDriver.await(tv, SettingsMenuFragment.class);
        TvDriver.select(tv, R.id.tv_settings_menu_option_legal);
        TvDriver.await(tv, LegalMenuFragment.class);
        return tv;
    }

    /**
     * Joins the visible texts of the dialog on screen. shownDialog() must not be null here, so
     * callers wait for a dialog first.
     */
    private static String dialogTexts() {
        return AppDriver.visibleTexts(AppDriver.shownDialog().getWindow().getDecorView()).toString();
    }

    @Test
    public void legalMenuOpensThePolicyAndTermsPages() {
        TvMainActivity tv = openLegal();
        List<String> texts = AppDriver.screenTexts(tv);
        assertTrue(texts.toString(), texts.contains("Privacy Policy") && texts.contains("Accessibility Statement")
                && texts.contains("Do Not Sell My Personal Information") && texts.contains("Terms of Service"));
        // The logging flag is not set in this test, so the About row must be hidden; the next two
        // tests set it to make the row appear.
        assertFalse("Nielsen logging is off", texts.contains("About Nielsen Measurement"));
        tv.findViewById(R.id.tv_legal_menu_option_privacy_policy_text).performClick();
        TvDriver.await(tv, PolicyFragment.class);
        assertTrue(AppDriver.screenTexts(tv).contains("This Privacy Policy describes how we collect, use and share information about you."));
        TvDriver.press(tv, KeyEvent.KEYCODE_BACK);
        // The terms row is found through the awaited LegalMenuFragment, so the click only happens
        // once the menu is back after BACK.
        TvDriver.await(tv, LegalMenuFragment.class).findCachedViewById(R.id.tv_legal_menu_option_terms_condition).performClick();
        TvDriver.await(tv, TermsOfServiceFragment.class);
        assertTrue(AppDriver.screenTexts(tv).contains("By using this service you agree to its Terms of Service."));
    }

    @Test
    public void aboutNielsenOpensTheOptOutPage() {
        // Set before openLegal, so the menu is built with the About row present.
        StandInApp.server.setConfigValue("enable_nielsen_logging", true);
        TvMainActivity tv = openLegal();
        tv.findViewById(R.id.tv_legal_menu_option_about_nielsen).performClick();
        // The fragment's root view is the WebView, and its shadow records the last URL it was
        // asked to load.
        WebView page = (WebView) TvDriver.await(tv, AboutNielsenFragment.class).getView();
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().startsWith("https://www.nielsen.com/"));
    }

    @Test
    public void aboutNielsenWithABadOptOutAddressShowsInvalidUrl() {
        StandInApp.server.setConfigValue("enable_nielsen_logging", true);
        // This value cannot be parsed as an address, so the page does not open. Instead an Invalid
        // URL dialog appears and LegalMenuFragment stays current.
        StandInApp.server.setDictionaryValue("nielsen_optout_url", "not an address");
        TvMainActivity tv = openLegal();
        tv.findViewById(R.id.tv_legal_menu_option_about_nielsen).performClick();
        assertTrue(AppDriver.runUntil(() -> AppDriver.shownDialog() != null, 5000));
        assertTrue(dialogTexts(), dialogTexts().contains("Invalid URL"));
        assertTrue(TvDriver.current(tv) instanceof LegalMenuFragment);
    }

    @Test
    public void doNotSellShowsSetsAndKeepsTheAccountChoice() {
        TvMainActivity tv = openLegal();
        tv.findViewById(R.id.tv_legal_menu_option_dns).performClick();
        DnsFragment2 dns = TvDriver.await(tv, DnsFragment2.class);
        // The account starts with Do Not Sell off. After the click, runUntil polls for up to 5
        // seconds until the server reports doNotSell() and the label reads On.
        assertEquals("Off", dns.globalDnsSwitch.getText().toString());
        dns.globalDnsSwitch.performClick();
        assertTrue(AppDriver.runUntil(() -> StandInApp.server.doNotSell() && "On".contentEquals(dns.globalDnsSwitch.getText()), 5000));
        // The local switch follows the saved choice as well.
        assertEquals("On", dns.localDnsSwitch.getText().toString());
        // The stand-in fails: the fetch on a new visit shows its message and the stored choice stays.
        StandInApp.server.failPath("/privacy", 500);
        TvDriver.press(tv, KeyEvent.KEYCODE_BACK);
        tv.findViewById(R.id.tv_legal_menu_option_dns).performClick();
        DnsFragment2 again = TvDriver.await(tv, DnsFragment2.class);
        assertTrue(AppDriver.runUntil(() -> AppDriver.shownDialog() != null, 5000));
        assertTrue(dialogTexts(), dialogTexts().contains("Your Do Not Sell setting could not be loaded. Please try again later."));
        // The new fragment still shows On even though its own fetch failed.
        assertEquals("On", again.globalDnsSwitch.getText().toString());
    }

    @Test
    public void privacyAgreementLocksNavigationUntilAChoice() {
        // This test opens Privacy rather than Legal, so it repeats the settings route without
        // openLegal.
        TvMainActivity tv = TvDriver.start();
        TvDriver.openSettings(tv);
        TvDriver.await(tv, SettingsMenuFragment.class);
        TvDriver.select(tv, R.id.tv_settings_menu_option_privacy);
        TvDriver.await(tv, PrivacyMenuFragment.class);
        assertEquals("Do not allow", ((android.widget.TextView) tv.findViewById(R.id.viewership_sharing_status)).getText().toString());
        tv.findViewById(R.id.viewership_data_sharing_section).performClick();
        TvDriver.await(tv, PrivacyAgreementFragment.class);
        // BACK must leave PrivacyAgreementFragment current; only a choice button moves on.
        TvDriver.press(tv, KeyEvent.KEYCODE_BACK);
        assertTrue("BACK is locked", TvDriver.current(tv) instanceof PrivacyAgreementFragment);
        tv.findViewById(R.id.agreement_allow_btn).performClick();
        TvDriver.await(tv, PrivacyMenuFragment.class);
        // Choosing allow returns to the privacy menu, with the status changed from Do not allow.
        assertEquals("Allow", ((android.widget.TextView) tv.findViewById(R.id.viewership_sharing_status)).getText().toString());
    }
}
