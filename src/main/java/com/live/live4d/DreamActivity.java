/*
 * Runs a dream search and lists the results. The search button sends the number field, or the word
 * field when the number is empty, to AppState.dreamUrl with the settings query through
 * FetchTask(7). showDreams turns a JSON reply into DreamItem rows for DreamAdapter and toggles
 * emptyView. Two text watchers keep at most one search field filled. onCreate stores this instance
 * in AppState.dreamActivity.
 */
package com.live.live4d;

import android.app.ListActivity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DreamActivity extends ListActivity {

	public TextView searchButton;
	public EditText wordInput;
	public EditText numberInput;
	
	public TextView emptyView;
    /**
     * Replaced, not appended to, by each showDreams call. The adapter built there gets this same
     * list.
     */
    ArrayList<DreamItem> items = new ArrayList<DreamItem>();
    
    public void showDreams(String response) {
    	// A fresh list per reply, so earlier results never mix in.
    	items = new ArrayList<DreamItem>();

    	try {
	        JSONObject root = new JSONObject(response);
	        
	        if (root.optJSONObject("result") != null) {
	            // Only result.dream.n is read. Any other shape leaves the list empty and shows
	            // emptyView.
	            if (root.getJSONObject("result").optJSONObject("dream") != null && root.getJSONObject("result").getJSONObject("dream").optJSONArray("n") != null) {
	            	JSONArray rsItems = root.getJSONObject("result").getJSONObject("dream").getJSONArray("n");
	                for (int i = 0; i < rsItems.length(); i++) 
	                {
	                	JSONObject nn = rsItems.getJSONObject(i);
	                	
	                    String number = AppState.optStringOrEmpty(nn, "i");
	             	    String chText = AppState.optStringOrEmpty(nn, "ch");
	  	            	String enText = AppState.optStringOrEmpty(nn, "en");
	  	            	
	  	        		DreamItem item = new DreamItem();
	  	        		
	  	        		// For example, "i" 1234 and a "ch" text X give the title "1234 | X".
	  	        		item.title = number + " | " + chText;
	  	        		item.subtitle = enText;

	  	        		items.add(item);
					}                           
	            }
	        }
    		
    	} catch (Exception ex) {
    	   // A parse error keeps the rows added before it, and the list is still shown.
    	   ex.toString();
     	   ex.getMessage();
    	}
    	
    	if (items.isEmpty()) {
    		emptyView.setVisibility(View.VISIBLE);
    	}
    	else {
    		emptyView.setVisibility(View.GONE);
    	}
    	    	    	          
        setListAdapter(new DreamAdapter(this, R.layout.list_item_dream, items));

        ListView lv = getListView();
        lv.setTextFilterEnabled(true);
    }	
	
	
	TextWatcher wordWatcher;
	TextWatcher numberWatcher;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.AppTheme);
		ViewGroup v = (ViewGroup) getLayoutInflater().inflate(R.layout.activity_dream, null);
        
		setContentView(v);
      	
		AppState.dreamActivity = this;
		
        wordInput = (EditText) findViewById(R.id.wordInput); 
        numberInput = (EditText) findViewById(R.id.numberInput); 
        
    	searchButton = (TextView) findViewById(R.id.searchButton);
	    emptyView = (TextView) findViewById(R.id.emptyView);
	    
	    // On a new instance items is empty, so emptyView starts visible until a reply arrives.
	    if (items.isEmpty()) {
    		emptyView.setVisibility(View.VISIBLE);
    	}
    	else {
    		emptyView.setVisibility(View.GONE);
    	}    	    
    	searchButton.setBackgroundResource(R.drawable.graphic_search_button_bg);
    	
    	// typing in one field clears the other
		wordWatcher = new TextWatcher() { 
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			} 
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { 
            } 
            public void afterTextChanged(Editable s) { 
            	// The other field's watcher is detached while that field is cleared. Otherwise its
            	// own afterTextChanged would fire on setText and clear this field in turn.
            	numberInput.removeTextChangedListener(numberWatcher);
                numberInput.setText("");
                numberInput.addTextChangedListener(numberWatcher);
            } 
        };
        
		numberWatcher = new TextWatcher() { 
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			} 
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { 
            } 
            public void afterTextChanged(Editable s) { 
            	wordInput.removeTextChangedListener(wordWatcher);
                wordInput.setText("");
                wordInput.addTextChangedListener(wordWatcher);
            } 
        };
		
        wordInput.addTextChangedListener(wordWatcher);
        numberInput.addTextChangedListener(numberWatcher);
        
        searchButton.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {

        	    String word = wordInput.getText().toString();
        	    String number = numberInput.getText().toString();     
        	    
        	    String params = "";
              	String searchParam = "";
              	
                // A non-empty number wins over the word. With both fields empty, the query carries
                // "w=" with nothing after it.
                if (number != null && number.length() > 0) {
              	  try{		
             	    // If encoding fails, searchParam stays empty and the request goes out without a
             	    // search term.
             	    searchParam = "n=" + URLEncoder.encode(number, "utf-8");
              	  } catch (UnsupportedEncodingException e) {
              	    e.printStackTrace();		
              	  }
                } else {
              	  try{		
              	    searchParam = "w=" + URLEncoder.encode(word, "utf-8");			
              	  } catch (UnsupportedEncodingException e) {
              		e.printStackTrace();
              	  }	
                }          
                
        	    // Hides the soft keyboard before the request is sent.
        	    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
        	    imm.hideSoftInputFromWindow(wordInput.getWindowToken(), 0); 
        	    
        	    
                // dreamUrl may already carry a query, so the parameters join with & in that case
                // and open one with ? otherwise.
                if (AppState.dreamUrl.contains("?")) {
                	params = "&" + AppState.buildSettingsQuery() + "&" + searchParam;
                }
                else {
                	params = "?" + AppState.buildSettingsQuery() + "&" + searchParam;
                }        	    
      			new FetchTask(7).execute(AppState.dreamUrl + params);
        	}  
        });
               
        Resources r = AppState.appContext.getResources();
        // Converts 5 density-independent pixels to device pixels; for example, 10 at density 2.0,
        // with the cast truncating any fraction.
        int px = (int) (5 * r.getDisplayMetrics().density);
        getListView().setDivider(getResources().getDrawable(R.drawable.shared_divider));
        getListView().setDividerHeight(px);
	}
	

    @Override
    public void onBackPressed() 
    { 
		MainActivity mainActivity = AppState.mainActivity;
		// On the results tab, back finishes this activity. Anywhere else it switches to that tab
		// instead.
		if (mainActivity.onResultsTab) {
			finish();
			return;
		}
		mainActivity.resultsTab.performClick();
    }
	
	private class DreamAdapter extends ArrayAdapter {
	    /**
	     * The same list object the activity passed in, so getView reads the rows that showDreams
	     * built.
	     */
	    private ArrayList items;

	    public DreamAdapter(Context context, int textViewResourceId, ArrayList items) {
	            super(context, textViewResourceId, items);
	            this.items = items;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	            View v = convertView;
	            
	            // A recycled row is reused, and a new row is inflated only when the list offers
	            // none.
	            if (v == null) {
	                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                v = vi.inflate(R.layout.list_item_dream, null);
	            }
	            
	            DreamItem item = (DreamItem)items.get(position);
	            if (item != null) {
	                	TextView title = (TextView) v.findViewById(R.id.titleView);
	                	TextView subtitle = (TextView) v.findViewById(R.id.subtitleView);
	                	
	                	LinearLayout listItem = (LinearLayout) v.findViewById(R.id.listItem);

	                	
	                	// The background is set on every bind, so new and recycled rows look the
	                	// same.
	                	listItem.setBackgroundResource(R.drawable.shared_list_item_bg);

	                	title.setText(item.title);   
	                	subtitle.setText(item.subtitle);
	            }
	            
	            return v;
	    }
	}
	
	private class DreamItem {
		  String title = "";
		  String subtitle = "";
		}
}
