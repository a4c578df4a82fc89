/*
 * Runs the settings tab, membership check, voucher, purchase, advert and server-settings paths
 * against AppRun's server, mostly by reading the latest AlertDialog's message. The helpers last,
 * msg, press and next read and drive dialogs and started intents through Robolectric shadows, and
 * settings opens the settings tab from the bottom bar. Tests that change static AppState fields
 * save them first and put them back at the end, because AppState persists between tests.
 */
package com.live.live4d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsMembershipTest {

    /**
     * The message both the live refusal and the retry at the next start must show.
     */
    static final String REFUSED = "The purchase could not be verified.";

    static AlertDialog last() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String msg() {
        // Returns empty when no dialog has been shown yet, so a runUntil condition can call it
        // before any dialog exists.
        return last() == null ? "" : ((TextView) last().findViewById(android.R.id.message)).getText().toString();
    }

    static void press(int button) {
        last().getButton(button).performClick();
        // Idling the main looper runs the click's follow-up work before the test reads the
        // outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next intent the app started; a chooser gives the intent it offers. */
    static Intent next() {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Intent.ACTION_CHOOSER.equals(i.getAction()) ? i.getParcelableExtra(Intent.EXTRA_INTENT) : i;
    }

    static void click(SettingsActivity s, String key) {
        Preference p = s.findPreference(key);
        // Calls the listener directly, as a tap on the preference row would.
        p.getOnPreferenceClickListener().onPreferenceClick(p);
    }

    /** Opens the settings tab with the bottom bar's last button. */
    static SettingsActivity settings(MainActivity main) {
        main.findViewById(R.id.idd_dreamtab).performClick();
        // Tab 4 is the settings tab.
        assertTrue(AppRun.runUntil(() -> main.tabHost.getCurrentTab() == 4, 5000));
        return AppState.settingsActivity;
    }

    @Test
    public void settingsScreenSendsSwitchesAndOpens() {
        MainActivity main = AppRun.start(true);
        SettingsActivity s = settings(main);
        assertNull(s.findPreference("pref_adinsp"));

        // Choosing sound set 1 updates soundSetIndex and the summary and reloads the sounds;
        // playSound(0) runs only once they are loaded.
        s.soundPref.setValue("1");
        assertEquals(1, AppState.soundSetIndex);
        assertEquals(AppState.soundEntries[1], s.soundPref.getSummary());
        assertTrue(AppRun.runUntil(() -> AppState.soundsLoaded));
        AppState.soundPlayer.playSound(0);

        ResultActivity r = AppState.resultActivity;
        // Preloads a reveal in progress. Switching replay on must reset animationStep and
        // currentIndex to -1 and empty changedIndexes.
        r.animationStep = 50;
        r.changedIndexes = "5=";
        r.currentIndex = 4;
        s.simulPref.setChecked(true);
        assertTrue(AppState.simulEnabled);
        assertEquals("-1  -1", r.animationStep + " " + r.changedIndexes + " " + r.currentIndex);

        // An eight-digit number is saved with 65 in front, as both the dialog and the summary
        // show.
        s.mobPref.setText("91234567");
        assertTrue(AppRun.runUntil(() -> msg().equals("Mobile number 6591234567 saved.")));
        assertEquals("6591234567", s.mobPref.getSummary());

        click(s, "pref_checkmember");
        assertTrue(AppRun.runUntil(() -> msg().startsWith("Membership")));
        // No renew date is known, so Valid until is blank. The message ends with the saved mobile
        // number and the device id.
        assertEquals("Membership : Expired\nValid until : \n\n" + main.getString(R.string.main_infobubble_intro)
                + "\n\nMobile: 6591234567\nDevice ID: " + AppState.machineUid, msg());

        click(s, "pref_email");
        assertEquals(main.getString(R.string.sharetitle), next().getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
        click(s, "pref_emailus");
        Intent mail = next();
        assertEquals("support@draws.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The mail body must carry the app version, a renew date of 0 and the device id.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).matches("(?s)App version: " + AppState.appVersion
                + "\n.*Renew Date: 0\n.*Device ID: " + AppState.machineUid + "\n.*"));
        click(s, "pref_website");
        assertEquals("http://draws.example/", next().getDataString());
        click(s, "pref_review");
        assertEquals("https://play.google.com/store/apps/details?id=com.live.live4d", next().getDataString());
        click(s, "pref_disclaimer");
        assertEquals(main.getString(R.string.disclaimer_mesg), msg());
    }

    @Test
    public void voucherCodeGoesToServerWhichRefusesIt() {
        MainActivity main = AppRun.start(true);
        click(settings(main), "pref_code");
        // inputField is the code dialog's text box. The server refuses the code, and
        // registrationExpired stays false.
        main.inputField.setText("2468");
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(AppRun.runUntil(() -> msg().equals("The code 2468 is not valid.")));
        assertFalse(AppState.registrationExpired);
    }

    @Test
    public void subscriptionWithoutBillingAndRefusedPurchaseStaysPending() throws Exception {
        MainActivity main = AppRun.start(true);
        SettingsActivity s = settings(main);
        // Billing is not available here, so choosing a product reports that it does not exist.
        s.subscribePref.setValue("1mnew");
        assertEquals(main.getString(R.string.prodnotexist), msg());
        click(s, "pref_checkmember");
        assertTrue(AppRun.runUntil(() -> msg().startsWith("Membership")));
        // Pressing the membership dialog's negative button leads to the subscribe request message.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(main.getString(R.string.main_regcode_subscribe_request), msg());

        // A purchase the server refuses shows REFUSED, opens a failure mail and stores the request
        // under pref_i_buyreq.
        s.handlePurchase(new Purchase("{\"productId\":\"12mnew\",\"purchaseToken\":\"t1\"}", ""));
        assertTrue(AppRun.runUntil(() -> msg().equals(REFUSED)));
        assertEquals("Purchase failed to process", next().getStringExtra(Intent.EXTRA_SUBJECT));
        String request = AppState.prefs.getString("pref_i_buyreq", "0");
        assertFalse(request.equals("0"));
        assertFalse(AppState.registrationExpired);

        AlertDialog refused = last();
        // A new start finds the stored request and tries again: a fresh REFUSED dialog and mail
        // appear, and the stored request stays the same.
        AppRun.start(true);
        assertTrue(AppRun.runUntil(() -> last() != refused && msg().equals(REFUSED)));
        assertEquals("Purchase failed to process", next().getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(request, AppState.prefs.getString("pref_i_buyreq", "0"));
    }

    @Test
    public void adsShowForNonMemberAndInterstitialsAreTriedOnTabChanges() {
        List<String> loads = AdManagerInterstitialAd.loads;
        // Counting from the size before start excludes loads made by earlier tests.
        int before = loads.size();
        MainActivity main = AppRun.start(true);
        assertFalse(AppState.registrationExpired);
        assertEquals(View.VISIBLE, main.bannerContainer.getVisibility());
        assertSame(main.bannerAd, main.bannerContainer.getChildAt(0));
        // The content frame keeps a bottom margin equal to the banner's height, so the banner does
        // not cover it.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) main.contentFrame.getLayoutParams();
        assertEquals(Gravity.NO_GRAVITY, lp.gravity);
        assertEquals(main.bannerAd.getHeight(), lp.bottomMargin);

        // Server: 100/0/0 weights pick the first unit, at most 3 shown, each tab change tries 50%.
        View[] bar = {main.findViewById(R.id.idd_historytab), main.findViewById(R.id.idd_analysistab)};
        // Twenty switches alternate between tabs 1 and 2, and each waits until its tab is current.
        for (int i = 0; i < 20; i++) {
            int tab = 1 + i % 2;
            bar[i % 2].performClick();
            assertTrue(AppRun.runUntil(() -> main.tabHost.getCurrentTab() == tab, 5000));
        }
        int tried = loads.size() - before;
        // With a 50% chance per change, some but not all of the 20 changes try a load, so only the
        // bounds are checked.
        assertTrue(tried > 0 && tried < 20);
        for (String unit : loads.subList(before, loads.size())) {
            assertEquals("ca-app-pub-3940256099942544/1033173712", unit);
        }
        assertEquals(3, AppState.interstitialInterval);
        assertFalse(main.adPending);
    }

    @Test
    public void serverPopupsShowAndChangedRegDateRestarts() {
        MainActivity main = AppRun.start(true);
        // One above the stored announcement key, so the announcement counts as new.
        int key = Integer.parseInt(AppState.annoucementKey) + 1;
        String ann = "{\"set\":{\"annouceKeyAndroid\":\"" + key + "\",\"annouceMsgAndroid\":\"New times\"}}";
        int shown = ShadowDialog.getShownDialogs().size();
        AppState.parseSettings(ann);
        assertEquals("New times", msg());
        // Parsing the same key again must not show a second dialog, and the key ends up stored in
        // pref_i_ann.
        AppState.parseSettings(ann);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertEquals(String.valueOf(key), AppState.prefs.getString("pref_i_ann", "0"));
        AppState.annoucementKeyAndroid = "";

        AppState.parsePopupStr("{\"info\":{\"popStr\":\"Hello\"}}");
        assertEquals("Hello", msg());

        // A day later the server replies with a changed registration date. A FetchTask with code
        // 98 on the hidden live URL must finish MainActivity and start it anew.
        AppRun.server.today = AppRun.server.today.plusDays(1);
        new FetchTask(98).execute(AppState.liveUrlHidden);
        assertTrue(AppRun.runUntil(main::isFinishing));
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void membershipCheckComparesPaidUntilWithServerDate() {
        boolean loaded = AppState.settingsLoaded, expiredLong = AppState.registrationExpiredLong;
        String reg = AppState.regToDate, paid = AppState.resultDate;
        AppState.settingsLoaded = true;
        AppState.regToDate = "20240115";
        String got = "";
        // regToDate is fixed at 20240115 while the paid-until value varies. A later date, an
        // earlier date, an equal date and a malformed date yield the four flag pairs in order.
        for (String paidUntil : new String[] {"20260115", "20240114", "20240115", "2024-1-15"}) {
            AppState.resultDate = paidUntil;
            AppState.checkDrawAndPrompt();
            got += (AppState.registrationExpired ? "T" : "F") + (AppState.registrationExpiredLong ? "T " : "F ");
        }
        assertEquals("TT FT TF TF ", got);
        // registrationExpired is forced false rather than restored, so later tests start as a
        // non-expired user.
        AppState.registrationExpired = false;
        AppState.registrationExpiredLong = expiredLong;
        AppState.regToDate = reg;
        AppState.resultDate = paid;
        AppState.settingsLoaded = loaded;
    }

    @Test
    public void securityTokenTakesCharactersOfMachineUid() {
        String uid = AppState.machineUid, reg = AppState.regToDate, token = AppState.securityToken;
        String u = "abcdefg";
        AppState.machineUid = u;
        AppState.regToDate = "20240115";
        for (int i = 0; i < 50; i++) {
            AppState.generateSecurityToken();
            String t = AppState.securityToken;
            int r = Integer.parseInt(t.substring(2, 4));
            assertTrue(t, t.matches("1[a-g](0[1-9]|[1-9][0-9])[a-g][a-g]"));
            // Example with uid abcdefg and r = 10: r % 7 = 3 gives d, 115 % 10 % 7 = 5 gives index
            // 1 = b, and 6 - 3 = 3 gives d, so the token is 1d10bd.
            assertEquals("1" + u.charAt(r % 7) + t.substring(2, 4) + u.charAt(6 - 115 % r % 7) + u.charAt(6 - r % 7), t);
        }
        // A regToDate too short for a token leaves the existing token untouched.
        AppState.regToDate = "2024";
        AppState.securityToken = "kept";
        AppState.generateSecurityToken();
        assertEquals("kept", AppState.securityToken);
        AppState.machineUid = uid;
        AppState.regToDate = reg;
        AppState.securityToken = token;
    }

    @Test
    public void settingsParserKeepsEmptyFieldsAndPicksAdsByWeight() {
        boolean loaded = AppState.settingsLoaded;
        AppState.lastDatesKey = "";
        AppState.refreshLive = 5;
        AppState.refreshOff = 60;
        assertFalse(AppState.parseSettings("{\"set\":{\"liveOn\":\"0\",\"voucherOn\":\"x\",\"refreshLive\":\"9\"}}"));
        assertEquals(0, AppState.liveOn);
        assertEquals(5, AppState.refreshLive);
        // An empty refreshOff keeps the previous 60, while liveOn and refreshLive take the new
        // values.
        assertTrue(AppState.parseSettings("{\"set\":{\"liveOn\":\"1\",\"refreshLive\":\"7\",\"refreshOff\":\"\"}}"));
        assertEquals("1 7 60", AppState.liveOn + " " + AppState.refreshLive + " " + AppState.refreshOff);

        AppState.settingsLoaded = false;
        AppState.parseSettings("{\"set\":{\"adsPercentAndroid\":\"0\",\"adsFbPercentAndroid\":\"4\",\"adsfbAndroid\":\"fb\","
                + "\"adsDblInterstitialPercentAndroid\":\"2\",\"adsdblInterstitialAndroid\":\"dbl\"}}");
        assertEquals("2 fb 1 dbl", AppState.adsPickedIndex + " " + AppState.adsUnitId + " "
                + AppState.adsInterstitialPickedIndex + " " + AppState.adsInterstitialUnitId);
        // With no weights given, index 0 and the plain unit ids are chosen for both the banner and
        // the interstitial.
        AppState.parseSettings("{\"set\":{\"adsAndroid\":\"g\",\"adsInterstitialAndroid\":\"gi\"}}");
        assertEquals("0 g 0 gi", AppState.adsPickedIndex + " " + AppState.adsUnitId + " "
                + AppState.adsInterstitialPickedIndex + " " + AppState.adsInterstitialUnitId);
        AppState.settingsLoaded = loaded;
    }

    @Test
    public void fetchErrorMarkerShowsOneAlertUntilDismissed() {
        MainActivity main = AppRun.start(true);
        // Cleared first, so the first FETCH_ERROR below is the one that shows the alert.
        AppState.unreachableErrorShown = false;
        int shown = ShadowDialog.getShownDialogs().size();
        // FETCH_ERROR makes parseUserInfo return false. A second error while the alert is open
        // adds no dialog, but once it is dismissed the next error shows a new one.
        assertFalse(AppState.parseUserInfo(FetchTask.FETCH_ERROR));
        assertFalse(AppState.parseUserInfo(FetchTask.FETCH_ERROR));
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertEquals(main.getString(R.string.fetching_data_error), msg());
        press(AlertDialog.BUTTON_POSITIVE);
        AppState.parseUserInfo(FetchTask.FETCH_ERROR);
        assertEquals(shown + 2, ShadowDialog.getShownDialogs().size());
        press(AlertDialog.BUTTON_POSITIVE);
    }
}
