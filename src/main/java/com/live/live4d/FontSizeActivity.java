/*
 * Lets the user tune the monospace typeface of two groups of sample draw numbers: a top group of
 * three views and a bottom group of ten. Each group gets a thin/bold pair and a smaller/larger
 * pair of buttons. onCreate finds the views, calls applySizes to derive the size limits and step
 * from the screen width and lay out the samples, then builds the four-button rows in code and
 * wires their listeners. Every change goes through applyTopFont or applyBottomFont, which write
 * the new size and weight to preferences and AppState and then call
 * AppState.resultActivity.applyFonts so that screen follows. Wide screens use separate preference
 * keys and draw the samples at half size.
 */
package com.live.live4d;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tracking.AppForegroundTracker;

public class FontSizeActivity extends Activity {

    public LinearLayout panelZ;
    public LinearLayout panelY;
    public LinearLayout panelX;
    public TextView spareLabels[] = new TextView[2];
    public TextView hiddenLabel;
    public TextView titleView;
    /**
     * onCreate fills slots 0 to 3; slots 0 to 2 are sample rows and slot 3 is a second title.
     */
    public TextView topSamples[] = new TextView[5];
    /**
     * Slots 0 to 2 are the top samples and slots 3 to 12 the bottom samples; onCreate assigns only
     * these thirteen.
     */
    public TextView sampleViews[] = new TextView[23];
    ViewGroup rootView;
    ImageButton toolbarButton1;
    ImageButton toolbarButton2;
    ImageButton toolbarButton3;
    /**
     * Working copies taken from AppState when the activity is constructed; the buttons change
     * these, and the apply methods copy them back.
     */
    int topFontSize = AppState.topFontSize;
    int bottomFontSize = AppState.bottomFontSize;
    int topWeight = AppState.topFontWeight;
    int bottomWeight = AppState.bottomFontWeight;
    /**
     * Size limits and step in pixels, set by applySizes from the display width; the size listeners
     * read them, so applySizes must run before any button press.
     */
    int minBottomSize;
    int maxBottomSize;
    int minTopSize;
    int maxTopSize;
    int step;
    ImageView topThinButton;
    ImageView topBoldButton;
    ImageView topSmallerButton;
    ImageView topLargerButton;
    ImageView bottomThinButton;
    ImageView bottomBoldButton;
    ImageView bottomSmallerButton;
    ImageView bottomLargerButton;

    /**
     * Rounds to the nearest pixel using the main activity's density: 10 dp at density 2.75 gives
     * 27.5 + 0.5, truncated to 28 px.
     */
    public int toPx(int dp) {
        return (int) (dp * AppState.mainActivity.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void applySizes() {
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        // The limits use the full width, before the wide-screen halving below. At 1080 px the step
        // is 4, the top range is 67 to 120 and the bottom range is 60 to 108. Below 270 px the
        // step is 0, and the size buttons no longer move the size.
        step = width / 270;
        maxTopSize = width / 9;
        minTopSize = width / 16;
        maxBottomSize = width / 10;
        minBottomSize = width / 18;
        // Only the title and sample text sizes set below use the halved width.
        if (AppState.wideScreen) {
            width = (int) (width * 0.5f);
        }
        TextView spacer1 = findViewById(R.id.fontsize_spacer3);
        TextView spacer2 = findViewById(R.id.fontsize_spacer4);
        spacer1.getLayoutParams().height = (int) (AppState.scale * 5.0f);
        spacer2.getLayoutParams().height = (int) (AppState.scale * 5.0f);
        titleView.getLayoutParams().height = (int) (AppState.scale * 27.0f);
        // A 1080 px width gives a 60 px title, or 30 px on a wide screen.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, width / 18);
        topSamples[0].getLayoutParams().height = (int) (AppState.scale * 37.0f);
        topSamples[1].getLayoutParams().height = (int) (AppState.scale * 37.0f);
        topSamples[2].getLayoutParams().height = (int) (AppState.scale * 37.0f);
        topSamples[3].getLayoutParams().height = (int) (AppState.scale * 30.0f);
        // At 1080 px these are 108 px for the samples and 77 px for the second title; half that on
        // a wide screen.
        topSamples[0].setTextSize(TypedValue.COMPLEX_UNIT_PX, width / 10);
        topSamples[1].setTextSize(TypedValue.COMPLEX_UNIT_PX, width / 10);
        topSamples[2].setTextSize(TypedValue.COMPLEX_UNIT_PX, width / 10);
        topSamples[3].setTextSize(TypedValue.COMPLEX_UNIT_PX, width / 14);
        sampleViews[0].getLayoutParams().height = (int) (AppState.scale * 37.0f);
        sampleViews[1].getLayoutParams().height = (int) (AppState.scale * 37.0f);
        sampleViews[2].getLayoutParams().height = (int) (AppState.scale * 37.0f);
        sampleViews[3].getLayoutParams().height = (int) (AppState.scale * 30.0f);
        sampleViews[4].getLayoutParams().height = (int) (AppState.scale * 30.0f);
        sampleViews[5].getLayoutParams().height = (int) (AppState.scale * 30.0f);
        sampleViews[6].getLayoutParams().height = (int) (AppState.scale * 30.0f);
        sampleViews[7].getLayoutParams().height = (int) (AppState.scale * 30.0f);
        sampleViews[8].getLayoutParams().height = (int) (AppState.scale * 30.0f);
        sampleViews[9].getLayoutParams().height = (int) (AppState.scale * 30.0f);
        sampleViews[10].getLayoutParams().height = (int) (AppState.scale * 30.0f);
        sampleViews[11].getLayoutParams().height = (int) (AppState.scale * 30.0f);
        sampleViews[12].getLayoutParams().height = (int) (AppState.scale * 30.0f);
        if (AppState.wideScreen) {
            // The params object of sampleViews[3] gets a bottom margin of -5 times scale and is
            // set on views 3 to 12, so all ten then share it. Each already had the same height of
            // 30 times scale, so only their margin changes.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) sampleViews[3].getLayoutParams();
            for (int i = 3; i < 13; i++) {
                layoutParams.setMargins(0, 0, 0, (int) (AppState.scale * -5.0f));
                sampleViews[i].setLayoutParams(layoutParams);
            }
        }
        // These calls also save the current values and refresh the result screen, so opening this
        // screen writes preferences even if nothing is changed.
        applyTopFont();
        applyBottomFont();
    }

    public void applyTopFont() {
        // The buttons set the weight to 300 for thin and 600 for bold; Typeface.create with a
        // weight argument needs API level 28 or later.
        Typeface create = Typeface.create(Typeface.MONOSPACE, topWeight, false);
        // Wide and normal screens keep separate keys, and each value is stored as a decimal
        // string.
        if (AppState.wideScreen) {
            AppState.prefs.edit().putString("pref_font_weightw_top", String.valueOf(topWeight)).apply();
            AppState.prefs.edit().putString("pref_font_sizew_top", String.valueOf(topFontSize)).apply();
        } else {
            AppState.prefs.edit().putString("pref_font_weight_top", String.valueOf(topWeight)).apply();
            AppState.prefs.edit().putString("pref_font_size_top", String.valueOf(topFontSize)).apply();
        }
        AppState.topFontWeight = topWeight;
        AppState.topFontSize = topFontSize;
        // The stored size is the full value; on a wide screen the samples show half of it, so 120
        // becomes 60 px.
        int i = topFontSize;
        if (AppState.wideScreen)
            i = (int) (i * 0.5f);
        float value = i;
        sampleViews[0].setTextSize(TypedValue.COMPLEX_UNIT_PX, value);
        sampleViews[1].setTextSize(TypedValue.COMPLEX_UNIT_PX, value);
        sampleViews[2].setTextSize(TypedValue.COMPLEX_UNIT_PX, value);
        sampleViews[0].setTypeface(create);
        sampleViews[1].setTypeface(create);
        sampleViews[2].setTypeface(create);
        // Needs AppState.resultActivity to be set, because this runs on every change, including
        // the first call from applySizes.
        AppState.resultActivity.applyFonts();
    }

    public void applyBottomFont() {
        // Same steps as applyTopFont, applied to the ten bottom samples with the _btm keys and the
        // bottom size and weight fields.
        Typeface create = Typeface.create(Typeface.MONOSPACE, bottomWeight, false);
        if (AppState.wideScreen) {
            AppState.prefs.edit().putString("pref_font_weightw_btm", String.valueOf(bottomWeight)).apply();
            AppState.prefs.edit().putString("pref_font_sizew_btm", String.valueOf(bottomFontSize)).apply();
        } else {
            AppState.prefs.edit().putString("pref_font_weight_btm", String.valueOf(bottomWeight)).apply();
            AppState.prefs.edit().putString("pref_font_size_btm", String.valueOf(bottomFontSize)).apply();
        }
        AppState.bottomFontWeight = bottomWeight;
        AppState.bottomFontSize = bottomFontSize;
        int i = bottomFontSize;
        if (AppState.wideScreen)
            i = (int) (i * 0.5f);
        float value = i;
        sampleViews[3].setTextSize(TypedValue.COMPLEX_UNIT_PX, value);
        sampleViews[4].setTextSize(TypedValue.COMPLEX_UNIT_PX, value);
        sampleViews[5].setTextSize(TypedValue.COMPLEX_UNIT_PX, value);
        sampleViews[6].setTextSize(TypedValue.COMPLEX_UNIT_PX, value);
        sampleViews[7].setTextSize(TypedValue.COMPLEX_UNIT_PX, value);
        sampleViews[8].setTextSize(TypedValue.COMPLEX_UNIT_PX, value);
        sampleViews[9].setTextSize(TypedValue.COMPLEX_UNIT_PX, value);
        sampleViews[10].setTextSize(TypedValue.COMPLEX_UNIT_PX, value);
        sampleViews[11].setTextSize(TypedValue.COMPLEX_UNIT_PX, value);
        sampleViews[12].setTextSize(TypedValue.COMPLEX_UNIT_PX, value);
        sampleViews[3].setTypeface(create);
        sampleViews[4].setTypeface(create);
        sampleViews[5].setTypeface(create);
        sampleViews[6].setTypeface(create);
        sampleViews[7].setTypeface(create);
        sampleViews[8].setTypeface(create);
        sampleViews[9].setTypeface(create);
        sampleViews[10].setTypeface(create);
        sampleViews[11].setTypeface(create);
        sampleViews[12].setTypeface(create);
        AppState.resultActivity.applyFonts();
    }

    @Override
    public void onBackPressed() {
        // Back switches the main activity's tab instead of finishing this screen.
        AppState.mainActivity.dreamTab.performClick();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setTheme(R.style.MyTransparentDialogThemeNoActionBar);
        rootView = (ViewGroup) getLayoutInflater().inflate(R.layout.activity_font_size, null);
        setContentView(rootView);
        getWindow().setNavigationBarContrastEnforced(false);

        // Of the three panels only panelY is shown; the three toolbar icons and the toolbar text
        // are hidden.
        panelX = findViewById(R.id.fontsize_panelX);
        panelX.setVisibility(View.GONE);
        panelY = findViewById(R.id.fontsize_panelY);
        panelY.setVisibility(View.VISIBLE);
        panelZ = findViewById(R.id.fontsize_panelZ);
        panelZ.setVisibility(View.GONE);
        toolbarButton1 = findViewById(R.id.fontsize_toolbar_icon1);
        toolbarButton1.setVisibility(View.GONE);
        toolbarButton2 = findViewById(R.id.fontsize_toolbar_icon2);
        toolbarButton2.setVisibility(View.GONE);
        toolbarButton3 = findViewById(R.id.fontsize_toolbar_icon3);
        toolbarButton3.setVisibility(View.GONE);
        titleView = findViewById(R.id.fontsize_scrolling_title);
        hiddenLabel = findViewById(R.id.fontsize_toolbar_text);
        hiddenLabel.setVisibility(View.GONE);
        topSamples[0] = findViewById(R.id.fontsize_sample_top_t0);
        topSamples[1] = findViewById(R.id.fontsize_sample_top_t1);
        topSamples[2] = findViewById(R.id.fontsize_sample_top_t2);
        topSamples[3] = findViewById(R.id.fontsize_scrolling_title2);
        sampleViews[0] = findViewById(R.id.fontsize_sample_t0);
        sampleViews[1] = findViewById(R.id.fontsize_sample_t1);
        sampleViews[2] = findViewById(R.id.fontsize_sample_t2);
        sampleViews[3] = findViewById(R.id.fontsize_sample_b0);
        sampleViews[4] = findViewById(R.id.fontsize_sample_b1);
        sampleViews[5] = findViewById(R.id.fontsize_sample_b2);
        sampleViews[6] = findViewById(R.id.fontsize_sample_b3);
        sampleViews[7] = findViewById(R.id.fontsize_sample_b4);
        sampleViews[8] = findViewById(R.id.fontsize_sample_b5);
        sampleViews[9] = findViewById(R.id.fontsize_sample_b6);
        sampleViews[10] = findViewById(R.id.fontsize_sample_b7);
        sampleViews[11] = findViewById(R.id.fontsize_sample_b8);
        sampleViews[12] = findViewById(R.id.fontsize_sample_b9);

        // Must come after the findViewById calls, because applySizes sizes these views.
        applySizes();
        LinearLayout linearLayout = findViewById(R.id.fontsize_contentlayout);
        // Drops the layout's inflated children before the header labels and button rows are added
        // in code.
        linearLayout.removeAllViews();
        for (int i = 0; i < 13; i++) {
            // A null, empty or four-space draw number is shown as the placeholder "1234".
            // AppState.drawNumbersDisplay needs at least 13 entries. The null check sits on the
            // left of ||, so length() and equals() are not called on null.
            if (AppState.drawNumbersDisplay[i] == null || AppState.drawNumbersDisplay[i].length() <= 0 | AppState.drawNumbersDisplay[i].equals("    "))
                sampleViews[i].setText("1234");
            else
                sampleViews[i].setText(AppState.drawNumbersDisplay[i]);
        }
        // Weight 2. This single object is shared by all four header labels.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 2f);
        layoutParams.setMargins(0, 0, toPx(10), 0);
        layoutParams.gravity = Gravity.CENTER;
        TextView textView0 = new TextView(this);
        textView0.setGravity(Gravity.CENTER);
        textView0.setText("Top");
        textView0.setTextColor(Color.WHITE);
        // The one-argument setTextSize takes scaled pixels, unlike the pixel sizes used in
        // applySizes.
        textView0.setTextSize(40);
        textView0.setLayoutParams(layoutParams);

        linearLayout.addView(textView0);

        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setText("Width   Size");
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(24);
        textView.setLayoutParams(layoutParams);

        linearLayout.addView(textView);

        LinearLayout linearLayout2 = new LinearLayout(this);

        // This params object is shared by both button rows.
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams2.setMargins(0, 0, 0, 0);
        linearLayout2.setLayoutParams(layoutParams2);
        linearLayout2.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout2.setOrientation(LinearLayout.HORIZONTAL);

        linearLayout.addView(linearLayout2);

        // Each button is 40 dp wide with weight 1, and this one params object is shared by all
        // eight buttons.
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
                toPx(40), LinearLayout.LayoutParams.MATCH_PARENT, 1);
        layoutParams3.setMargins(0, 0, 0, 0);
        layoutParams3.gravity = Gravity.CENTER;

        topThinButton = new ImageView(this);
        // The weight buttons start with one pair of drawables when the weight is 600 and the other
        // pair otherwise. The listeners swap the same pairs, so the images follow the current
        // weight. The size buttons always start with the same images, whatever the size.
        if (AppState.topFontWeight == 600)
            topThinButton.setImageResource(R.drawable.buttonplus2);
        else
            topThinButton.setImageResource(R.drawable.buttonplus3);
        topThinButton.setLayoutParams(layoutParams3);

        topBoldButton = new ImageView(this);
        if (AppState.topFontWeight == 600)
            topBoldButton.setImageResource(R.drawable.buttonplusa);
        else
            topBoldButton.setImageResource(R.drawable.buttonplus9);
        topBoldButton.setLayoutParams(layoutParams3);

        topSmallerButton = new ImageView(this);
        topSmallerButton.setImageResource(R.drawable.buttonplus2);
        topSmallerButton.setLayoutParams(layoutParams3);

        topLargerButton = new ImageView(this);
        topLargerButton.setImageResource(R.drawable.buttonplus9);
        topLargerButton.setLayoutParams(layoutParams3);

        linearLayout2.addView(topThinButton);
        linearLayout2.addView(topBoldButton);
        linearLayout2.addView(topSmallerButton);
        linearLayout2.addView(topLargerButton);

        TextView textView4 = new TextView(this);
        textView4.setGravity(Gravity.CENTER);
        textView4.setText("Bottom");
        textView4.setTextColor(Color.WHITE);
        textView4.setTextSize(40);
        textView4.setLayoutParams(layoutParams);

        linearLayout.addView(textView4);

        TextView textView5 = new TextView(this);
        textView5.setGravity(Gravity.CENTER);
        textView5.setText("Width   Size");
        textView5.setTextColor(Color.WHITE);
        textView5.setTextSize(24);
        textView5.setLayoutParams(layoutParams);

        linearLayout.addView(textView5);

        LinearLayout linearLayout3 = new LinearLayout(this);

        linearLayout3.setLayoutParams(layoutParams2);
        linearLayout3.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout3.setOrientation(LinearLayout.HORIZONTAL);

        linearLayout.addView(linearLayout3);

        bottomThinButton = new ImageView(this);
        if (AppState.bottomFontWeight == 600)
            bottomThinButton.setImageResource(R.drawable.buttonplus2);
        else
            bottomThinButton.setImageResource(R.drawable.buttonplus3);
        bottomThinButton.setLayoutParams(layoutParams3);

        bottomBoldButton = new ImageView(this);
        if (AppState.bottomFontWeight == 600)
            bottomBoldButton.setImageResource(R.drawable.buttonplusa);
        else
            bottomBoldButton.setImageResource(R.drawable.buttonplus9);
        bottomBoldButton.setLayoutParams(layoutParams3);

        bottomSmallerButton = new ImageView(this);
        bottomSmallerButton.setImageResource(R.drawable.buttonplus2);
        bottomSmallerButton.setLayoutParams(layoutParams3);

        bottomLargerButton = new ImageView(this);
        bottomLargerButton.setImageResource(R.drawable.buttonplus9);
        bottomLargerButton.setLayoutParams(layoutParams3);

        linearLayout3.addView(bottomThinButton);
        linearLayout3.addView(bottomBoldButton);
        linearLayout3.addView(bottomSmallerButton);
        linearLayout3.addView(bottomLargerButton);

        topThinButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Acts only on a real change, so pressing again neither writes preferences
                        // nor refreshes the result screen.
                        if (topWeight != 300) {
                            topWeight = 300;
                            applyTopFont();
                            topThinButton.setImageResource(R.drawable.buttonplus3);
                            topBoldButton.setImageResource(R.drawable.buttonplus9);
                        }
                    }
                });

        topBoldButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (topWeight != 600) {
                            topWeight = 600;
                            applyTopFont();
                            topThinButton.setImageResource(R.drawable.buttonplus2);
                            topBoldButton.setImageResource(R.drawable.buttonplusa);
                        }
                    }
                });

        topSmallerButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only the direction is guarded, so a saved size outside the current
                        // limits can still move toward them. At 1080 px with a minimum of 67, 70
                        // drops to 66, is clamped to 67, and the smaller button's image changes.
                        if (topFontSize > minTopSize) {
                            topFontSize -= step;
                            if (topFontSize <= minTopSize) {
                                topSmallerButton.setImageResource(R.drawable.buttonplus3);
                                topFontSize = minTopSize;
                            }
                            // While the size is at or below max minus two steps, the larger
                            // button's image is left as it is. At 1080 px that threshold is 112,
                            // so going from 120 to 116 resets the image, while going from 100 to
                            // 96 does not.
                            if (topFontSize > maxTopSize - step * 2)
                                topLargerButton.setImageResource(R.drawable.buttonplus9);
                            applyTopFont();
                        }
                    }
                });

        topLargerButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // At 1080 px with a maximum of 120, 118 rises to 122, is clamped to 120,
                        // and the larger button's image changes.
                        if (topFontSize < maxTopSize) {
                            topFontSize += step;
                            if (topFontSize >= maxTopSize) {
                                topLargerButton.setImageResource(R.drawable.buttonplusa);
                                topFontSize = maxTopSize;
                            }
                            // With a minimum of 67 and a step of 4 the threshold is 75, so rising
                            // from 67 to 71 resets the smaller button's image.
                            if (topFontSize < minTopSize + step * 2)
                                topSmallerButton.setImageResource(R.drawable.buttonplus2);
                            applyTopFont();
                        }
                    }
                });

        // The bottom listeners repeat the top logic on bottomWeight and bottomFontSize, using the
        // bottom limits.
        bottomThinButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (bottomWeight != 300) {
                            bottomWeight = 300;
                            applyBottomFont();
                            bottomThinButton.setImageResource(R.drawable.buttonplus3);
                            bottomBoldButton.setImageResource(R.drawable.buttonplus9);
                        }
                    }
                });

        bottomBoldButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (bottomWeight != 600) {
                            bottomWeight = 600;
                            applyBottomFont();
                            bottomThinButton.setImageResource(R.drawable.buttonplus2);
                            bottomBoldButton.setImageResource(R.drawable.buttonplusa);
                        }
                    }
                });

        bottomSmallerButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // At 1080 px with a minimum of 60 and a step of 4, 62 drops to 58 and is
                        // clamped to 60.
                        if (bottomFontSize > minBottomSize) {
                            bottomFontSize -= step;
                            if (bottomFontSize <= minBottomSize) {
                                bottomFontSize = minBottomSize;
                                bottomSmallerButton.setImageResource(R.drawable.buttonplus3);
                            }
                            // With a maximum of 108 the threshold is 100, so going from 108 to 104
                            // resets the larger button's image.
                            if (bottomFontSize > maxBottomSize - step * 2)
                                bottomLargerButton.setImageResource(R.drawable.buttonplus9);
                            applyBottomFont();
                        }
                    }
                });

        bottomLargerButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // At 1080 px, 106 rises to 110 and is clamped to 108.
                        if (bottomFontSize < maxBottomSize) {
                            bottomFontSize += step;
                            if (bottomFontSize >= maxBottomSize) {
                                bottomFontSize = maxBottomSize;
                                bottomLargerButton.setImageResource(R.drawable.buttonplusa);
                            }
                            // With a minimum of 60 the threshold is 68, so rising from 60 to 64
                            // resets the smaller button's image.
                            if (bottomFontSize < minBottomSize + step * 2)
                                bottomSmallerButton.setImageResource(R.drawable.buttonplus2);
                            applyBottomFont();
                        }
                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports this activity's start and stop to AppForegroundTracker, as FavNumActivity does.
        AppForegroundTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        AppForegroundTracker.getInstance(this).activityStop(this);
    }
}
