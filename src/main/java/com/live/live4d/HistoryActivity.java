/*
 * Lists history labels and, on a tap, either loads results for a chosen draw or asks for an
 * earlier page of dates. AppState.historyLabels supplies the visible rows and
 * AppState.historyDates the parallel values, so both arrays must match in length and order. A
 * value starting with 'x' marks a page entry: its yyyyMMdd part goes to dateListUrl as t, with d
 * set to a date one or two months earlier. Any other value goes to historyUrl as d, and the result
 * and main screens in AppState are reset for the new draw.
 */
package com.live.live4d;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import tracking.AppForegroundTracker;

public class HistoryActivity extends ListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.LiveTheme);
		LayoutInflater inflater = getLayoutInflater();
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.activity_history, null);
		setContentView(rootView);
		// navigation bar transparent
		getWindow().setNavigationBarContrastEnforced(false);
		AppState.historyActivity = this;

		// The list is filled before the footer is added; with no labels yet, loadList returns
		// early and the list stays empty until it is called again.
		loadList(false);

		// add footer space below the last entry
		float scale = AppState.appContext.getResources().getDisplayMetrics().density;
		getListView().setDivider(this.getResources().getDrawable(R.color.base_page));
		getListView().setDividerHeight((int)(5*scale));
		TextView textView = new TextView(this);
		textView.setHeight((int)(100*scale));
		// The footer is blank padding so the last row can scroll clear of the bottom edge; it
		// reacts to no clicks.
		textView.setOnClickListener(null);
		getListView().addFooterView(textView);
	}

	/**
	 * Back closes this screen only when the main activity is already on its results tab; otherwise
	 * it clicks that tab and this activity stays open.
	 */
	@Override
	public void onBackPressed() {
		// from this activity back to main activity
		if (AppState.mainActivity.onResultsTab) {
			finish();
		} else {
			AppState.mainActivity.resultsTab.performClick();
		}
	}

	/**
	 * Same branching as the list click handler in loadList, but a page entry reaches back one
	 * month instead of two and a draw selection does not call showTabTransition. Negative
	 * positions are ignored; a position past the end of historyDates throws.
	 */
	public void openHistory(int position) {
		if (position >= 0) {
			char ch0 = AppState.historyDates[position].charAt(0);
			String historyDate = "";
			if (ch0 == 'x') {
				// entry prefixed with 'x': load the date list for that period
				String drawDate = AppState.historyDates[position].substring(1);
				try {
					// drawDate is read as yyyyMMdd: characters 0-3 are the year, 4-5 the month, 6
					// onward the day. If any part fails to parse, historyDate stays empty and the
					// request is sent with an empty d.
					int drawDayInt = Integer.parseInt(drawDate.substring(6));
					int drawMonthInt = Integer.parseInt(drawDate.substring(4, 6));
					int drawYearInt = Integer.parseInt(drawDate.substring(0, 4));
					Calendar calendar = Calendar.getInstance();
					// Calendar months are zero-based, hence minus one here and plus one when
					// reading back; stepping back into a shorter month clamps the day, so day 31
					// becomes day 30 in a 30-day month.
					calendar.set(drawYearInt, drawMonthInt - 1, drawDayInt);
					calendar.add(Calendar.MONTH, -1);
					String yearString = String.valueOf(calendar.get(Calendar.YEAR));
					String monthString = String.valueOf(calendar.get(Calendar.MONTH) + 1);
					// Month and day are padded to two digits so the result is again yyyyMMdd;
					// month 3 becomes "03".
					if (monthString.length() < 2) {
						monthString = "0" + monthString;
					}
					String drawDateString = String.valueOf(calendar.get(Calendar.DATE));
					if (drawDateString.length() < 2) {
						drawDateString = "0" + drawDateString;
					}
					historyDate = yearString + monthString + drawDateString;
				} catch (Exception e) {
					e.printStackTrace();
				}
				String query = "";
				// The query starts with & when the base URL already has a query string and with ?
				// otherwise; the historyUrl branch uses the same rule.
				if (AppState.dateListUrl.contains("?")) {
					query = "&" +
						AppState.buildSettingsQuery() +
						"&d=" + historyDate + "&t=" + drawDate;
				} else {
					query = "?" +
						AppState.buildSettingsQuery() +
						"&d=" + historyDate + "&t=" + drawDate;
				}
				// get date list with offset 1 month earlier
				new FetchTask(2).execute(AppState.dateListUrl + query);

			} else {
				if (AppState.historyUrl.contains("?")) {
					historyDate = "&" +
						AppState.buildSettingsQuery() +
						"&d=" + AppState.historyDates[position];
				} else {
					historyDate = "?" +
						AppState.buildSettingsQuery() +
						"&d=" + AppState.historyDates[position];
				}
				// fetch history from the historyUrl
				new FetchTask(1).execute(AppState.historyUrl + historyDate);
				// Clearing the subtitle, resetting and stopping the result screen and selecting
				// tab 0 prepare it for the requested draw; historyPosition keeps the row that
				// produced it.
				AppState.subtitleDate = "";
				AppState.resultActivity.resetNumbers();
				AppState.resultActivity.stopAutoRefresh();
				AppState.mainActivity.selectedTabIndex = 0;
				AppState.historyPosition = position; // store current position
			}
		}
	}

	public void loadList(boolean toBottom) {
		// With no labels, any earlier adapter and click handler stay in place.
		if (AppState.historyLabels == null || AppState.historyLabels.length <= 0) {
			return;
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_item, AppState.historyLabels);
		setListAdapter(adapter);
		ListView lv = getListView();
		lv.setTextFilterEnabled(true);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				char ch0 = AppState.historyDates[position].charAt(0);
				String historyDate = "";
				if (ch0 == 'x') {			
					// entry prefixed with 'x': load the date list for that period
					String drawDate = AppState.historyDates[position].substring(1);
					try {
						int drawDayInt = Integer.parseInt(drawDate.substring(6));
						int drawMonthInt = Integer.parseInt(drawDate.substring(4, 6));
						int drawYearInt = Integer.parseInt(drawDate.substring(0, 4));				
						Calendar calendar = Calendar.getInstance();
						calendar.set(drawYearInt, drawMonthInt - 1, drawDayInt);
						// A tapped page entry reaches back two months, unlike openHistory.
						calendar.add(Calendar.MONTH, -2);
						String yearString = String.valueOf(calendar.get(Calendar.YEAR));
						String monthString = String.valueOf(calendar.get(Calendar.MONTH) + 1);
						if (monthString.length() < 2) {
							monthString = "0" + monthString;
						}
						String drawDateString = String.valueOf(calendar.get(Calendar.DATE));
						if (drawDateString.length() < 2) {
							drawDateString = "0" + drawDateString;
						}
						historyDate = yearString + monthString + drawDateString;
					} catch (Exception e) {
						e.printStackTrace();
					}
					String query = "";
					if (AppState.dateListUrl.contains("?")) {
						query = "&" +
							AppState.buildSettingsQuery() +
							"&d=" + historyDate + "&t=" + drawDate;
					} else {
						query = "?" +
							AppState.buildSettingsQuery() +
							"&d=" + historyDate + "&t=" + drawDate;
					}
					// get date list with offset 2 months earlier
					new FetchTask(2).execute(AppState.dateListUrl + query);

				} else {
					if (AppState.historyUrl.contains("?")) {
						historyDate = "&" +
							AppState.buildSettingsQuery() +
							"&d=" + AppState.historyDates[position];
					} else {
						historyDate = "?" + 
							AppState.buildSettingsQuery() +
							"&d=" + AppState.historyDates[position];
					}
					// fetch history from the historyUrl
					new FetchTask(1).execute(AppState.historyUrl + historyDate);
					AppState.subtitleDate = "";
					AppState.resultActivity.resetNumbers();
					AppState.resultActivity.stopAutoRefresh();
					AppState.mainActivity.selectedTabIndex = 0;
					// Unlike openHistory, a tap also runs the main activity's tab transition after
					// selecting tab 0.
					AppState.mainActivity.showTabTransition();
					AppState.historyPosition = position; // store current position
				}
			}
		});
		// getCount includes the footer once it has been added, so this selects the last row of the
		// list view.
		if (toBottom)
			lv.setSelection(lv.getCount() - 1);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Each start is paired with the activityStop call in onStop.
		AppForegroundTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		AppForegroundTracker.getInstance(this).activityStop(this);
	}

}
