/*
 * Robolectric tests that drive the money-box, analysis, dream and outlet-map screens against the
 * local ResultsServer. Each test compares what a screen shows with the server's own JSON answer to
 * the same query. Every test starts a fresh app with AppRun.start and opens a screen through its
 * tab or a settings entry. It then polls with AppRun.runUntil, because the screens fill in from
 * background fetches. The money-box tests also read the board's cell views and the ticker's
 * stepCounter to check which cells light for each item, and they call parseResponse or loadResults
 * directly to feed hand-written responses.
 */
package com.live.live4d;

import static java.time.format.DateTimeFormatter.BASIC_ISO_DATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;

import java.net.URL;
import java.net.URLEncoder;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BoardSearchTest {

    /** The server's own answer to a request, its "result". */
    static JSONObject get(String q) throws Exception {
        // Reads from the server over a new connection of its own, outside the app. q is added to
        // server.url() as it stands, so callers must URL-encode the values in it.
        return new JSONObject(new String(new URL(AppRun.server.url() + q).openStream().readAllBytes(), "UTF-8")).getJSONObject("result");
    }

    static <T> T open(MainActivity main, View tab, Class<T> screen) {
        tab.performClick();
        // The click only starts the tab change. The wait ends once the current local activity is
        // of the wanted class; if it never is within 20 s, the cast throws ClassCastException.
        AppRun.runUntil(() -> screen.isInstance(main.getLocalActivityManager().getCurrentActivity()));
        return screen.cast(main.getLocalActivityManager().getCurrentActivity());
    }

    static <T> T openSetting(MainActivity main, String key, Class<T> screen) {
        PreferenceScreen s = open(main, main.dreamTab, SettingsActivity.class).getPreferenceScreen();
        // No wait follows the click, so the target screen must already be current when
        // performClick returns.
        s.findPreference(key).performClick(s);
        return screen.cast(main.getLocalActivityManager().getCurrentActivity());
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    static boolean lit(View v) {
        // A cell counts as lit only when its background is a ColorDrawable of exactly this colour;
        // any other drawable or colour counts as unlit.
        return v.getBackground() instanceof ColorDrawable && ((ColorDrawable) v.getBackground()).getColor() == 0xFFF0F000;
    }

    /** How many cells are lit, then their digits by board row (token index % 4); null when none. */
    static String spelled(MBoxActivity m) {
        // Cell j writes into s[j % 4], its board row, so lit digits read from row 0 to row 3. Lit
        // cells 0, 5, 10 and 15 holding 1, 2, 3 and 4 give "41234". A row with no lit cell keeps
        // '-', and with two lit cells in one row the later one wins.
        char[] s = "----".toCharArray();
        int n = 0;
        for (int j = 0; j < 16; j++) {
            if (lit(m.cellViews[j])) {
                s[j % 4] = text(m.cellViews[j]).charAt(0);
                n++;
            }
        }
        return n == 0 ? null : n + new String(s);
    }

    static boolean picked(MBoxActivity m) {
        // Waits for stepCounter to lie strictly between 0 and 15, the window in which these tests
        // read the lit cells; it returns false if that does not happen within 20 s.
        return AppRun.runUntil(() -> m.stepCounter > 0 && m.stepCounter < 15);
    }

    /** Waits until the list shows these rows (text of view id, and of the dream subtitle). */
    static void assertRows(List<String> want, ListView lv, int id) {
        List<String> rows = new ArrayList<>();
        AppRun.runUntil(() -> {
            rows.clear();
            // Rebuilds the list on every poll and leaves out footer rows; for R.id.titleView each
            // entry is title/subtitle. When the 5 s run out, assertEquals shows the last rows
            // seen.
            for (int k = 0; lv.getAdapter() != null && k < lv.getAdapter().getCount() - lv.getFooterViewsCount(); k++) {
                View v = lv.getAdapter().getView(k, null, lv);
                rows.add(text(v.findViewById(id)) + (id == R.id.titleView ? "/" + text(v.findViewById(R.id.subtitleView)) : ""));
            }
            return rows.equals(want);
        }, 5000);
        assertEquals(want, rows);
    }

    static void click(ListView lv, int position) {
        // Builds a fresh view for the row and passes the position as the id as well.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
    }

    static void assertBoard(MBoxActivity m, String q) throws Exception {
        JSONObject box = get(q).getJSONObject("mbox");
        JSONArray n = box.getJSONArray("n");
        // Waits for the server's date plus one header child and one child per win, with at least
        // one: 2 wins means 3 children, none means 2.
        AppRun.runUntil(() -> m.currentDate.equals(box.optString("d")) && m.resultContainer.getChildCount() == Math.max(n.length(), 1) + 1);
        String[] p = box.getString("p").split(" ");
        for (int i = 0; i < 16; i++) {
            // The 16 space-separated tokens of p are matched to cellViews in order.
            assertEquals(p[i], text(m.cellViews[i]));
        }
        assertEquals(AppState.formatDrawDate(box.getString("d"), 0), text(m.resultContainer.getChildAt(0)));
        assertEquals(Math.max(n.length(), 1) + 1, m.resultContainer.getChildCount());
        String[] prizes = {"1st", "2nd", "3rd", "Special", "Consolation"};
        for (int k = 0; k < n.length(); k++) {
            JSONObject o = n.getJSONObject(k);
            // z picks the prize word by its place in "123SC": z "S" is index 3, which gives
            // "<number> - Special Prize".
            assertEquals(o.getString("i") + " - " + prizes["123SC".indexOf(o.getString("z"))] + " Prize", text(m.resultContainer.getChildAt(k + 1)));
        }
    }

    @Test
    public void moneyBoxShowsBoardsTicksAndAddsDates() throws Exception {
        MainActivity main = AppRun.start(true);
        MBoxActivity m = open(main, main.mboxTab, MBoxActivity.class);
        assertBoard(m, "money");
        // the latest date: a random pick, one cell a row
        picked(m);
        // Four lit cells, one per row, are expected to read currentCode in row order.
        assertEquals("4" + m.currentCode, spelled(m));
        // numbers not out yet: one pick, then the ticker rests until the refresh frame restarts it
        AppRun.server.revealMillis = 3600000;
        click(m.getListView(), 0);
        assertBoard(m, "money?d=" + AppState.dateList[0]);
        assertEquals(main.getString(R.string.check_mbox_later), text(m.itemViews[0]));
        // First waits for the ticker to rest with nothing lit, then another second to show it
        // stays that way.
        AppRun.runUntil(() -> m.stepCounter <= 0 && spelled(m) == null);
        AppRun.runUntil(() -> false, 1000);
        assertNull(spelled(m));
        // The refresh button is expected to start the ticker again.
        m.refreshButton.performClick();
        assertTrue(picked(m));
        assertEquals("4" + m.currentCode, spelled(m));
        // Put back to 0 so the earlier dates below come with their numbers.
        AppRun.server.revealMillis = 0;
        // an earlier date: its board, and the ticker spells its items in turn
        click(m.getListView(), 1);
        assertBoard(m, "money?d=" + AppState.dateList[1]);
        picked(m);
        assertTrue(lit(m.itemViews[m.currentIndex]));
        assertEquals("4" + m.itemIds[m.currentIndex], spelled(m));
        // the older-months row adds the month before the oldest date
        int count = AppState.dateList.length;
        // The list's last row is the older-months row, so count - 2 holds the oldest real date.
        String oldest = AppState.dateList[count - 2];
        String before = LocalDate.parse(oldest, BASIC_ISO_DATE).minusMonths(1).format(BASIC_ISO_DATE);
        // The expected growth is the server's list length for that range, less one; if the server
        // returns 5 dates, the adapter should grow by 4.
        int added = get("datelist?d=" + before + "&t=" + oldest).getJSONArray("datelist").length() - 1;
        click(m.getListView(), count - 1);
        assertTrue(AppRun.runUntil(() -> m.getListAdapter().getCount() == count + added));
        // leaving the tab stops the ticker
        open(main, main.analysisTab, SearchActivity.class);
        AppRun.runUntil(() -> false, 1000);
        // Leaving the tab is expected to leave stepCounter at 80, with no cell lit.
        assertEquals(80, m.stepCounter);
        assertNull(spelled(m));
    }

    @Test
    public void boardOrderAndCodeDigitsPickCells() {
        MainActivity main = AppRun.start(true);
        MBoxActivity m = open(main, main.mboxTab, MBoxActivity.class);
        // Waits for the tab's own fetch to land before the responses below are fed in by hand.
        AppRun.runUntil(() -> m.latestDate.length() > 0);
        // token i: grid row i % 4, column i / 4; cellViews[i] sits in display row i / 4, place i % 4
        m.parseResponse("{result:{mbox:{latest_date:'20990101',d:'20990101',p:'10 11 12 13 14 15 16 17 18 19 20 21 22 23 24 25',n:[]}}}");
        for (int i = 0; i < 16; i++) {
            ViewGroup row = (ViewGroup) m.cellViews[i].getParent();
            // For i = 5, the value 15 is in grid[1][1], and cellViews[5] is the second view in
            // display row 1.
            assertEquals(10 + i, m.grid[i % 4][i / 4]);
            assertEquals("" + (10 + i), text(m.cellViews[i]));
            assertEquals(i, row.indexOfChild(m.cellViews[i]) + 4 * ((ViewGroup) row.getParent()).indexOfChild(row));
        }
        // rows 0482 1593 2604 3715: each digit of an item lights the cell holding it in its row
        m.parseResponse("{result:{mbox:{latest_date:'20990101',d:'20981231',p:'0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5',n:[{i:'8961',z:'1'},{i:'2305',z:'C'}]}}}");
        picked(m);
        // For 8961: 8 is token 8 in row 0, 9 is token 9 in row 1, 6 is token 6 in row 2 and 1 is
        // token 11 in row 3, so spelled gives 48961.
        assertEquals("48961", spelled(m));
        // d is earlier than latest_date, so the ticker moves through the items in turn; this waits
        // for the second item.
        assertTrue(AppRun.runUntil(() -> m.currentIndex == 1 && m.stepCounter > 0 && m.stepCounter < 15));
        assertEquals("42305", spelled(m));
        assertTrue(lit(m.itemViews[1]) && !lit(m.itemViews[0]));
        // an earlier date with no wins: the "no check" text, and nothing is lit
        m.parseResponse("{result:{mbox:{latest_date:'20990101',d:'20981230',p:'0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5',n:[]}}}");
        assertEquals(main.getString(R.string.no_check_mbox), text(m.itemViews[0]));
        // With no items the ticker is expected to rest and light nothing.
        assertTrue(AppRun.runUntil(() -> m.stepCounter <= 0));
        AppRun.runUntil(() -> false, 1000);
        assertNull(spelled(m));
    }

    static List<String> analysis(JSONObject result) throws Exception {
        List<String> rows = new ArrayList<>();
        JSONArray a = result.getJSONArray("analyze");
        for (int k = 0; k < a.length(); k++) {
            rows.add(a.getJSONObject(k).getString("i"));
            JSONArray r = a.getJSONObject(k).getJSONArray("r");
            for (int j = 0; j < r.length(); j++) {
                // Each win becomes the formatted date plus the word at z's place in "123SC".
                rows.add(AppState.formatDrawDate(r.getJSONObject(j).getString("d"), 0) + " - "
                        + "First Second Third Starter Consolation".split(" ")["123SC".indexOf(r.getJSONObject(j).getString("z"))]);
            }
        }
        return rows;
    }

    @Test
    public void analysisListsWinsOfNumberAndPermutations() throws Exception {
        MainActivity main = AppRun.start(true);
        SearchActivity s = open(main, main.analysisTab, SearchActivity.class);
        // Searches the first number in the server's history so that the list has wins to show.
        String number = get("history").getJSONArray("n").getJSONObject(0).getString("i");
        s.searchInput.setText(number);
        s.searchButton.performClick();
        assertRows(analysis(get("analyze?n=" + number)), s.getListView(), R.id.searchrowtext);
        // Clicking the label is expected to tick the checkbox, after which the list should match
        // the server's b=1 answer.
        s.optionLabel.performClick();
        assertTrue(s.optionCheckBox.isChecked());
        s.searchButton.performClick();
        assertRows(analysis(get("analyze?b=1&n=" + number)), s.getListView(), R.id.searchrowtext);
    }

    @Test
    public void analysisZoneWords() {
        MainActivity main = AppRun.start(true);
        SearchActivity s = open(main, main.analysisTab, SearchActivity.class);
        // Covers every z code; 20240103 is expected to format as "Wed, 03 Jan 24".
        s.loadResults("{result:{analyze:[{i:'1234',r:[{d:'20240103',z:'1'},{d:'20240103',z:'2'},{d:'20240103',z:'3'},{d:'20240103',z:'S'},{d:'20240103',z:'C'}]}]}}");
        List<String> want = new ArrayList<>(List.of("1234"));
        for (String word : "First Second Third Starter Consolation".split(" ")) {
            want.add("Wed, 03 Jan 24 - " + word);
        }
        assertRows(want, s.getListView(), R.id.searchrowtext);
    }

    @Test
    public void dreamFindsByWordOrNumber() throws Exception {
        MainActivity main = AppRun.start(true);
        DreamActivity d = openSetting(main, "pref_dream", DreamActivity.class);
        // Word, CJK word and number searches, plus one word whose answer may be empty, in which
        // case the empty view must show.
        for (String q : new String[] {"w=man", "w=老", "n=01", "w=zzz"}) {
            boolean word = q.startsWith("w");
            (word ? d.wordInput : d.numberInput).setText(q.substring(2));
            // Filling one input is expected to leave the other empty.
            assertEquals("", text(word ? d.numberInput : d.wordInput));
            d.searchButton.performClick();
            // The value is URL-encoded so that the CJK word reaches the server intact.
            JSONArray n = get("dream?" + q.substring(0, 2) + URLEncoder.encode(q.substring(2), "UTF-8")).getJSONObject("dream").getJSONArray("n");
            List<String> want = new ArrayList<>();
            for (int k = 0; k < n.length(); k++) {
                JSONObject o = n.getJSONObject(k);
                want.add(o.getString("i") + " | " + o.getString("ch") + "/" + o.getString("en"));
            }
            assertRows(want, d.getListView(), R.id.titleView);
            assertEquals(want.isEmpty() ? View.VISIBLE : View.GONE, d.emptyView.getVisibility());
        }
    }

    @Test
    public void outletMapGetsMarkersAndCamera() throws Exception {
        MainActivity main = AppRun.start(true);
        GMapActivity g = openSetting(main, "pref_outlets", GMapActivity.class);
        JSONArray o = get("outlet").getJSONArray("location");
        // Waits for the map to exist and to hold one marker per outlet in the server's answer.
        AppRun.runUntil(() -> g.googleMap != null && g.googleMap.markers.size() == o.length());
        GoogleMap map = g.googleMap;
        assertEquals(o.length(), map.markers.size());
        for (int k = 0; k < o.length(); k++) {
            JSONObject j = o.getJSONObject(k);
            MarkerOptions mk = map.markers.get(k);
            // Markers are matched by index to the server's order; branch "2" expects hue 270 and
            // any other branch 0.
            assertEquals(j.getString("comp") + "|" + j.getString("add") + "|" + j.getDouble("latitude") + "|" + j.getDouble("longitude") + "|" + (j.getString("branch").equals("2") ? 270f : 0f),
                    mk.title + "|" + mk.snippet + "|" + mk.position.latitude + "|" + mk.position.longitude + "|" + mk.icon.hue);
        }
        // The camera is expected at AppState.lastLocation with zoom 15.
        assertEquals(AppState.lastLocation.getLatitude() + "," + AppState.lastLocation.getLongitude() + ",15.0",
                map.camera.target.latitude + "," + map.camera.target.longitude + "," + map.camera.zoom);
    }
}
