/*
 * Hosts the app's tabbed main screen and most of its shared actions: favorites, sharing, purchase
 * and renewal requests, ads, and dialogs. Startup runs in a fixed order. onCreate sets appContext,
 * prefs, the screen metrics and the tab host, then calls checkPhonePermission. Both permission
 * outcomes lead to loadDeviceInfo, which calls initApp, and initApp calls loadPreferences and then
 * initTabs. State is shared with the child tab activities through the statically imported AppState
 * fields (prefs, mainActivity, resultActivity, favNumbers and others), and server calls go out as
 * numbered FetchTask requests. Tab clicks change the highlighted icon and run a slide-out/slide-in
 * animation; the tab switch and interstitial ad loading happen between the two halves.
 */
package com.live.live4d;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdInspectorError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnAdInspectorClosedListener;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

import tracking.AppForegroundTracker;

import static com.live.live4d.AppState.*;

public class MainActivity extends TabActivity  {

	/**
	 * Request codes that onRequestPermissionsResult matches on; only the device-id code leads on
	 * to loadDeviceInfo and the rest of startup.
	 */
	private static final int MY_PERMISSIONS_REQUEST_DEVICEID = 1;
	private static final int MY_PERMISSIONS_REQUEST_CONTACTS = 2;

	/**
	 * True while the results tab is showing. After a transition it decides whether the refresh and
	 * clear buttons are visible, and while it is true animateTabSwipe ignores swipes.
	 */
	boolean onResultsTab=true;
	/**
	 * Tab host index to switch to when slideToLeft ends: 0 to 4 from the bottom bar, 8 when the
	 * calculator dialog jumps to its tab.
	 */
	int selectedTabIndex;
    TabHost tabHost;
    EditText inputField;
    public Editable inputEditable;
    AlertDialog activeDialog;
    AlertDialog.Builder dialogBuilder;
    AlertDialog listDialog;
	Resources resources;
	Random random = new Random();
	
	LinearLayout topLayout,resultsTab,historyTab,analysisTab,mboxTab,dreamTab;
	ImageView resultsIcon,historyIcon,analysisIcon,mboxIcon,dreamIcon;
	TextView resultsLabel,historyLabel,analysisLabel,mboxLabel,dreamLabel;
    FrameLayout contentFrame,sideFrame;

    /**
     * Updates only the in-memory flag and tells the server with fac=upd. For example, index 2 with
     * id "17" and checked=true sends "...&fac=upd&fli=17&fbo=1" with FetchTask code 9, while the
     * "pref_i_favnum" string is left unchanged.
     */
    public static void updateFavorite(int entryIndex, boolean checked){
    	String favId=favIds.get(entryIndex);
    	favFlags.set(entryIndex, checked);
    	String addQuery="";
		// The "?" test picks the separator so the settings query either extends the URL's existing
		// query string or starts one; the same pattern is used for every server URL in this class.
		if(favUrl.contains("?")){
			addQuery="&"+buildSettingsQuery()+"&fac=upd&fli="+favId+"&fbo="+(checked?1:0);
		}
		else{
			addQuery="?"+buildSettingsQuery()+"&fac=upd&fli="+favId+"&fbo="+(checked?1:0);
		}
    	new FetchTask(9).execute(favUrl+addQuery);
    }

    /**
     * Html.fromHtml turns the markup into styled text before sending. FLAG_ACTIVITY_NEW_TASK lets
     * the chooser start from a context that is not an activity.
     */
    public static void shareHtmlText(Context context, String htmlText){
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/html");
		i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(htmlText));
		Intent chooser = Intent.createChooser(i, appContext.getString(R.string.global_alert_title));
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
    }

    /**
     * If email is non-empty, the caller's text is thrown away and replaced by a diagnostic block
     * with the version, device model, renew date, mobile number and device id. If email is empty,
     * the text is sent unchanged and no recipient is set.
     */
    public static void sendSupportEmail(Context context, String email, String text){
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		if(email.length()>0){
			i.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
	        String mobileValue=mobileNumber;
	        // Numbers of eight characters or fewer get "65" put in front. For example, "91234567"
	        // becomes "6591234567", while a longer value is sent as stored.
	        if(mobileValue.length()<=8){
	        	mobileValue="65"+mobileValue;
	        }
	        String deviceInfo="";
	        // If reading Build fails, deviceInfo stays empty and the email is still composed
	        // without those lines.
	        try{
	        	deviceInfo="Android model: "+Build.MODEL+"\nAndroid version: "+Build.VERSION.RELEASE+"\n";
	        }
	        catch(Exception e){}
	        text="App version: "+appVersion+"\n"+deviceInfo+"Renew Date: "+resultDate+"\nMobile Number: "+mobileValue+"\nDevice ID: "+machineUid+"\n(Device ID will be needed for inquiries)\n-----------------------\n";
		}
		i.putExtra(Intent.EXTRA_TEXT, text);
		Intent chooser = Intent.createChooser(i, appContext.getString(R.string.global_alert_title));
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
    }

    public static void sharePlainText(Context context, String text){
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_TEXT, text);
		Intent chooser = Intent.createChooser(i, appContext.getString(R.string.main_share_chooser));
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
    }

    /**
     * The "smsto:" URI has no recipient, so the user picks one in the SMS app, with sms_body
     * prefilled. If no app can handle the intent, the exception is printed and not rethrown.
     */
    public static void sendSmsText(Context context, String text){
    	Uri uri = Uri.parse("smsto:");
    	Intent i = new Intent(Intent.ACTION_SENDTO, uri);
    	i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	i.putExtra("sms_body", text);
    	try{
    		context.startActivity(i);
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}
    }

    // "get" only returns the stored list; any other value is sent to the server as a new favorite
    // and added to the returned list as it is sent, "fli|fbo|fnu"
    public static String getFavoriteNumbers(String newNumber){
    	// Stored entries are "id|flag|number" joined by "@@". Adding "4567" to "5|1|0123" returns
    	// "5|1|0123@@4567|1|4567", using the number itself as the id. The result is returned but
    	// not written back to prefs here.
    	String savedValue=prefs.getString("pref_i_favnum","");
    	if(!newNumber.equals("get")){
    		savedValue=(savedValue.length()>0?savedValue+"@@":"")+newNumber+"|1|"+newNumber;
    		String addQuery="";
			if(favUrl.contains("?")){
				addQuery="&"+buildSettingsQuery()+"&fac=add&fli="+newNumber+"&fnu="+newNumber+"&fbo=1&lid=1";
			}
			else{
				addQuery="?"+buildSettingsQuery()+"&fac=add&fli="+newNumber+"&fnu="+newNumber+"&fbo=1&lid=1";
			}
	    	new FetchTask(13).execute(favUrl+addQuery);
    	}
    	return savedValue;
    }

    /**
     * Each value falls back to "0" when never saved. For the mobile number, a saved value longer
     * than 7 characters marks the user as registered. A shorter non-empty value, including the
     * default "0", clears mobileNumber to "" and sets mobileRegistered to false. An empty stored
     * string leaves both fields as they were.
     */
    public static void loadPreferences(){
    	resultDate=prefs.getString("pref_i_rdt","0");
    	cdtValue=prefs.getString("pref_i_cdt","0");
    	deviceId=prefs.getString("pref_i_did","0");
    	annoucementKey=prefs.getString("pref_i_ann","0");
    	String savedMobile=prefs.getString("pref_i_mob","0");
    	if(savedMobile.length()>0){
    		mobileNumber=savedMobile;
    		if(savedMobile.length()>7){
    			mobileRegistered=true;
    			return;
    		}
    		mobileNumber="";
    		mobileRegistered=false;
    	}
    }

    public static boolean sendTokenRequest(String requestUrl, Map<String,String> params) throws IOException {
    	URL url;
    	try{
    		url=new URL(requestUrl);
    	}
    	catch(MalformedURLException e){
    		e.printStackTrace();
    		return false;
    	}
    	// Builds the form body as key=value pairs joined by '&', with no URL encoding. For
    	// example, {tok:"abc"} becomes "tok=abc", so values must already be safe for a form body.
    	StringBuilder body=new StringBuilder();
    	Iterator<Map.Entry<String,String>> iterator=params.entrySet().iterator();
    	while(iterator.hasNext()){
    		Map.Entry<String,String> param=iterator.next();
    		body.append(param.getKey());
    		body.append('=');
    		body.append(param.getValue());
    		if(iterator.hasNext()){
    			body.append('&');
    		}
    	}
    	// The byte length is known before the connection opens, which setFixedLengthStreamingMode
    	// requires; a body longer or shorter than the declared length would fail the write.
    	byte[] bytes=body.toString().getBytes();
    	HttpURLConnection conn=null;
    	try{
    		conn=(HttpURLConnection)url.openConnection();
    		conn.setDoOutput(true);
    		conn.setUseCaches(false);
    		conn.setFixedLengthStreamingMode(bytes.length);
    		conn.setRequestMethod("POST");
    		conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded;charset=UTF-8");
    		conn.setRequestProperty("User-Agent","DrawsApp Android "+System.getProperty("http.agent"));
    		OutputStream out=conn.getOutputStream();
    		out.write(bytes);
    		out.close();
    		// A non-200 reply returns false and leaves tokenSendPending set, so the token is not
    		// recorded as sent.
    		if(conn.getResponseCode()!=HttpURLConnection.HTTP_OK){
    			return false;
    		}
    		// Storing the token only after a 200 reply is what lets initApp skip re-sending the
    		// same token on the next launch, because it compares against this "token" pref.
    		prefs.edit().putString("token",pushToken).apply();
    		tokenSendPending=false;
    		return true;
    	}
    	catch(Exception e){
    		e.printStackTrace();
    		return true;
    	}
    	finally{
    		if(conn!=null){
    			conn.disconnect();
    		}
    	}
    }

    /**
     * Marks a send as pending before trying, and only a successful sendTokenRequest clears the
     * mark. The HTTP POST runs on the calling thread and blocks it until the reply. Nothing is
     * sent when notiUrl is null or empty.
     */
    public static void registerPushToken(){
    	tokenSendPending=true;
    	if(notiUrl!=null&&notiUrl.length()>0){
    		String addQuery="";
    		if(notiUrl.contains("?")){
    			addQuery="&"+buildSettingsQuery();
    		}
    		else{
    			addQuery="?"+buildSettingsQuery();
    		}
    		Map<String,String> params=new HashMap<>();
    		params.put("tok",pushToken);
    		try{
    			sendTokenRequest(notiUrl+addQuery, params);
    		}
    		catch(IOException e){
    			e.printStackTrace();
    		}
    		catch(Exception e){
    			e.printStackTrace();
    		}
    	}
    }

    /**
     * Writes under the same "pref_i_mob" key that loadPreferences reads back, so loadPreferences's
     * length rules apply on the next launch.
     */
    public void saveMobileNumber(){
    	prefs.edit().putString("pref_i_mob",mobileNumber).apply();
    }

    public FrameLayout bannerContainer;
    public AdManagerAdView bannerAd;
    public InterstitialAd fbInterstitialAd;
    public NativeAdLayout nativeAdLayout;
    public NativeAd nativeAd;
    public AdManagerAdRequest adRequest;
    public AdManagerInterstitialAd interstitialAd;
    /**
     * True once a Google interstitial has loaded and is waiting; showTabTransition shows it on the
     * next tab switch and clears the flag. While it is true, no further interstitial is requested.
     */
    public boolean adPending=false;
    /**
     * While true, interstitials are never requested in slideToLeft; loadAds clears it for
     * interstitial choices 0, 1 and 2.
     */
    boolean firstAdPending=true;
    
    /**
     * adsPickedIndex 2 selects an Audience Network native ad, and any other value selects a Google
     * Ad Manager adaptive banner. With registration expired and adsPremium not "1", the ad
     * container is hidden and the content frame's margins are zeroed. Any exception inside is
     * caught and discarded.
     */
    public void loadAds(){    
    	try{
			 // Any other value of adsInterstitialPickedIndex leaves firstAdPending true, and then
			 // interstitials are never loaded on tab switches.
			 if(firstAdPending){//interstitial ads control - set firstAdPending=false
				 if(adsInterstitialPickedIndex==0||adsInterstitialPickedIndex==1){
					 firstAdPending=false;
				 }
				 else if(adsInterstitialPickedIndex==2){
					 firstAdPending=false;
				 }
			 }	    	
	    	if(adsPickedIndex==2){//use facebook ads library	    		
	    		AudienceNetworkAds.initialize(appContext);
	    		nativeAdLayout=(NativeAdLayout)findViewById(R.id.idd_native_banner_ad_container);
	    		nativeAdLayout.setVisibility(View.VISIBLE);
	    		if(registrationExpired&&!adsPremium.equals("1")){
		    		nativeAdLayout.setVisibility(View.GONE);    	
		    		// Copies the content frame's current params into zero-margin params so the
		    		// content takes the space the ad would have used.
		    		ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(contentFrame.getLayoutParams());
		    		marginLayoutParams.setMargins(0, 0, 0, 0);
		    		FrameLayout.LayoutParams frameLayoutMargins = new FrameLayout.LayoutParams(marginLayoutParams);
		    		frameLayoutMargins.gravity = Gravity.NO_GRAVITY;
		    		contentFrame.setLayoutParams(frameLayoutMargins);
		    		return;		
		    	}    		
	            // Request an ad
	    		nativeAd = new NativeAd(this, adsUnitId);
				NativeAdListener nativeAdListener = new NativeAdListener() {
					@Override
					public void onMediaDownloaded(Ad ad) {
						// Native ad finished downloading all assets
					}

					@Override
					public void onError(Ad ad, AdError adError) {
						// Native AD failed to load
						adError.getErrorMessage();
					}

					@Override
					public void onAdLoaded(Ad ad) {
					}

					@Override
					public void onAdClicked(Ad ad) {
						// Native ad clicked
					}

					@Override
					public void onLoggingImpression(Ad ad) {
						// Native ad impression
					}
				};
				nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());
	    	}
	    	else{//use Google Mobile Ads library
	    		adRequest = new AdManagerAdRequest.Builder().build();
		        // Initialize the Google Mobile Ads SDK.
	    		MobileAds.initialize(appContext);
	    		// On a test device the settings preference is wired to showAdInspector and
	    		// enabled. On other devices only adInspectorEnabled is cleared.
	    		if (adRequest.isTestDevice(appContext)) {
	    			adInspectorEnabled=true;
	    			settingsActivity.adInspPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	                    public boolean onPreferenceClick(Preference arg0) {
	                    	mainActivity.showAdInspector();
	                         return true;
	                    }
	                });
	    		    settingsActivity.adInspPref.setEnabled(true);
	    		}
	    		else{
	    			adInspectorEnabled=false;
	    		}
	    		bannerContainer = (FrameLayout)findViewById(R.id.idd_adContainer);
	    		bannerContainer.setVisibility(View.VISIBLE);
	    		if(registrationExpired&&!adsPremium.equals("1")){
		    		bannerContainer.setVisibility(View.GONE);    		
		    		ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(contentFrame.getLayoutParams());
		    		marginLayoutParams.setMargins(0, 0, 0, 0);
		    		FrameLayout.LayoutParams frameLayoutMargins = new FrameLayout.LayoutParams(marginLayoutParams);
		    		frameLayoutMargins.gravity = Gravity.NO_GRAVITY;
		    		contentFrame.setLayoutParams(frameLayoutMargins);
		    		return;
		    	}
	    		bannerContainer.setVisibility(View.VISIBLE);
	    		// The banner width follows the current screen width, converted to dp by getAdSize.
	    		Display display = MainActivity.this.getWindowManager().getDefaultDisplay();
	    		AdSize adSize = getAdSize(display);
	    		bannerAd = new AdManagerAdView(mainActivity);
	    		bannerAd.setAdSizes(adSize);
	    		bannerContainer.addView(bannerAd);
	    		bannerAd.setAdUnitId(adsUnitId);
	    		bannerAd.setAdListener(new AdListener() {
	    	        @Override
	    	        public void onAdFailedToLoad(LoadAdError loadAdError) {
	    	            // Code to be executed when an ad request fails.
	    	        	super.onAdFailedToLoad(loadAdError);
	    	        	// On failure the bottom margin is set to the banner's current height,
	    	        	// which is 0 if the view never got laid out.
	    	        	int height = bannerAd.getHeight();
	    	            
	    	        	// SET CONTENT FRAME BOTTOM MARGIN TO AD HEIGHT   

	    	    		ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(contentFrame.getLayoutParams());
	    	    		marginLayoutParams.setMargins(0, 0, 0, height);
	    	    		FrameLayout.LayoutParams frameLayoutMargins = new FrameLayout.LayoutParams(marginLayoutParams);
	    	    		frameLayoutMargins.gravity = Gravity.NO_GRAVITY;
	    	    		contentFrame.setLayoutParams(frameLayoutMargins);
	    	        }
	    	        @Override
	    	        public void onAdLoaded() {
	    	        	super.onAdLoaded();
	    	        	
	    	        	// The banner's height is known only after layout, so this waits for one
	    	        	// layout pass. It removes itself first so the margin is set once per load.
	    	        	bannerAd.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		    	        	@Override
		    	            public void onGlobalLayout() {
		    	        		bannerAd.getViewTreeObserver().removeOnGlobalLayoutListener(this);

		    	        		int height = bannerAd.getHeight();
	    	    	            
	    	    	        	// SET CONTENT FRAME BOTTOM MARGIN TO AD HEIGHT   

	    	    	    		ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(contentFrame.getLayoutParams());
	    	    	    		marginLayoutParams.setMargins(0, 0, 0, height);
	    	    	    		FrameLayout.LayoutParams frameLayoutMargins = new FrameLayout.LayoutParams(marginLayoutParams);
	    	    	    		frameLayoutMargins.gravity = Gravity.NO_GRAVITY;
	    	    	    		contentFrame.setLayoutParams(frameLayoutMargins);
		    	       		}
		    	    	});
	    	        	
	    	        }
	    	    });
	    		bannerAd.loadAd(adRequest);
	    		
	    	}
		}
		catch(Exception e){
			e.toString();
		}		    
    }
    
    /**
     * Converts the display width from pixels to dp. For example, 1080 px at density 3.0 gives 360
     * dp, and the anchored adaptive banner is sized for that width in the current orientation.
     */
    private AdSize getAdSize(Display display) {
    	    // Determine the screen width to use for the ad width.
    	    DisplayMetrics outMetrics = new DisplayMetrics();
    	    display.getMetrics(outMetrics);

    	    float adWidthPixels = outMetrics.widthPixels;

    	    float density = outMetrics.density;
    	    int adWidth = (int) (adWidthPixels / density);
    	    return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    
	Animation slideToLeft,slideBackIn;
	Animation swipeToLeft,swipeToRight,swipeBackFromRight,swipeBackFromLeft;
	/**
	 * Called from initApp after loadPreferences. It uses screenWidth from onCreate for the
	 * animation distances. It sets up sounds, the disclaimer gate, the tab-transition and
	 * history-swipe animations, the bottom-bar click handlers, and rebuilds the three favorites
	 * lists from prefs.
	 */
	public void initTabs(){

		tabHost.setCurrentTab(0);
                
        logoBitmap=drawableToBitmap(1,1,this.getResources().getDrawable(R.drawable.logo_red),Bitmap.Config.ARGB_4444);
        
        soundsLoaded=false;
        // "pref_sound" is stored as a string, one of the soundEntryValues "0" to "3", and is
        // parsed to an int here.
        soundSetIndex = Integer.valueOf(prefs.getString("pref_sound",  "0"));
        soundPlayer.init(this);
        soundPlayer.loadAllSounds();
        
        simulEnabled = prefs.getBoolean("pref_simul", false);
        liveSyncEnabled = false;
        sortEnabled = prefs.getBoolean("pref_sort", false);
        
      //init disclaimer flag
    	if("1".equals(prefs.getString("pref_disclaimerok",  "0"))){
    		resultActivity.disclaimerPending=false;
    	}
    	else{
    		resultActivity.disclaimerPending=true;
    	}
		            
		selectedTabIndex=0;
		onResultsTab=true;
		
		// A tab change is a two-step animation: the content slides off to the left over 500 ms,
		// the tab switches when that ends, and then the content slides back in from the right.
		slideToLeft = new TranslateAnimation(0, -screenWidth, 0, 0);
		slideToLeft.setDuration(500);
		slideToLeft.setInterpolator(new AccelerateDecelerateInterpolator());

		slideBackIn = new TranslateAnimation(screenWidth, 0, 0, 0);
		slideBackIn.setDuration(500);
		slideBackIn.setInterpolator(new AccelerateDecelerateInterpolator());

		slideToLeft.setAnimationListener(
			new Animation.AnimationListener() {
				public void onAnimationEnd(Animation animation) {

					// The actual tab switch happens here, at the end of the slide-out, so the new
					// tab appears only for the slide-in.
					tabHost.setCurrentTab(selectedTabIndex);
					if(onResultsTab){
						resultActivity.refreshButton.setVisibility(View.VISIBLE);
						resultActivity.clearButton.setVisibility(View.VISIBLE);
					}
					else{
						resultActivity.refreshButton.setVisibility(View.GONE);
						resultActivity.clearButton.setVisibility(View.GONE);
					}
			    	try{
			    		// An interstitial is requested only if all of these hold:
			    		// interstitialInterval is still positive, no loaded ad is waiting, the
			    		// user is not both expired and non-premium, and firstAdPending has been
			    		// cleared.
			    		if(interstitialInterval>0&&!adPending){
			    			if(registrationExpired&&!adsPremium.equals("1")){
			    				
			    			}
			    			else{
			    				if(!firstAdPending){
			    					if(adsInterstitialPickedIndex==0||adsInterstitialPickedIndex==1){//using Google ads library to show interstitial
				    					Random random = new Random();
				        				// nextInt(100) gives 0 to 99. With adsInterstitialPercent
				        				// 30, rolls 0 to 29 load an ad, about 30% of eligible
				        				// switches.
				        				int randomRoundRobin = random.nextInt(100);
				        				if(randomRoundRobin<adsInterstitialPercent){
				        					// The Google ad is only loaded here. On success it
				        					// sets adPending and uses up one of
				        					// interstitialInterval, and showTabTransition shows it
				        					// on a later switch.
				        					AdManagerInterstitialAd.load(mainActivity, adsInterstitialUnitId, adRequest, new AdManagerInterstitialAdLoadCallback() {
				        					    @Override
				        					    public void onAdFailedToLoad(LoadAdError adError) {
				        					        // Handle the error.
				        					        adError.toString();
				        					        interstitialAd = null;
				        					    }
				        					    @Override
				        					    public void onAdLoaded(AdManagerInterstitialAd ad) {
				        					        interstitialAd = ad;
				        					        //load success - shown on the next tab switch
				        					        interstitialAd.setImmersiveMode(true);
				        							adPending=true;
				        							interstitialInterval--;
				        					    }
				        					});
				        					// The callbacks clear interstitialAd once the ad is
				        					// dismissed or fails to show, so showTabTransition
				        					// cannot show the same ad twice.
				        					interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
				        					    @Override
				        					    public void onAdClicked() {
				        					    }
				        					    @Override
				        					    public void onAdDismissedFullScreenContent() {
				        					    	interstitialAd = null;
				        					    }
				        					    @Override
				        					    public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
				        					    	// Ad failed to show.
				        					    	interstitialAd = null;
				        					    }
				        					    @Override
				        					    public void onAdImpression() {
				        					    }
				        					    @Override
				        					    public void onAdShowedFullScreenContent() {
				        					    }
				        					});
				        				}
			    					}
			    					else if(adsInterstitialPickedIndex==2){//using FB ads library to show interstitial
			    						// The Audience Network path destroys any earlier instance
			    						// and shows the new ad as soon as it loads, with no wait
			    						// for the next switch.
			    						Random random = new Random();
				        				int randomRoundRobin = random.nextInt(100);
				        				if(randomRoundRobin<adsInterstitialPercent){
				        					// Create instance
				        					if(fbInterstitialAd!=null){
				        						fbInterstitialAd.destroy();
				        					}
				        					fbInterstitialAd = new InterstitialAd(appContext, adsInterstitialUnitId);
				        			        InterstitialAdListener listener = 
				        			                new InterstitialAdListener() {
				        			            @Override
				        			            public void onAdLoaded(Ad ad) {
				        			            	fbInterstitialAd.show();
				        			            }

				        			            @Override
				        			            public void onError(Ad ad, AdError adError) {
				        			            	// Interstitial ad failed to load
				        			            	adError.getErrorMessage();
				        			            	adError.getErrorMessage();
				        			            }

				        			            @Override
				        			            public void onAdClicked(Ad ad) {
				        			                // Interstitial ad clicked
				        			            }

				        			            @Override
				        			            public void onLoggingImpression(Ad ad) {
				        			            }

				        			            @Override
				        			            public void onInterstitialDisplayed(Ad ad) {
				        			            }

				        			            @Override
				        			            public void onInterstitialDismissed(Ad ad) {
				        							}
				        			        };
				        			        fbInterstitialAd.loadAd(fbInterstitialAd.buildLoadAdConfig().withAdListener(listener).build());

				        				}
				        				// On this path the counter drops on every eligible switch,
				        				// whether or not the roll requested an ad. The Google path
				        				// decrements only when an ad loads.
				        				interstitialInterval--;
			    					}
			    				}
				        	}
			    		}
			    	}
			        catch(Exception e){
			            e.printStackTrace();
			        }	
			    	// The slide-in always starts, whatever happened with the ad, so the content
			    	// never stays off screen.
			    	contentFrame.startAnimation(slideBackIn);
				}
				public void onAnimationRepeat(Animation animation) {}
				public void onAnimationStart(Animation animation) {
				}
			}
		);
		
		slideBackIn.setAnimationListener(
			new Animation.AnimationListener() {
				public void onAnimationEnd(Animation animation) {
					
				}
				public void onAnimationRepeat(Animation animation) {}
				public void onAnimationStart(Animation animation) {
					// For the results tab, each of the first 23 numberTexts views is set GONE and
					// then VISIBLE as the slide-in begins, so each requests layout again.
					// numberTexts must therefore hold at least 23 views.
					if(selectedTabIndex==0){
						for(int i=0;i<23;i++){
							resultActivity.numberTexts[i].setVisibility(View.GONE);
							resultActivity.numberTexts[i].setVisibility(View.VISIBLE);
						}
					}					
				}
			}
		);
		
		// Swipe animations for history browsing: the content slides out to one side, then comes
		// back from the opposite side. The history entry is loaded when the return slide starts.
		swipeToLeft = new TranslateAnimation(0, -screenWidth, 0, 0);
		swipeToLeft.setDuration(500);
		swipeToLeft.setInterpolator(new AccelerateDecelerateInterpolator());

		swipeToRight = new TranslateAnimation(0, screenWidth, 0, 0);
		swipeToRight.setDuration(500);
		swipeToRight.setInterpolator(new AccelerateDecelerateInterpolator());

		swipeBackFromRight = new TranslateAnimation(screenWidth, 0, 0, 0);
		swipeBackFromRight.setDuration(500);
		swipeBackFromRight.setInterpolator(new AccelerateDecelerateInterpolator());

		swipeBackFromLeft = new TranslateAnimation(-screenWidth, 0, 0, 0);
		swipeBackFromLeft.setDuration(500);
		swipeBackFromLeft.setInterpolator(new AccelerateDecelerateInterpolator());

		swipeToLeft.setAnimationListener(
			new Animation.AnimationListener() {
				public void onAnimationEnd(Animation animation) {
					// Swiping left opens the previous history entry. With historyPosition 3,
					// swipeBackFromRight calls openHistory(2) as it starts.
					contentFrame.startAnimation(swipeBackFromRight);
				}
				public void onAnimationRepeat(Animation animation) {}
				public void onAnimationStart(Animation animation) {
					
				}
			}
		);

		swipeToRight.setAnimationListener(
			new Animation.AnimationListener() {
				public void onAnimationEnd(Animation animation) {
					// Swiping right opens the next entry. With historyPosition 3,
					// swipeBackFromLeft calls openHistory(4).
					contentFrame.startAnimation(swipeBackFromLeft);
				}
				public void onAnimationRepeat(Animation animation) {}
				public void onAnimationStart(Animation animation) {		
					
				}
			}
		);
		
		swipeBackFromRight.setAnimationListener(
			new Animation.AnimationListener() {
				public void onAnimationEnd(Animation animation) {
					
					
				}
				public void onAnimationRepeat(Animation animation) {}
				public void onAnimationStart(Animation animation) {
					historyActivity.openHistory(historyPosition-1);	
					for(int i=0;i<23;i++){
						resultActivity.numberTexts[i].setVisibility(View.GONE);
						resultActivity.numberTexts[i].setVisibility(View.VISIBLE);
					}
				}
			}
		);

		swipeBackFromLeft.setAnimationListener(
			new Animation.AnimationListener() {
				public void onAnimationEnd(Animation animation) {
					
				}
				public void onAnimationRepeat(Animation animation) {}
				public void onAnimationStart(Animation animation) {
					historyActivity.openHistory(historyPosition+1);
					for(int i=0;i<23;i++){
						resultActivity.numberTexts[i].setVisibility(View.GONE);
						resultActivity.numberTexts[i].setVisibility(View.VISIBLE);
					}
				}
			}
		);
		
		// The listener does nothing. The tab state is kept in selectedTabIndex and onResultsTab by
		// the click handlers below.
		TabHost.OnTabChangeListener tabWatcher = new TabHost.OnTabChangeListener() {
	    	@Override
	    	public void onTabChanged(String arg0) {

	    	}
	    };
	    tabHost.setOnTabChangedListener(tabWatcher);

		//ONCLICK HANDLER------------------------------------------------------------------------------------------------------------
		View.OnClickListener tabClick;
	    tabClick = new View.OnClickListener() { 
	    	@Override
	    	public void onClick(View v) {
				// The results handler always resets historyPosition to 0 and always fetches the
				// live data with FetchTask code 1. The reset, auto-refresh and transition run only
				// when arriving from another tab.
				if(!resultActivity.disclaimerPending){
		    		resultsIcon.setImageResource(R.drawable.result_navi);
		    		historyIcon.setImageResource(R.drawable.history_navi_dark);
		    		analysisIcon.setImageResource(R.drawable.analysis_navi_dark);
		    		mboxIcon.setImageResource(R.drawable.moneybox_navi_dark);
		    		dreamIcon.setImageResource(R.drawable.dream_navi_dark);
		    		
		    		resultsLabel.setTextColor(Color.parseColor("#1096D5"));
		    		historyLabel.setTextColor(Color.parseColor("#929292"));
		    		analysisLabel.setTextColor(Color.parseColor("#929292"));
		    		mboxLabel.setTextColor(Color.parseColor("#929292"));
		    		dreamLabel.setTextColor(Color.parseColor("#929292"));
		    		selectedTabIndex=0;
		    		historyPosition=0;///current highlighted entry in history
		    		if(!onResultsTab){
						resultActivity.resetNumbers();
						resultActivity.startAutoRefresh();
						showTabTransition();     	
		    		}
		    		onResultsTab=true;
					String query;
					if(liveUrl.contains("?")){
						query="&"+buildSettingsQuery();
					}
					else{
						query="?"+buildSettingsQuery();
					}

		    		// The hidden live URL is used whenever resultDate is non-empty. Since
		    		// loadPreferences defaults resultDate to "0", the hidden URL is chosen unless
		    		// resultDate was set to "" elsewhere.
		    		if(resultDate!=null&&resultDate.length()>0){
		    			new FetchTask(1).execute(liveUrlHidden+query);
		    		}
		    		else{
		    			new FetchTask(1).execute(liveUrl+query);
		    		}
		    		subtitleDate="";
	    		}
	    	}
	    };
	    resultsTab.setOnClickListener(tabClick);
	    
	    tabClick = new View.OnClickListener() { 
	    	@Override
	    	public void onClick(View v) {
				if(!resultActivity.disclaimerPending){
		    		resultsIcon.setImageResource(R.drawable.result_navi_dark);
		    		historyIcon.setImageResource(R.drawable.history_navi);
		    		analysisIcon.setImageResource(R.drawable.analysis_navi_dark);
		    		mboxIcon.setImageResource(R.drawable.moneybox_navi_dark);
		    		dreamIcon.setImageResource(R.drawable.dream_navi_dark);
		    		
		    		resultsLabel.setTextColor(Color.parseColor("#929292"));
		    		historyLabel.setTextColor(Color.parseColor("#1096D5"));
		    		analysisLabel.setTextColor(Color.parseColor("#929292"));
		    		mboxLabel.setTextColor(Color.parseColor("#929292"));
		    		dreamLabel.setTextColor(Color.parseColor("#929292"));
		    		onResultsTab=false;
		    		// The transition runs only when the target tab differs from the current one,
		    		// so tapping the active tab again does not replay the animation.
		    		if(selectedTabIndex!=1){
			    		selectedTabIndex=1;
			    		showTabTransition();   
		    		}      
		    	}
	    	}
	    };
	    historyTab.setOnClickListener(tabClick);
	    
	    tabClick = new View.OnClickListener() { 
	    	@Override
	    	public void onClick(View v) {
				if(!resultActivity.disclaimerPending){
		    		resultsIcon.setImageResource(R.drawable.result_navi_dark);
		    		historyIcon.setImageResource(R.drawable.history_navi_dark);
		    		analysisIcon.setImageResource(R.drawable.analysis_navi);
		    		mboxIcon.setImageResource(R.drawable.moneybox_navi_dark);
		    		dreamIcon.setImageResource(R.drawable.dream_navi_dark);
		    		
		    		resultsLabel.setTextColor(Color.parseColor("#929292"));
		    		historyLabel.setTextColor(Color.parseColor("#929292"));
		    		analysisLabel.setTextColor(Color.parseColor("#1096D5"));
		    		mboxLabel.setTextColor(Color.parseColor("#929292"));
		    		dreamLabel.setTextColor(Color.parseColor("#929292"));
		    		onResultsTab=false;
		    		if(selectedTabIndex!=2){
			    		selectedTabIndex=2;
			    		showTabTransition();   
		    		}      
		    	}
	    	}
	    };
	    analysisTab.setOnClickListener(tabClick);
	    
	    tabClick = new View.OnClickListener() { 
	    	@Override
	    	public void onClick(View v) {
				if(!resultActivity.disclaimerPending){
		    		resultsIcon.setImageResource(R.drawable.result_navi_dark);
		    		historyIcon.setImageResource(R.drawable.history_navi_dark);
		    		analysisIcon.setImageResource(R.drawable.analysis_navi_dark);
		    		mboxIcon.setImageResource(R.drawable.moneybox_navi);
		    		dreamIcon.setImageResource(R.drawable.dream_navi_dark);
		    		
		    		resultsLabel.setTextColor(Color.parseColor("#929292"));
		    		historyLabel.setTextColor(Color.parseColor("#929292"));
		    		analysisLabel.setTextColor(Color.parseColor("#929292"));
		    		mboxLabel.setTextColor(Color.parseColor("#1096D5"));
		    		dreamLabel.setTextColor(Color.parseColor("#929292"));
		    		onResultsTab=false;
		    		if(selectedTabIndex!=3){
			    		selectedTabIndex=3;
			    		showTabTransition();   
		    		}      
		    	}
	    	}
	    };
	    mboxTab.setOnClickListener(tabClick);
	    
	    tabClick = new View.OnClickListener() { 
	    	@Override
	    	public void onClick(View v) {
				if(!resultActivity.disclaimerPending){
		    		resultsIcon.setImageResource(R.drawable.result_navi_dark);
		    		historyIcon.setImageResource(R.drawable.history_navi_dark);
		    		analysisIcon.setImageResource(R.drawable.analysis_navi_dark);
		    		mboxIcon.setImageResource(R.drawable.moneybox_navi_dark);
		    		dreamIcon.setImageResource(R.drawable.dream_navi);
		    		
		    		resultsLabel.setTextColor(Color.parseColor("#929292"));
		    		historyLabel.setTextColor(Color.parseColor("#929292"));
		    		analysisLabel.setTextColor(Color.parseColor("#929292"));
		    		mboxLabel.setTextColor(Color.parseColor("#929292"));
		    		dreamLabel.setTextColor(Color.parseColor("#1096D5"));			
		    		onResultsTab=false;
		    		if(selectedTabIndex!=4){
			    		selectedTabIndex=4;
			    		showTabTransition();   
		    		}      
		    	}
	    	}
	    };
	    dreamTab.setOnClickListener(tabClick);
	    
        try{
    		// Parses the stored favorites. Each "@@"-separated entry must have at least three "|"
    		// fields; an entry with fewer throws, which ends the rebuild at that entry and skips
    		// the trailing entry.
    		String savedFavorites=getFavoriteNumbers("get");
    		favNumbers.clear();
    		favIds.clear();
    		favFlags.clear();
    		
    		if(savedFavorites.length()>0){
    			String[] favoriteEntries = savedFavorites.split("@@");
    			for(int i=0;i<favoriteEntries.length;i++){
    				String[] entrySplit = favoriteEntries[i].split("\\|");
    				// Left-pads the number to four digits: "7" becomes "0007", "42" becomes "0042"
    				// and "123" becomes "0123". Values of four or more characters are kept as is.
    				if(entrySplit[2].length()<2){
    					entrySplit[2]="000"+entrySplit[2];
    				}
    				else if(entrySplit[2].length()<3){
    					entrySplit[2]="00"+entrySplit[2];
    				}
    				else if(entrySplit[2].length()<4){
    					entrySplit[2]="0"+entrySplit[2];
    				}
    				boolean checked=false;
    				if(entrySplit[1].equals("1")){
    					checked=true;
    				}
    	            favNumbers.add(entrySplit[2]);
    	        	favIds.add(entrySplit[0]);
    	        	favFlags.add(checked);
    			}
    		}
        	// A trailing entry whose id and number are the page_favnum_item_new label is always
        	// added last. removeFavorite recognises that id and opens the add dialog instead of
        	// deleting, and real entries keep the same indices as in the pref string.
        	favNumbers.add(getString(R.string.page_favnum_item_new));
    		favIds.add(getString(R.string.page_favnum_item_new));
    		favFlags.add(true);
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}
	}
    
	/**
	 * A waiting Google interstitial is shown before the slide starts, and adPending is cleared
	 * only when an ad object exists. The mbox tab is reset on every transition.
	 */
	public void showTabTransition(){
	    if(adPending){
	    	if(interstitialAd!=null){//show the loaded interstitial before switching tabs
	    		interstitialAd.show(mainActivity);
	    		adPending=false;
	    	}
	    }
		contentFrame.startAnimation(slideToLeft);
		if(mboxActivity!=null){
			mboxActivity.resetAndStop();
		}
	}
	
	/**
	 * Ignored on the results tab. Index 0 swipes right (next history entry), index 1 swipes left
	 * (previous entry), and other values do nothing.
	 */
	public void animateTabSwipe(int transitionIndex){//SWIPE ANIMATION REQUEST GO THROUGH HERE
		if(!onResultsTab){
			if(transitionIndex==0){
				contentFrame.startAnimation(swipeToRight);
			}
			else if(transitionIndex==1){
				contentFrame.startAnimation(swipeToLeft);
			}
		}
	}
	
	/**
	 * Both branches end in loadDeviceInfo: at once if READ_PHONE_STATE is already granted,
	 * otherwise after the user answers the request in onRequestPermissionsResult.
	 */
	public void checkPhonePermission(){	    
    	int hasReadPermission = ContextCompat.checkSelfPermission(this,Manifest.permission.READ_PHONE_STATE);
	    if(hasReadPermission != PackageManager.PERMISSION_GRANTED) {
        	ActivityCompat.requestPermissions(
                    mainActivity,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    MY_PERMISSIONS_REQUEST_DEVICEID
            );
	    }
	    else{
    		loadDeviceInfo();
	    }
	}
    
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        // Grant and denial both continue into loadDeviceInfo, which falls back to ANDROID_ID or a
        // default id, so startup goes on whatever the user chooses. The contacts result causes no
        // action.
        switch (requestCode) {
        	case MY_PERMISSIONS_REQUEST_DEVICEID:
        		// If request is cancelled, the result arrays are empty.
                if(grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
                	loadDeviceInfo();
                }
                else{
                	loadDeviceInfo();
                }
                return;
            case MY_PERMISSIONS_REQUEST_CONTACTS:
            	if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                }
                return;
        }
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // define default font size for application (regardless of user setting on Android)
        Configuration newConfig = new Configuration(newBase.getResources().getConfiguration());
        // Forcing fontScale to 1.0 keeps the layouts' text sizes the same whatever font size is
        // set on the device.
        newConfig.fontScale = 1.0f;
        applyOverrideConfiguration(newConfig);
    }
	/**
	 * Scales against a 320x480 baseline. For example, 1080x1920 gives widthScale 3.375, scale 4.0
	 * and ratio about 1.78.
	 */
	public void computeScreenScale(){
	  	Display display = getWindowManager().getDefaultDisplay();
    	DisplayMetrics dm = new DisplayMetrics();
    	display.getMetrics(dm);
    	int scrW=dm.widthPixels;
    	int scrH=dm.heightPixels;
    	widthScale=(float)scrW/320;
    	scale=(float)scrH/480;
    	ratio=(float)scrH/scrW;
	}
	
    @Override
	public void onDestroy() {
		// Releases the Audience Network interstitial created in slideToLeft, if any, before the
		// activity goes away.
		if(fbInterstitialAd!=null){
			fbInterstitialAd.destroy();
		}
		super.onDestroy();
	}

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    
    /**
     * Mirrors "pref_i_buyreq". The value "0" means no purchase request is waiting to be confirmed.
     */
    String purchaseRequestCode;

    /**
     * Resends a stored request code on each call until handlePurchaseResponse sees status "1" and
     * resets the pref to "0".
     */
    public void checkPurchaseRequest(){
    	purchaseRequestCode = prefs.getString("pref_i_buyreq", "0");
    	if(!purchaseRequestCode.equals("0")){
    		sendPurchaseRequest(false);
    	}
    }
    
    public void sendPurchaseRequest(boolean isGenerateCode){
    	String retrievedCode="",retrievedDevice="";
    	int counterx=0;
    	if(isGenerateCode){
    		// Joins machineUid, regToDate, purchasedProductId and purchaseTime with "||" and
    		// encodes them as URL-safe Base64 with no wrapping or padding, so the code can sit in
    		// a query string.
    		final byte[] encData=Base64.encode((machineUid+"||"+regToDate+"||"+purchasedProductId+"||"+purchaseTime).getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        	final String encryptedData=new String(encData);

        	int retrievedCodePos=5;
        	
        	String restrictedLetters="0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        	Random rng = new Random();
        	// nextInt(61) gives 0 to 60, so any of the first 61 characters can be picked, but
        	// never the last one, 'z'.
        	counterx=rng.nextInt(61);//inserted random character (index 0 to 60)
        	char extraCharacter = restrictedLetters.charAt(counterx);
           	// One random character is inserted after the fifth encoded character. For example,
           	// "ABCDEFGH" with 'k' becomes "ABCDEkFGH". The encoded string must be at least five
           	// characters long.
           	retrievedCode=encryptedData.substring(0,retrievedCodePos)+extraCharacter+encryptedData.substring(retrievedCodePos);
        	retrievedDevice=machineUid;
    		// The code is saved before it is sent, so an unconfirmed request is sent again
    		// unchanged by checkPurchaseRequest.
    		prefs.edit().putString("pref_i_buyreq",retrievedCode).apply();
    	}
    	else{
			retrievedCode=purchaseRequestCode;
			retrievedDevice=machineUid;
    	}
		// FetchTask code 50 carries the code as prc, machineUid as muid, and the payment query.
		new FetchTask(50).execute(paymentUrl+"?prc="+retrievedCode+"&muid="+retrievedDevice+"&"+buildPaymentQuery());
    }
    
    public void requestRenewalInfo(){
    	String dailyCheck="";
	    try{
	    	// regToDate is read as four year digits, two month digits, then the day. A value that
	    	// does not parse sends an empty d parameter.
	    	int comparedDay=Integer.parseInt(regToDate.substring(6));
	    	int comparedMonth=Integer.parseInt(regToDate.substring(4,6));
	    	int comparedYear=Integer.parseInt(regToDate.substring(0,4));
	    	Calendar cal = Calendar.getInstance();
			cal.set(comparedYear,comparedMonth-1,comparedDay);

			// Steps back one calendar month. Calendar clamps the day, so day 31 going into a
			// 30-day month becomes day 30.
			cal.add(Calendar.MONTH, -1);
			dailyCheck=String.valueOf(cal.get(cal.YEAR));
			Integer calMonth=1+cal.get(cal.MONTH);
			// Month and day are zero-padded to two digits. Month 3 becomes "03", so d keeps the
			// same year-month-day layout as t.
			if(calMonth.toString().length()<2){
				dailyCheck+="0"+calMonth.toString();
			}
			else{
				dailyCheck+=calMonth.toString();
			}
			Integer calDay=cal.get(cal.DAY_OF_MONTH);
			if(calDay.toString().length()<2){
				dailyCheck+="0"+calDay.toString();
			}
			else{
				dailyCheck+=calDay.toString();
			}	
	    }
	    catch(Exception e){
	    	e.printStackTrace();
	    	dailyCheck="";
	    }
	    String addDate="";
		if(dateListUrl.contains("?")){
			addDate="&"+buildSettingsQuery()+"&d="+dailyCheck+"&t="+regToDate;
		}
		else{
			addDate="?"+buildSettingsQuery()+"&d="+dailyCheck+"&t="+regToDate;
		}
    	new FetchTask(11).execute(dateListUrl+addDate);
    }
    
    /**
     * Handles taps on favorites entries. A tap on the trailing "new" entry opens the add dialog
     * instead of deleting. When registrationExpired is false and favNumbers already has more than
     * 3 items (for example three favorites plus the trailing entry), a premium alert is shown
     * instead.
     */
    public void removeFavorite(int entryIndexToRemove){
    	String favId=favIds.get(entryIndexToRemove);
    	if(favId.equals(getString(R.string.page_favnum_item_new))){//showing add input field dialogue
    		if(registrationExpired){
    			showAddFavoriteDialog();
    			return;
    		}
    		else{
    			if(favNumbers.size()>3){
    				showAlert(getString(R.string.main_premium_filter_request), "", "");
    				return;
    			}
    			else{
    				showAddFavoriteDialog();
    				return;
    			}
    		}
    	}
		String addQuery="";
		if(favUrl.contains("?")){
			addQuery="&"+buildSettingsQuery()+"&fac=del&fli="+favId;
		}
		else{
			addQuery="?"+buildSettingsQuery()+"&fac=del&fli="+favId;
		}
    	// Sends fac=del with FetchTask code 9, then removes the same index from the three lists
    	// and from the stored string.
    	new FetchTask(9).execute(favUrl+addQuery);
       	favNumbers.remove(entryIndexToRemove);
       	favIds.remove(entryIndexToRemove);
       	favFlags.remove(entryIndexToRemove);
		String loadedValue=prefs.getString("pref_i_favnum","");//load stored value
    	String newValue="";
    	String newEntry;//the entry that was kept (favnum entry value separated by '|' symbol)
    	if(loadedValue.length()>0){
    		String[] splittedValues = loadedValue.split("@@");   		
    		for(int i=0;i<splittedValues.length;i++){
    			// Skips the same index in the stored string, which assumes the pref order matches
    			// the list order. For example, "a@@b@@c" with index 1 becomes "a@@c", and removing
    			// the only entry stores "".
    			if(i!=entryIndexToRemove){
    				newEntry=splittedValues[i];
    				newValue+=newEntry+"@@";    				
    			}
    		}
    		if(newValue.length()>0){
    			// Each kept entry was followed by "@@", so the last two characters are cut off.
    			newValue=newValue.substring(0,newValue.length()-2);//cut off the '@@' delimiter for last entry
    		}
    		prefs.edit().putString("pref_i_favnum",newValue).apply();
    	}
		// Redraws the favorites screen from the updated lists.
		favNumActivity.populateList();
    }
    
	/**
	 * Chooses the device id in order: TelephonyManager.getDeviceId, then ANDROID_ID, then
	 * "00000000" with deviceIdDefaulted set. Any value shorter than 3 characters counts as
	 * unusable. It then stores the version and id and continues startup with initApp.
	 */
	public void loadDeviceInfo(){		
	    final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	    String savedMachineUid=prefs.getString("pref_i_muid", "0");//load stored value	    
    	try{
    		machineUid=tm.getDeviceId();
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}
    	if(machineUid==null||machineUid.length()<3){//cannot get device id, try using alternative
    		try{
		    	machineUid=Settings.Secure.getString(getApplicationContext().getContentResolver(),
	                    Settings.Secure.ANDROID_ID);
    		}
    		catch(Exception e){
    			e.printStackTrace();
    		}
    	}
    	if(machineUid==null||machineUid.length()<3){//cannot get device id, use default
    		machineUid="00000000";
    		deviceIdDefaulted=true;
    	}
    	try{//get version name
    	    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
    	    // If reading the package info fails, appVersion keeps its earlier value, and the
    	    // comparison just below calls appVersion.equals, so that value must not be null.
    	    appVersionCode=String.valueOf(pInfo.versionCode);
    	    appVersion=pInfo.versionName;	
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	String storedVersion=prefs.getString("appver", "0");
    	// compare stored version against cached version - if different then
    	// update storedVersion pref file to cached version
    	if(!appVersion.equals(storedVersion)){
    		prefs.edit().putString("appver",appVersion).apply();
    	}
    	if(savedMachineUid.equals("0")){
    		prefs.edit().putString("pref_i_muid",machineUid).apply();
    	}
    	// When the stored id differs from the current one (including the first run, when it is
    	// still "0"), "pref_i_did" is reset to "0", which loadPreferences then reads as deviceId.
    	if(!savedMachineUid.equals(machineUid)){
        	prefs.edit().putString("pref_i_did","0").apply();
    	}
    	prefs.edit().putString("pref_i_muid",machineUid).apply();

        // initApp runs only once machineUid and appVersion are set, because the settings query and
        // the requests it starts come after them.
        initApp();
	}
	
	/**
	 * Order matters: loadPreferences must fill resultDate and the mobile fields before initTabs
	 * and the startup fetch, and the flags are reset on every startup.
	 */
	public void initApp(){
		
		lastDatesKey="";
		loadPreferences();
		initTabs();
	    settingsLoaded=false;
	    firstInterstitialPending=true;
	    billingReady=false;
		
		FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
		  @Override
		  public void onComplete(Task<String> task) {
		    if (task.isSuccessful()) {
		      String token = task.getResult();
		      String storedToken = prefs.getString("token", "0");
		      // Sends FetchTask code 95 only when the new token differs from the one saved after a
		      // successful send, so an unchanged token is not re-registered on each launch.
		      if(!storedToken.equals(token)){
		    	  pushToken=token;
		    	  new FetchTask(95).execute(notiUrl);
		      }
		    }
		  }
		});

		String initCloudUrl = prefs.getString("init_cloudurl", "");

	    // A saved "init_cloudurl" is used as the startup URL and also replaces liveUrlHidden.
	    // Otherwise a random choice sends the first request to one alpha host and keeps the other
	    // in retryHostPrefix. For example, true gives first "alpha1." and retry "alpha2.".
	    if (initCloudUrl != null && initCloudUrl.length() >= 1) {
	        liveUrlHidden = initCloudUrl;
	    }
	    else{
	    	boolean randBool = new Random().nextBoolean();
	    	// the first request goes to the other alpha host
	    	String firstHost = "alpha2.";
	    	if(randBool) {
	        	retryHostPrefix = "alpha2.";
	        	firstHost = "alpha1.";
	    	}
	        else{
	        	retryHostPrefix = "alpha1.";
	        }
	        initUrl = "http://" + firstHost + initUrlSuffix;
	        initCloudUrl = initUrl + "?" + buildSettingsQuery() + "&typ=jLive&p=1";
	    }

	    // FetchTask code 98 starts the startup fetch with whichever URL was chosen above.
	    new FetchTask(98).execute(initCloudUrl);
    
	    // Clears every notification this app has posted each time the app starts up.
	    cancelNotifications();//To clean up notification bar at every launch
	}

    public void showAdInspector(){
    	// The Open button calls MobileAds.openAdInspector, and the closed-listener does nothing.
    	dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setIcon(R.drawable.logo_gray);
		dialogBuilder.setTitle("Ad Inspector");
    	inputField = new EditText(this);
    	inputField.setInputType(InputType.TYPE_CLASS_TEXT);
    	inputField.setWidth(55);
    	dialogBuilder.setView(inputField);
		dialogBuilder.setPositiveButton("Open", new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int         which){
				MobileAds.openAdInspector(appContext,
    	                new OnAdInspectorClosedListener()
    	                {
    	                    @Override
    	                    public void onAdInspectorClosed(AdInspectorError adInspectorError) {
    	                    	
    	                    }
    	                }
    	        );
			}
		});
		dialogBuilder.show();
    }
    
    @Override
    public void onStart() {
        super.onStart();
        
        // Start and stop are reported in matching lifecycle callbacks, so each activityStart is
        // paired with an activityStop for this activity.
        AppForegroundTracker.getInstance(this).activityStart(this);
    }
	
    @Override
    public void onStop() {
        super.onStop();
        
        AppForegroundTracker.getInstance(this).activityStop(this);
    }
	
    // Creating the activity; checking for purchase and for presence of device id & version code
    // Tab initialisation
    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {     
    	// Setup order matters. appContext and prefs are set before anything reads them. Screen
    	// metrics and views come before the tabs, and checkPhonePermission runs last because it
    	// can lead at once into initApp and initTabs.
    	super.onCreate(savedInstanceState);
    	try{
    	    ActionBar actionBar = getActionBar();
    	    actionBar.hide();
    	} catch(Exception e){
    	    e.printStackTrace();
    	}
    	
    	ideName="android";
        setTheme(R.style.ProgrammaticallySetWindowTitle);
        setContentView(R.layout.main);
      	resources=getResources();
		unusedFlagR0=false;

		appContext=this;
		prefs=PreferenceManager.getDefaultSharedPreferences(this);
		
		//try to get location; if not found, set a default location
		try{
			// The permission result is not checked. If getBestProvider returns null or
			// getLastKnownLocation throws, for example because permission is missing, the catch
			// blocks use the same fixed default coordinates, so lastLocation is never null.
			ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
			LocationManager locEngine=(LocationManager)getSystemService(Context.LOCATION_SERVICE);
			Criteria criteria = new Criteria();
			String provider = locEngine.getBestProvider(criteria, true);
			try{
		        if((lastLocation = locEngine.getLastKnownLocation(provider)) == null){
		        	lastLocation = new Location("defaultLocation");
		        	lastLocation.setLatitude(1.301068);
		        	lastLocation.setLongitude(103.850960880);
		        }
			}
			catch(Exception e){
				e.printStackTrace();
				lastLocation = new Location("defaultLocation");
	        	lastLocation.setLatitude(1.301068);
	        	lastLocation.setLongitude(103.850960880);
			}
		}
		catch(Exception e){
		    e.printStackTrace();
		    lastLocation = new Location("defaultLocation");
        	lastLocation.setLatitude(1.301068);
        	lastLocation.setLongitude(103.850960880);
		}
		
    	computeScreenScale();

		liveUrlHidden="http://widget.draws.example/json_4d/api_4d_jlive_hide.asp";

		initUrlSuffix="draws.example/api/sg4d/first";
		retryUrlSuffix="draws.example/api/sg4d/retry";
		
		// Parallel arrays: soundEntryValues[i] is the stored "pref_sound" value for the label
		// soundEntries[i], and initTabs parses it into soundSetIndex.
		soundEntries = new String [] {
				getString(R.string.global_collapsible_title_matched),
				getString(R.string.global_collapsible_title_shown),
				getString(R.string.global_collapsible_title_separated),
				getString(R.string.global_collapsible_title_starter)
					
			};
		soundEntryValues = new String [] {
				"0",
				"1",
				"2",
				"3"
			};
		mainActivity=this;
		
    	// Each key is built by joining its parts, dropping the first six characters of rsaKeyG and
    	// rsaKeyE.
    	publicKeyAlt=rsaKeyF+rsaKeyG.substring(6)+rsaKeyH+rsaKeyI+rsaKeyJ+rsaKeyK;		
		publicKey=rsaKeyA+rsaKeyB+rsaKeyC+rsaKeyD+rsaKeyE.substring(6);
		
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        density = metrics.density;
        
        contentFrame=(FrameLayout)findViewById(R.id.idd_contentframe);
        sideFrame=(FrameLayout)findViewById(R.id.idd_sideframe);
        topLayout=(LinearLayout)findViewById(R.id.idd_toplayout);
        resultsTab=(LinearLayout)findViewById(R.id.idd_resultstab);
        historyTab=(LinearLayout)findViewById(R.id.idd_historytab);
        analysisTab=(LinearLayout)findViewById(R.id.idd_analysistab);
        mboxTab=(LinearLayout)findViewById(R.id.idd_moneyboxtab);
        dreamTab=(LinearLayout)findViewById(R.id.idd_dreamtab);				
        resultsIcon=(ImageView)findViewById(R.id.idd_resultsicon);
        historyIcon=(ImageView)findViewById(R.id.idd_historyicon);
        analysisIcon=(ImageView)findViewById(R.id.idd_analysisicon);
        mboxIcon=(ImageView)findViewById(R.id.idd_moneyboxicon);
        dreamIcon=(ImageView)findViewById(R.id.idd_dreamicon);
        resultsLabel=(TextView)findViewById(R.id.idd_resultslabel);
        historyLabel=(TextView)findViewById(R.id.idd_historylabel);
        analysisLabel=(TextView)findViewById(R.id.idd_analysislabel);
        mboxLabel=(TextView)findViewById(R.id.idd_moneyboxlabel);
        dreamLabel=(TextView)findViewById(R.id.idd_dreamlabel);
 				
        resultsIcon.setImageResource(R.drawable.result_navi);
	    historyIcon.setImageResource(R.drawable.history_navi_dark);
	    analysisIcon.setImageResource(R.drawable.analysis_navi_dark);
	    mboxIcon.setImageResource(R.drawable.moneybox_navi_dark);
	    dreamIcon.setImageResource(R.drawable.dream_navi_dark);
	    
	    resultsLabel.setTextColor(Color.parseColor("#1096D5"));
	    historyLabel.setTextColor(Color.parseColor("#929292"));
	    analysisLabel.setTextColor(Color.parseColor("#929292"));
	    mboxLabel.setTextColor(Color.parseColor("#929292"));
	    dreamLabel.setTextColor(Color.parseColor("#929292"));

        tabHost=getTabHost();
        // The width in dp decides the tab host's width. Widths strictly between 720 and 1040 dp
        // are clamped to 720, and widths strictly between 480 and 600 dp to 480; all others fill
        // the screen. For example, 800 dp gives a centered host 720 dp wide.
        contentWidthDp = (int)(screenWidth/density);        
        // determine at what dp this app should change to fill the screen
        if(contentWidthDp>720&&contentWidthDp<1040){
        	contentWidthDp = 720;
        }
        else if(contentWidthDp>480&&contentWidthDp<600){
        	contentWidthDp = 480;
        }

        FrameLayout.LayoutParams tabHostParams = new FrameLayout.LayoutParams((int)(contentWidthDp*density), FrameLayout.LayoutParams.MATCH_PARENT);
        tabHostParams.gravity=Gravity.CENTER;
        tabHost.setLayoutParams(tabHostParams);      
        
        // The order of addTab fixes the tab indices: 0 results, 1 history, 2 analysis, 3 mbox, 4
        // more, 5 dream, 6 fontsize, 7 favnum, 8 calc, and 9 outlets when enabled.
        // selectedTabIndex and setCurrentTab use these numbers.
        tabHost.addTab(tabHost.newTabSpec("results").setIndicator("Results").setContent(new Intent(this,ResultActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("history").setIndicator("History").setContent(new Intent(this,HistoryActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("analysis").setIndicator("Analysis").setContent(new Intent(this,SearchActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("mbox").setIndicator("Moneybox").setContent(new Intent(this,MBoxActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("more").setIndicator("More").setContent(new Intent(this,SettingsActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("dream").setIndicator("Dream").setContent(new Intent(this,DreamActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("fontsize").setIndicator("FontSize").setContent(new Intent(this,FontSizeActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("favnum").setIndicator("Favorite Number").setContent(new Intent(this,FavNumActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("calc").setIndicator("Calculator").setContent(new Intent(this,CalcActivity.class)));
        
        if(outletsEnabled){
        	tabHost.addTab(tabHost.newTabSpec("outlets").setIndicator("Outlets").setContent(new Intent(this,GMapActivity.class)));
        }		
		tabHost.setVerticalScrollBarEnabled(false);
		// Called only after every tab and view above exists, because a granted permission runs
		// loadDeviceInfo, initApp and initTabs straight away.
		checkPhonePermission();

        //Pad the content below the status bar and above the navigation bar
		findViewById(android.R.id.content).setOnApplyWindowInsetsListener(
		        new View.OnApplyWindowInsetsListener() {
					@Override
					public WindowInsets onApplyWindowInsets(View contentView, WindowInsets insets){
						// Pads the content by the status-bar height at the top and the
						// navigation-bar height at the bottom, and fills the padded area with the
						// background color. The insets are returned unchanged.
						Insets insetStatus=insets.getInsets(WindowInsets.Type.statusBars());
						Insets insetNavigation=insets.getInsets(WindowInsets.Type.navigationBars());						
						contentView.setBackgroundColor(Color.parseColor("#007AA3"));
		                contentView.setPadding(0, insetStatus.top, 0, insetNavigation.bottom);
		                return insets;
		            }
		        }
		    );
    }

	/**
	 * Builds the calculator dialog from its layout and prefills it from checkNumber, betType,
	 * straightBet and boxBet. OK writes those values back and either opens the calculator tab or
	 * fetches history for the chosen date.
	 */
	public void showCalcDialog(){
		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(getString(R.string.main_calc_title));
		dialogBuilder.setIcon(R.drawable.logo_gray);
		dialogBuilder.setView(R.layout.dialog_calc);
		activeDialog = dialogBuilder.create();
		activeDialog.show();
		calendar = Calendar.getInstance();
		// Views are looked up only after show(), when the layout set with setView has been
		// inflated into the dialog.
		final TextView dateText = (TextView)activeDialog.findViewById(R.id.idd_calc_date);
		selectedDate = currentResultDate;
		dateText.setText(formatDrawDate(selectedDate, 1));
		((LinearLayout)activeDialog.findViewById(R.id.idd_calc_daterow)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ListView dateList = new ListView(appContext);
				String[] formattedDates = new String[rawDateList.length];
				for(int i=0;i<rawDateList.length;i++){
					formattedDates[i] = formatDrawDate(rawDateList[i], 1);
				}
				dateList.setAdapter(new ArrayAdapter<String>(appContext, R.layout.dialog_list_item, formattedDates));
				listDialog = new AlertDialog.Builder(appContext).create();
				listDialog.setView(dateList);
				listDialog.show();
				// The cast applies to scale before the multiply. Scale 4.0 gives 1200 px, but
				// scale 1.75 gives 1 × 300 = 300 px.
				listDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (int)scale*300);
				dateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						selectedDate = rawDateList[position];
						dateText.setText(formatDrawDate(selectedDate, 1));
						listDialog.dismiss();
					}
				});
			}
		});
		final LinearLayout numberRow = (LinearLayout)activeDialog.findViewById(R.id.idd_calc_numberrow);
		final LinearLayout digitRow = (LinearLayout)activeDialog.findViewById(R.id.idd_calc_digitrow);
		final EditText numberInput = (EditText)activeDialog.findViewById(R.id.idd_calc_number);
		numberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		numberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
		final TextView digit1 = (TextView)activeDialog.findViewById(R.id.idd_calc_digit1);
		final TextView digit2 = (TextView)activeDialog.findViewById(R.id.idd_calc_digit2);
		final TextView digit3 = (TextView)activeDialog.findViewById(R.id.idd_calc_digit3);
		final TextView digit4 = (TextView)activeDialog.findViewById(R.id.idd_calc_digit4);
		digit1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ListView digitList = new ListView(appContext);
				digitList.setAdapter(new ArrayAdapter<String>(appContext, R.layout.dialog_list_item, digitLabels));
				listDialog = new AlertDialog.Builder(appContext).create();
				listDialog.setView(digitList);
				listDialog.show();
				listDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (int)scale*300);
				digitList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						digit1.setText(digitLabels[position]);
						// Picking position 10 changes any other digit showing "R" to "0", so only
						// the digit just picked keeps that value.
						if(position==10){//reset the other "R" digits to 0
							if(digit2.getText().toString().equals("R")){
								digit2.setText("0");
							}
							if(digit3.getText().toString().equals("R")){
								digit3.setText("0");
							}
							if(digit4.getText().toString().equals("R")){
								digit4.setText("0");
							}
						}
						//keep at least one "R" digit
						if(!digit1.getText().toString().equals("R")&&!digit2.getText().toString().equals("R")
								&&!digit3.getText().toString().equals("R")&&!digit4.getText().toString().equals("R")){
							digit4.setText("R");
						}
						listDialog.dismiss();
					}
				});
			}
		});
		digit2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ListView digitList = new ListView(appContext);
				digitList.setAdapter(new ArrayAdapter<String>(appContext, R.layout.dialog_list_item, digitLabels));
				listDialog = new AlertDialog.Builder(appContext).create();
				listDialog.setView(digitList);
				listDialog.show();
				listDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (int)scale*300);
				digitList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						digit2.setText(digitLabels[position]);
						if(position==10){
							if(digit1.getText().toString().equals("R")){
								digit1.setText("0");
							}
							if(digit3.getText().toString().equals("R")){
								digit3.setText("0");
							}
							if(digit4.getText().toString().equals("R")){
								digit4.setText("0");
							}
						}
						if(!digit1.getText().toString().equals("R")&&!digit2.getText().toString().equals("R")
								&&!digit3.getText().toString().equals("R")&&!digit4.getText().toString().equals("R")){
							digit4.setText("R");
						}
						listDialog.dismiss();
					}
				});
			}
		});
		digit3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ListView digitList = new ListView(appContext);
				digitList.setAdapter(new ArrayAdapter<String>(appContext, R.layout.dialog_list_item, digitLabels));
				listDialog = new AlertDialog.Builder(appContext).create();
				listDialog.setView(digitList);
				listDialog.show();
				listDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (int)scale*300);
				digitList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						digit3.setText(digitLabels[position]);
						if(position==10){
							if(digit2.getText().toString().equals("R")){
								digit2.setText("0");
							}
							if(digit1.getText().toString().equals("R")){
								digit1.setText("0");
							}
							if(digit4.getText().toString().equals("R")){
								digit4.setText("0");
							}
						}
						if(!digit1.getText().toString().equals("R")&&!digit2.getText().toString().equals("R")
								&&!digit3.getText().toString().equals("R")&&!digit4.getText().toString().equals("R")){
							digit4.setText("R");
						}
						listDialog.dismiss();
					}
				});
			}
		});
		digit4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ListView digitList = new ListView(appContext);
				digitList.setAdapter(new ArrayAdapter<String>(appContext, R.layout.dialog_list_item, digitLabels));
				listDialog = new AlertDialog.Builder(appContext).create();
				listDialog.setView(digitList);
				listDialog.show();
				listDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (int)scale*300);
				digitList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						digit4.setText(digitLabels[position]);
						if(position==10){
							if(digit2.getText().toString().equals("R")){
								digit2.setText("0");
							}
							if(digit3.getText().toString().equals("R")){
								digit3.setText("0");
							}
							if(digit1.getText().toString().equals("R")){
								digit1.setText("0");
							}
						}
						if(!digit1.getText().toString().equals("R")&&!digit2.getText().toString().equals("R")
								&&!digit3.getText().toString().equals("R")&&!digit4.getText().toString().equals("R")){
							digit4.setText("R");
						}
						listDialog.dismiss();
					}
				});
			}
		});
		// In roll mode the first four characters of checkNumber fill the digit pickers, so
		// checkNumber must hold at least four. Otherwise every "R" becomes "0", for example "12R4"
		// becomes "1204" in the number field.
		if(!checkNumber.equals("")){
			if(calcRollMode){
				digit1.setText(String.valueOf(checkNumber.charAt(0)));
				digit2.setText(String.valueOf(checkNumber.charAt(1)));
				digit3.setText(String.valueOf(checkNumber.charAt(2)));
				digit4.setText(String.valueOf(checkNumber.charAt(3)));
				if(!digit1.getText().toString().equals("R")&&!digit2.getText().toString().equals("R")
						&&!digit3.getText().toString().equals("R")&&!digit4.getText().toString().equals("R")){
					digit4.setText("R");
				}
			}
			else{
				if(checkNumber.contains("R")){
					checkNumber=checkNumber.replace("R","0");
				}
				numberInput.setText(checkNumber);
			}
		}
		if(calcRollMode){
			numberRow.setVisibility(View.GONE);
			digitRow.setVisibility(View.VISIBLE);
		}
		else{
			numberRow.setVisibility(View.VISIBLE);
			digitRow.setVisibility(View.GONE);
		}
		final TextView betTypeText = (TextView)activeDialog.findViewById(R.id.idd_calc_bettype);
		betTypeText.setText(drawTypeNames[betType]);
		View betTypeRow = (LinearLayout)activeDialog.findViewById(R.id.idd_calc_bettyperow);
		betTypeRow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ListView betTypeList = new ListView(appContext);
				betTypeList.setAdapter(new ArrayAdapter<String>(appContext, R.layout.dialog_list_item, drawTypeNames));
				listDialog = new AlertDialog.Builder(appContext).create();
				listDialog.setView(betTypeList);
				listDialog.show();
				betTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Bet type position 3 switches to roll mode with four digit pickers. Every
						// other type uses the plain four-digit number field.
						betType=position;
						if(position==3){
							calcRollMode=true;
						}
						else{
							calcRollMode=false;
						}
						if(!checkNumber.equals("")){
							if(calcRollMode){
								digit1.setText(String.valueOf(checkNumber.charAt(0)));
								digit2.setText(String.valueOf(checkNumber.charAt(1)));
								digit3.setText(String.valueOf(checkNumber.charAt(2)));
								digit4.setText(String.valueOf(checkNumber.charAt(3)));
								if(!digit1.getText().toString().equals("R")&&!digit2.getText().toString().equals("R")
										&&!digit3.getText().toString().equals("R")&&!digit4.getText().toString().equals("R")){
									digit4.setText("R");
								}
							}
							else{
								if(checkNumber.contains("R")){
									checkNumber=checkNumber.replace("R","0");
								}
								numberInput.setText(checkNumber);
							}
						}
						if(calcRollMode){
							numberRow.setVisibility(View.GONE);
							digitRow.setVisibility(View.VISIBLE);
						}
						else{
							numberRow.setVisibility(View.VISIBLE);
							digitRow.setVisibility(View.GONE);
						}
						betTypeText.setText(drawTypeNames[betType]);
						listDialog.dismiss();
					}
				});
			}
		});
		final EditText firstAmountInput = (EditText)activeDialog.findViewById(R.id.idd_calc_firstamount);
		firstAmountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		if(!straightBet.equals("")){
			firstAmountInput.setText(straightBet);
		}
		final EditText secondAmountInput = (EditText)activeDialog.findViewById(R.id.idd_calc_secondamount);
		secondAmountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		if(!boxBet.equals("")){
			secondAmountInput.setText(boxBet);
		}
		((TextView)activeDialog.findViewById(R.id.idd_calc_ok)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Pads typed numbers to four digits: "" becomes "0000" and "7" becomes "0007". An
				// empty straight amount becomes "1" and an empty box amount becomes "0".
				String number=numberInput.getText().toString();
				if(calcRollMode){
					number=digit1.getText().toString()+digit2.getText().toString()+digit3.getText().toString()+digit4.getText().toString();
				}
				else if(number.length()<1){
					number="0000";
				}
				else if(number.length()<2){
					number="000"+number;
				}
				else if(number.length()<3){
					number="00"+number;
				}
				else if(number.length()<4){
					number="0"+number;
				}
				checkNumber=number;
				String firstAmount=firstAmountInput.getText().toString();
				straightBet=firstAmount.length()<1?"1":firstAmount;
				String secondAmount=secondAmountInput.getText().toString();
				boxBet=secondAmount.length()>=1?secondAmount:"0";
				// For the current draw date the calculator tab opens straight away with the data
				// already loaded. For any other date, that date's results are fetched first with
				// FetchTask code 14.
				if(selectedDate.equals(currentResultDate)){
					MainActivity main=mainActivity;
					if(main.selectedTabIndex!=8){
						onResultsTab=false;
						main.tabHost.setCurrentTab(8);
						mainActivity.selectedTabIndex=8;
					}
					if(calcActivity!=null){
						calcActivity.updateResults("");
					}
				}
				else{
					String query="";
					if(historyUrl.contains("?")){
						query="&"+buildSettingsQuery()+"&d="+selectedDate;
					}
					else{
						query="?"+buildSettingsQuery()+"&d="+selectedDate;
					}
					new FetchTask(14).execute(historyUrl+query);
				}
				// Only sets subtitleDate when it is still empty, so a subtitle already chosen is
				// kept.
				if(subtitleDate.equals("")){
					subtitleDate=currentResultDate;
				}
				activeDialog.dismiss();
			}
		});
		((TextView)activeDialog.findViewById(R.id.idd_calc_cancel)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activeDialog.dismiss();
			}
		});
	}

	public void showAddFavoriteDialog(){
		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setIcon(R.drawable.logo_gray);
		dialogBuilder.setTitle(getString(R.string.main_favnum_add_title));
		dialogBuilder.setMessage("\n"+getString(R.string.main_favnum_add_message));
		inputField = new EditText(this);
		inputField.setInputType(InputType.TYPE_CLASS_NUMBER);
		InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(4)};
		inputField.setFilters(filters);
		inputField.setWidth(55);
		dialogBuilder.setView(inputField);
		dialogBuilder.setPositiveButton(getString(R.string.global_ok), new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int which){
				inputEditable=inputField.getText();
				// Only exactly four digits are accepted. Any other length falls through to the
				// invalid-number alert, and an exception while rebuilding the lists is swallowed,
				// leaving them as far as they were rebuilt.
				if(inputEditable.length()==4){
					String newNumber=String.valueOf(inputEditable);
					try{
						String savedFavorites=getFavoriteNumbers(newNumber);
						favNumbers.clear();
						favIds.clear();
						favFlags.clear();
						if(savedFavorites.length()>0){
							String[] favoriteEntries = savedFavorites.split("@@");
							for(int i=0;i<favoriteEntries.length;i++){
								String[] entrySplit = favoriteEntries[i].split("\\|");
								if(entrySplit[2].length()<2){
									entrySplit[2]="000"+entrySplit[2];
								}
								else if(entrySplit[2].length()<3){
									entrySplit[2]="00"+entrySplit[2];
								}
								else if(entrySplit[2].length()<4){
									entrySplit[2]="0"+entrySplit[2];
								}
								boolean checked=false;
								if(entrySplit[1].equals("1")){
									checked=true;
								}
								favNumbers.add(entrySplit[2]);
								favIds.add(entrySplit[0]);
								favFlags.add(checked);
							}
						}
						favNumbers.add(getString(R.string.page_favnum_item_new));
						favIds.add(getString(R.string.page_favnum_item_new));
						favFlags.add(true);
						favNumActivity.populateList();
					}
					catch(Exception e){
					}
					return;
				}
				showAlert(getString(R.string.main_favnum_invalid), "", "");
			}
		});
		Dialog dialog = dialogBuilder.create();
		// The soft-input mode is set before show(), and the focus listener posts showSoftInput so
		// the keyboard opens after focus has settled on the field.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		dialog.show();
		TextView messageView = (TextView)dialog.findViewById(android.R.id.message);
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
		messageView.setTypeface(Typeface.SANS_SERIF);
		inputField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				inputField.post(new Runnable() {
					public void run() {
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(inputField, InputMethodManager.SHOW_IMPLICIT);
					}
				});
			}
		});
		inputField.requestFocus();
	}

	public void showInfoDialog(final Context context) {
	    try{	      
	        int needRenewal=0;
	        // Both values are parsed as integers and compared. A non-numeric value throws, and the
	        // catch below silently skips the dialog.
	        if(Integer.valueOf(resultDate)<Integer.valueOf(regToDate)){
	        	needRenewal=1;
	        }
	        String messageBody = getString(R.string.main_infobubble_subject)+" : ";
			if(needRenewal==1){
	        	messageBody += getString(R.string.main_infobubble_expired);
	        }
	        else{
	        	messageBody += getString(R.string.main_infobubble_valid);
	        }
			messageBody += "\n"+getString(R.string.main_infobubble_threemonth)+" : ";
	        if(resultDate.length()>0){
	        	messageBody += formatDrawDate(resultDate, 1);
	        }
	        else{
	        	messageBody += "-";
	        }
	        messageBody += "\n\n"+getString(R.string.main_infobubble_intro)+"\n\n";
	        String mobileValue=mobileNumber;
	        // An empty mobile number becomes "65", only two characters long, so the mobile line is
	        // left out; any real number gets the line.
	        if(mobileValue.length()<=8){
	        	mobileValue="65"+mobileValue;
	        }
	        if((mobileValue.length()>2)){
	        	messageBody += getString(R.string.main_infobubble_mobile)+": "+mobileValue+"\n";
	        }
	        messageBody += getString(R.string.main_infobubble_did)+": "+machineUid;

	        AlertDialog.Builder builder=new AlertDialog.Builder(this);	 
	        builder.setTitle(getString(R.string.global_alert_title));
	        builder.setIcon(R.drawable.logo_gray_no_margin);
	        builder.setMessage(messageBody);

	        builder.setPositiveButton(getString(R.string.global_ok), new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int which) {
	        	}
	        });
	        builder.setNegativeButton(getString(R.string.global_subscribe), new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int which) {
	        	    // Subscribing needs billingReady. A long-expired registration gets an alert
	        	    // instead of the subscription dialog.
	        	    if(billingReady){
	                	if(registrationExpiredLong){
	                		mainActivity.showAlert(getString(R.string.main_elevenbase_request),"","");
	                	}
	                	else{
	                		settingsActivity.subscribePref.showSubsDialog();
	                	}
	                }
	                else{
	                	mainActivity.showAlert(getString(R.string.main_regcode_subscribe_request),"","");
	                }
	        	}
	        });
	        // The dialog is shown only while the activity is not finishing, because a builder tied
	        // to a finishing activity cannot show.
	        if(mainActivity!=null&&!mainActivity.isFinishing()){
	        	builder.show();
	        }
	    }
	    catch(Exception e){
	    }
	}
	
	public void showAlert(String message, String linkUrl, final String tabToOpen){
		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(getString(R.string.global_alert_title));
		dialogBuilder.setIcon(R.drawable.logo_gray);
		// Turns literal backslash-n sequences in the message into real line breaks.
		String formattedText=message.replace("\\n", "\n");
		dialogBuilder.setMessage(formattedText);
		dialogBuilder.setPositiveButton(getString(R.string.global_ok), new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int         which){
				unreachableErrorShown=false;
			}
		});
		// tabToOpen takes precedence over linkUrl. Codes "1" to "5" click results, history, dream,
		// analysis and mbox in that order, and any other value gives a button that does nothing.
		if(tabToOpen!=null&&!tabToOpen.equals("")){
			dialogBuilder.setNegativeButton(getString(R.string.global_ok_do_something), new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int         which){
					if(tabToOpen.equals("1")){
						resultsTab.performClick();
					}
					else if(tabToOpen.equals("2")){
						historyTab.performClick();
					}
					else if(tabToOpen.equals("3")){
						dreamTab.performClick();
					}
					else if(tabToOpen.equals("4")){
						analysisTab.performClick();
					}
					else if(tabToOpen.equals("5")){
						mboxTab.performClick();
					}
				}
			});
		}
		else if(linkUrl!=null&&!linkUrl.equals("")){
			dialogBuilder.setNegativeButton(getString(R.string.global_open_browser), new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int         which){
					String url = linkUrl;
				    if (!url.startsWith("http://")&&!url.startsWith("https://")){
				        url = "http://"+url;
				    }
				    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				    startActivity(i);
				}
			});
		}
		dialogBuilder.show();
	}

	/**
	 * Offers plain-text sharing or SMS for the same text; cancel just closes the dialog.
	 */
	public void showShareDialog(final Context context, final String stringText){
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.global_alert_title));
        builder.setIcon(R.drawable.logo_gray_no_margin);
        builder.setMessage(getString(R.string.main_share_message));
        builder.setPositiveButton(getString(R.string.main_share_plain), new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int which) {
	    		sharePlainText(context, stringText);
	    	}
	    });
        builder.setNeutralButton(getString(R.string.main_share_sms), new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int which) {
	    		sendSmsText(context, stringText);
	    	}
	    });
        builder.setNegativeButton(getString(R.string.main_share_cancel), new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int which) {
	    	}
	    });
	    builder.show();
	}
	
	public void showCodeDialog(){
         dialogBuilder = new AlertDialog.Builder(this);
		 dialogBuilder.setIcon(R.drawable.logo_gray);
		 dialogBuilder.setTitle(getString(R.string.global_enter_code));
		 dialogBuilder.setMessage(getString(R.string.main_redeemcode_subtitle));
		 inputField = new EditText(this);
		 inputField.setInputType(InputType.TYPE_CLASS_NUMBER);
		 inputField.setWidth(55);
		 dialogBuilder.setView(inputField);
         dialogBuilder.setPositiveButton(getString(R.string.global_ok), new AlertDialog.OnClickListener() {
	         // The typed code is sent as the c parameter with FetchTask code 12, unchecked, so an
	         // empty field still sends an empty c.
	         public void onClick(DialogInterface dialog, int which) {
	        	inputEditable=inputField.getText();
	            String addCode="";
				if(voucherUrl.contains("?")){
					addCode="&"+buildSettingsQuery()+"&c="+inputEditable;
				}
				else{
					addCode="?"+buildSettingsQuery()+"&c="+inputEditable;
				}
		    	new FetchTask(12).execute(voucherUrl+addCode);
	         }
	     });
		 dialogBuilder.show();
	}
	
	public void handlePurchaseResponse(String getMessage){
  		String subsStatus="0";
	  	try{
			JSONObject jsonObject = new JSONObject(getMessage);
			JSONObject jsonResult = null;
			// The status comes from result.payment.status. Any missing object or parse failure
			// leaves it "0".
			if(jsonObject.optJSONObject("result")!=null){
				jsonResult = jsonObject.getJSONObject("result");
	            if(jsonResult.optJSONObject("payment")!=null){
	            	JSONObject jsonPayment = jsonResult.getJSONObject("payment");
	            	subsStatus=optStringOrEmpty(jsonPayment,"status");
	            }
			}
		} catch(Exception e){
			e.printStackTrace();
			subsStatus="0";
		} 
        try{
        	// Only status "1" clears the pending purchase code. Any other result keeps it, so
        	// checkPurchaseRequest sends it again, and opens an email chooser with the purchase
        	// and device details.
        	if(subsStatus.equals("1")){
        		prefs.edit().putString("pref_i_buyreq","0").apply();
        	}
        	else{
    			Intent i = new Intent(Intent.ACTION_SEND);
    			i.setType("text/plain");
    			i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@draws.example"});
    			i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Purchase failed to process");
    			i.putExtra(android.content.Intent.EXTRA_TEXT, "App version: "+appVersion+"\nPurchase identifier: "+purchasedProductId+"\nRenew Date: "+resultDate+"\nDevice ID: "+machineUid+"\n(Device ID will be needed for inquiries)\n-----------------------\n");
		 		mainActivity.startActivity(Intent.createChooser(i, "Send mail..."));
        	}
        }
	    catch(Exception e){
	    	e.toString();
	    }	
	}
	
	public void cancelNotifications(){
      	NotificationManager notificationManager = 
      	(NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);	
        notificationManager.cancelAll();// Cancel all shown notifications.
	}

	/**
	 * Relaunches the app's launch intent with CLEAR_TOP and NEW_TASK and finishes this activity,
	 * so startup runs again from onCreate.
	 */
	public void restartApp(){
		Intent intent = getBaseContext().getPackageManager()
		                .getLaunchIntentForPackage( getBaseContext().getPackageName() );
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}	

}
