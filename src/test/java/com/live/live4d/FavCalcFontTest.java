/*
 * Robolectric tests for favourite numbers, the prize calculator and the font-size screen, run
 * against the local ResultsServer. Its draw for a date is given by ResultsServer.numbersOf. The
 * favourites and font tests work the real screens through tabs, preference clicks and dialog
 * buttons, waiting for server round trips. The calculator rule tests instead build their own
 * CalcActivity and write the draw and the bet straight into AppState statics, then read the rows
 * back as one '|'-joined string. Those statics outlive a test, so calculator() saves them and
 * restore puts them back after each test.
 */
package com.live.live4d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import server.ResultsServer;

@RunWith(RobolectricTestRunner.class)
public class FavCalcFontTest {

    /**
     * Text colour a favourite number is expected to take on the results screen.
     */
    static final int RED = 0xFFFF4041;

    @Test
    public void favouritesAddFlagDeleteOnServerAndColourResults() throws Exception {
        MainActivity main = AppRun.start(true);
        ResultActivity r = AppState.resultActivity;
        // d5 is slot 5 of the shown draw, so adding it as a favourite should colour that slot;
        // foot is the footer text, which favNumbers holds as its last entry.
        String d5 = drawn(AppState.currentResultDate)[5], foot = main.getString(R.string.favnum_footer_title);
        openPref(main, "pref_favnum");
        ListView lv = AppState.favNumActivity.getListView();
        AppRun.runUntil(() -> lv.getAdapter() != null);
        // Three digits must bring the invalid message and no new row.
        add(main, lv, "123");
        assertEquals(main.getString(R.string.main_favnum_invalid), message());
        // After these, the rows read d5, 0042, 9999, then the footer at index 3.
        for (String n : new String[] {d5, "0042", "9999"}) {
            add(main, lv, n);
        }
        // A non-member with three numbers gets the premium alert instead of the add dialog.
        row(lv, 3).findViewById(R.id.favnum_entry_tv).performClick();
        assertEquals(main.getString(R.string.main_premium_filter_request), message());
        assertEquals("0042", ((TextView) row(lv, 1).findViewById(R.id.favnum_entry_tv)).getText().toString());
        row(lv, 0).findViewById(R.id.favnum_entry_cb).performClick();
        row(lv, 1).findViewById(R.id.favnum_entry_delete).performClick();
        // What the server keeps now.
        AppState.favNumbers.clear();
        AppState.favNumActivity.requestFavNums();
        // Clearing first makes the size check wait for the reload instead of passing on old data.
        assertTrue(AppRun.runUntil(() -> lv.getCount() == 3 && AppState.favNumbers.size() == 3));
        assertEquals(Arrays.asList(d5, "9999", foot), AppState.favNumbers);
        assertEquals(Arrays.asList(false, true, false), AppState.favFlags);
        assertTrue(((CheckBox) row(lv, 1).findViewById(R.id.favnum_entry_cb)).isChecked());
        main.resultsTab.performClick();
        // Slot 5 holds d5 and should turn RED; slot 4 holds no favourite.
        assertTrue(AppRun.runUntil(() -> main.tabHost.getCurrentTab() == 0 && r.numberTexts[5].getCurrentTextColor() == RED));
        assertTrue(r.numberTexts[4].getCurrentTextColor() != RED);
        // With the server away, an added number still shows at once, in line with its id and flag.
        AppRun.server.stop();
        openPref(main, "pref_favnum");
        row(lv, 2).findViewById(R.id.favnum_entry_tv).performClick();
        // Row 2 is now the footer, so this opens the add dialog with the server stopped.
        main.inputField.setText("0007");
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.runUntil(() -> false, 300);
        assertEquals(Arrays.asList(d5, "9999", "0007", foot), AppState.favNumbers);
        assertEquals(Arrays.asList(false, true, true), AppState.favFlags.subList(0, 3));
        // Four ids, one for each of the four entries of favNumbers.
        assertEquals(4, AppState.favIds.size());
    }

    @Test
    public void prizeCalculatorOnShownDateOtherDateAndBack() throws Exception {
        MainActivity main = AppRun.start(true);
        ResultActivity r = AppState.resultActivity;
        // d is the newest date's draw and o the one before, each in slot order with the 1st prize
        // at index 0.
        String[] d = drawn(AppState.rawDateList[0]), o = drawn(AppState.rawDateList[1]);
        r.actionButton.performClick();
        choose(main, R.id.idd_calc_bettyperow, 0);
        // Straight 2 and box 1 on d[0] give 2 × $2000 plus 1 × $3000, $7000 in all.
        ok(main, d[0]);
        CalcActivity c = AppState.calcActivity;
        assertEquals(8, main.tabHost.getCurrentTab());
        assertEquals("1st Prize|" + d[0] + "|Straight\n2|$2000|$4000|Box\n1|$3000|$3000|Total Ordinary prize\n$7000", result(c));
        // Back on the newest draw shows the live results.
        c.backButton.performClick();
        assertTrue(AppRun.runUntil(() -> main.tabHost.getCurrentTab() == 0 && d[0].equals(r.numberTexts[0].getText().toString())));
        // Another date, 4D Roll with R in the last place: that draw is fetched first.
        r.actionButton.performClick();
        choose(main, R.id.idd_calc_daterow, 1);
        choose(main, R.id.idd_calc_bettyperow, 3);
        int[] digits = {R.id.idd_calc_digit4, R.id.idd_calc_digit1, R.id.idd_calc_digit2, R.id.idd_calc_digit3};
        // digit4 is set first, to entry 10, which makes it R; digit1 to digit3 copy the first
        // three digits of o[1], so 5821 would become 582R.
        for (int k = 0; k < 4; k++) {
            choose(main, digits[k], k == 0 ? 10 : o[1].charAt(k - 1) - '0');
        }
        ok(main, null);
        // The calculator must first load the other date's draw into currentResultDate.
        assertTrue(AppRun.runUntil(() -> AppState.rawDateList[1].equals(AppState.currentResultDate)));
        assertEquals(o[1].substring(0, 3) + "R", c.numberView.getText().toString());
        // o[1] is that draw's 2nd prize: straight 2 × $1000 plus box 1 × $2000.
        assertTrue(result(c).contains("2nd Prize|" + o[1] + "|Straight\n2|$1000|$2000|Box\n1|$2000|$2000|"));
        c.numberView.performClick();
        choose(main, R.id.idd_calc_bettyperow, 0);
        // Picks a number found in no slot of that draw, so nothing wins.
        String none = Arrays.asList(o).contains("0000") ? "0001" : "0000";
        ok(main, none);
        assertEquals("Total Ordinary " + none + " - no prize", result(c));
        // Back shows the checked date's results and marks it in the history.
        c.backButton.performClick();
        assertTrue(AppRun.runUntil(() -> main.tabHost.getCurrentTab() == 0 && o[0].equals(r.numberTexts[0].getText().toString())));
        // The history position is expected to be 1, the index of o's date in the date list.
        assertEquals(1, AppState.historyPosition);
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    public void fontSizeSamplesButtonsPreferencesAndResults() throws Exception {
        MainActivity main = AppRun.start(true);
        ResultActivity r = AppState.resultActivity;
        String[] d = drawn(AppState.currentResultDate);
        openPref(main, "pref_fontsize");
        FontSizeActivity f = (FontSizeActivity) main.getLocalActivityManager().getCurrentActivity();
        // The 13 samples are expected to show the first 13 slots of the shown draw.
        for (int i = 0; i < 13; i++) {
            assertEquals(d[i], f.sampleViews[i].getText().toString());
        }
        // 1080 px wide: sizes start at 108 and 90 and move by 4.
        f.topThinButton.performClick();
        f.topLargerButton.performClick();
        f.bottomThinButton.performClick();
        f.bottomBoldButton.performClick();
        f.bottomSmallerButton.performClick();
        SharedPreferences p = AppState.prefs;
        // Thin stores weight 300 and bold 600; top 108 + 4 = 112 and bottom 90 - 4 = 86.
        assertEquals("300 112 600 86", p.getString("pref_font_weight_top", "") + " " + p.getString("pref_font_size_top", "")
                + " " + p.getString("pref_font_weight_btm", "") + " " + p.getString("pref_font_size_btm", ""));
        assertEquals("112.0 86.0", f.sampleViews[2].getTextSize() + " " + f.sampleViews[12].getTextSize());
        // The result screen is expected to use the same sizes, top in numberTexts[2] and bottom in
        // numberTexts[22].
        assertEquals("112.0 86.0", r.numberTexts[2].getTextSize() + " " + r.numberTexts[22].getTextSize());
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    public void fontSizesClampAtTheScreenWidthLimits() {
        MainActivity main = AppRun.start(true);
        // Tab 6 is expected to hold the font-size screen.
        main.tabHost.setCurrentTab(6);
        FontSizeActivity f = (FontSizeActivity) main.getLocalActivityManager().getCurrentActivity();
        // 1080 px wide: top 67..120, bottom 60..108.
        for (int i = 0; i < 15; i++) {
            f.topLargerButton.performClick();
            f.bottomLargerButton.performClick();
        }
        assertEquals("120 108", f.topFontSize + " " + f.bottomFontSize);
        for (int i = 0; i < 15; i++) {
            f.topSmallerButton.performClick();
            f.bottomSmallerButton.performClick();
        }
        assertEquals("67 60", AppState.topFontSize + " " + AppState.bottomFontSize);
        // numberTexts[3] is expected at the bottom minimum of 60.
        assertEquals(60, AppState.resultActivity.numberTexts[3].getTextSize(), 0);
    }

    @Test
    public void calculatorDigitPatternsPickIBetPrizeTables() {
        CalcActivity c = calculator();
        // number, orderings, then the 1st prize (straight, box) and consolation units
        String[][] cases = {{"1234", "24", "83", "125", "3"}, {"1123", "12", "166", "250", "6"},
                {"1122", "6", "335", "500", "10"}, {"1112", "4", "500", "750", "15"}, {"1111", "1", "500", "750", "15"}};
        // Slot 0 holds the number and slot 13 its reverse; every other slot is blank, so only
        // those two rows lead the list.
        for (String[] k : cases) {
            String[] draw = new String[14];
            draw[0] = k[0];
            draw[13] = new StringBuilder(k[0]).reverse().toString();
            String rows = run(c, 2, k[0], draw);
            // distinctCombos counts orderings: 1234 gives 4! = 24, 1123 gives 12, 1122 gives 6,
            // 1112 gives 4 and 1111 gives 1.
            assertEquals(k[0], k[1], "" + c.distinctCombos.length);
            assertTrue(k[0], rows.startsWith(String.format("1st Prize|%s|Straight\n1|$%s|$%2$s|Box\n1|$%s|$%3$s|"
                    + "Consolation Prize|%s|Straight\n1|$%s|$%5$s|", k[0], k[2], k[3], draw[13], k[4])));
        }
    }

    @Test
    public void calculatorSystemBetOrderingsAndRollTenNumbers() {
        CalcActivity c = calculator();
        // Every ordering of 1123 is a full bet in slots 0-11; 1124 is none of them.
        run(c, 1, "1123", "3211", "1123", "1132", "1213", "1231", "1312", "1321", "2113", "2131", "2311", "3112", "3121", "1124");
        // One row for each of the twelve ordering slots; slot 12, holding 1124, adds none.
        assertEquals(12, c.resultContainer.getChildCount());
        assertTrue(c.totalView.getText().toString().endsWith("$11540"));
        // 12R4 runs its third digit from 0 to 9 and gives ten numbers; the slots hold 1294, 1204
        // and 1234, three of them.
        String rows = run(c, 3, "12R4", "1354", "1294", "1204", "1234");
        assertEquals("[1204, 1214, 1224, 1234, 1244, 1254, 1264, 1274, 1284, 1294]", Arrays.toString(c.distinctCombos));
        assertTrue(rows.endsWith("Total 4D Roll prize\n$4540"));
        // With R first, 0234 and 9234 both hit, which gives two rows.
        run(c, 3, "R234", "0234", "9234");
        assertEquals(2, c.resultContainer.getChildCount());
    }

    // ---- helpers ----

    String[] keepDraw;
    /**
     * keepDraw also acts as the flag: restore does nothing unless calculator() ran.
     */
    Context keepContext;
    CalcActivity keepCalc;

    /** A calculator screen of its own for the rule tests; what they set is put back after. */
    CalcActivity calculator() {
        keepDraw = AppState.drawNumbersDisplay;
        keepContext = AppState.appContext;
        keepCalc = AppState.calcActivity;
        // Becomes AppState.appContext for the rule tests; restore puts the saved one back.
        CalcActivity c = Robolectric.buildActivity(CalcActivity.class).setup().get();
        AppState.appContext = c;
        return c;
    }

    @After
    public void restore() {
        if (keepDraw != null) {
            AppState.drawNumbersDisplay = keepDraw;
            AppState.appContext = keepContext;
            AppState.calcActivity = keepCalc;
            // betType and the bet strings are reset to 0 and empty, not to saved values.
            AppState.betType = 0;
            AppState.checkNumber = AppState.straightBet = AppState.boxBet = "";
        }
    }

    /** Calculates bet type t on number n, straight 1 and box 1, against a draw of the given slots. */
    static String run(CalcActivity c, int t, String n, String... slots) {
        AppState.betType = t;
        AppState.checkNumber = n;
        AppState.straightBet = AppState.boxBet = "1";
        // 23 slots of four spaces each; the given slots are laid over them from slot 0, and a null
        // keeps its blank.
        AppState.drawNumbersDisplay = new String[23];
        Arrays.fill(AppState.drawNumbersDisplay, "    ");
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null) {
                AppState.drawNumbersDisplay[i] = slots[i];
            }
        }
        // Called with an empty response; the rule tests expect it to read the draw and the bet
        // from the AppState fields set above.
        c.updateResults("");
        return result(c);
    }

    /** The numbers the server draws on date ymd, in slot order. */
    static String[] drawn(String ymd) throws Exception {
        return ResultsServer.numbersOf(LocalDate.parse(ymd, DateTimeFormatter.BASIC_ISO_DATE));
    }

    static void openPref(MainActivity main, String key) {
        main.dreamTab.performClick();
        // Tab 4 is reached through dreamTab; the listener is then called directly instead of
        // through a click.
        AppRun.runUntil(() -> main.tabHost.getCurrentTab() == 4);
        Preference p = AppState.settingsActivity.findPreference(key);
        p.getOnPreferenceClickListener().onPreferenceClick(p);
    }

    static View row(ListView lv, int i) {
        return lv.getAdapter().getView(i, null, lv);
    }

    /** Enters n in the footer's add dialog; a valid number waits for the server's list. */
    static void add(MainActivity main, ListView lv, String n) {
        int count = lv.getCount();
        // The last row is the footer; clicking its number opens the add dialog.
        row(lv, count - 1).findViewById(R.id.favnum_entry_tv).performClick();
        main.inputField.setText(n);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A four-character entry must add a row within 20 s; any other length must add none within
        // 300 ms.
        assertEquals(n.length() == 4, AppRun.runUntil(() -> lv.getCount() > count, n.length() == 4 ? 20000 : 300));
    }

    static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Clicks a row of the calculator dialog and picks entry i of the list it opens. */
    static void choose(MainActivity main, int id, int i) {
        // Opens the row's picker, then clicks entry i in the list of the shadow's view; the view
        // argument is null.
        main.activeDialog.findViewById(id).performClick();
        ((ListView) shadowOf(main.listDialog).getView()).performItemClick(null, i, i);
    }

    /** Fills in the calculator dialog's number (none for a 4D Roll), straight 2 and box 1, and OKs it. */
    static void ok(MainActivity main, String number) {
        AlertDialog d = main.activeDialog;
        if (number != null) {
            ((EditText) d.findViewById(R.id.idd_calc_number)).setText(number);
        }
        ((EditText) d.findViewById(R.id.idd_calc_firstamount)).setText("2");
        ((EditText) d.findViewById(R.id.idd_calc_secondamount)).setText("1");
        d.findViewById(R.id.idd_calc_ok).performClick();
    }

    /** The calculator's rows and total as shown, each text followed by "|". */
    static String result(CalcActivity c) {
        // texts walks the view tree depth first, so rows read in layout order, ending with the
        // total without a trailing "|".
        return texts(c.resultContainer) + c.totalView.getText();
    }

    static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        String s = "";
        // A view that is neither a TextView nor a ViewGroup adds nothing.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s += texts(((ViewGroup) v).getChildAt(i));
        }
        return s;
    }
}
