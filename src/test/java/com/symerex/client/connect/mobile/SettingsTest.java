/*
 * Walks the phone's side-menu screens (Help, Device info, Parental controls, Legal, Privacy and Do
 * Not Sell) with feature flags, config and dictionary values set on StandInApp.server before
 * sign-in. The app navigates by deep-link intents, so open takes the intent a screen just started
 * and resolves it through the package manager to check which activity Android would pick. It then
 * builds that activity from the intent. click presses a touchable text view by its exact text, and
 * lastLoadedUrl reads the URL the page's WebView last loaded. Tests that keep an
 * ActivityController drive lifecycle steps such as pause, stop and restart through it.
 */
package com.symerex.client.connect.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;


import com.amarillo.tv.platform.R;
import com.symerex.client.connect.mobile.settings.LegalOptionActivity;
import com.symerex.client.connect.mobile.settings.MenuOptionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.content.util.agreement.AgreementState;
import app.deeplink.ActivityNavigator;
import app.deeplink.DeepLinks;

/** The phone's settings, legal, privacy and "Do Not Sell" screens, reached from the side menu and deep links. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Clicks the side menu row that shows the text. */
    private static void clickMenuEntry(MainActivity main, String text) {
        // The drawer is opened through SideMenuTest before the row is clicked.
        SideMenuTest.clickEntry(SideMenuTest.openDrawer(main), text);
    }

    /** Starts the screen the activity's last (deep-link) intent resolves to, as Android would; it must be the given one. */
    private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> screen) {
        // getNextStartedActivity removes the intent from the queue, so open must follow the click
        // that started the screen, and each started screen can be opened only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, next);
        // Resolution applies the manifest's intent filters, so the deep link must match the
        // expected activity's filter. When nothing matches, target is null and the comparison
        // fails with the intent in the message.
        android.content.pm.ResolveInfo target = from.getPackageManager().resolveActivity(next, 0);
        assertEquals(next.toString(), screen.getName(), target == null ? null : target.activityInfo.name);
        ActivityController<T> controller = Robolectric.buildActivity(screen, next).setup();
        // Gives the new screen 300 ms of looper time to load before it is read.
        AppDriver.runUntil(() -> false, 300);
        return controller;
    }

    private static void click(Activity activity, String text) {
        // getTouchables returns only views that take touches. The text must match in full, the
        // first match is clicked, and 200 ms of looper time lets the click's work run.
        for (View v : activity.getWindow().getDecorView().getTouchables()) {
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                v.performClick();
                AppDriver.runUntil(() -> false, 200);
                return;
            }
        }
        throw new AssertionError("nothing to click shows " + text + " in " + AppDriver.screenTexts(activity));
    }

    private static String lastLoadedUrl(Activity activity) {
        // Reads the URL the WebView shadow recorded for its last load; it is null when nothing was
        // loaded.
        return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void sideMenuOpensHelpAndDeviceInfoAndTheParentalControlsLinkShowsTheProfilesState() {
        MainActivity main = AppDriver.signInAndOpenMain();

        clickMenuEntry(main, "Help");
        MenuOptionActivity help = open(main, MenuOptionActivity.class).get();
        List<String> texts = AppDriver.screenTexts(help);
        assertTrue(texts.toString(), texts.containsAll(List.of("Help", "Need help?")));
        // The toolbar's Up arrow goes back to the main screen.
        assertTrue(help.onSupportNavigateUp());
        // Up returns true and starts MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());

        clickMenuEntry(main, "Device info");
        MenuOptionActivity info = open(main, MenuOptionActivity.class).get();
        texts = AppDriver.screenTexts(info);
        // The version string is the one the app reports, and Build.MODEL is whatever the test
        // runtime provides.
        assertTrue(texts.toString(), texts.containsAll(List.of("Device info", "App version", "2.13.0.20 (2130020)", Build.MODEL)));

        // The parental controls deep link comes from DeepLinks; the screen names the active
        // profile, Alex.
        ActivityNavigator.openDeepLink(main, DeepLinks.getParentalControlUrl());
        MenuOptionActivity parental = open(main, MenuOptionActivity.class).get();
        assertTrue(AppDriver.screenTexts(parental).toString(), AppDriver.screenTexts(parental).containsAll(
                List.of("Parental controls", "Parental controls are off for Alex.")));
    }

    @Test
    public void legalMenuShowsTheEnabledPagesAndOpensEach() {
        StandInApp.server.setFeatureFlag("privacy_policy_enabled", true);
        StandInApp.server.setFeatureFlag("accessibility_statement_enabled", true);
        StandInApp.server.setFeatureFlag("privacy_center_enabled", true);
        // With dns_enabled off the legal menu has no Do Not Sell row, while the Nielsen config
        // value and the dictionary URLs decide which of the other rows appear and what they load.
        StandInApp.server.setFeatureFlag("dns_enabled", false);
        StandInApp.server.setConfigValue("enable_nielsen_logging", true);
        StandInApp.server.setDictionaryValue("privacy_policy_link_url", "https://legal.example.test/privacy");
        StandInApp.server.setDictionaryValue("nielsen_optout_url", "https://nielsen.example.test/optout");
        StandInApp.server.setDictionaryValue("privacy_center_url", "legal.example.test/privacy-center");
        MainActivity main = AppDriver.signInAndOpenMain();

        clickMenuEntry(main, "Legal");
        MenuOptionActivity legal = open(main, MenuOptionActivity.class).get();
        List<String> rows = AppDriver.screenTexts(legal);
        assertTrue(rows.toString(), rows.containsAll(List.of("Legal", "Terms of Service", "Privacy Policy",
                "Privacy Center", "About Nielsen Measurement", "Accessibility Statement")));
        assertFalse(rows.toString(), rows.contains("Do Not Sell My Personal Information"));

        click(legal, "Privacy Policy");
        // Each click starts a new LegalOptionActivity from the legal menu, whose WebView loads the
        // dictionary's URL for that row.
        assertEquals("https://legal.example.test/privacy", lastLoadedUrl(open(legal, LegalOptionActivity.class).get()));
        click(legal, "About Nielsen Measurement");
        assertEquals("https://nielsen.example.test/optout", lastLoadedUrl(open(legal, LegalOptionActivity.class).get()));
        click(legal, "Accessibility Statement");
        LegalOptionActivity statement = open(legal, LegalOptionActivity.class).get();
        assertTrue(AppDriver.screenTexts(statement).toString(), AppDriver.screenTexts(statement).contains(
                "We want everyone to be able to use this app. It supports screen readers, captions and larger text. Tell us if something is hard to use."));
        // No terms page in the dictionary: the terms text is shown instead.
        click(legal, "Terms of Service");
        LegalOptionActivity terms = open(legal, LegalOptionActivity.class).get();
        assertTrue(AppDriver.screenTexts(terms).contains("By using this service you agree to its Terms of Service."));
        // The dictionary's Privacy Center address lacks its scheme: the page can't be opened.
        click(legal, "Privacy Center");
        LegalOptionActivity center = open(legal, LegalOptionActivity.class).get();
        // The address has no scheme, so nothing is loaded and the page shows a toast instead.
        assertEquals(null, lastLoadedUrl(center));
        assertEquals("This page cannot be opened.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReturnToTheAppFromTermsOfServiceDoesNotCrashAndTheLegalMenuShowsTheNewDictionary() {
        MainActivity main = AppDriver.signInAndOpenMain();
        clickMenuEntry(main, "Legal");
        ActivityController<MenuOptionActivity> legal = open(main, MenuOptionActivity.class);
        click(legal.get(), "Terms of Service");
        ActivityController<LegalOptionActivity> terms = open(legal.get(), LegalOptionActivity.class);
        // Home: the screens below were stopped when the next one opened, then the top one stops.
        legal.pause().stop().saveInstanceState(new android.os.Bundle());
        terms.pause().stop().saveInstanceState(new android.os.Bundle());
        // The dictionary changes while both screens are in the background.
        StandInApp.server.setDictionaryValue("legal_text", "Legal notices");

        // Back to the app: the startup runs again and its dictionary step tells every screen.
        terms.restart().resume();
        // Both conditions are needed: startup must be back in INITIALIZED, and the client
        // dictionary must already hold the new legal_text.
        AppDriver.runUntil(() -> AppDriver.startupState() == com.symerex.client.connect.core.lifecycle.AppStartupSequence.SequenceState.INITIALIZED
                && "Legal notices".equals(com.symerex.client.connect.core.AppManager.getAppComponent().clientDictionary().getText(R.string.legal_text)), 20000);
        AppDriver.runUntil(() -> false, 300);
        // The terms screen must still show its text after the restart.
        assertTrue(AppDriver.screenTexts(terms.get()).contains("By using this service you agree to its Terms of Service."));

        // Back finishes the terms screen, which is then destroyed before the legal menu comes
        // back. Its title must then show the new legal_text, which proves the dictionary update
        // reached it while it was stopped.
        terms.get().onBackPressed();
        terms.pause().stop().destroy();
        legal.restart().resume();
        assertEquals("Legal notices", legal.get().getSupportActionBar().getTitle().toString());
    }

    @Test
    public void termsOfServiceShowTheDictionarysPageWhenItHasOne() {
        // With terms_of_service_url in the dictionary the terms page loads that URL instead of
        // showing the terms text.
        StandInApp.server.setDictionaryValue("terms_of_service_url", "https://legal.example.test/terms");
        MainActivity main = AppDriver.signInAndOpenMain();
        ActivityNavigator.openDeepLink(main, DeepLinks.getTermsOfServiceUrl());
        LegalOptionActivity terms = open(main, LegalOptionActivity.class).get();
        assertEquals("https://legal.example.test/terms", lastLoadedUrl(terms));
        assertEquals("Terms of Service", terms.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void theTermsAgreementCannotBeLeftWithBackUntilAccepted() {
        MainActivity main = AppDriver.signInAndOpenMain();
        ActivityNavigator.openDeepLink(main, DeepLinks.getBaseUrl() + "/legal/terms_agreement?isDeepLink=false");
        LegalOptionActivity agreement = open(main, LegalOptionActivity.class).get();
        assertTrue(AppDriver.screenTexts(agreement).toString(), AppDriver.screenTexts(agreement).containsAll(
                List.of("By using this service you agree to its Terms of Service.", "Accept", "View Terms")));
        // The agreement shows only its Accept and View Terms choices, without the "Select an
        // option" prompt.
        assertFalse(AppDriver.screenTexts(agreement).contains("Select an option"));

        // Back is ignored until the agreement is accepted, so the screen does not finish.
        agreement.onBackPressed();
        assertFalse(agreement.isFinishing());
        click(agreement, "View Terms");
        // View Terms starts the terms deep link. A freshly built AgreementState still reads as not
        // agreed.
        assertEquals(DeepLinks.getTermsOfServiceUrl(), shadowOf(agreement).getNextStartedActivity().getDataString());
        assertFalse(new AgreementState().isAgreed());

        click(agreement, "Accept");
        // Accept stores the agreement, which a new AgreementState then reads, and closes the
        // screen.
        assertTrue(new AgreementState().isAgreed());
        assertTrue(agreement.isFinishing());
    }

    @Test
    public void privacySettingsShowEachChoiceAndTheAgreementScreensChangeIt() {
        StandInApp.server.setFeatureFlag("viewership_data_sharing", true);
        StandInApp.server.setFeatureFlag("personalized_ads", true);
        StandInApp.server.setDictionaryValue("viewership_data_sharing_text", "Share what you watch with measurement partners.");
        StandInApp.server.setDictionaryValue("personalized_ads_text", "See ads picked from what you watch.");
        MainActivity main = AppDriver.signInAndOpenMain();

        clickMenuEntry(main, "Privacy");
        ActivityController<LegalOptionActivity> privacy = open(main, LegalOptionActivity.class);
        // Each enabled section shows its title followed by its current choice, and both start at
        // "Do not allow".
        assertEquals(List.of("Privacy", "Viewership data sharing", "Do not allow", "Personalized ads", "Do not allow"),
                AppDriver.screenTexts(privacy.get()));

        privacy.get().findViewById(R.id.viewership_data_sharing_section).performClick();
        LegalOptionActivity sharing = open(privacy.get(), LegalOptionActivity.class).get();
        assertEquals(List.of("Viewership data sharing", "Viewership data sharing", "Share what you watch with measurement partners.",
                "Allow", "Do not allow"), AppDriver.screenTexts(sharing));
        // Choosing Allow closes the choice screen.
        click(sharing, "Allow");
        assertTrue(sharing.isFinishing());

        privacy.get().findViewById(R.id.personalized_ads_section).performClick();
        LegalOptionActivity ads = open(privacy.get(), LegalOptionActivity.class).get();
        assertTrue(AppDriver.screenTexts(ads).contains("See ads picked from what you watch."));
        click(ads, "Do not allow");

        // Pausing and resuming the privacy screen makes it show the new choices.
        privacy.pause().resume();
        assertEquals(List.of("Privacy", "Viewership data sharing", "Allow", "Personalized ads", "Do not allow"),
                AppDriver.screenTexts(privacy.get()));
    }

    @Test
    public void privacySectionsWithoutTheirTextAreLeftOut() {
        StandInApp.server.setFeatureFlag("viewership_data_sharing", true);
        StandInApp.server.setFeatureFlag("personalized_ads", true);
        StandInApp.server.setDictionaryValue("personalized_ads_text", "See ads picked from what you watch.");
        // A section whose dictionary text is null is left out even though its feature flag is on.
        StandInApp.server.setDictionaryValue("viewership_data_sharing_text", null);
        MainActivity main = AppDriver.signInAndOpenMain();
        clickMenuEntry(main, "Privacy");
        LegalOptionActivity privacy = open(main, LegalOptionActivity.class).get();
        assertEquals(List.of("Privacy", "Personalized ads", "Do not allow"), AppDriver.screenTexts(privacy));
    }

    /** Opens the legal menu's Do Not Sell page and waits for the account's choice. */
    private static LegalOptionActivity openDoNotSell(MainActivity main) {
        clickMenuEntry(main, "Legal");
        MenuOptionActivity legal = open(main, MenuOptionActivity.class).get();
        click(legal, "Do Not Sell My Personal Information");
        LegalOptionActivity dns = open(legal, LegalOptionActivity.class).get();
        // Waits until the account's choice has been requested, or until an error dialog is shown,
        // then allows another 300 ms for the screen to apply it.
        AppDriver.runUntil(() -> StandInApp.server.requests().contains("GET /privacy/dns") || AppDriver.shownDialog() != null, 3000);
        AppDriver.runUntil(() -> false, 300);
        return dns;
    }

    /** A press of the switch, as a touch gives it. */
    private static void press(Switch s) {
        // Listeners can tell a user change from a programmatic one by isPressed, so the click is
        // wrapped in a press as a touch would be.
        s.setPressed(true);
        s.performClick();
        s.setPressed(false);
    }

    @Test
    public void doNotSellShowsTheAccountsChoiceAndSendsAChangedOne() {
        StandInApp.server.setFeatureFlag("dns_enabled", true);
        StandInApp.server.setDictionaryValue("dns_learn_more_link", "https://legal.example.test/do-not-sell");
        MainActivity main = AppDriver.signInAndOpenMain();
        LegalOptionActivity dns = openDoNotSell(main);
        Switch local = dns.findViewById(R.id.dns_local_switch);
        Switch global = dns.findViewById(R.id.dns_global_switch);
        assertTrue(AppDriver.screenTexts(dns).toString(), AppDriver.screenTexts(dns).containsAll(List.of("Do Not Sell My Personal Information", "Learn more")));
        assertFalse(local.isChecked());
        assertFalse(global.isChecked());

        press(local);
        assertTrue(local.isChecked());
        // Turning on the device switch alone sends nothing to the server.
        assertFalse(StandInApp.server.requests().contains("POST /privacy/dns"));

        press(global);
        // The account switch posts the opt-out, and the test waits until the server has recorded
        // it.
        AppDriver.runUntil(StandInApp.server::doNotSell, 3000);
        assertTrue(StandInApp.server.doNotSell());
        // The account's opt-out covers this device: its switch can't be turned off meanwhile.
        press(local);
        assertTrue(local.isChecked());

        // A new visit shows the account's choice from the server.
        LegalOptionActivity again = openDoNotSell(main);
        assertTrue(((Switch) again.findViewById(R.id.dns_global_switch)).isChecked());

        // Learn more opens the dictionary's link in a new legal page.
        again.findViewById(R.id.dns_learn_more_text).performClick();
        assertEquals("https://legal.example.test/do-not-sell", lastLoadedUrl(open(again, LegalOptionActivity.class).get()));
    }

    @Test
    public void failedDoNotSellCallsKeepTheStoredChoiceAndSaySo() {
        StandInApp.server.setFeatureFlag("dns_enabled", true);
        MainActivity main = AppDriver.signInAndOpenMain();
        // The failure is set after sign-in, so only the later /privacy calls made by the Do Not
        // Sell page fail.
        StandInApp.server.failPath("/privacy", 503);
        LegalOptionActivity dns = openDoNotSell(main);
        AppDriver.runUntil(() -> AppDriver.shownDialog() != null, 3000);
        assertTrue(AppDriver.screenTexts(dns).toString(),
                AppDriver.screenTexts(dns).contains("Your Do Not Sell setting could not be loaded. Please try again later."));
        // When the load fails, the account switch stays off.
        assertFalse(((Switch) dns.findViewById(R.id.dns_global_switch)).isChecked());
        AppDriver.shownDialog().dismiss();

        // This press tries to save the choice; the save fails and the server's opt-out stays off.
        press(dns.findViewById(R.id.dns_global_switch));
        AppDriver.runUntil(() -> AppDriver.shownDialog() != null, 3000);
        assertTrue(AppDriver.screenTexts(dns).toString(),
                AppDriver.screenTexts(dns).contains("Your Do Not Sell setting could not be saved. Please try again later."));
        assertFalse(StandInApp.server.doNotSell());
    }
}
