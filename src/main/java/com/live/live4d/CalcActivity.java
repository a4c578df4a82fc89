/*
 * Works out what AppState.checkNumber wins against the drawn numbers and shows one row per win.
 * updateResults can first refresh AppState.drawNumbersDisplay from a JSON reply. It then expands
 * the checked number into the numbers its bet type covers and compares each with every drawn slot.
 * Each match becomes a row whose prize depends on the slot and bet type, multiplied by the bet
 * amounts in AppState. The working fields are reset at the start of each call, except matchType.
 * onBackPressed leaves either by reselecting the results tab or by requesting history for
 * AppState.selectedDate.
 */
package com.live.live4d;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the prize calculation for AppState.checkNumber against the drawn numbers held in
 * AppState.drawNumbersDisplay, one row per matching slot plus a total.
 */
public class CalcActivity extends Activity {
	
	TextView titleView;
	TextView numberView;
	TextView subtitleView;
	TextView totalView;
	ImageButton backButton;
	ImageButton homeButton;
	
	LinearLayout[] layouts;
	
	LinearLayout resultContainer;
	
	/**
	 * Set only in the bet type 1 and 2 branch of updateResults and read only for bet type 2, so
	 * with any other bet type it keeps whatever an earlier call left.
	 */
	int matchType = 0;
	
	/**
	 * All 24 orderings of checkNumber's digits, repeats included, before sorting and distinct()
	 * collapse them.
	 */
	String[] permutations;
	/**
	 * The numbers the bet covers: ten R expansions for bet type 3, the distinct digit orderings
	 * for types 1 and 2, otherwise checkNumber alone.
	 */
	String[] distinctCombos;
	
	int matchCount = 0;
	
	/**
	 * Matches as number,slot pairs joined by a bar, e.g. "1234,0|4321,13". matchCount counts the
	 * pairs and sizes the arrays that the rendering step splits them into.
	 */
	String matchList = "";
	
	/**
	 * Sum over all rows of straightBet times straight prize plus boxBet times box prize; restarted
	 * at 0 before rows are built.
	 */
	int totalPrize = 0;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme);
        
        ViewGroup v = (ViewGroup) getLayoutInflater().inflate(R.layout.activity_calc, null);
        setContentView(v);
      	
        // Other code reaches this screen through AppState.calcActivity; the back button's listener
        // below calls onBackPressed through it.
        AppState.calcActivity = this;
        
      	titleView = (TextView) findViewById(R.id.titleView);

			
        homeButton = (ImageButton) findViewById(R.id.homeButton);
        // Tapping either the home button or the number text reopens the main activity's calc
        // dialog.
        homeButton.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				AppState.mainActivity.showCalcDialog();
			}
			  
        });
		
		numberView  = (TextView) findViewById(R.id.numberView);
    	numberView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppState.mainActivity.showCalcDialog();
	          }
	        });
    	
        subtitleView = (TextView) findViewById(R.id.subtitleView);
        totalView = (TextView) findViewById(R.id.totalView);

        backButton = (ImageButton) findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AppState.calcActivity.onBackPressed();
					}
				  
		        });
        
        resultContainer = (LinearLayout) findViewById(R.id.resultContainer);
 
    }
    
    @Override
    public void onBackPressed() 
    { 
      try {
      	
	        // The date at index 0 of rawDateList needs no fetch, so the results tab is just
	        // reselected. A null selectedDate throws here, and the catch falls back to the same
	        // tab click.
	        if (AppState.selectedDate.equals(AppState.rawDateList[0])) {
		        AppState.mainActivity.resultsTab.performClick();
			  return;
	        }    	
	      	String params = "";	      	
	        // historyUrl may already hold a query string, so settings and date are joined with &
	        // in that case and open a new query with ? otherwise.
	        if (AppState.historyUrl.contains("?")) {
	            params = "&" + AppState.buildSettingsQuery() + "&d=" + AppState.selectedDate;
	        }
	        else {
	        	params = "?" + AppState.buildSettingsQuery() + "&d=" + AppState.selectedDate;
	        }
	        // FetchTask(1) requests the history for selectedDate, which params captured before the
	        // date is cleared at the end.
	        new FetchTask(1).execute(AppState.historyUrl + params);
	        
	      	AppState.resultActivity.resetNumbers();        
	      	AppState.resultActivity.stopAutoRefresh();        
	      	
	        AppState.mainActivity.selectedTabIndex = 0;
	        AppState.mainActivity.showTabTransition();
	      	
	      	// Finds where selectedDate sits in historyDates before it is cleared. With no match,
	      	// historyPosition keeps its old value.
	      	for (int i = 0; i < AppState.historyDates.length; i++) {
	      		if (AppState.selectedDate.equals(AppState.historyDates[i])) {
	      			AppState.historyPosition = i;
	      			break;
	      		}
	      	}
	      	// Cleared last, after both the query and the position lookup have used it.
	      	AppState.selectedDate = "";
      } 
      catch (Exception ex) {
    	  // Any failure here, such as a null date or list, falls back to showing the results tab.
    	  ex.printStackTrace();
    	  AppState.mainActivity.resultsTab.performClick();
      }
    }
    
    /**
     * Parses an optional result JSON into AppState.drawNumbersDisplay, then rebuilds the match list
     * and prize rows. An empty resultset skips parsing and reuses the numbers already stored.
     */
    public void updateResults(String resultset) {    	
    	String date = "";
    	
        if (resultset.length() > 0) {
    	    try {
                JSONObject root = new JSONObject(resultset);
                if (root.optJSONObject("result") != null) {
                	JSONObject nresult = root.getJSONObject("result");
                    // Accepts result holding the draw directly, or result.draw4d as an array whose
                    // first element is used.
                    if (nresult.optJSONArray("draw4d") != null) {
                    	nresult = root.getJSONObject("result").getJSONArray("draw4d").getJSONObject(0);
                    }
                    
                	// Only a date different from currentResultDate updates it. With useHideUrls
                	// set, that change also hands the whole resultset to AppState.parseDrawSet.
                	if (nresult.has("date")) {
                		date = AppState.optStringOrEmpty(nresult, "date");
                    	if (!date.equalsIgnoreCase(AppState.currentResultDate)) {
                    		AppState.currentResultDate = date;
                    		if (AppState.useHideUrls) {
                    			AppState.parseDrawSet(resultset);
                    		}
                    	}
                	}
                    
                    if (nresult.optJSONArray("n") != null) {
                    	JSONArray rsItems = nresult.getJSONArray("n");
                        for (int j = 0; j < rsItems.length(); j++) {
                          // Entries that are not objects are skipped rather than failing the whole
                          // parse.
                          if (rsItems.optJSONObject(j) == null) continue;

                        	JSONObject nn = rsItems.getJSONObject(j);

                          // map the prize code (T, S, C or a plain number) to its slot
                          String position0 = AppState.optStringOrEmpty(nn, "p");
                          int intPos = 0;
                          // Without the length check, a bare "T", "S" or "C" would reach
                          // substring(1) as an empty string. Worked values: "T2" gives 1, "S1"
                          // gives 3, "C1" gives 13, and a plain "5" gives 4.
                          if (position0.length() > 1 && 
                        		  (position0.charAt(0) == 'T' || position0.charAt(0) == 'S' || position0.charAt(0) == 'C')) {
                        	  intPos = Integer.parseInt(position0.substring(1));
                        	  
                        	  if (position0.charAt(0) == 'T') {
                        		  intPos = intPos - 1;
                        	  }
                        	  else if (position0.charAt(0) == 'S') {
                        		  intPos = intPos + 2;
                        	  }
                        	  else if (position0.charAt(0) == 'C') {
                        		  intPos = intPos + 12;
                        	  }
                          }
                          else {
                        	  // A plain code counts from 1, so "1" maps to slot 0, the same slot
                        	  // as "T1".
                        	  intPos = Integer.parseInt(position0) - 1;
                          }
                          
                          String wNumber = AppState.optStringOrEmpty(nn, "i");
                          // With useHideUrls set and an "s" field present, the stored number comes
                          // from AppState.findMatchingNumber, not the raw "i" value.
                          if (AppState.useHideUrls && nn.has("s")) {
                            	wNumber = AppState.findMatchingNumber(wNumber, AppState.optStringOrEmpty(nn, "s"));
                          }
                          
                          // A non-numeric code or a slot outside drawNumbersDisplay throws and
                          // ends the loop. Slots already written in this call keep their new
                          // values.
                          AppState.drawNumbersDisplay[intPos] = wNumber;
                          
                        }
                    }
                }
		    	} catch (Exception ex) {
		    	   // Parse errors are discarded, and the method goes on to match against whatever
		    	   // drawNumbersDisplay now holds.
		    	   ex.toString();
		     	   ex.getMessage();
		    	}    	
        }
    	
    	// Header texts are set before matching, so they appear even when matching fails.
    	titleView.setText(AppState.formatDrawDate(AppState.selectedDate, 1));
    	numberView.setText(AppState.checkNumber);
    	subtitleView.setText(AppState.formatDrawDate(AppState.subtitleDate, 1));
    	
    	String nlist = "";    	
    	// Reset on every call so matches from an earlier draw or number never carry over.
    	matchList = "";    	
    	matchCount = 0;
    	
    	
    	try {
	    	// Bet type 3 reads checkNumber as four characters, one of them R. For example, "12R4"
	    	// gives winR 2 and combos 1204, 1214 up to 1294. With fewer than four characters,
	    	// charAt throws, and the catch leaves matchCount at 0.
	    	if (AppState.betType == 3) {   	        		
	    		String win4d = "";
   	
	    		distinctCombos = new String[10];
	    		
	    		// the digit at the "R" position runs through 0-9
	    		int winR = AppState.checkNumber.indexOf("R");
	    		
	    		String[] winNumbers = new String[4];
	    		winNumbers[0] = String.valueOf(AppState.checkNumber.charAt(0));
	    		winNumbers[1] = String.valueOf(AppState.checkNumber.charAt(1));
	    		winNumbers[2] = String.valueOf(AppState.checkNumber.charAt(2));
	    		winNumbers[3] = String.valueOf(AppState.checkNumber.charAt(3));
	    		
	    		// If no R is among the first four characters, winR is -1 or above 3 and every
	    		// entry stays null. The match loop then throws on its first equals, leaving
	    		// matchCount at 0.
	    		for (int j = 0; j < 10; j++) {
	    	    	if (winR == 0) {
	    	    		// j + winNumbers[1] is int plus String, so the digit is concatenated, not
	    	    		// added.
	    	    		win4d = j + winNumbers[1] + winNumbers[2] + winNumbers[3];
	    	    		distinctCombos[j] = win4d;
	    	    	}
	    	    	else if (winR == 1) {
	    	    		win4d = winNumbers[0] + j + winNumbers[2] + winNumbers[3];
	    	    		distinctCombos[j] = win4d;
	    	    	}
	    	    	else if (winR == 2) {
	    	    		win4d = winNumbers[0] + winNumbers[1] + j + winNumbers[3];    	    		
	    	    		distinctCombos[j] = win4d;
	    	    	}
	    	    	else if (winR == 3) {
	    	    		win4d = winNumbers[0] + winNumbers[1] + winNumbers[2] + j;
	    	    		distinctCombos[j] = win4d;
	    	    	}    		
	    		}
	    		
	    		numberView.setText(AppState.checkNumber);
	    	}
	    	else if (AppState.betType == 1 || AppState.betType == 2) {
        		int j = 0;
        		permutations = new String[24];
        		String win4d = "";
        		
        		String[] winNumbers = new String[4];
        		winNumbers[0] = String.valueOf(AppState.checkNumber.charAt(0));
        		winNumbers[1] = String.valueOf(AppState.checkNumber.charAt(1));
        		winNumbers[2] = String.valueOf(AppState.checkNumber.charAt(2));
        		winNumbers[3] = String.valueOf(AppState.checkNumber.charAt(3));
        		
        		// all 24 orderings of the four digits
            	for (int i1 = 0; i1 < 4; i1++) {
            	    for (int i2 = 0; i2 < 4; i2++) {
            	        for (int i3 = 0; i3 < 4; i3++) {
                	    	for (int i4 = 0; i4 < 4; i4++) {
                    	        // Dropping tuples that reuse an index leaves exactly 24 of the
                    	        // 256, and j fills the array in order.
                    	        if (i1 == i2 || i1 == i3 || i1 == i4 
                    	                || i2 == i3 || i2 == i4 || i3 == i4) continue;
                    	        
                	    		win4d = winNumbers[i1] + winNumbers[i2] + winNumbers[i3] + winNumbers[i4];

                    	        permutations[j] = win4d;
                    	        j++;                  	        
                	    	}
            	        }
            	    }
            	}     	

            	// Sorting and distinct() drop the orderings that repeat because of equal digits:
            	// "1234" keeps 24, "1123" 12, "1122" 6, "1112" 4 and "1111" 1.
            	Arrays.sort(permutations);
            	distinctCombos = Arrays.stream(permutations).distinct().toArray(String[]::new);

            	// Sorting the digits puts equal ones side by side, so the tests below only compare
            	// neighbours. The permutations were built beforehand, so this does not change
            	// them.
            	Arrays.sort(winNumbers);
            	
            	// 3: three equal digits, 2: two pairs, 1: one pair, 0: all different
            	if ((winNumbers[0].equals(winNumbers[1]) && winNumbers[0].equals(winNumbers[2]))
            			|| (winNumbers[1].equals(winNumbers[2]) && winNumbers[1].equals(winNumbers[3]))) {
            		// "1112" and "1222" land here, and so does "1111".
            		matchType = 3;
            	}
            	else if (winNumbers[0].equals(winNumbers[1]) && winNumbers[2].equals(winNumbers[3])) {
            		// For example, sorted 1,1,2,2. This test must come after the triple test,
            		// because 1,1,1,1 would also pass it.
            		matchType = 2;
            	}
            	else if (winNumbers[0].equals(winNumbers[1]) || winNumbers[1].equals(winNumbers[2])
            			|| winNumbers[2].equals(winNumbers[3])) {
            		// For example, 1,1,2,3 or 1,2,2,3.
            		matchType = 1;
            	}
            	else {
            		matchType = 0;        		
            	}
        	}
        	else {
        		// Any other bet type checks checkNumber exactly as typed.
        		distinctCombos = new String[1];
        		distinctCombos[0] = AppState.checkNumber;
        	}
        	    	
	    	
	    	for (int j = 0; j < distinctCombos.length; j++) {	
	    		nlist = nlist + "," + distinctCombos[j];
	    	}
	    	
	    	// Every combo is compared with every slot, so one combo drawn in two slots gives two
	    	// matches. A null slot never matches, because equals(null) is false.
	    	for (int j = 0; j < distinctCombos.length; j++) {	
	    		for (int z = 0; z < AppState.drawNumbersDisplay.length; z++) {
	    			if (distinctCombos[j].equals(AppState.drawNumbersDisplay[z])) {
	    				if (matchCount > 0) {
	    					// The bar goes only between pairs, never before the first.
	    					matchList = matchList + "|"; 
	    				}
	    				matchList = matchList + distinctCombos[j] + "," + z;
	    				matchCount = matchCount + 1;
	    			}
	    		}
	    	}

    	}
    	catch (Exception ex) {
    		ex.printStackTrace();
    	}
    	
    	// Rows from the previous call are removed before any new row is added.
    	resultContainer.removeAllViews();
    	totalPrize = 0;
    	
        // betType must be a valid index into drawTypeNames. This line is outside the try, so an
        // invalid index is not caught.
        String betTypeTitle = AppState.drawTypeNames[AppState.betType];

    	if (matchCount > 0) {
	    	layouts = new LinearLayout[matchCount];   

	    	String[] wNumbers = new String[matchCount];
	    	int[] wPositions = new int[matchCount];
	    	
	    	// split takes a regex, so the bar is escaped. Each part gives a number and its slot,
	    	// and the part count equals matchCount.
	    	String[] nmatches = matchList.split("\\|");
            for (int i = 0; i < nmatches.length; i++) {
            	String[] nmatch = nmatches[i].split(",");            	
            	wNumbers[i] = nmatch[0];
            	wPositions[i] = Integer.parseInt(nmatch[1]);
            }    
	    	
            for (int i = 0; i < matchCount; i++) {
                layouts[i] = (LinearLayout) getLayoutInflater().inflate(R.layout.list_item_result, null);
            }
            
    
            for (int i = 0; i < matchCount; i++) {
            	TextView prization = (TextView) layouts[i].findViewById(R.id.prization);
            	
            	String winPrize = "";
            	// Slots follow the parse step: 0 to 2 are T1 to T3, 3 to 12 are S1 to S10, and 13
            	// and up are C1 onward.
            	if (wPositions[i] == 0) {
            		winPrize = AppState.appContext.getString(R.string.win_1st);
            	}
            	else if (wPositions[i] == 1) {
            		winPrize = AppState.appContext.getString(R.string.win_2nd);
            	}
            	else if (wPositions[i] == 2) {
            		winPrize = AppState.appContext.getString(R.string.win_3rd);
            	}
            	else if (wPositions[i] <= 12) {
            		winPrize = AppState.appContext.getString(R.string.win_special);
            	}
            	else {
            		winPrize = AppState.appContext.getString(R.string.win_consolation);
            	}
            	
            	prization.setText(winPrize);
            	
            	TextView winNumberView = (TextView) layouts[i].findViewById(R.id.winNumberView);
            	winNumberView.setText(wNumbers[i]);
            	
            	TextView boxBetAmountView = (TextView) layouts[i].findViewById(R.id.boxBetAmountView);
            	TextView straightBetAmountView = (TextView) layouts[i].findViewById(R.id.straightBetAmountView);
            	
            	int straightPrize = 0;
            	int boxPrize = 0;
            	
            	// Both bet strings must parse as integers. When neither is positive, the defaults
            	// are written back to AppState, so later calculations keep straight 1 and box 0.
            	if (Integer.parseInt(AppState.straightBet) <= 0 && Integer.parseInt(AppState.boxBet) <= 0) {
            		AppState.straightBet = "1";
            		AppState.boxBet = "0";
            	}
            	
            	boxBetAmountView.setText(AppState.appContext.getString(R.string.amt_straight) + "\n" + AppState.straightBet);
            	straightBetAmountView.setText(AppState.appContext.getString(R.string.amt_box) + "\n" + AppState.boxBet);
            	
        	    // prize table depends on the bet type and, for type 2, on the digit pattern
            	if (AppState.betType == 2) {            		
            		// Bet type 2 prizes rise with repeated digits. For example, slot 0 pays box
            		// 125 and straight 83 when all digits differ, and 750 and 500 with three
            		// equal.
            		if (matchType == 0) { 
            			if (wPositions[i] == 0) {
            				boxPrize = 125;
            				straightPrize = 83;
            			}
            			else if (wPositions[i] == 1) {
            				boxPrize = 83;
            				straightPrize = 41;
            			}
            			else if (wPositions[i] == 2) {
            				boxPrize = 33;
            				straightPrize = 20;
            			}
            			else if (wPositions[i] <= 12) {
            				// Special and consolation slots pay no box prize in any table, so
            				// boxBet adds nothing there.
            				boxPrize = 0;
            				straightPrize = 10;
            			}
            			else {
            				boxPrize = 0;
            				straightPrize = 3;
            			}
            		}
            		else if (matchType == 1) {
            			if (wPositions[i] == 0) {
            				boxPrize = 250;
            				straightPrize = 166;
            			}
            			else if (wPositions[i] == 1) {
            				boxPrize = 167;
            				straightPrize = 83;
            			}
            			else if (wPositions[i] == 2) {
            				boxPrize = 66;
            				straightPrize = 40;
            			}
            			else if (wPositions[i] <= 12) {
            				boxPrize = 0;
            				straightPrize = 20;
            			}
            			else {
            				boxPrize = 0;
            				straightPrize = 6;
            			}
            		}
            		else if (matchType == 2) {
            			if (wPositions[i] == 0) {
            				boxPrize = 500;
            				straightPrize = 335;
            			}
            			else if (wPositions[i] == 1) {
            				boxPrize = 333;
            				straightPrize = 168;
            			}
            			else if (wPositions[i] == 2) {
            				boxPrize = 133;
            				straightPrize = 85;
            			}
            			else if (wPositions[i] <= 12) {
            				boxPrize = 0;
            				straightPrize = 41;
            			}
            			else {
            				boxPrize = 0;
            				straightPrize = 10;
            			}
            		}
            		else if (matchType == 3) {
            			if (wPositions[i] == 0) {
            				boxPrize = 750;
            				straightPrize = 500;
            			}
            			else if (wPositions[i] == 1) {
            				boxPrize = 500;
            				straightPrize = 250;
            			}
            			else if (wPositions[i] == 2) {
            				boxPrize = 200;
            				straightPrize = 127;
            			}
            			else if (wPositions[i] <= 12) {
            				boxPrize = 0;
            				straightPrize = 62;
            			}
            			else {
            				boxPrize = 0;
            				straightPrize = 15;
            			}
            		}            		
            	}
            	else {
            		// Every bet type other than 2, including 3, uses this single table whatever
            		// matchType holds.
            		if (wPositions[i] == 0) {
        				boxPrize = 3000;
        				straightPrize = 2000;
        			}
            		else if (wPositions[i] == 1) {
        				boxPrize = 2000;
        				straightPrize = 1000;
        			}
            		else if (wPositions[i] == 2) {
        				boxPrize = 800;
        				straightPrize = 490;
        			}
            		else if (wPositions[i] <= 12) {
        				boxPrize = 0;
        				straightPrize = 250;
        			}
            		else {
        				boxPrize = 0;
        				straightPrize = 60;
        			}
            	}
	
		    	// Per-unit prizes for this row, before they are multiplied by the bet amounts.
		    	String straightPrizeAmount = "$" + straightPrize;    	
		    	String boxPrizeAmount = "$" + boxPrize;
	
		    	String straightBetAmount = "$" + (Integer.parseInt(AppState.straightBet) * straightPrize);    	
		    	String boxBetAmount = "$" + (Integer.parseInt(AppState.boxBet) * boxPrize);
	
		    	// For example, bet type 2, matchType 1, slot 0, straightBet "2" and boxBet "1" add
		    	// 2*166 + 1*250 = 582.
		    	totalPrize = totalPrize + (Integer.parseInt(AppState.straightBet) * straightPrize) + (Integer.parseInt(AppState.boxBet) * boxPrize);
	    	
	    	    
		    	TextView straightPrizeAmountView = (TextView) layouts[i].findViewById(R.id.straightPrizeAmountView);
		    	TextView boxPrizeAmountView = (TextView) layouts[i].findViewById(R.id.boxPrizeAmountView);
		    	
		    	TextView straightBetAmountResultView = (TextView) layouts[i].findViewById(R.id.straightBetAmountResultView);
		    	TextView boxBetAmountResultView = (TextView) layouts[i].findViewById(R.id.boxBetAmountResultView);
	    	    
		    	straightPrizeAmountView.setText(straightPrizeAmount);    	
		    	boxPrizeAmountView.setText(boxPrizeAmount);
		    	
		    	straightBetAmountResultView.setText(straightBetAmount);    	
		    	boxBetAmountResultView.setText(boxBetAmount);
	
		        // Rows appear in match order: combos in distinctCombos order, with slots ascending
		        // within each combo.
		        resultContainer.addView(layouts[i]);
            }
            
	    	// The total line names the bet type and the summed prize.
	    	totalView.setText(AppState.appContext.getString(R.string.amt_total_calculate) + " " + betTypeTitle + " " + AppState.appContext.getString(R.string.title_prize)
	    			 + "\n$" + totalPrize);
    	}
    	else {
	    	// With no match, the line shows the checked number in place of an amount.
	    	totalView.setText(AppState.appContext.getString(R.string.amt_total_calculate) + " " + betTypeTitle + " " + AppState.checkNumber + " " + AppState.appContext.getString(R.string.no_prize));
    	}
    }
}
