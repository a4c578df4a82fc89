/*
 * Runs one HTTP GET per task off the main thread, then on the main thread passes the body to the
 * AppState parser or screen picked by the request code given to the constructor. doInBackground
 * reads the whole body into memory as UTF-8 text. Any status other than 200, and any exception,
 * becomes FETCH_ERROR, so onPostExecute always gets a non-null string. Code 98 fills
 * AppState.cachedLiveResponse and runs the parsers in a fixed order; on error it starts one
 * follow-up task against the retry host with the same query. Only code 98 tests for FETCH_ERROR;
 * every other code passes it to its handler like any other text.
 */
package com.live.live4d;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The one request task: GETs the URL in the background and hands the response text to the
 * screen or parser that the request code names. A failed fetch hands on "<getfromurlerror/>".
 * Code 95 sends the push token instead, and hands nothing on.
 */
public class FetchTask extends AsyncTask<String, Void, String> {

    /**
     * Compared with equals in onPostExecute, so for code 98 a server body that is exactly this
     * text is handled as a failure.
     */
    public static final String FETCH_ERROR = "<getfromurlerror/>";

    private final int requestCode;
    /**
     * Set only on the follow-up task that code 98 creates, so the retry chain stops after one
     * extra request.
     */
    private boolean retried = false;
    private String query = "";

    public FetchTask(int requestCode) {
        this.requestCode = requestCode;
    }

    @Override
    protected String doInBackground(String... urls) {
        // Code 95 fetches nothing: it calls MainActivity.registerPushToken on this background
        // thread and returns an empty string, which no case in onPostExecute handles.
        if (requestCode == 95) {
            MainActivity.registerPushToken();
            return "";
        }
        if (urls[0].indexOf("?") > -1) {
            query = urls[0].substring(urls[0].indexOf("?"));
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(urls[0]).openConnection();
            // Both limits are 15 s, so a host that does not answer ends in the catch with
            // FETCH_ERROR instead of holding the task open.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // getResponseCode sends the request; every status but 200 is reported the same way as
            // a failure.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return FETCH_ERROR;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // Copies the body in chunks of up to 4096 bytes until read returns -1 at end of
            // stream.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            in.close();
            // The body is always decoded as UTF-8, whatever charset the response declares.
            return out.toString("UTF-8");
        } catch (Exception ex) {
            // A bad URL, a timeout and an I/O error all give the same marker, so handlers cannot
            // tell them apart.
            return FETCH_ERROR;
        } finally {
            // Runs on every path, including both early returns, so the connection is always
            // released.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String response) {
        // Any code without a case, 95 among them, does nothing here.
        switch (requestCode) {
            case 98:
                if (response.equals(FETCH_ERROR)) {
                    // One retry at the spare host with the same query.
                    if (!retried) {
                        FetchTask retry = new FetchTask(98);
                        retry.retried = true;
                        retry.execute("http://" + AppState.retryHostPrefix + AppState.retryUrlSuffix + query);
                    } else {
                        // After the second failure the marker itself goes to parseUserInfo, and
                        // none of the start-up steps below run.
                        AppState.parseUserInfo(response);
                    }
                    return;
                }
                // Stored before any parsing, so code that waits for a non-empty cached response
                // sees it as soon as this handler starts.
                AppState.cachedLiveResponse = response;
                AppState.parseUrls(response);
                // A pending purchase request goes out once the payment URL is known.
                AppState.mainActivity.checkPurchaseRequest();
                AppState.parseSettings(response);
                AppState.parseUserInfo(response);
                AppState.generateSecurityToken();
                AppState.parseDateList(response);
                AppState.parsePopupStr(response);
                AppState.checkDrawAndPrompt();
                AppState.mainActivity.requestRenewalInfo();
                // While a disclaimer is pending, the result screen is neither filled nor
                // auto-refreshed here; the text stays in cachedLiveResponse.
                if (!AppState.resultActivity.disclaimerPending) {
                    AppState.resultActivity.handleResponse(response);
                    AppState.resultActivity.startAutoRefresh();
                }
                break;
            case 96:
                AppState.cachedLiveResponse = response;
                // Unlike 98, code 96 runs no parsers: it replaces the cache, shows the text and
                // switches to tab 0 before restarting auto refresh.
                AppState.resultActivity.handleResponse(response);
                AppState.mainActivity.tabHost.setCurrentTab(0);
                AppState.resultActivity.startAutoRefresh();
                break;
            case 1:
                AppState.resultActivity.handleResponse(response);
                break;
            case 2:
            // Codes 2 and 11 share one handler, as do 9, 10 and 13 below.
            case 11:
                AppState.parseDateList(response);
                break;
            case 3:
                AppState.mboxActivity.parseResponse(response);
                break;
            case 4:
                AppState.searchActivity.loadResults(response);
                break;
            case 5:
                AppState.parseUserInfo(response);
                AppState.checkDrawAndPrompt();
                AppState.parsePopupMessage(response);
                break;
            case 6:
                AppState.parseUserInfo(response);
                AppState.parsePopupStr(response);
                break;
            case 7:
                AppState.dreamActivity.showDreams(response);
                break;
            case 8:
                AppState.gMapActivity.addMarkers(response);
                break;
            case 9:
            case 10:
            case 13:
                AppState.favNumActivity.parseFavNums(response);
                break;
            case 12:
                AppState.parseUserInfo(response);
                AppState.checkDrawAndPrompt();
                AppState.parsePopupStr(response);
                break;
            case 14:
                MainActivity main = AppState.mainActivity;
                // Switches to tab 8 only when it is not already selected, keeping selectedTabIndex
                // in step with the tab host; the calculator is updated in both cases.
                if (main.selectedTabIndex != 8) {
                    main.onResultsTab = false;
                    main.tabHost.setCurrentTab(8);
                    main.selectedTabIndex = 8;
                }
                AppState.calcActivity.updateResults(response);
                break;
            case 50:
                // Code 50 passes the same text to two handlers, the purchase handler first.
                AppState.mainActivity.handlePurchaseResponse(response);
                AppState.parsePayPopup(response);
                break;
        }
    }
}
