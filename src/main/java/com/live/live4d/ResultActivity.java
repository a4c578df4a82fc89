/*
 * Shows a 23-slot draw result screen that polls a server, parses its JSON reply and reveals newly
 * changed numbers one at a time. refreshRunnable reposts itself on refreshHandler and, once
 * disclaimerPending is false, starts a FetchTask for the live URL. handleResponse takes a reply
 * string, writes slot strings into AppState.drawNumbersDisplay, compares them with
 * AppState.historyNumbers and queues changed slot indexes in changedIndexes. advanceAnimation and
 * animRunnable then consume that queue digit by digit on animHandler, and slots are coloured by
 * their match against AppState.favNumbers. Blank slots are four spaces throughout, and onCreate
 * must cache every view before applyLayoutSizes runs.
 */
package com.live.live4d;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

import gestures.SwipeTouchListener;
import tracking.AppForegroundTracker;

public class ResultActivity extends Activity
{
    public TextView dateText;
    public TextView sourceText;
    /**
     * Set from the reply's "source" key and compared with two fixed values to pick the source
     * label text and the action and share button visibility.
     */
    public String source;
    public TextView disclaimerLink;
    public CheckBox disclaimerCheck;
    public LinearLayout resultsLayout;
    public LinearLayout emptyLayout;
    public LinearLayout noticeLayout;
    /**
     * Hidden in onCreate. handleResponse shows it for the two listed source values, and for any
     * other source only while the results tab is not active.
     */
    ImageButton actionButton;
    ImageButton shareButton;
    ImageButton refreshButton;
    ImageButton clearButton;

    // Auto refresh stays idle until the disclaimer has been accepted
    public boolean disclaimerPending = true;

    public ImageView resultImage;
    public TextView[] headerTexts = new TextView[2];
    public TextView[] summaryTexts = new TextView[5];
    /**
     * Slots 0 to 2 use the top font settings and slots 3 to 22 the bottom ones. The array index is
     * the position that handleResponse derives from each reply's "p" key.
     */
    public TextView[] numberTexts = new TextView[23];
    /**
     * Set in handleResponse when any slot is blank while the results tab is active. It picks the
     * polling interval and the keep-screen-on flag, and a failed reply reuses the last value.
     */
    public boolean hasMissingNumbers = false;
    ViewGroup rootView;

    //Animation variables
    public int animationStep;
    /**
     * Queue of slot indexes awaiting reveal, each followed by "=", such as "12=3=0=". The head
     * before the first "=" is the slot being or about to be animated, and animation step 1 drops
     * it.
     */
    public String changedIndexes;
    /**
     * Slot being revealed, or -1 while idle. animRunnable reads it only after advanceAnimation has
     * set it from the queue.
     */
    public int currentIndex;
    /**
     * Toggled by animRunnable on even steps to make the cursor blink while digits are being
     * revealed.
     */
    public boolean blinkOn = false;
    public Handler animHandler = new Handler();
    /**
     * Tick length of animRunnable in ms. A full reveal runs from step 100 down to 1, which is 100
     * ticks or about 9 seconds at 90 ms.
     */
    public long animDelay = 90L;
    public String displayText;
    /**
     * Revealed prefix of the current slot's number. displayText is this plus an optional cursor,
     * padded to four characters.
     */
    public String currentText;

    /**
     * Polling period in ms. handleResponse replaces it with refreshLive or refreshOff seconds
     * times 1000, and refreshRunnable reads it at each repost, so a change takes effect after the
     * pending run.
     */
    public long refreshInterval = 30000L;
    public Handler refreshHandler = new Handler();

    /**
     * Polling loop body. It fetches only when disclaimerPending is false, but it always reposts
     * itself, so once startAutoRefresh starts it, it keeps ticking until stopAutoRefresh removes
     * it.
     */
    Runnable refreshRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (!disclaimerPending)
            {
                try
                {
                    String query;
                    // The settings query is appended with "&" when the URL already has a query
                    // string and with "?" otherwise. For example, a URL ending in "live?a=1" gets
                    // "&" followed by the query.
                    if (AppState.liveUrl.contains("?"))
                    {
                        query = "&" + AppState.buildSettingsQuery();
                    } else
                    {
                        query = "?" + AppState.buildSettingsQuery();
                    }
                    // A non-empty resultDate selects liveUrlHidden as it is, with no settings
                    // query. The query is still built first, so a failure in buildSettingsQuery
                    // skips both fetches and lands in the catch.
                    if (AppState.resultDate != null && AppState.resultDate.length() > 0)
                    {
                        new FetchTask(1).execute(AppState.liveUrlHidden);
                    } else
                    {
                        new FetchTask(1).execute(AppState.liveUrl + query);
                    }
                    AppState.subtitleDate = "";
                }

                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            // This line sits outside the try, so a failed fetch setup still keeps the loop alive.
            // The delay is read now, which picks up any interval set by the last handleResponse.
            refreshHandler.postDelayed(refreshRunnable, refreshInterval);
        }
    };

    // Starts the digit animation for the next changed index, or keeps the running one going
    public void advanceAnimation()
    {
        // A new reveal starts only when the previous one has finished, at step 0 or below, and the
        // queue holds an entry. Then the head index is parsed, the step is set to 100 and a tick
        // is posted. While a reveal is running, the tick is just reposted, which restarts its
        // delay. An empty queue at step 0 does nothing, and a non-numeric head throws and is
        // printed.
        try
        {
            if (this.animationStep <= 0)
            {
                if (this.changedIndexes.indexOf("=") > -1)
                {
                    // For "12=3=0=" the text before the first "=" is "12", so slot 12 is revealed
                    // first.
                    this.currentIndex = Integer.parseInt(this.changedIndexes.substring(0, this.changedIndexes.indexOf("=")));
                    this.animationStep = 100;
                    this.startAnimation();
                    return;
                }
            } else if (this.animationStep > 0)
            {
                this.startAnimation();
                return;
            }
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Blanks all 23 slots and clears the draw date kept in currentResultDate. A running reveal jumps
     * to step 35, skipping its remaining digit stages.
     */
    public void resetNumbers()
    {
        AppState.currentResultDate = "";
        for (int i = 0; i < 23; i++)
        {
            // Both the shared model array and the view are blanked, so a later comparison with
            // history sees these slots as empty.
            AppState.drawNumbersDisplay[i] = "    ";
            this.numberTexts[i].setText("    ");
        }
        // Only a running reveal is moved. An idle step of -1 or 0 stays as it is, so the next
        // advanceAnimation can still pick up the queue.
        if (this.animationStep > 0)
        {
            this.animationStep = 35;
        }
    }

    public void startAutoRefresh()
    {
        // Removing before posting stops repeated calls, from onResume and the disclaimer link,
        // from stacking several polling loops. The first run comes one full refreshInterval later,
        // 30000 ms by default.
        this.refreshHandler.removeCallbacks(this.refreshRunnable);
        this.refreshHandler.postDelayed(this.refreshRunnable, this.refreshInterval);
    }

    public void stopAutoRefresh()
    {
        // This also ends the loop, because refreshRunnable reposts only from inside its own run.
        this.refreshHandler.removeCallbacks(this.refreshRunnable);
    }

    /**
     * Loads font sizes and weights from preferences, seeding them on first use, then sizes the
     * views. Keys containing "w" are used when ratio is below 1.5 (wideScreen). Every
     * cached view is dereferenced here.
     */
    public void applyLayoutSizes()
    {
        // The pixel width of the default display drives every width-based text size below.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int screenW = dm.widthPixels;

        AppState.wideScreen = false;
        // Below a ratio of 1.5 the layout switches to wide mode. That halves the width used for
        // text sizes here and the font sizes in applyFonts.
        if (AppState.ratio < 1.5)
        {
            AppState.wideScreen = true;
        }

        String prefValue;
        if (AppState.wideScreen)
        {
            prefValue = AppState.prefs.getString("pref_font_sizew_top", "");
        } else
        {
            prefValue = AppState.prefs.getString("pref_font_size_top", "");
        }
        if (prefValue.length() <= 0)
        {
            // For a 1080 px wide screen the top size seeds as 1080 / 10 = 108. The value is
            // written back as a string, so later launches read the stored number instead.
            AppState.topFontSize = screenW / 10;
            if (AppState.wideScreen)
            {
                AppState.prefs.edit().putString("pref_font_sizew_top", String.valueOf(AppState.topFontSize)).apply();
            } else
            {
                AppState.prefs.edit().putString("pref_font_size_top", String.valueOf(AppState.topFontSize)).apply();
            }
        } else
        {
            // Stored values are strings. A non-numeric value makes parseInt throw, and this method
            // does not catch it.
            AppState.topFontSize = Integer.parseInt(prefValue);
        }

        if (AppState.wideScreen)
        {
            prefValue = AppState.prefs.getString("pref_font_sizew_btm", "");
        } else
        {
            prefValue = AppState.prefs.getString("pref_font_size_btm", "");
        }
        if (prefValue.length() <= 0)
        {
            // For 1080 px the bottom size seeds as 1080 / 12 = 90. The seed uses the full width
            // even in wide mode, because the halving happens later in applyFonts.
            AppState.bottomFontSize = screenW / 12;
            if (AppState.wideScreen)
            {
                AppState.prefs.edit().putString("pref_font_sizew_btm", String.valueOf(AppState.bottomFontSize)).apply();
            } else
            {
                AppState.prefs.edit().putString("pref_font_size_btm", String.valueOf(AppState.bottomFontSize)).apply();
            }
        } else
        {
            AppState.bottomFontSize = Integer.parseInt(prefValue);
        }

        if (AppState.wideScreen)
        {
            prefValue = AppState.prefs.getString("pref_font_weightw_top", "");
        } else
        {
            prefValue = AppState.prefs.getString("pref_font_weight_top", "");
        }
        if (prefValue.length() <= 0)
        {
            // A weight of 600 is seeded for both groups and later passed as the weight to
            // Typeface.create in applyFonts.
            AppState.topFontWeight = 600;
            if (AppState.wideScreen)
            {
                AppState.prefs.edit().putString("pref_font_weightw_top", String.valueOf(AppState.topFontWeight)).apply();
            } else
            {
                AppState.prefs.edit().putString("pref_font_weight_top", String.valueOf(AppState.topFontWeight)).apply();
            }
        } else
        {
            AppState.topFontWeight = Integer.parseInt(prefValue);
        }

        if (AppState.wideScreen)
        {
            prefValue = AppState.prefs.getString("pref_font_weightw_btm", "");
        } else
        {
            prefValue = AppState.prefs.getString("pref_font_weight_btm", "");
        }
        if (prefValue.length() <= 0)
        {
            AppState.bottomFontWeight = 600;
            if (AppState.wideScreen)
            {
                AppState.prefs.edit().putString("pref_font_weightw_btm", String.valueOf(AppState.bottomFontWeight)).apply();
            } else
            {
                AppState.prefs.edit().putString("pref_font_weight_btm", String.valueOf(AppState.bottomFontWeight)).apply();
            }
        } else
        {
            AppState.bottomFontWeight = Integer.parseInt(prefValue);
        }

        //Apply layout sizes
        if (AppState.wideScreen)
        {
            // With wideScreen set, the width-based text sizes below use half the width. For
            // example, 1080 becomes 540, and the headers get 540 / 18 = 30 px.
            screenW = (int)(screenW * 0.5F);
        }

        // Heights scale with scale and widths with widthScale, each as a plain multiplier
        // of the base size.
        resultImage.getLayoutParams().height = (int)(150.0F * AppState.scale);
        // The width uses widthScale and the height uses scale, so the image stretches when the two
        // differ. At 1.0 each it is 155 px wide by 150 px high.
        resultImage.getLayoutParams().width = (int)(155.0F * AppState.widthScale);
        headerTexts[0].setTextSize(TypedValue.COMPLEX_UNIT_PX, screenW / 18);
        headerTexts[1].setTextSize(TypedValue.COMPLEX_UNIT_PX, screenW / 18);

        // These two spacer views are looked up here rather than cached in onCreate, and only their
        // heights are set.
        TextView resultAfterSpacer = (TextView)findViewById(R.id.textview_resultafter);
        TextView historySpacer = (TextView)findViewById(R.id.textview_history);
        resultAfterSpacer.getLayoutParams().height = (int)(5.0F * AppState.scale);
        historySpacer.getLayoutParams().height = (int)(5.0F * AppState.scale);

        // Each of the four buttons is 27 base units high by 35 wide, scaled the same way as the
        // image.
        actionButton.getLayoutParams().height = (int)(27.0F * AppState.scale);
        actionButton.getLayoutParams().width = (int)(35.0F * AppState.widthScale);

        shareButton.getLayoutParams().height = (int)(27.0F * AppState.scale);
        shareButton.getLayoutParams().width = (int)(35.0F * AppState.widthScale);

        refreshButton.getLayoutParams().height = (int)(27.0F * AppState.scale);
        refreshButton.getLayoutParams().width = (int)(35.0F * AppState.widthScale);

        clearButton.getLayoutParams().height = (int)(27.0F * AppState.scale);
        clearButton.getLayoutParams().width = (int)(35.0F * AppState.widthScale);

        dateText.getLayoutParams().height = (int)(27.0F * AppState.scale);
        // The date text size is width / 18, for example 60 px at 1080 px wide outside wide mode.
        dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenW / 18);

        sourceText.getLayoutParams().height = (int)(20.0F * AppState.scale);
        // At 1080 px the source label is 1080 / 32 = 33 px after integer division.
        sourceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenW / 32);

        // The three top labels get the taller 37-unit rows and the last two the 30-unit rows,
        // matching the slot row heights below.
        summaryTexts[0].getLayoutParams().height = (int)(37.0F * AppState.scale);
        summaryTexts[1].getLayoutParams().height = (int)(37.0F * AppState.scale);
        summaryTexts[2].getLayoutParams().height = (int)(37.0F * AppState.scale);
        summaryTexts[3].getLayoutParams().height = (int)(30.0F * AppState.scale);
        summaryTexts[4].getLayoutParams().height = (int)(30.0F * AppState.scale);
        // The top labels get width / 10 and the last two width / 14, so 108 px and 77 px at 1080
        // px wide.
        summaryTexts[0].setTextSize(TypedValue.COMPLEX_UNIT_PX, screenW / 10);
        summaryTexts[1].setTextSize(TypedValue.COMPLEX_UNIT_PX, screenW / 10);
        summaryTexts[2].setTextSize(TypedValue.COMPLEX_UNIT_PX, screenW / 10);
        summaryTexts[3].setTextSize(TypedValue.COMPLEX_UNIT_PX, screenW / 14);
        summaryTexts[4].setTextSize(TypedValue.COMPLEX_UNIT_PX, screenW / 14);

        // Slots 0 to 2 get the 37-unit row and slots 3 to 22 the 30-unit row, matching the top and
        // bottom font groups in applyFonts.
        numberTexts[0].getLayoutParams().height = (int)(37.0F * AppState.scale);
        numberTexts[1].getLayoutParams().height = (int)(37.0F * AppState.scale);
        numberTexts[2].getLayoutParams().height = (int)(37.0F * AppState.scale);
        numberTexts[3].getLayoutParams().height = (int)(30.0F * AppState.scale);
        numberTexts[4].getLayoutParams().height = (int)(30.0F * AppState.scale);
        numberTexts[5].getLayoutParams().height = (int)(30.0F * AppState.scale);
        numberTexts[6].getLayoutParams().height = (int)(30.0F * AppState.scale);
        numberTexts[7].getLayoutParams().height = (int)(30.0F * AppState.scale);
        numberTexts[8].getLayoutParams().height = (int)(30.0F * AppState.scale);
        numberTexts[9].getLayoutParams().height = (int)(30.0F * AppState.scale);
        numberTexts[10].getLayoutParams().height = (int)(30.0F * AppState.scale);
        numberTexts[11].getLayoutParams().height = (int)(30.0F * AppState.scale);
        numberTexts[12].getLayoutParams().height = (int)(30.0F * AppState.scale);
        numberTexts[13].getLayoutParams().height = (int)(30.0F * AppState.scale);
        numberTexts[14].getLayoutParams().height = (int)(30.0F * AppState.scale);
        numberTexts[15].getLayoutParams().height = (int)(30.0F * AppState.scale);
        numberTexts[16].getLayoutParams().height = (int)(30.0F * AppState.scale);
        numberTexts[17].getLayoutParams().height = (int)(30.0F * AppState.scale);
        numberTexts[18].getLayoutParams().height = (int)(30.0F * AppState.scale);
        numberTexts[19].getLayoutParams().height = (int)(30.0F * AppState.scale);
        numberTexts[20].getLayoutParams().height = (int)(30.0F * AppState.scale);
        numberTexts[21].getLayoutParams().height = (int)(30.0F * AppState.scale);
        numberTexts[22].getLayoutParams().height = (int)(30.0F * AppState.scale);

        if (AppState.wideScreen)
        {
            // In wide mode slots 3 to 22 get a negative bottom margin to pull the rows closer, -10
            // px when scale is 2. The params object is taken once from slot 3 and assigned to each
            // slot in turn.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)numberTexts[3].getLayoutParams();
            int idx;
            for (idx = 3; idx < 23; idx++)
            {
                lp.setMargins(0, 0, 0, (int)(-5.0F * AppState.scale));
                numberTexts[idx].setLayoutParams(lp);
            }
        }

        // Fonts are applied last because applyFonts reads the sizes and weights loaded above.
        applyFonts();
    }

    public void applyFonts()
    {
        // These are local copies, so the wide-mode halving below leaves the stored AppState values
        // at full size.
        int topFontSize = AppState.topFontSize;
        int bottomFontSize = AppState.bottomFontSize;
        int topFontWeight = AppState.topFontWeight;
        int bottomFontWeight = AppState.bottomFontWeight;
        // Typeface.create with a numeric weight needs API 28 or later. Both faces are monospace,
        // so the four-character slot strings, padded with spaces, all take the same width.
        Typeface topTypeface = Typeface.create(Typeface.MONOSPACE, topFontWeight, false);
        Typeface bottomTypeface = Typeface.create(Typeface.MONOSPACE, bottomFontWeight, false);

        // For example, a stored top size of 108 is drawn at 54 px in wide mode.
        if (AppState.wideScreen)
        {
            topFontSize = (int)(topFontSize * 0.5F);
            bottomFontSize = (int)(bottomFontSize * 0.5F);
        }

        // Top group: slots 0 to 2.
        numberTexts[0].setTextSize(TypedValue.COMPLEX_UNIT_PX, topFontSize);
        numberTexts[1].setTextSize(TypedValue.COMPLEX_UNIT_PX, topFontSize);
        numberTexts[2].setTextSize(TypedValue.COMPLEX_UNIT_PX, topFontSize);
        numberTexts[0].setTypeface(topTypeface);
        numberTexts[1].setTypeface(topTypeface);
        numberTexts[2].setTypeface(topTypeface);

        // Bottom group: slots 3 to 22.
        numberTexts[3].setTextSize(TypedValue.COMPLEX_UNIT_PX, bottomFontSize);
        numberTexts[4].setTextSize(TypedValue.COMPLEX_UNIT_PX, bottomFontSize);
        numberTexts[5].setTextSize(TypedValue.COMPLEX_UNIT_PX, bottomFontSize);
        numberTexts[6].setTextSize(TypedValue.COMPLEX_UNIT_PX, bottomFontSize);
        numberTexts[7].setTextSize(TypedValue.COMPLEX_UNIT_PX, bottomFontSize);
        numberTexts[8].setTextSize(TypedValue.COMPLEX_UNIT_PX, bottomFontSize);
        numberTexts[9].setTextSize(TypedValue.COMPLEX_UNIT_PX, bottomFontSize);
        numberTexts[10].setTextSize(TypedValue.COMPLEX_UNIT_PX, bottomFontSize);
        numberTexts[11].setTextSize(TypedValue.COMPLEX_UNIT_PX, bottomFontSize);
        numberTexts[12].setTextSize(TypedValue.COMPLEX_UNIT_PX, bottomFontSize);
        numberTexts[13].setTextSize(TypedValue.COMPLEX_UNIT_PX, bottomFontSize);
        numberTexts[14].setTextSize(TypedValue.COMPLEX_UNIT_PX, bottomFontSize);
        numberTexts[15].setTextSize(TypedValue.COMPLEX_UNIT_PX, bottomFontSize);
        numberTexts[16].setTextSize(TypedValue.COMPLEX_UNIT_PX, bottomFontSize);
        numberTexts[17].setTextSize(TypedValue.COMPLEX_UNIT_PX, bottomFontSize);
        numberTexts[18].setTextSize(TypedValue.COMPLEX_UNIT_PX, bottomFontSize);
        numberTexts[19].setTextSize(TypedValue.COMPLEX_UNIT_PX, bottomFontSize);
        numberTexts[20].setTextSize(TypedValue.COMPLEX_UNIT_PX, bottomFontSize);
        numberTexts[21].setTextSize(TypedValue.COMPLEX_UNIT_PX, bottomFontSize);
        numberTexts[22].setTextSize(TypedValue.COMPLEX_UNIT_PX, bottomFontSize);

        numberTexts[3].setTypeface(bottomTypeface);
        numberTexts[4].setTypeface(bottomTypeface);
        numberTexts[5].setTypeface(bottomTypeface);
        numberTexts[6].setTypeface(bottomTypeface);
        numberTexts[7].setTypeface(bottomTypeface);
        numberTexts[8].setTypeface(bottomTypeface);
        numberTexts[9].setTypeface(bottomTypeface);
        numberTexts[10].setTypeface(bottomTypeface);
        numberTexts[11].setTypeface(bottomTypeface);
        numberTexts[12].setTypeface(bottomTypeface);
        numberTexts[13].setTypeface(bottomTypeface);
        numberTexts[14].setTypeface(bottomTypeface);
        numberTexts[15].setTypeface(bottomTypeface);
        numberTexts[16].setTypeface(bottomTypeface);
        numberTexts[17].setTypeface(bottomTypeface);
        numberTexts[18].setTypeface(bottomTypeface);
        numberTexts[19].setTypeface(bottomTypeface);
        numberTexts[20].setTypeface(bottomTypeface);
        numberTexts[21].setTypeface(bottomTypeface);
        numberTexts[22].setTypeface(bottomTypeface);
    }

    //Handle response from server (JSON format)
    public void handleResponse(String response)
    {
        // A null reply or the "<getfromurlerror/>" marker skips parsing. On the results tab it
        // only sets the polling interval from the previous hasMissingNumbers.
        if (response != null && !response.equals("<getfromurlerror/>"))
        {
            try
            {
                String drawDate;
                String sortedIndexes;
                byte matchType;

                // Any JSON or parse failure below jumps to the outer catch and abandons the rest
                // of the update, including the layout visibility changes at the end.
                JSONObject root = new JSONObject(response);
                // This is reset before the scan, so a slot that has filled since the last reply
                // clears the flag. Off the results tab it stays false, because the scan is skipped
                // there.
                this.hasMissingNumbers = false;

                // Without a "result" object the reply is ignored entirely.
                if (root.optJSONObject("result") != null)
                {
                    JSONObject drawObj = root.getJSONObject("result");
                    // When "result" holds a "draw4d" array, only its first element is used as the
                    // draw.
                    if (drawObj.optJSONArray("draw4d") != null)
                    {
                        drawObj = root.getJSONObject("result").getJSONArray("draw4d").getJSONObject(0);
                    }

                    this.source = AppState.optStringOrEmpty(drawObj, "source");

                    // Sources other than the two listed values get the generic source text, and
                    // the action and share buttons are shown only off the results tab.
                    if (!"SG Pool".equals(this.source) && !"DB".equals(this.source))
                    {
                        this.sourceText.setText(this.getString(R.string.result_source));
                        if (!AppState.mainActivity.onResultsTab)
                        {
                            this.actionButton.setVisibility(View.VISIBLE);
                            this.shareButton.setVisibility(View.VISIBLE);
                        } else
                        {
                            this.actionButton.setVisibility(View.GONE);
                            this.shareButton.setVisibility(View.GONE);
                        }
                    } else
                    {
                        this.sourceText.setText(this.getString(R.string.result_src_kaki));
                        this.actionButton.setVisibility(View.VISIBLE);
                        this.shareButton.setVisibility(View.VISIBLE);
                    }

                    if (drawObj.has("date"))
                    {
                        drawDate = AppState.optStringOrEmpty(drawObj, "date");
                        //Detect draw period change
                        if (!drawDate.equalsIgnoreCase(AppState.currentResultDate))
                        {
                            // The date is compared case-insensitively. A new date wipes the slots
                            // and the animation state before the date is stored, and reseedHistory
                            // makes history copy the new draw's numbers before any comparison.
                            // Outside the simulEnabled first pass, the first reply for a draw
                            // therefore queues nothing.
                            this.resetNumbers();
                            this.animationStep = -1;
                            this.changedIndexes = "";
                            this.currentIndex = -1;
                            this.currentText = "    ";
                            AppState.reseedHistory = true;
                            AppState.currentResultDate = drawDate;

                            // Hand the raw response on when hidden URLs are in use
                            if (AppState.useHideUrls)
                            {
                                AppState.parseDrawSet(response);
                            }
                        }
                        // The date label is refreshed on every reply that has a "date" key, even
                        // when the date has not changed.
                        this.dateText.setText(AppState.formatDrawDate(AppState.currentResultDate, 0));
                    }

                    //Parse number array n[]
                    if (drawObj.optJSONArray("n") != null)
                    {
                        JSONArray nArray = drawObj.getJSONArray("n");
                        for (int i = 0; i < nArray.length(); i++)
                        {
                            // Array entries that are not objects are skipped without affecting the
                            // other slots.
                            if (nArray.optJSONObject(i) != null)
                            {
                                JSONObject nItem = nArray.getJSONObject(i);
                                String posKey = AppState.optStringOrEmpty(nItem, "p");
                                int pos;
                                //Parse position from 'p' key (T/S/C prefixed, or plain 1-23 -> 0-22 index)
                                if (posKey.length() > 1 && (posKey.charAt(0) == 'T' || posKey.charAt(0) == 'S' || posKey.charAt(0) == 'C'))
                                {
                                    // Prefixed keys map T1 to T3 onto 0 to 2, S1 to S10 onto 3 to
                                    // 12, and C1 to C10 onto 13 to 22. For example, "S4" gives 4 +
                                    // 2 = 6 and "C10" gives 10 + 12 = 22.
                                    pos = Integer.parseInt(posKey.substring(1));
                                    if (posKey.charAt(0) == 'T')
                                    {
                                        pos--;
                                    } else if (posKey.charAt(0) == 'S')
                                    {
                                        pos += 2;
                                    } else if (posKey.charAt(0) == 'C')
                                    {
                                        pos += 12;
                                    }
                                } else
                                {
                                    // A plain key such as "23" gives index 22. A key that is just
                                    // "T", "S" or "C" also lands here and throws on parse. An
                                    // index outside 0 to 22 throws when stored, which ends the
                                    // update with the earlier slots already written.
                                    pos = Integer.parseInt(posKey) - 1;
                                }

                                String numVal = AppState.optStringOrEmpty(nItem, "i");
                                //Resolve the number against 's' when hidden URLs are in use
                                if (AppState.useHideUrls && nItem.has("s"))
                                {
                                    numVal = AppState.findMatchingNumber(numVal, AppState.optStringOrEmpty(nItem, "s"));
                                }
                                // Slots absent from the reply keep their previous strings, so a
                                // partial reply overwrites only the positions it names.
                                AppState.drawNumbersDisplay[pos] = numVal;
                            }
                        }
                    }

                    // In live mode any empty or four-space slot marks the draw as incomplete,
                    // which drives the faster refresh and keep-screen-on below. Digits are
                    // shuffled only when all 23 slots are filled and sortEnabled is set.
                    if (AppState.mainActivity.onResultsTab)
                    {
                        // The scan stops at the first blank slot. An empty string counts as blank,
                        // and so do four spaces.
                        for (int i = 0; i < 23; i++)
                        {
                            if (AppState.drawNumbersDisplay[i].length() < 1 || AppState.drawNumbersDisplay[i].equals("    "))
                            {
                                this.hasMissingNumbers = true;
                                break;
                            }
                        }

                        // shuffleDigits is handed the shared array itself, before the history
                        // comparison below reads it.
                        if (AppState.sortEnabled && !this.hasMissingNumbers)
                        {
                            AppState.shuffleDigits(AppState.drawNumbersDisplay);
                        }
                    }

                    boolean liveEnabled = (AppState.liveOn == 1);

                    // Slots are drawn only when registrationExpired is set or liveOn is 1. Otherwise the
                    // notice layout is shown instead.
                    if (AppState.registrationExpired || liveEnabled)
                    {
                        // On the results tab, changes are queued for animation and the other slots
                        // are repainted. On other tabs the queue is skipped and all slots are
                        // repainted at once.
                        if (AppState.mainActivity.onResultsTab)
                        {
                            // With simulEnabled set, the first pass queues every filled slot
                            // ("0=1=...=22=") and copies all 23 into history. liveSyncEnabled keeps
                            // this from happening again.
                            if (AppState.simulEnabled && !AppState.liveSyncEnabled)
                            {
                                for (int k = 0; k < AppState.drawNumbersDisplay.length; k++)
                                {
                                    if (!AppState.drawNumbersDisplay[k].equals("    ") && AppState.drawNumbersDisplay[k].length() != 0)
                                    {
                                        // Blank slots are not queued, but they are still copied
                                        // into history.
                                        this.changedIndexes += k + "=";
                                    }
                                    AppState.historyNumbers[k] = AppState.drawNumbersDisplay[k];
                                    AppState.reseedHistory = false;
                                    // These flags are set on every pass of the loop, which has the
                                    // same end effect as setting them once after it.
                                    AppState.liveSyncEnabled = true;
                                }
                            } else
                            {
                                // After a new draw date, or after a reply that queued nothing,
                                // history is first made equal to the current slots, so the
                                // comparison below finds no changes on this reply.
                                if (AppState.reseedHistory)
                                {
                                    for (int k = 0; k < AppState.drawNumbersDisplay.length; k++)
                                    {
                                        AppState.historyNumbers[k] = AppState.drawNumbersDisplay[k];
                                    }
                                    AppState.reseedHistory = false;
                                }

                                for (byte idx = 0; idx < AppState.drawNumbersDisplay.length; idx++)
                                {
                                    if (!AppState.drawNumbersDisplay[idx].equals("    ") && AppState.drawNumbersDisplay[idx].length() != 0)
                                    {
                                        // A filled slot whose string differs from history is
                                        // queued, and history is updated on every branch, so each
                                        // change is queued once. For example, history "    " at
                                        // slot 5 and a new "1234" appends "5=".
                                        if (!AppState.drawNumbersDisplay[idx].equals(AppState.historyNumbers[idx]))
                                        {
                                            this.changedIndexes += idx + "=";
                                            AppState.historyNumbers[idx] = AppState.drawNumbersDisplay[idx];
                                        } else
                                        {
                                            AppState.historyNumbers[idx] = AppState.drawNumbersDisplay[idx];
                                        }
                                    } else
                                    {
                                        // Blank slots are copied too, so when such a slot fills on
                                        // a later reply it counts as changed and is queued.
                                        AppState.historyNumbers[idx] = AppState.drawNumbersDisplay[idx];
                                    }
                                }

                                // When slot 0 is filled and nothing is queued, reseedHistory is set
                                // so the next response re-seeds history first.
                                if (!AppState.drawNumbersDisplay[0].equals("    ") && AppState.drawNumbersDisplay[0].length() != 0)
                                {
                                    if (!this.changedIndexes.contains("="))
                                    {
                                        AppState.reseedHistory = true;
                                    }
                                }
                            }

                            // The queue is re-sorted into descending index order. For "3=0=12=",
                            // split drops the trailing empty part and gives 3, 0 and 12. After
                            // sorting, the reverse rebuild yields "12=3=0=", so higher slots are
                            // revealed first.
                            if (this.changedIndexes.contains("="))
                            {
                                try
                                {
                                    sortedIndexes = "";
                                    String[] indexParts = this.changedIndexes.split("=");
                                    int[] indexes = new int[indexParts.length];

                                    for (int j = 0; j < indexParts.length; j++)
                                    {
                                        indexes[j] = Integer.parseInt(indexParts[j]);
                                    }

                                    Arrays.sort(indexes);
                                    for (int k = indexes.length - 1; k >= 0; k--)
                                    {
                                        sortedIndexes += indexes[k] + "=";
                                    }

                                    // If any part fails to parse, the catch leaves the queue in
                                    // its original order.
                                    this.changedIndexes = sortedIndexes;
                                }

                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }

                            // matchType first acts as a flag for whether slot k is queued. Queued
                            // slots are left untouched, so the animation owns their text and
                            // colour until step 1.
                            String[] indexParts = this.changedIndexes.split("=");
                            for (int k = 0; k < 23; k++)
                            {
                                matchType = 0;

                                for (byte partIdx = 0; partIdx < indexParts.length; partIdx++)
                                {
                                    // Empty parts are skipped, so an empty queue, which splits
                                    // into a single empty string, marks no slot.
                                    if (indexParts[partIdx] != null && indexParts[partIdx].length() > 0 && k == Integer.parseInt(indexParts[partIdx]))
                                    {
                                        matchType = 1;
                                    }
                                }

                                if (matchType == 0)
                                {
                                    // Unqueued slots are written directly, blanks included.
                                    this.numberTexts[k].setText(AppState.drawNumbersDisplay[k]);
                                    byte listIdx;
                                    if (AppState.drawNumbersDisplay[k].length() > 0 && !AppState.drawNumbersDisplay[k].equals("    "))
                                    {
                                        matchType = 0;

                                        // Colour rule shared by every repaint. An exact match with
                                        // an entry of favNumbers is red and ends the search.
                                        // isSameNumberPair with any entry gives blue unless a
                                        // later exact match is found. Everything else, blank slots
                                        // included, is near-black.
                                        for (listIdx = 0; listIdx < AppState.favNumbers.size(); listIdx++)
                                        {
                                            if (AppState.drawNumbersDisplay[k].equals(AppState.favNumbers.get(listIdx)))
                                            {
                                                matchType = 1;
                                                break;
                                            }

                                            if (AppState.isSameNumberPair(AppState.drawNumbersDisplay[k], AppState.favNumbers.get(listIdx)))
                                            {
                                                matchType = 2;
                                            }
                                        }

                                        if (matchType == 2)
                                        {
                                            this.numberTexts[k].setTextColor(Color.parseColor("#4440FF"));
                                        } else if (matchType == 1)
                                        {
                                            this.numberTexts[k].setTextColor(Color.parseColor("#FF4041"));
                                        } else
                                        {
                                            this.numberTexts[k].setTextColor(Color.parseColor("#040001"));
                                        }
                                    } else
                                    {
                                        // Blank slots are reset to near-black so that a colour
                                        // from an earlier number does not linger.
                                        this.numberTexts[k].setTextColor(Color.parseColor("#040001"));
                                    }
                                }
                            }

                            // While numbers are missing the screen stays on and polling uses
                            // refreshLive seconds; otherwise it uses refreshOff seconds. For
                            // example, refreshLive 10 gives 10000 ms.
                            if (this.hasMissingNumbers)
                            {
                                this.refreshInterval = (long)(AppState.refreshLive * 1000);
                                // The keep-screen-on flag is set on the main activity's window,
                                // not on this activity's window.
                                AppState.mainActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            } else
                            {
                                this.refreshInterval = (long)(AppState.refreshOff * 1000);
                                AppState.mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            }

                            this.sourceText.setVisibility(View.VISIBLE);
                            // This is needed to start the first reveal, because animRunnable runs
                            // only once it has been posted.
                            this.advanceAnimation();
                        } else
                        {
                            // Off the results tab there is no queue and no animation. Every slot
                            // is set and coloured straight away by the same rule, and the polling
                            // interval is left unchanged.
                            for (int k = 0; k < 23; k++)
                            {
                                this.numberTexts[k].setText("    ");
                                this.numberTexts[k].setText(AppState.drawNumbersDisplay[k]);
                                byte listIdx;
                                if (AppState.drawNumbersDisplay[k].length() > 0 && !AppState.drawNumbersDisplay[k].equals("    "))
                                {
                                    matchType = 0;
                                    for (listIdx = 0; listIdx < AppState.favNumbers.size(); listIdx++)
                                    {
                                        if (AppState.drawNumbersDisplay[k].equals(AppState.favNumbers.get(listIdx)))
                                        {
                                            matchType = 1;
                                            break;
                                        }

                                        if (AppState.isSameNumberPair(AppState.drawNumbersDisplay[k], AppState.favNumbers.get(listIdx)))
                                        {
                                            matchType = 2;
                                        }
                                    }

                                    if (matchType == 2)
                                    {
                                        this.numberTexts[k].setTextColor(Color.parseColor("#4440FF"));
                                    } else if (matchType == 1)
                                    {
                                        this.numberTexts[k].setTextColor(Color.parseColor("#FF4041"));
                                    } else
                                    {
                                        this.numberTexts[k].setTextColor(Color.parseColor("#040001"));
                                    }
                                } else
                                {
                                    this.numberTexts[k].setTextColor(Color.parseColor("#040001"));
                                }
                            }
                            this.sourceText.setVisibility(View.VISIBLE);
                        }

                        // Both branches hide resultsLayout. They differ only in whether
                        // emptyLayout or noticeLayout is shown.
                        this.resultsLayout.setVisibility(View.GONE);
                        this.emptyLayout.setVisibility(View.VISIBLE);
                        this.noticeLayout.setVisibility(View.GONE);
                    } else
                    {
                        // When neither registrationExpired nor liveOn 1 holds, the slots parsed
                        // above are stored but not drawn.
                        this.resultsLayout.setVisibility(View.GONE);
                        this.noticeLayout.setVisibility(View.VISIBLE);
                        this.emptyLayout.setVisibility(View.GONE);
                    }
                }
            }

            catch (Exception e)
            {
                e.printStackTrace();
            }

        } else if (AppState.mainActivity.onResultsTab)
        {
            if (this.hasMissingNumbers)
            {
                // Only the failure path caps refreshLive. Any value over 15 is set to 10 in
                // AppState itself, so a stored 20 becomes 10 and gives 10000 ms here and for later
                // replies too.
                if (AppState.refreshLive > 15)
                {
                    AppState.refreshLive = 10;
                }
                this.refreshInterval = (long)(AppState.refreshLive * 1000);
                AppState.mainActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else
            {
                this.refreshInterval = (long)(AppState.refreshOff * 1000);
                AppState.mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

            // This keeps the reveal queue moving even when a fetch fails.
            this.advanceAnimation();
        }
    }

    public void startAnimation()
    {
        // Removing first means there is at most one pending tick whoever calls this. The first
        // tick comes after animDelay.
        this.animHandler.removeCallbacks(this.animRunnable);
        this.animHandler.postDelayed(this.animRunnable, this.animDelay);
    }

    public void stopAnimation()
    {
        // This removes only the currently pending post. A tick that is already running reposts
        // itself at its end.
        this.animHandler.removeCallbacks(this.animRunnable);
    }

    Runnable animRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Each tick handles one step value and then decrements it. Step 100 clears the text;
            // 80, 65 and 50 reveal one, two and three characters; 35 shows the full number; 1
            // dequeues the slot and applies its final colour. The steps in between only blink the
            // cursor.
            if (animationStep > 0)
            {
                if (animationStep == 100)
                {
                    currentText = "";
                } else if (animationStep == 80)
                {
                    // These substring calls need the slot to hold at least four characters. A
                    // shorter string throws out of run, and nothing here catches it.
                    currentText = AppState.drawNumbersDisplay[currentIndex].substring(0, 1);

                    // Each stage plays the sound for the digit just revealed and passes the
                    // digit's numeric value to playSound.
                    if (AppState.soundsLoaded)
                    {
                        String digit = AppState.drawNumbersDisplay[currentIndex].substring(0, 1);
                        // Characters not found in reversedDigits play nothing and never reach
                        // Integer.valueOf.
                        if (AppState.reversedDigits.indexOf(digit) > -1)
                        {
                            AppState.soundPlayer.playSound(Integer.valueOf(digit));
                        }
                    }
                } else if (animationStep == 65)
                {
                    currentText = AppState.drawNumbersDisplay[currentIndex].substring(0, 2);

                    if (AppState.soundsLoaded)
                    {
                        String digit = AppState.drawNumbersDisplay[currentIndex].substring(1, 2);
                        if (AppState.reversedDigits.indexOf(digit) > -1)
                        {
                            AppState.soundPlayer.playSound(Integer.valueOf(digit));
                        }
                    }
                } else if (animationStep == 50)
                {
                    currentText = AppState.drawNumbersDisplay[currentIndex].substring(0, 3);

                    if (AppState.soundsLoaded)
                    {
                        String digit = AppState.drawNumbersDisplay[currentIndex].substring(2, 3);
                        if (AppState.reversedDigits.indexOf(digit) > -1)
                        {
                            AppState.soundPlayer.playSound(Integer.valueOf(digit));
                        }
                    }
                } else if (animationStep == 35)
                {
                    currentText = AppState.drawNumbersDisplay[currentIndex];

                    if (AppState.soundsLoaded)
                    {
                        String digit = AppState.drawNumbersDisplay[currentIndex].substring(3);
                        if (AppState.reversedDigits.indexOf(digit) > -1)
                        {
                            AppState.soundPlayer.playSound(Integer.valueOf(digit));
                        }
                    }
                } else if (animationStep == 1)
                {
                    // Drops the head entry of the queue, so the next advanceAnimation picks up the
                    // following slot.
                    changedIndexes = changedIndexes.substring(changedIndexes.indexOf("=") + 1);

                    // Applies the same colour rule as the repaint in handleResponse, once the
                    // reveal is complete.
                    if (AppState.drawNumbersDisplay[currentIndex].length() > 0 && !AppState.drawNumbersDisplay[currentIndex].equals("    "))
                    {
                        byte matchType = 0;

                        for (byte listIdx = 0; listIdx < AppState.favNumbers.size(); listIdx++)
                        {
                            if (AppState.drawNumbersDisplay[currentIndex].equals(AppState.favNumbers.get(listIdx)))
                            {
                                matchType = 1;
                                break;
                            }

                            if (AppState.isSameNumberPair(AppState.drawNumbersDisplay[currentIndex], AppState.favNumbers.get(listIdx)))
                            {
                                matchType = 2;
                            }
                        }

                        if (matchType == 2)
                        {
                            numberTexts[currentIndex].setTextColor(Color.parseColor("#4440FF"));
                        } else if (matchType == 1)
                        {
                            numberTexts[currentIndex].setTextColor(Color.parseColor("#FF4041"));
                        } else
                        {
                            numberTexts[currentIndex].setTextColor(Color.parseColor("#040001"));
                        }
                    } else
                    {
                        numberTexts[currentIndex].setTextColor(Color.parseColor("#040001"));
                    }
                }

                // blinkOn flips only on even steps, so the cursor toggles every two ticks, about
                // every 180 ms.
                if (animationStep % 2 == 0)
                {
                    blinkOn = !blinkOn;
                }

                // Above step 35 the cursor appears after the revealed digits. From 35 down, the
                // full number is shown without a cursor.
                if (animationStep > 35)
                {
                    if (blinkOn)
                    {
                        displayText = currentText + "_";
                    } else
                    {
                        displayText = currentText;
                    }
                } else
                {
                    displayText = currentText;
                }
                // Pads the text to four characters. For example, step 80 with "1" revealed and
                // blinkOn set gives "1_", padded to "1_  ". An empty display at step 100 stays
                // empty.
                if (displayText.length() == 1)
                {
                    displayText += "   ";
                } else if (displayText.length() == 2)
                {
                    displayText += "  ";
                } else if (displayText.length() == 3)
                {
                    displayText += " ";
                }

                numberTexts[currentIndex].setText(displayText);

                // This runs on every step above 0, so after step 1 the step reaches 0 and the next
                // tick takes the else branch.
                animationStep--;
            } else
            {
                // At step 0 or below this either starts the next queued slot or does nothing.
                // stopAnimation then removes whatever advanceAnimation posted.
                advanceAnimation();
                stopAnimation();
            }

            // The tick is always reposted, even after the stopAnimation above. While idle it keeps
            // running every animDelay ms and picks up slots queued later. Only an outside
            // stopAnimation call, as in onStop or the clear button, ends it.
            animHandler.postDelayed(this, animDelay);
        }
    };

    @Override
    public void onBackPressed()
    {
        // On the results tab Back closes this activity. On any other tab it switches to the
        // results tab instead.
        MainActivity main = AppState.mainActivity;
        if (main.onResultsTab)
        {
            finish();
            return;
        }
        main.resultsTab.performClick();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme);
        // The inflated root is kept because the swipe listener is attached to it.
        rootView = (ViewGroup) getLayoutInflater().inflate(R.layout.activity_resultactivity, null);
        this.setContentView(rootView);
        Window window = getWindow();
        // setNavigationBarContrastEnforced is a Window method added in API 29.
        window.setNavigationBarContrastEnforced(false);

        // Published in AppState so that the disclaimer handler and other code can reach this
        // instance.
        AppState.resultActivity = this;
        // Left and right swipes pass 1 and 0 to animateTabSwipe. Up and down swipes are ignored.
        rootView.setOnTouchListener(new SwipeTouchListener(AppState.appContext) {
            @Override
            public void onSwipeUp() {}

            @Override
            public void onSwipeLeft()
            {
                // A left swipe needs the history screen to exist and historyPosition to be at least 1.
                if (AppState.historyActivity != null && AppState.historyPosition - 1 >= 0)
                {
                    AppState.mainActivity.animateTabSwipe(1);
                }
            }

            @Override
            public void onSwipeRight()
            {
                if (AppState.historyActivity != null)
                {
                    AppState.mainActivity.animateTabSwipe(0);
                }
            }

            @Override
            public void onSwipeDown() {}
        });

        this.actionButton = (ImageButton)this.findViewById(R.id.button_actionwt);
        this.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                AppState.mainActivity.showCalcDialog();
            }
        });
        // The button stays hidden until handleResponse decides its visibility from the source
        // value.
        this.actionButton.setVisibility(View.GONE);
        this.shareButton = (ImageButton)this.findViewById(R.id.button_share);
        this.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The share text is built from the current slot strings at the time of the click.
                AppState.mainActivity.showShareDialog(ResultActivity.this.getApplicationContext(), AppState.buildDrawNumbersText());
            }
        });
        this.shareButton.setVisibility(View.GONE);
        this.refreshButton = (ImageButton)this.findViewById(R.id.button_refresh);
        this.refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                String query;
                // Uses the same URL choice as refreshRunnable, but it runs even while
                // disclaimerPending is true and does not touch the polling schedule.
                if (AppState.liveUrl.contains("?"))
                {
                    query = "&" + AppState.buildSettingsQuery();
                } else
                {
                    query = "?" + AppState.buildSettingsQuery();
                }
                if (AppState.resultDate != null && AppState.resultDate.length() > 0)
                {
                    new FetchTask(1).execute(AppState.liveUrlHidden);
                } else
                {
                    new FetchTask(1).execute(AppState.liveUrl + query);
                }
                AppState.subtitleDate = "";
            }
        });
        this.clearButton = (ImageButton)this.findViewById(R.id.button_clear);
        this.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Marks every current slot as already seen. History is copied from the display,
                // the queue is emptied and all slots are painted in full, so a reveal in progress
                // is cut short.
                for (byte idx = 0; idx < AppState.drawNumbersDisplay.length; idx++)
                {
                    AppState.historyNumbers[idx] = AppState.drawNumbersDisplay[idx];
                    changedIndexes = "";
                    numberTexts[idx].setText(AppState.drawNumbersDisplay[idx]);
                    byte listIdx;
                    if (AppState.drawNumbersDisplay[idx].length() > 0 && !AppState.drawNumbersDisplay[idx].equals("    "))
                    {
                        byte matchType = 0;
                        for (listIdx = 0; listIdx < AppState.favNumbers.size(); listIdx++)
                        {
                            if (AppState.drawNumbersDisplay[idx].equals(AppState.favNumbers.get(listIdx)))
                            {
                                matchType = 1;
                                break;
                            }

                            if (AppState.isSameNumberPair(AppState.drawNumbersDisplay[idx], AppState.favNumbers.get(listIdx)))
                            {
                                matchType = 2;
                            }
                        }

                        if (matchType == 2)
                        {
                            numberTexts[idx].setTextColor(Color.parseColor("#4440FF"));
                        } else if (matchType == 1)
                        {
                            numberTexts[idx].setTextColor(Color.parseColor("#FF4041"));
                        } else
                        {
                            numberTexts[idx].setTextColor(Color.parseColor("#040001"));
                        }
                    } else
                    {
                        numberTexts[idx].setTextColor(Color.parseColor("#040001"));
                    }
                }
                // These idle values match onCreate, so advanceAnimation treats the animation as
                // stopped.
                animationStep = -1;
                changedIndexes = "";
                currentIndex = -1;
                currentText = "    ";
                // Removing the pending tick ends the self-reposting loop. The next handleResponse
                // restarts it through advanceAnimation once a slot is queued.
                stopAnimation();
            }
        });
        this.refreshButton.setVisibility(View.VISIBLE);
        this.clearButton.setVisibility(View.VISIBLE);
        this.resultsLayout = (LinearLayout)this.findViewById(R.id.linear_results);
        this.resultsLayout.setVisibility(View.GONE);
        this.disclaimerLink = (TextView)this.findViewById(R.id.textview_disc2);
        // The link starts greyed out and has no click handler until the checkbox is ticked.
        this.disclaimerLink.setTextColor(Color.parseColor("#E0E0E0"));
        this.disclaimerCheck = (CheckBox)this.findViewById(R.id.checkbox_disc);
        this.disclaimerCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Disabling the box makes acceptance one-way on this screen. The link's handler is
                // attached only now.
                disclaimerCheck.setEnabled(false);
                disclaimerLink.setTextColor(Color.parseColor("#000000"));

                disclaimerLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view)
                    {
                        // With a resultDate set, the cached response in cachedLiveResponse is shown
                        // directly and polling starts. Otherwise a fresh fetch is made with
                        // FetchTask(96).
                        if (AppState.resultDate != null && AppState.resultDate.length() > 0)
                        {
                            // The cached reply goes through the same handleResponse path as a
                            // fetched one, and tab 0 is selected before polling starts.
                            AppState.resultActivity.handleResponse(AppState.cachedLiveResponse);
                            AppState.mainActivity.tabHost.setCurrentTab(0);
                            AppState.resultActivity.startAutoRefresh();
                            AppState.cachedResultShown = true;
                        } else
                        {
                            String query;
                            if (AppState.liveUrl.contains("?"))
                            {
                                query = "&" + AppState.buildSettingsQuery();
                            } else
                            {
                                query = "?" + AppState.buildSettingsQuery();
                            }
                            // This fetch passes 96 to FetchTask, while the refresh fetches pass 1.
                            new FetchTask(96).execute(AppState.liveUrl + query);
                        }
                        // The flag is set after either path has started. In the cached path
                        // handleResponse has already run, so it applies to the next reply, whose
                        // numbers seed history instead of all being queued.
                        AppState.reseedHistory = true;
                    }
                });

                // Stored as the string "1". This screen never reads it back.
                AppState.prefs.edit().putString("pref_disclaimerok", "1").apply();

                // Mark that the user is now past the disclaimer page.
                AppState.resultActivity.disclaimerPending = false;
            }
        });
        this.noticeLayout = (LinearLayout)this.findViewById(R.id.linear_notice);
        this.noticeLayout.setVisibility(View.GONE);
        this.noticeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Tapping the notice switches to the tab behind dreamTab.
                AppState.mainActivity.dreamTab.performClick();
            }
        });
        this.emptyLayout = (LinearLayout)this.findViewById(R.id.linear_empty);
        this.emptyLayout.setVisibility(View.GONE);

        // Cache result views
        this.dateText = (TextView)this.findViewById(R.id.textview_resdate);
        this.sourceText = (TextView)this.findViewById(R.id.textview_source);
        this.summaryTexts[0] = (TextView)this.findViewById(R.id.textview_prize1);
        this.summaryTexts[1] = (TextView)this.findViewById(R.id.textview_prize2);
        this.summaryTexts[2] = (TextView)this.findViewById(R.id.textview_prize3);
        this.summaryTexts[3] = (TextView)this.findViewById(R.id.textview_special);
        this.summaryTexts[4] = (TextView)this.findViewById(R.id.textview_consolation);
        // The order follows the layout ids as listed, so index 3 is numput4 and index 4 is
        // numputa1. The positions that handleResponse derives from "p" index into this order.
        this.numberTexts[0] = (TextView)this.findViewById(R.id.textview_numput1);
        this.numberTexts[1] = (TextView)this.findViewById(R.id.textview_numput2);
        this.numberTexts[2] = (TextView)this.findViewById(R.id.textview_numput3);
        this.numberTexts[3] = (TextView)this.findViewById(R.id.textview_numput4);
        this.numberTexts[4] = (TextView)this.findViewById(R.id.textview_numputa1);
        this.numberTexts[5] = (TextView)this.findViewById(R.id.textview_numputb1);
        this.numberTexts[6] = (TextView)this.findViewById(R.id.textview_numputc1);
        this.numberTexts[7] = (TextView)this.findViewById(R.id.textview_numput5);
        this.numberTexts[8] = (TextView)this.findViewById(R.id.textview_numputa2);
        this.numberTexts[9] = (TextView)this.findViewById(R.id.textview_numputb2);
        this.numberTexts[10] = (TextView)this.findViewById(R.id.textview_numputc2);
        this.numberTexts[11] = (TextView)this.findViewById(R.id.textview_numput6);
        this.numberTexts[12] = (TextView)this.findViewById(R.id.textview_numput7);
        this.numberTexts[13] = (TextView)this.findViewById(R.id.textview_numput8);
        this.numberTexts[14] = (TextView)this.findViewById(R.id.textview_numputa3);
        this.numberTexts[15] = (TextView)this.findViewById(R.id.textview_numputb3);
        this.numberTexts[16] = (TextView)this.findViewById(R.id.textview_numputc3);
        this.numberTexts[17] = (TextView)this.findViewById(R.id.textview_numput9);
        this.numberTexts[18] = (TextView)this.findViewById(R.id.textview_numputa4);
        this.numberTexts[19] = (TextView)this.findViewById(R.id.textview_numputb4);
        this.numberTexts[20] = (TextView)this.findViewById(R.id.textview_numputc4);
        this.numberTexts[21] = (TextView)this.findViewById(R.id.textview_numput10);
        this.numberTexts[22] = (TextView)this.findViewById(R.id.textview_numputa5);
        this.resultImage = (ImageView)this.findViewById(R.id.img_result);
        this.headerTexts[0] = (TextView)this.findViewById(R.id.textview_image);
        this.headerTexts[1] = (TextView)this.findViewById(R.id.textview_text);

        // Sizing runs once per creation, so changed preferences take effect only when it is called
        // again.
        this.applyLayoutSizes();
        // Both arrays start blank, so the first reply's filled slots all differ from history
        // unless reseedHistory is set first.
        for (byte i = 0; i < 23; i++)
        {
            AppState.drawNumbersDisplay[i] = "    ";
            AppState.historyNumbers[i] = "    ";
        }
        // -1 marks the animation as idle, and an empty queue has no "=", so advanceAnimation does
        // nothing until a reply queues a slot.
        this.animationStep = -1;
        this.changedIndexes = "";
        this.currentIndex = -1;
        this.currentText = "    ";
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Polling stops whenever the activity is paused.
        this.stopAutoRefresh();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Polling resumes only while the results tab is active. On other tabs it stays stopped
        // until startAutoRefresh is called again.
        if (AppState.mainActivity.onResultsTab)
        {
            this.startAutoRefresh();
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Start and stop are reported in pairs to AppForegroundTracker.
        AppForegroundTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // onStop halts the reveal tick while onPause handles polling, so a screen that is paused
        // but still visible keeps animating.
        this.stopAnimation();
        AppForegroundTracker.getInstance(this).activityStop(this);
    }
}
