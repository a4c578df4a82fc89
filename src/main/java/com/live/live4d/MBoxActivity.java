/*
 * Shows a 4×4 board of digits for a draw date, the list of item codes for that date, and a timed
 * animation that lights one cell per row to spell out a four-digit code. parseResponse fills grid
 * and the cell views from a JSON answer, rebuilds the item rows in resultContainer and restarts
 * the board. tickRunnable then runs on the handler every tickDelayMs, counting stepCounter down
 * from 80. For the latest date the code is picked at random; for older dates each item code is
 * replayed in turn with its row highlighted. The date list works like the history list, sending
 * moneyUrl a date or dateListUrl a request for an earlier page.
 */
package com.live.live4d;

import android.app.ListActivity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import tracking.AppForegroundTracker;

public class MBoxActivity extends ListActivity {

	public LinearLayout resultContainer, refreshButton;
    public String[] itemIds;
    /**
     * Cells are kept in the order the "p" values arrive, not in view-id order, so position k shows
     * row k % 4, column k / 4 of grid.
     */
    public TextView[] cellViews = new TextView[16];        
    public TextView[] itemViews;
    public int currentIndex;
    public String currentCode;
    public String latestDate = "";
    public String currentDate = "";

    /**
     * grid[r][c] holds the digit for code position r in column c, and is shown in cellViews[c * 4
     * + r].
     */
    public int[][] grid = new int[4][4];
    public boolean hasItems = false;

    /**
     * Column chosen in each row for the current code; a row with no matching digit keeps the
     * column from the previous cycle.
     */
    public int[] columnPicks = new int[4];
    /**
     * Ticks left in the current cycle: 80 starts it with a pick, 60, 45, 30 and 15 light rows 0 to
     * 3, and 0 or below ends it.
     */
    public int stepCounter;
    public Handler handler = new Handler();
    /**
     * At 80 ticks per cycle and 70 ms per tick, one code takes about 5.6 s to spell out.
     */
    public long tickDelayMs = 70;
    
    ViewGroup rootView;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.LiveTheme);
		LayoutInflater inflater = getLayoutInflater();
		rootView = (ViewGroup) inflater.inflate(R.layout.activity_mbox, null);
		setContentView(rootView);
		// navigation bar transparent
		getWindow().setNavigationBarContrastEnforced(false);		
		AppState.mboxActivity = this;
		
		setupList(false);
				
		// Add footer space below the last entry
		float scale = AppState.appContext.getResources().getDisplayMetrics().density;
		getListView().setDivider(this.getResources().getDrawable(R.color.base_page));
		getListView().setDividerHeight((int)(5*scale));
		TextView textView = new TextView(this);
		textView.setHeight((int)(100*scale));
		textView.setOnClickListener(null);
		getListView().addFooterView(textView);

		cellViews[0] = (TextView) findViewById(R.id.mbox1);
		cellViews[1] = (TextView) findViewById(R.id.mbox2);
		cellViews[2] = (TextView) findViewById(R.id.mbox7);
		cellViews[3] = (TextView) findViewById(R.id.mbox8);
		cellViews[4] = (TextView) findViewById(R.id.mbox9);
		cellViews[5] = (TextView) findViewById(R.id.mbox10);
		cellViews[6] = (TextView) findViewById(R.id.mbox11);
		cellViews[7] = (TextView) findViewById(R.id.mbox12);
		cellViews[8] = (TextView) findViewById(R.id.mbox13);
		cellViews[9] = (TextView) findViewById(R.id.mbox14);
		cellViews[10] = (TextView) findViewById(R.id.mbox3);
		cellViews[11] = (TextView) findViewById(R.id.mbox4);
		cellViews[12] = (TextView) findViewById(R.id.mbox5);
		cellViews[13] = (TextView) findViewById(R.id.mbox6);
		cellViews[14] = (TextView) findViewById(R.id.mbox15);
		cellViews[15] = (TextView) findViewById(R.id.mbox16);
		
		for(int i = 0; i < 16; i++) {
			cellViews[i].setTextColor(Color.parseColor("#202020"));
		}

		// Placeholder so resetBoard and the ticker can loop over itemViews before any response is
		// parsed; it is never added to the layout.
		itemViews = new TextView[1];
		itemViews[0] = new TextView(this);		

		resultContainer = (LinearLayout) findViewById(R.id.result);
		
		refreshButton = (LinearLayout) findViewById(R.id.refresh_frame);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refresh only reacts for the latest date and when no cycle is mid-way, meaning
				// the counter is spent or still at its start value of 80; resetBoard then restarts
				// the ticker.
				if (currentDate.equals(latestDate) && (stepCounter <= 0 || stepCounter == 80)) {
					stepCounter = 80;
					resetBoard();
					startTicker();
				}
			}
		});

		// get money history
		String query = "";
		// The first request sends no d parameter, only the settings query.
		if (AppState.moneyUrl.contains("?")) {
			query = "&" +
				AppState.buildSettingsQuery();
		} else {
			query = "?" +
				AppState.buildSettingsQuery();
		}
		// fetch history from the moneyUrl
		new FetchTask(3).execute(AppState.moneyUrl + query);
    }
        
	/**
	 * AppState.dateLabels supplies the rows and AppState.dateList the parallel values, which must
	 * line up by position.
	 */
	public void setupList(boolean toBottom) {
		if (AppState.dateLabels == null || AppState.dateLabels.length <= 0) {
			return;
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_item, AppState.dateLabels);
		setListAdapter(adapter);
		ListView lv = getListView();
		lv.setTextFilterEnabled(true);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (AppState.dateList[position].charAt(0) == 'x') {			
					// entry prefixed with 'x': load the date list for that period
					String drawYearMonth = AppState.dateList[position].substring(1);
					String historyDate = "";
					try {
						int drawDayInt = Integer.parseInt(drawYearMonth.substring(6));
						int drawMonthInt = Integer.parseInt(drawYearMonth.substring(4, 6));
						int drawYearInt = Integer.parseInt(drawYearMonth.substring(0, 4));				
						Calendar calendar = Calendar.getInstance();
						calendar.set(drawYearInt, drawMonthInt - 1, drawDayInt);
						// A page entry here reaches back one month.
						calendar.add(Calendar.MONTH, -1);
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
							"&d=" + historyDate + "&t=" + drawYearMonth;
					} else {
						query = "?" +
							AppState.buildSettingsQuery() +
							"&d=" + historyDate + "&t=" + drawYearMonth;
					}
					// get date list with offset 1 month earlier
					new FetchTask(2).execute(AppState.dateListUrl + query);

				} else {					
					String query = "";
					// A plain date is sent as d to moneyUrl to load the board for that draw.
					if (AppState.moneyUrl.contains("?")) {
						query = "&" +
							AppState.buildSettingsQuery() +
							"&d=" + AppState.dateList[position];
					} else {
						query = "?" +
							AppState.buildSettingsQuery() +
							"&d=" + AppState.dateList[position];
					}
					// fetch history from the moneyUrl
					new FetchTask(3).execute(AppState.moneyUrl + query);
				}
			}
		});
		if (toBottom)
			lv.setSelection(lv.getCount() - 1);
	}
	
	/**
	 * Clears every highlight, sets currentIndex to 0 and restarts the ticker; stepCounter is left
	 * as it is, so the ticker carries on from wherever the counter stands.
	 */
	public void resetBoard() {
		for(int j=0; j<cellViews.length; j++) {
			cellViews[j].setBackgroundColor(Color.TRANSPARENT);
		}
		for(int j=0; j<itemViews.length; j++) {
			itemViews[j].setBackgroundColor(Color.TRANSPARENT);
		}
		currentIndex++;
		if(currentIndex >= itemViews.length) {
			currentIndex = 0;
		}
		currentIndex = 0;

		// start ticker
		startTicker();
    }

    /**
     * Expects {"result":{"mbox":{...}}} holding latest_date, d, p and n; any other shape only sets
     * the counter to 80. Setting it first means the cycle that resetBoard starts at the end begins
     * with a fresh pick.
     */
    public void parseResponse(String json){  
    	stepCounter=80;
		try {
			JSONObject obj  = new JSONObject(json);
			if (obj.optJSONObject("result") != null && obj.getJSONObject("result").optJSONObject("mbox") != null) {
				JSONObject jsonObject = obj.getJSONObject("result").getJSONObject("mbox");
				latestDate = AppState.optStringOrEmpty(jsonObject,"latest_date");
				currentDate = AppState.optStringOrEmpty(jsonObject,"d");
				String pString = AppState.optStringOrEmpty(jsonObject,"p");
				// A missing "n" array throws here, after latestDate and currentDate are updated
				// but before any cell changes.
				JSONArray jsonMembers = jsonObject.getJSONArray("n");
				// "p" must hold at least 16 whitespace-separated integers; fewer, or a non-number,
				// throws part-way, so the item list is not rebuilt and resetBoard is not called.
				String[] pattern = pString.split("\\s+");
				// Value k goes to grid[k % 4][k / 4]; value 6, for example, fills row 2, column 1.
				for(int i=0; i<16; i++) {
					cellViews[i].setText(pattern[i]);
					if(i == 0) {
						grid[0][0]=Integer.valueOf(pattern[i]);
					} else if(i == 1) {
						grid[1][0]=Integer.valueOf(pattern[i]);
					} else if(i == 2) {
						grid[2][0]=Integer.valueOf(pattern[i]);
					} else if(i == 3) {
						grid[3][0]=Integer.valueOf(pattern[i]);
					} else if(i == 4) {
						grid[0][1]=Integer.valueOf(pattern[i]);
					} else if(i == 5) {
						grid[1][1]=Integer.valueOf(pattern[i]);
					} else if(i == 6) {
						grid[2][1]=Integer.valueOf(pattern[i]);
					} else if(i == 7) {
						grid[3][1]=Integer.valueOf(pattern[i]);
					} else if(i == 8) {
						grid[0][2]=Integer.valueOf(pattern[i]);
					} else if(i == 9) {
						grid[1][2]=Integer.valueOf(pattern[i]);
					} else if(i == 10) {
						grid[2][2]=Integer.valueOf(pattern[i]);
					} else if(i == 11) {
						grid[3][2]=Integer.valueOf(pattern[i]);
					} else if(i == 12) {
						grid[0][3]=Integer.valueOf(pattern[i]);
					} else if(i == 13) {
						grid[1][3]=Integer.valueOf(pattern[i]);
					} else if(i == 14) {
						grid[2][3]=Integer.valueOf(pattern[i]);
					} else if(i == 15) {
						grid[3][3]=Integer.valueOf(pattern[i]);
					}
				}
				// clear results
				resultContainer.removeAllViews();

				// add date
				String dateValue = AppState.formatDrawDate(currentDate,0);				
				TextView dateView = new TextView(this);

				dateView.setText(dateValue);
				dateView.setTextColor(Color.parseColor("#F0F0F0"));				
				resultContainer.addView(dateView);
				
				if (jsonMembers.length() > 0) {
					itemViews = new TextView[jsonMembers.length()];
					itemIds = new String[jsonMembers.length()];
					for (int i = 0; i < jsonMembers.length(); i++) {
						JSONObject jsonMember = jsonMembers.getJSONObject(i);
						String id = AppState.optStringOrEmpty(jsonMember,"i");
						String category = AppState.optStringOrEmpty(jsonMember,"z");
						String type = "";
						// Category codes 1, 2, 3, S and C map to label strings; any other code
						// leaves the label empty, giving "id - ".
						if (category.equals("1")) {
							type = getString(R.string.member_first_listview_check_text);
						} else if (category.equals("2")) {
							type = getString(R.string.member_second_listview_check_text);
						} else if (category.equals("3")) {
							type = getString(R.string.member_third_listview_check_text);
						} else if (category.equals("S")) {
							type = getString(R.string.member_special_listview_check_text);
						} else if (category.equals("C")) {
							type = getString(R.string.member_consolation_listview_check_text);
						}
						String memberItemNo = id + " - " + type;
						// itemIds and itemViews share indexes with currentIndex, which the ticker
						// uses to choose the code to replay and the row to highlight.
						itemIds[i] = id;
						itemViews[i] = new TextView(this);
						itemViews[i].setText(memberItemNo);
						itemViews[i].setTextColor(Color.parseColor("#F0F000"));
						resultContainer.addView(itemViews[i]);
					}
					hasItems = true;
				} else {
					// Without items a single message row is shown; its id "x" is never read,
					// because the ticker only reads itemIds when hasItems is true.
					itemViews = new TextView[1];
					itemIds = new String[1];
					String displayText = getString(R.string.no_check_mbox);
					// For the latest date, an empty result shows the check-later text instead of
					// the no-result text.
					if (currentDate.equals(latestDate)) {
						displayText = getString(R.string.check_mbox_later);
					}
					itemIds[0] = "x";
					itemViews[0] = new TextView(this);
					itemViews[0].setText(displayText);
					itemViews[0].setTextColor(Color.parseColor("#F0F000"));
					itemViews[0].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
					resultContainer.addView(itemViews[0]);
					
					hasItems = false;
				}
				resetBoard();
			}			
		} catch(Exception e) {
			e.toString();
			e.getMessage();
		}
	}

    /**
     * Unlike resetBoard, this leaves currentIndex alone and stops the ticker; the counter goes
     * back to 80 so a later start begins a new cycle.
     */
    public void resetAndStop() {
		for(int j=0; j<cellViews.length; j++) {
			cellViews[j].setBackgroundColor(Color.TRANSPARENT);
		}
		for(int j=0; j<itemViews.length; j++) {
			itemViews[j].setBackgroundColor(Color.TRANSPARENT);
		}

		// stop ticker
		stopTicker();
		stepCounter=80;
	}	

	/**
	 * Each run does one step and always reposts itself, so the loop only ends through stopTicker.
	 */
	Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // before stop check
			if (stepCounter<=0) {
				// At the end of a cycle highlights are cleared and currentIndex moves to the next
				// item, wrapping to 0. With items the counter goes back to 80 and the next code
				// follows; without items it stays at 0 and later ticks only repeat this clearing.
				for(int j=0; j<cellViews.length; j++) {
					cellViews[j].setBackgroundColor(Color.TRANSPARENT);
				}
				for(int j=0; j<itemViews.length; j++) {
					itemViews[j].setBackgroundColor(Color.TRANSPARENT);
					itemViews[j].setTextColor(Color.parseColor("#F0F000"));
				}
				currentIndex++;
				if(currentIndex >= itemViews.length) {
					currentIndex = 0;
				}

				if (hasItems) {
					stepCounter=80;
				}
			} else {
				// random check 
				if(stepCounter==80) {
					try {
						if (currentDate.equals(latestDate)) {
							// For the latest draw each row gets a random column; picks 2, 0, 3, 1
							// build the code from grid[0][2], grid[1][0], grid[2][3] and
							// grid[3][1].
							Random rand = new Random();
							columnPicks[0]=rand.nextInt(4);
							columnPicks[1]=rand.nextInt(4);
							columnPicks[2]=rand.nextInt(4);
							columnPicks[3]=rand.nextInt(4);
							currentCode = "" + grid[0][columnPicks[0]] +
								grid[1][columnPicks[1]] +
								grid[2][columnPicks[2]] +
								grid[3][columnPicks[3]];
						} else {
							// nothing to check: finish on the next step
							if (!hasItems) {
								// Counter 1 drops to 0 below, so the next tick ends the cycle
								// without lighting any cell.
								stepCounter=1;
							} else {
								// An item code is read as four single digits, the last taken from
								// index 3 onward; a code shorter than four characters throws,
								// which is printed and leaves the previous columnPicks and no row
								// highlight.
								currentCode = itemIds[currentIndex];
								int[] codes=new int[]{
									Integer.valueOf(currentCode.substring(0,1)),
									Integer.valueOf(currentCode.substring(1,2)),
									Integer.valueOf(currentCode.substring(2,3)),
									Integer.valueOf(currentCode.substring(3))
								};

								// find the column of each digit
								for(int i=0; i<4; i++) {
									for(int j=0; j<4; j++) {
										// If a digit occurs more than once in a row, the last
										// matching column wins.
										if(codes[i] == grid[i][j]) {
											columnPicks[i]=j;
										}
									}
								}

								// highlight item in list
								itemViews[currentIndex].setBackgroundColor(Color.parseColor("#F0F000"));
								itemViews[currentIndex].setTextColor(Color.parseColor("#202020"));
							}
						}
					} catch(Exception e) {
						e.printStackTrace();
					}
				// step
				} else if(stepCounter==60) {			
					// cell 0
					int pickIndex0 = columnPicks[0]*4;
					int pickValue0 = grid[0][columnPicks[0]];
					cellViews[pickIndex0].setBackgroundColor(Color.parseColor("#F0F000"));
					// A sound plays only when sounds are loaded and the digit's text occurs in
					// reversedDigits.
					if (AppState.soundsLoaded && AppState.reversedDigits.indexOf(String.valueOf(pickValue0))>-1) {
						AppState.soundPlayer.playSound(pickValue0);
					}

				} else if(stepCounter==45) {
					// cell 1					
					int pickIndex1 = 1 + columnPicks[1]*4;
					int pickValue1 = grid[1][columnPicks[1]];
					cellViews[pickIndex1].setBackgroundColor(Color.parseColor("#F0F000"));
					if (AppState.soundsLoaded && AppState.reversedDigits.indexOf(String.valueOf(pickValue1))>-1) {
						AppState.soundPlayer.playSound(pickValue1);
					}

				} else if(stepCounter==30) {
					// cell 2
					int pickIndex2 = 2 + columnPicks[2]*4;
					int pickValue2 = grid[2][columnPicks[2]];
					cellViews[pickIndex2].setBackgroundColor(Color.parseColor("#F0F000"));
					if (AppState.soundsLoaded && AppState.reversedDigits.indexOf(String.valueOf(pickValue2))>-1) {
						AppState.soundPlayer.playSound(pickValue2);
					}

				} else if(stepCounter==15) {
					// cell 3
					int pickIndex3 = 3 + columnPicks[3]*4;
					int pickValue3 = grid[3][columnPicks[3]];
					cellViews[pickIndex3].setBackgroundColor(Color.parseColor("#F0F000"));
					if (AppState.soundsLoaded && AppState.reversedDigits.indexOf(String.valueOf(pickValue3))>-1) {
						AppState.soundPlayer.playSound(pickValue3);
					}

				}
				// The counter drops on every tick of an active cycle, including ticks that do
				// nothing, and those ticks form the pauses between rows.
				stepCounter--;
			}
			handler.postDelayed(this, tickDelayMs);
		}
	};

	public void startTicker() {
		// Removing pending callbacks first keeps a single tick chain alive, however often this is
		// called.
		handler.removeCallbacks(tickRunnable);
		handler.postDelayed(tickRunnable, tickDelayMs);     
	}

	public void stopTicker() {
		handler.removeCallbacks(tickRunnable);     
	}

	@Override
	public void onBackPressed() {
		// from this activity back to main activity
		if (AppState.mainActivity.onResultsTab) {
			finish();
		} else {
			AppState.mainActivity.resultsTab.performClick();
		}
	}

    @Override
    public void onResume() {
		super.onResume();		
		// Each resume restarts the ticker from wherever stepCounter stands; onStop sets it to 80
		// first, so coming back to the screen starts a new cycle.
		resetBoard();
    }

	@Override
	public void onStart() {
		super.onStart();
		AppForegroundTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Stopping the ticker here keeps it from running while the activity is not visible.
		resetAndStop();
		AppForegroundTracker.getInstance(this).activityStop(this);
	}

}
