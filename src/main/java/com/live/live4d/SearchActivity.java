/*
 * Number search screen: the user enters a number, can tick an option that adds permutations, and
 * the search sends a request to the analyze endpoint. loadResults later turns the JSON reply into
 * a flat list of header rows and result rows shown in the activity's ListView. Both the checkbox
 * and its label flip one shared flag, and that flag decides the query's b parameter. The instance
 * is stored in AppState, and Back is routed through the main activity's tab state.
 */
package com.live.live4d;

import android.app.ListActivity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import tracking.AppForegroundTracker;

public class SearchActivity extends ListActivity {

    public EditText searchInput = null;
    public TextView searchButton = null;
    public CheckBox optionCheckBox = null;
    public TextView optionLabel = null;
    /**
     * The real toggle state; the CheckBox is always reset to match it after every click, so the
     * two cannot drift apart.
     */
    public boolean optionChecked = false;

    /**
     * A mix of header and result ResultItem objects, in display order; loadResults replaces it on
     * each load.
     */
    ArrayList results = new ArrayList();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.deflistviewtheme);
        LayoutInflater li_main = getLayoutInflater();
        ViewGroup vg = (ViewGroup)li_main.inflate(R.layout.searchactivity, null);
        setContentView(vg);

        getWindow().setNavigationBarContrastEnforced(false);

        // Exposes this instance through shared state so code outside the activity can reach it,
        // for example to deliver search results.
        AppState.searchActivity = this;

        searchInput = (EditText) findViewById(R.id.searchinput);
        searchButton = (TextView) findViewById(R.id.searchbutton);
        optionCheckBox = (CheckBox) findViewById(R.id.searchoption);
        optionLabel = (TextView) findViewById(R.id.searchlabel);

        searchButton.setBackgroundResource(R.drawable.mybutton);
        optionCheckBox.setChecked(optionChecked);
        // The field starts filled with a sample number, which is sent as-is if the user searches
        // without editing.
        searchInput.setText("1234");
        searchInput.setBackgroundResource(R.drawable.myedittext);

        optionLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the label toggles the option just like a tap on the box.
                if (optionChecked)
                    optionChecked = false;
                else
                    optionChecked = true;

                optionCheckBox.setChecked(optionChecked);
            }
        });

        optionCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The CheckBox has already toggled itself by this point; flipping the flag and
                // calling setChecked keeps the widget and the flag the same.
                if (optionChecked)
                    optionChecked = false;
                else
                    optionChecked = true;

                optionCheckBox.setChecked(optionChecked);
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The raw text goes into the query without trimming or encoding.
                String searchnum = searchInput.getText().toString();

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden first so it does not cover the results list when it fills
                // in.
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

                int includePermutations = 0;
                if (optionChecked)
                    includePermutations = 1;
                else
                    includePermutations = 0;

                // Uses "&" if analyzeUrl already has a query string and "?" otherwise; e.g.
                // ".../a?k=1" with 1234 checked gives ".../a?k=1&<settings>&n=1234&b=1".
                String qs = "";
                if (AppState.analyzeUrl.contains("?")) {
                    qs = "&";
                    qs += AppState.buildSettingsQuery();
                    qs += "&n=" + searchnum;
                    qs += "&b=" + includePermutations;
                } else {
                    qs = "?";
                    qs += AppState.buildSettingsQuery();
                    qs += "&n=" + searchnum;
                    qs += "&b=" + includePermutations;
                }

                // The request runs as FetchTask mode 4; this handler does not show the results
                // itself.
                new FetchTask(4).execute(AppState.analyzeUrl + qs);
            }
        });

        // Sizes are given in dp and turned into pixels: at density 2.0 the divider is 10 px and
        // the footer 200 px.
        float density = AppState.appContext.getResources().getDisplayMetrics().density;

        this.getListView().setDivider(getResources().getDrawable(R.drawable.placeholder));
        this.getListView().setDividerHeight((int) (5.0f * density));

        // An empty 100dp footer adds space after the last row so it can scroll clear of anything
        // overlaid at the bottom.
        TextView txv = new TextView(this);
        int marginHeight = (int)(density * 100);
        txv.setHeight(marginHeight);
        txv.setOnClickListener(null);
        getListView().addFooterView(txv);
    }

    @Override
    public void onStart() {
        super.onStart();
        AppForegroundTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        AppForegroundTracker.getInstance(this).activityStop(this);
    }

    @Override
    public void onBackPressed() {
        // Back leaves the screen only when the main activity is already on its results tab;
        // otherwise it switches the main activity to that tab and stays here.
        if (AppState.mainActivity.onResultsTab == true)
            finish();
        else
            AppState.mainActivity.resultsTab.performClick();
    }

    /**
     * Expects {"result":{"analyze":[{"i":header,"r":[{"d":date,"z":zone},...]},...]}}. Each
     * analyze entry adds an optional header row and then one row per range item, all in a single
     * flat list.
     */
    public void loadResults(String str) {
        results = new ArrayList();

        try {
            JSONObject jsonroot = new JSONObject(str);
            if (jsonroot.optJSONObject("result") != null) {
                if (jsonroot.getJSONObject("result").optJSONArray("analyze") != null) {
                    JSONArray analyzearray = jsonroot.getJSONObject("result").
                            getJSONArray("analyze");
                    for (int i = 0; i < analyzearray.length(); i++) {
                        // Entries that are not objects are skipped quietly rather than ending the
                        // parse.
                        if (analyzearray.optJSONObject(i) != null) {
                            JSONObject analyzeobj = analyzearray.getJSONObject(i);
                            String analyzestr = AppState.optStringOrEmpty(analyzeobj, "i");
                            // An empty or missing "i" adds no header, so its range rows follow
                            // straight on from the previous block.
                            if (analyzestr.length() > 0) {
                                ResultItem item = new ResultItem();
                                item.title = analyzestr;
                                item.isHeader = true;
                                results.add(item);
                            }

                            if (analyzeobj.optJSONArray("r") != null) {
                                JSONArray rangearray = analyzeobj.getJSONArray("r");
                                for (int j = 0; j < rangearray.length(); j++) {
                                    // Unlike the outer loop, a non-object range element throws
                                    // here, and parsing stops with the rows built so far.
                                    JSONObject rangeobj = rangearray.getJSONObject(j);
                                    String drawdatestr = AppState.optStringOrEmpty(rangeobj, "d");
                                    String zonestr = AppState.optStringOrEmpty(rangeobj, "z");

                                    ResultItem item = new ResultItem();
                                    item.rank = AppState.formatDrawDate(drawdatestr, 0);
                                    // Zone codes map 1/2/3/S/C to prize names; any other code
                                    // leaves medal empty, so the row reads "date - ".
                                    if (zonestr.equals("1")){
                                        item.medal = "First";
                                    } else if (zonestr.equals("2")){
                                        item.medal = "Second";
                                    } else if (zonestr.equals("3")){
                                        item.medal = "Third";
                                    } else if (zonestr.equals("S")){
                                        item.medal = "Starter";
                                    } else if (zonestr.equals("C")){
                                        item.medal = "Consolation";
                                    }

                                    results.add(item);

                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.toString();
            e.getMessage();
        }

        ResultAdapter adapter = new ResultAdapter(this, R.layout.searchrow, results);
        setListAdapter(adapter);
        getListView().setTextFilterEnabled(true);
    }

    /**
     * One list row: a header uses only title, and a result row uses rank (the formatted draw date)
     * and medal.
     */
    private class ResultItem {
        String title = "";
        boolean isHeader = false;
        String rank = "";
        String medal = "";
    }

    private class ResultAdapter extends ArrayAdapter {

        private ArrayList items;

        public ResultAdapter(Context context, int textViewResourceId, ArrayList objects) {
            super(context, textViewResourceId, objects);
            this.items = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows may have been either kind before, so both branches below set
            // background, text, colour and gravity every time.
            View v = convertView;

            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.searchrow, null);
            }

            ResultItem it = (ResultItem) items.get(position);
            if (it != null) {
                TextView searchtext = (TextView) v.findViewById(R.id.searchrowtext);
                LinearLayout lay = (LinearLayout) v.findViewById(R.id.searchrowlay);

                if (it.isHeader == true) {
                    // Resource id 0 clears the rounded background a result row may have left on
                    // this recycled view.
                    lay.setBackgroundResource(0);
                    searchtext.setText(it.title);
                    searchtext.setTextColor(Color.parseColor("#FFF0F0F0"));
                    searchtext.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
                } else {
                    lay.setBackgroundResource(R.drawable.myedittext);
                    searchtext.setGravity(Gravity.LEFT);
                    searchtext.setText(it.rank + " - " + it.medal);
                    searchtext.setTextColor(Color.parseColor("#FF2020C0"));
                }
            }
            return v;
        }
    }
}
