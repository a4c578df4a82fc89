/*
 * Drives the app under Robolectric against a local ResultsServer to check live polling and the
 * digit-by-digit reveal, the first-run disclaimer, the refresh, clear, share and calculator
 * actions, the history list with swipe navigation, and several AppState helpers. Most tests first
 * start a separate server only to learn a draw's numbers, store favourites from them, then start
 * the app through AppRun. They move AppRun.server's today forward with nextDraw so that a new draw
 * appears. The tests set the server's revealMillis to Long.MAX_VALUE to get a draw with blank
 * slots, and to 0 to get it in full. AppState is static and lives across tests, so newProcess
 * clears the draw fields before and after each test.
 */
package com.live.live4d;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.SoundPool;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.ResultsServer;

/** The live results, first-run, result-action and history jobs, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class LiveResultsTest {

    /**
     * Expected text colours: RED for a slot whose number is exactly a favourite, BLUE for a slot
     * that only matches a favourite's digits in another order.
     */
    static final int RED = 0xFFFF4041, BLUE = 0xFF4440FF;

    /** A new process holds no draw and no date list from an earlier run. */
    @Before
    @After
    public void newProcess() {
        // Both fields are static, so without this a test would start from the previous test's draw
        // and cached date list.
        AppState.currentResultDate = "";
        AppState.dateList = null;
    }

    /** The server's numbers of a draw, in slot order. */
    static String[] numbers(LocalDate date) {
        return ResultsServer.numbersOf(date);
    }

    /** Moves the server's today on to its next draw date, and returns that date. */
    static LocalDate nextDraw(ResultsServer s) throws Exception {
        // drawDates is newest first, so index 0 is the latest draw. today advances one day at a
        // time until a new head appears. The returned date is therefore the first draw after the
        // previous latest, and the loop depends on the server adding a draw as today moves on.
        LocalDate latest = s.drawDates().get(0);
        while (s.drawDates().get(0).equals(latest)) {
            s.today = s.today.plusDays(1);
        }
        return s.drawDates().get(0);
    }

    static String day(LocalDate date, int style) {
        // Turns an ISO date such as 2024-01-15 into 20240115 for formatDrawDate. Style 0 gives the
        // result bar's "Mon, 15 Jan 24" and style 1 the history row's "15 Jan 24 (Mon)".
        return AppState.formatDrawDate(date.toString().replace("-", ""), style);
    }

    static String[] shown(ResultActivity r) {
        // Reads all 23 number slots of the result screen in slot order, to compare with
        // numbers(date).
        String[] s = new String[23];
        for (int i = 0; i < 23; i++) {
            s[i] = r.numberTexts[i].getText().toString();
        }
        return s;
    }

    static boolean shows(ResultActivity r, LocalDate date) {
        // A screen counts as showing a draw when its date bar holds that date in style 0.
        return r.dateText.getText().toString().equals(day(date, 0));
    }

    static void favourites(String... numbers) {
        String saved = "";
        for (String n : numbers) {
            // Entries are joined by @@ and each is written as number|1|number, so 1234 and 4321
            // give 1234|1|1234@@4321|1|4321.
            saved += (saved.isEmpty() ? "" : "@@") + n + "|1|" + n;
        }
        // commit writes the preference synchronously, so the value is stored before the app starts
        // and reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_i_favnum", saved).commit();
    }

    @Test
    public void liveResultsDecodeColourAndRevealDigitByDigit() throws Exception {
        // This throwaway server is stopped before the app starts; it only supplies the latest
        // draw's numbers so the favourites can be stored first.
        ResultsServer s = ResultsServer.start();
        String[] n = numbers(s.drawDates().get(0));
        s.stop();
        int k = 1;
        String perm;
        // Finds the first slot k from 1 whose rotation (first digit moved to the end, 1234 to
        // 2341) differs from itself and from every number in the draw. The favourite perm then
        // matches slot k only as a permutation, never exactly.
        while ((perm = n[k].substring(1) + n[k].charAt(0)).equals(n[k]) || Arrays.asList(n).contains(perm)) {
            k++;
        }
        favourites(n[0], perm);
        MainActivity main = AppRun.start(true);
        ResultActivity r = AppState.resultActivity;
        assertArrayEquals(n, shown(r));
        assertEquals(RED, r.numberTexts[0].getCurrentTextColor());
        assertEquals(BLUE, r.numberTexts[k].getCurrentTextColor());
        // With the latest draw complete, polling runs at the slow refreshOff rate. The rate is in
        // seconds and refreshInterval in milliseconds.
        assertEquals(AppState.refreshOff * 1000L, r.refreshInterval);

        // The next draw, nothing drawn yet: polling shows it blank and goes faster.
        LocalDate next = nextDraw(AppRun.server);
        // Holding the numbers back makes the date bar switch to the new draw while the slots stay
        // blank.
        AppRun.server.revealMillis = Long.MAX_VALUE;
        assertTrue(AppRun.runUntil(() -> shows(r, next), 60000));
        assertEquals("    ", r.numberTexts[22].getText().toString());
        assertEquals(AppState.refreshLive * 1000L, r.refreshInterval);

        // All drawn: the next poll reveals slot 22 first, a digit and a sound at a time.
        AppRun.server.revealMillis = 0;
        String last = numbers(next)[22];
        Set<String> seen = new HashSet<>();
        // Records every text slot 22 passes through, with underscores and padding stripped, until
        // the full number appears. The next check needs the 1-, 2- and 3-digit prefixes among
        // them, which proves the reveal went one digit at a time.
        assertTrue(AppRun.runUntil(() -> {
            seen.add(r.numberTexts[22].getText().toString().replace("_", "").trim());
            return seen.contains(last);
        }, 60000));
        assertTrue(seen.containsAll(List.of(last.substring(0, 1), last.substring(0, 2), last.substring(0, 3))));
        // soundPool is private, so reflection reaches it and the shadow lists which raw resources
        // played. Each digit c of the number must have played the resource named c followed by
        // that digit.
        Field pool = AppState.SoundPlayer.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        for (char c : last.toCharArray()) {
            int sound = main.getResources().getIdentifier("c" + c, "raw", main.getPackageName());
            assertFalse(shadowOf((SoundPool) pool.get(AppState.soundPlayer)).getResourcePlaybacks(sound).isEmpty());
        }
        // Once every slot is drawn, polling falls back to the slow rate.
        assertEquals(AppState.refreshOff * 1000L, r.refreshInterval);
    }

    @Test
    public void disclaimerFirstRun() throws Exception {
        // start(false) leaves the disclaimer unaccepted. The history tab click is expected to stay
        // on tab 0, and no date is shown.
        MainActivity main = AppRun.start(false);
        ResultActivity r = AppState.resultActivity;
        main.historyTab.performClick();
        // The condition never holds, so the app simply runs for the full second, which gives a
        // refused tab switch time to show.
        AppRun.runUntil(() -> false, 1000);
        assertEquals(0, main.tabHost.getCurrentTab());
        assertEquals("", r.dateText.getText().toString());

        // After the check box and then the link are tapped, the latest draw is expected without a
        // refresh tap.
        r.disclaimerCheck.performClick();
        r.disclaimerLink.performClick();
        LocalDate latest = AppRun.server.drawDates().get(0);
        assertTrue(AppRun.runUntil(() -> shows(r, latest), 5000));
        assertArrayEquals(numbers(latest), shown(r));
        // Polling has started: the next draw comes in without a tap, and the tabs work.
        LocalDate next = nextDraw(AppRun.server);
        assertTrue(AppRun.runUntil(() -> shows(r, next), 60000));
        main.historyTab.performClick();
        assertTrue(AppRun.runUntil(() -> main.tabHost.getCurrentTab() == 1, 5000));

        // The next start keeps the acceptance and shows the results at once.
        Robolectric.buildActivity(MainActivity.class).setup();
        // A second MainActivity in the same process acts as the next start. The stored acceptance
        // clears disclaimerPending, and this screen must reach the draw already advanced above.
        ResultActivity again = AppState.resultActivity;
        assertFalse(again.disclaimerPending);
        assertTrue(AppRun.runUntil(() -> shows(again, next), 10000));
    }

    @Test
    public void refreshClearShareAndCalculator() throws Exception {
        ResultsServer s = ResultsServer.start();
        // Reads the numbers of the draw after the latest ahead of time, so slot 5's number can
        // become the only favourite before the app starts.
        LocalDate next = nextDraw(s);
        String[] n = numbers(next);
        s.stop();
        favourites(n[5]);
        MainActivity main = AppRun.start(true);
        ResultActivity r = AppState.resultActivity;
        // The app's server is moved to the same next draw. With numbers held back, the refresh
        // button alone must bring in the new date within 3 seconds.
        nextDraw(AppRun.server);
        AppRun.server.revealMillis = Long.MAX_VALUE;
        r.refreshButton.performClick();
        assertTrue(AppRun.runUntil(() -> shows(r, next), 3000));

        // Drawn in full: the reveal starts, clear shows every slot at once in its final colour.
        AppRun.server.revealMillis = 0;
        r.refreshButton.performClick();
        // changedIndexes fills as soon as the reveal starts. Clear then ends the reveal, so every
        // slot holds its final number, the favourite turns RED and the queue is empty.
        assertTrue(AppRun.runUntil(() -> r.changedIndexes.length() > 0, 3000));
        r.clearButton.performClick();
        assertArrayEquals(n, shown(r));
        assertEquals(RED, r.numberTexts[5].getCurrentTextColor());
        assertEquals("", r.changedIndexes);

        String text = AppState.buildDrawNumbersText();
        assertTrue(text.startsWith(main.getString(R.string.result_activity_title) + "\n" + day(next, 0)));
        for (String number : n) {
            assertTrue(text.contains(number));
        }
        // Share opens a dialog: positive sends the text as EXTRA_TEXT and neutral sends it as an
        // sms_body. A chooser wraps the real intent in EXTRA_INTENT, so it is unwrapped before the
        // text is compared.
        for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL}) {
            r.shareButton.performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
            AppRun.runUntil(() -> true);
            Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            sent = sent.hasExtra(Intent.EXTRA_INTENT) ? sent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class) : sent;
            assertEquals(text, sent.getStringExtra(button == DialogInterface.BUTTON_NEUTRAL ? "sms_body" : Intent.EXTRA_TEXT));
        }

        // The action button opens the calculator dialog, dated in style 1 with the draw on screen.
        r.actionButton.performClick();
        AlertDialog calc = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(calc.isShowing());
        assertEquals(day(next, 1), ((TextView) calc.findViewById(R.id.idd_calc_date)).getText().toString());
    }

    static List<Object> rows(ListView list) {
        // Collects every item except the list's last; the item before that is the older-months row
        // that rowsFrom ends with.
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount() - 1; i++) {
            rows.add(list.getItemAtPosition(i));
        }
        return rows;
    }

    /** The server's draw dates from a date on, newest first, and the older-months row. */
    static List<Object> rowsFrom(LocalDate from, MainActivity main) throws Exception {
        List<Object> rows = new ArrayList<>();
        for (LocalDate date : AppRun.server.drawDates()) {
            if (!date.isBefore(from)) {
                rows.add(day(date, 1));
            }
        }
        rows.add(main.getString(R.string.date_future_labels));
        return rows;
    }

    static void tap(ListView list, int position) {
        // Builds the row view through the adapter, so performItemClick gets a real view and uses
        // the position as the id, as a tap would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void historyDatesPastDrawSwipeAndBackToLive() throws Exception {
        MainActivity main = AppRun.start(true);
        ResultActivity r = AppState.resultActivity;
        List<LocalDate> all = AppRun.server.drawDates();
        main.historyTab.performClick();
        assertTrue(AppRun.runUntil(() -> main.tabHost.getCurrentTab() == 1, 5000));
        ListView list = AppState.historyActivity.getListView();
        // At first the list holds the draws from one month before the server's today.
        LocalDate from = AppRun.server.today.minusMonths(1);
        assertEquals(rowsFrom(from, main), rows(list));

        // more is the older-months row. The draw just above it is the oldest listed, at index
        // more-1 of all, because the rows and drawDates share the newest-first order.
        int more = list.getCount() - 2;
        LocalDate oldest = all.get(more - 1);
        tap(list, more);
        // Tapping that row loads older dates, and the list then reaches two months before the
        // previous oldest date.
        assertTrue(AppRun.runUntil(() -> list.getCount() - 2 > more, 5000));
        assertEquals(rowsFrom(oldest.minusMonths(2), main), rows(list));

        // Row 2 is the third-newest draw. Tapping it switches to the results tab and shows that
        // past draw, with share and action available.
        tap(list, 2);
        assertTrue(AppRun.runUntil(() -> main.tabHost.getCurrentTab() == 0 && shows(r, all.get(2)), 5000));
        assertArrayEquals(numbers(all.get(2)), shown(r));
        assertEquals(View.VISIBLE, r.shareButton.getVisibility());
        assertEquals(View.VISIBLE, r.actionButton.getVisibility());

        // A swipe to the left along the date bar opens the newer neighbour.
        long t = SystemClock.uptimeMillis();
        // Down at x 120, move to 60, up at 5, all at y 10 and 20 ms apart: a leftward drag of 115
        // pixels on the root view.
        int[][] swipe = {{MotionEvent.ACTION_DOWN, 120}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_UP, 5}};
        for (int i = 0; i < 3; i++) {
            r.rootView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, swipe[i][0], swipe[i][1], 10, 0));
        }
        assertTrue(AppRun.runUntil(() -> shows(r, all.get(1)), 5000));
        assertArrayEquals(numbers(all.get(1)), shown(r));

        // The results tab button goes back to the live draw, and polling again.
        main.resultsTab.performClick();
        assertTrue(AppRun.runUntil(() -> shows(r, all.get(0)), 5000));
        assertArrayEquals(numbers(all.get(0)), shown(r));
        // A pending refreshRunnable on refreshHandler shows that polling is scheduled again.
        assertTrue(r.refreshHandler.hasCallbacks(r.refreshRunnable));
    }

    @Test
    public void replayQueuesOnlyFilledSlots() throws Exception {
        AppRun.start(true);
        ResultActivity r = AppState.resultActivity;
        // Fetches the live JSON straight from the app's server with this device's machineUid, so
        // the test can edit a real reply.
        JSONObject live = new JSONObject(new Scanner(new URL(AppRun.server.url() + "jlive?muid=" + AppState.machineUid)
                .openStream(), "UTF-8").useDelimiter("\\A").next());
        // Empties slot 22 of result.n: its i field is set blank and its s field is removed.
        JSONObject last = live.getJSONObject("result").getJSONArray("n").getJSONObject(22);
        last.put("i", "");
        last.remove("s");
        // The replay setting is switched on while slot 22 comes back with no number.
        AppState.simulEnabled = true;
        AppState.liveSyncEnabled = false;
        // The edited reply goes straight to handleResponse. The reveal queue must start at slot
        // 21, skipping empty slot 22, and after a second slot 22 still shows nothing.
        r.handleResponse(live.toString());
        assertTrue(r.changedIndexes.startsWith("21="));
        AppRun.runUntil(() -> false, 1000);
        assertEquals("", AppState.drawNumbersDisplay[22]);
    }

    @Test
    public void findMatchingNumberDecodes() {
        AppState.parseDrawSet("{set:{code:'2143 3412 1234'},result:{date:'20240115'}}");
        // Offset 115, year 2024, 3 steps, key 3412 (115 % 3 = 1): 1234 + 9655 -> 0889 -> 8908,
        // + 9770 -> 8678 -> 7886, + 9885 -> 7771 -> 7177; checksum with 2139: 7*9 + 7*3 + 1*1 + 7*2 = 99.
        assertEquals("7177", AppState.findMatchingNumber("1234", "99"));
        // Any other checksum gives an empty string, meaning no match.
        assertEquals("", AppState.findMatchingNumber("1234", "98"));
    }

    @Test
    public void numberPairsAndSorting() {
        // The cases fix the rule: 1234 and 4321 pair, 1123 and 1233 do not, and a blank,
        // three-digit or null number never pairs.
        assertTrue(AppState.isSameNumberPair("1234", "4321"));
        assertTrue(AppState.isSameNumberPair("0012", "12005"));
        assertFalse(AppState.isSameNumberPair("1123", "1233"));
        assertFalse(AppState.isSameNumberPair("    ", "    "));
        assertFalse(AppState.isSameNumberPair("123", "321"));
        assertFalse(AppState.isSameNumberPair(null, "1234"));

        String[] draw = ("9000 0001 5000 9999 8888 7777 6666 5555 4444 3333 2222 10000 1111 "
                + "0500 0042 0007 1000 0999 0010 0100 9998 0001 3000").split(" ");
        // A blank consolation slot goes last and leaves its jackpot partner as it is.
        draw[17] = "    ";
        AppState.shuffleDigits(draw);
        assertEquals("9000 0001 5000 1111 2222 3333 4444 5555 6666 7777 8888 9999      "
                + "0001 0007 0010 0042 0100 0500 1000 3000 9998     ", String.join(" ", draw));
    }

    @Test
    public void storeDateListMergesNewestFirst() {
        AppState.appContext = RuntimeEnvironment.getApplication();
        AppState.poolDate = "20240110";
        AppState.storeDateList("[{date:'20240103'},{date:'20240110'},{date:'20240106'}]");
        // The second list merges into the first: each date is kept once, newest first. A closing x
        // plus the oldest date, labelled More dates..., becomes the older-months row.
        AppState.storeDateList("[{date:'20240113'},{date:'20240106'}]");
        assertArrayEquals(new String[] {"20240113", "20240110", "20240106", "20240103", "x20240103"}, AppState.historyDates);
        assertEquals("13 Jan 24 (Sat)", AppState.historyLabels[0]);
        assertEquals("More dates...", AppState.historyLabels[4]);
        // The date after poolDate is left out of the calculator's list.
        assertArrayEquals(new String[] {"20240110", "20240106", "20240103"}, AppState.rawDateList);
        // With dateList cleared the list starts fresh, and the x row then carries regToDate
        // instead of an oldest draw date.
        AppState.dateList = null;
        AppState.storeDateList("[{date:'20240113'}]");
        assertArrayEquals(new String[] {"20240113", "x" + AppState.regToDate}, AppState.historyDates);
    }

    @Test
    public void formatDrawDateStyles() {
        AppState.appContext = RuntimeEnvironment.getApplication();
        assertEquals("15 Jan 24 (Mon)", AppState.formatDrawDate("20240115", 1));
        assertEquals("Mon, 15 Jan 24", AppState.formatDrawDate("20240115", 0));
        // A seven-digit date gives an empty string.
        assertEquals("", AppState.formatDrawDate("2024011", 1));
    }
}
