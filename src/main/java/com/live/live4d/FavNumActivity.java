/*
 * Loads, parses and lists the user's favourite numbers. requestFavNums hands a URL built from
 * AppState.favUrl to a FetchTask. parseFavNums turns a JSON reply into three parallel lists in
 * AppState (numbers, ids and checked flags), each closed by a footer entry, and populateList shows
 * them through ChoiceAdapter. Rows depend on those three lists staying index-aligned, because the
 * adapter reads its text from its own copy of the numbers but reads the checked state from
 * AppState.favFlags at the same position. The activity stores itself in AppState.favNumActivity
 * when created.
 */
package com.live.live4d;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tracking.AppForegroundTracker;

public class FavNumActivity extends ListActivity {

    public void requestFavNums() {
        String favUrl = AppState.favUrl;
        String query;
        // Joins the parameters with "&" when favUrl already carries a query string and with "?"
        // otherwise, so the result is a well-formed URL either way.
        if (favUrl.contains("?")) {
            query = "&" + AppState.buildSettingsQuery() + "&fac=&lid=1";
        } else {
            query = "?" + AppState.buildSettingsQuery() + "&fac=&lid=1";
        }
        // FetchTask is given the code 10 together with the full URL.
        new FetchTask(10).execute(favUrl + query);
    }

    public void populateList() {
        ArrayList<String> numList = AppState.favNumbers;

        // With a null or empty list no adapter is set, and the list view keeps whatever it showed
        // before. After parseFavNums handles a reply that has "result", the list holds at least
        // the footer, so an adapter is set.
        if (numList != null && numList.size() > 0) {
            // A new adapter is built on each call and copies the list, so later changes to
            // AppState.favNumbers appear only after populateList runs again.
            setListAdapter(new ChoiceAdapter(this, R.layout.favnum_entry, R.id.favnum_entry_tv, AppState.favNumbers));

            ListView listView = getListView();
            listView.setTextFilterEnabled(true);
            listView.setItemsCanFocus(false);
        }
    }

    public void parseFavNums(String str) {
        try {
            JSONObject jSONObject = new JSONObject(str);
            if (jSONObject.has("result")) {
                // The three lists are cleared together and refilled together, so an index refers
                // to the same favourite in each.
                AppState.favNumbers.clear();
                AppState.favIds.clear();
                AppState.favFlags.clear();
                JSONObject jSONObject2 = jSONObject.getJSONObject("result");
                String optString = AppState.optStringOrEmpty(jSONObject2, "n");
                boolean favFlag;
                if (optString.length() > 0) {
                    // Entries are "id|flag|number" joined by "@@"; numbers are padded to four digits
                    String[] split = optString.split("@@");
                    for (int i = 0; i < split.length; ++i) {
                        String[] fields = split[i].split("\\|");
                        // Pads to four digits: "7" becomes "0007", "42" becomes "0042" and "123"
                        // becomes "0123"; four or more digits are kept as they are.
                        if (fields[2].length() < 2)
                            fields[2] = "000" + fields[2];
                        else if (fields[2].length() < 3)
                            fields[2] = "00" + fields[2];
                        else if (fields[2].length() < 4)
                            fields[2] = "0" + fields[2];
                        // Only the exact string "1" counts as checked.
                        favFlag = fields[1].equals("1");
                        AppState.favNumbers.add(fields[2]);
                        AppState.favIds.add(fields[0]);
                        AppState.favFlags.add(favFlag);
                    }
                    // The raw "n" string is saved unparsed under pref_i_favnum, and only when it
                    // is non-empty.
                    AppState.prefs.edit().putString("pref_i_favnum", optString).apply();
                }
                // The footer title is added to all three lists, with a false flag, so the lists
                // keep equal length; getView recognises this row by the same string.
                AppState.favNumbers.add(getString(R.string.favnum_footer_title));
                AppState.favIds.add(getString(R.string.favnum_footer_title));
                AppState.favFlags.add(false);
            }
        } catch (Exception exception) {
            // Any exception, including one from an entry with fewer than three "|" fields, is
            // printed, and the list is still refreshed with whatever the three lists hold at that
            // point.
            exception.printStackTrace();
        }
        populateList();
    }

    @Override
    public void onBackPressed() {
        // Back switches the main activity's tab instead of finishing this activity.
        AppState.mainActivity.dreamTab.performClick();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setTheme(R.style.MyTransparentDialogThemeNoActionBar);
        setContentView((ViewGroup) getLayoutInflater().inflate(R.layout.activity_favnum, null));
        getWindow().setNavigationBarContrastEnforced(false);
        AppState.favNumActivity = this;
        requestFavNums();
        // Converts a 5 dp divider to pixels; a density of 3.0 gives 15 px.
        int divH = (int) (AppState.appContext.getResources().getDisplayMetrics().density * 5.0f);
        getListView().setDivider(getResources().getDrawable(R.drawable.listdivider));
        getListView().setDividerHeight(divH);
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

    private class ChoiceAdapter extends ArrayAdapter {
        private LayoutInflater inflater;
        private int layoutResId;

        private ArrayList items;

        public ChoiceAdapter(Context context, int layout, int textViewId, List itemList) {
            super(context, layout, textViewId, itemList);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layoutResId = layout;
            // Keeps its own copy of the rows, which getView reads.
            items = new ArrayList(itemList);
        }

        @Override public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call; convertView is not reused.
            View view = inflater.inflate(layoutResId, null);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.favnum_entry_cb);
            TextView favName = (TextView) view.findViewById(R.id.favnum_entry_name);
            ImageView deleteIcon = (ImageView) view.findViewById(R.id.favnum_entry_delete);
            TextView favNumber = (TextView) view.findViewById(R.id.favnum_entry_tv);

            favNumber.setText((CharSequence) items.get(position));

            // The footer row is found by comparing its text with the footer title string, and its
            // checkbox, name and delete icon are hidden.
            if (FavNumActivity.this.getString(R.string.favnum_footer_title).equals(items.get(position))) {
                checkBox.setVisibility(View.GONE);
                favName.setVisibility(View.GONE);
                deleteIcon.setVisibility(View.GONE);
                favNumber.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppState.mainActivity.removeFavorite(position);
                    }
                });
            }
            // The checked state comes from AppState.favFlags at the same position, not from the
            // adapter's copy.
            if (AppState.favFlags.get(position))
                checkBox.setChecked(true);
            else
                checkBox.setChecked(false);
            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppState.mainActivity.removeFavorite(position);
                }
            });
            // The listener is attached after setChecked, so setting the initial state does not
            // call updateFavorite; only a later change by the user does.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
                    if (isChecked)
                        MainActivity.updateFavorite(position, true);
                    else
                        MainActivity.updateFavorite(position, false);
                }
            });
            return view;
        }
    }
}
