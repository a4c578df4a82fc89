/*
 * Settings screen built from preference XML that also starts in-app billing and turns some entries
 * into actions. Clicks on several entries switch tabs on the main activity, send emails or shares,
 * or open links; entries hidden by app-wide flags are removed from the "prefcat_tab1" group.
 * onResume brings displayed values into line with AppState, connects billing once and fills the
 * subscription list, and registers the change listener that onPause removes. Choosing a plan in
 * the subscription list starts the purchase flow; a finished purchase is reported to the main
 * activity and then consumed.
 */
package com.live.live4d;

import com.google.common.collect.ImmutableList;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import tracking.AppForegroundTracker;

public class SettingsActivity extends PreferenceActivity
        implements OnSharedPreferenceChangeListener {

    /**
     * These are looked up by key in onCreate; any key missing from the XML leaves its field null.
     */
    SubsPreference subscribePref = null;
    Preference regPref = null, dreamPref = null, codePref = null;
    EditTextPreference mobPref = null;
    CheckBoxPreference simulPref = null, sortPref = null;
    ListPreference soundPref = null;
    Preference fontSizePref = null;
    Preference emailPref = null, reviewPref = null, emailUsPref = null;
    Preference disclaimerPref = null, adInspPref = null, websitePref = null;
    Preference favNumPref = null, outletsPref = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);

        getWindow().setNavigationBarContrastEnforced(false);

        // Stored in shared state so other code can reach this screen, for example to refresh it.
        AppState.settingsActivity = this;

        simulPref = (CheckBoxPreference) findPreference("pref_simul");
        sortPref = (CheckBoxPreference) findPreference("pref_sort");
        soundPref = (ListPreference) findPreference("pref_sound");
        fontSizePref = (Preference) findPreference("pref_fontsize");
        subscribePref = (SubsPreference) findPreference("pref_subscribe");
        favNumPref = (Preference) findPreference("pref_favnum");
        outletsPref = (Preference) findPreference("pref_outlets");
        dreamPref = (Preference) findPreference("pref_dream");
        regPref = (Preference) findPreference("pref_checkmember");
        codePref = (Preference) findPreference("pref_code");
        mobPref = (EditTextPreference) findPreference("pref_mob");
        emailPref = (Preference) findPreference("pref_email");
        reviewPref = (Preference) findPreference("pref_review");
        websitePref = (Preference) findPreference("pref_website");
        emailUsPref = (Preference) findPreference("pref_emailus");
        disclaimerPref = (Preference) findPreference("pref_disclaimer");
        adInspPref = (Preference) findPreference("pref_adinsp");

        // Zero hides the ListView dividers between preference rows.
        SettingsActivity.this.getListView().setDividerHeight(0);

        emailUsPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Each click handler returns true so the preference framework treats the click as
                // handled and does nothing more.
                MainActivity.sendSupportEmail(AppState.appContext, AppState.emailUrl, "");
                return true;
            }
        });

        emailPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String shareTitle = SettingsActivity.this.getString(R.string.sharetitle);
                MainActivity.shareHtmlText(AppState.appContext, shareTitle);
                return true;
            }
        });

        disclaimerPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AppState.mainActivity.showAlert(getString(R.string.disclaimer_mesg), "", "");
                return true;
            }
        });

        websitePref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // With no visit URL configured the tap does nothing.
                if (AppState.visitUrl != null && AppState.visitUrl.length() > 0) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppState.visitUrl));
                    startActivity(intent);
                }
                return true;
            }
        });

        reviewPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.live.live4d"));
                startActivity(intent);
                return true;
            }
        });

        dreamPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Tab indexes refer to the main activity's tabHost; selectedTabIndex is set along
                // with the tab so the main activity's record stays in step with the view shown.
                AppState.mainActivity.tabHost.setCurrentTab(5);
                AppState.mainActivity.selectedTabIndex = 5;
                return true;
            }
        });

        fontSizePref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AppState.mainActivity.tabHost.setCurrentTab(6);
                AppState.mainActivity.selectedTabIndex = 6;
                return true;
            }
        });

        favNumPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AppState.mainActivity.tabHost.setCurrentTab(7);
                AppState.mainActivity.selectedTabIndex = 7;
                return true;
            }
        });

        // Members do not see the favourite numbers entry; it is disabled as well as removed from
        // its group.
        if (AppState.isMember) {
            if (favNumPref != null)
                favNumPref.setEnabled(false);
            PreferenceGroup cateTab1 = (PreferenceGroup) findPreference("prefcat_tab1");
            cateTab1.removePreference(favNumPref);
        }

        // The outlets tab link is wired only when outlets are enabled; otherwise the entry is
        // removed.
        if (AppState.outletsEnabled) {
            outletsPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    AppState.mainActivity.tabHost.setCurrentTab(9);
                    AppState.mainActivity.selectedTabIndex = 9;
                    return true;
                }
            });
        }
        else {
            if (outletsPref != null)
                outletsPref.setEnabled(false);
            PreferenceGroup cateTab1 = (PreferenceGroup) findPreference("prefcat_tab1");
            cateTab1.removePreference(outletsPref);
        }

        regPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Uses "&" or "?" depending on whether liveUrl already has a query, then adds p=1;
                // e.g. ".../live" becomes ".../live?<settings>&p=1".
                String qs = "";
                if (AppState.liveUrl.contains("?")) {
                    qs = "&";
                    qs += AppState.buildSettingsQuery();
                    qs += "&p=1";
                } else {
                    qs = "?";
                    qs += AppState.buildSettingsQuery();
                    qs += "&p=1";
                }

                FetchTask task = new FetchTask(5);

                Context ctx = AppState.appContext;
                task.execute(AppState.liveUrl + qs);

                // Runs right after the fetch is queued, without waiting for it to finish.
                AppState.mainActivity.checkPurchaseRequest();
                return true;
            }
        });

        codePref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AppState.mainActivity.showCodeDialog();
                return true;
            }
        });

        // A voucherOn value of 0 hides the code entry; any other value keeps it.
        if (AppState.voucherOn == 0) {
            if (codePref != null)
                codePref.setEnabled(false);
            PreferenceGroup cateTab1 = (PreferenceGroup) findPreference("prefcat_tab1");
            cateTab1.removePreference(codePref);
        }

        if (soundPref != null) {
            // Both arrays must be non-empty before they are handed to the list; otherwise the list
            // stays disabled and its old entries are kept.
            if (AppState.soundEntries.length > 0 && AppState.soundEntryValues.length > 0) {
                soundPref.setEntries(AppState.soundEntries);
                soundPref.setEntryValues(AppState.soundEntryValues);
                soundPref.setEnabled(true);
            } else {
                soundPref.setEnabled(false);
            }
        }

        if (AppState.adInspectorEnabled == false) {
            adInspPref.setEnabled(false);
            PreferenceGroup cateTab1 = (PreferenceGroup) findPreference("prefcat_tab1");
            cateTab1.removePreference(adInspPref);
        }

        // Hide the sort option.
        PreferenceGroup cateTab1 = (PreferenceGroup) findPreference("prefcat_tab1");
        // The preference object is still held in sortPref, so onResume and the change listener can
        // still read its checked state after removal.
        cateTab1.removePreference(sortPref);
    }

    // Stop listening for preference changes
    @Override
    protected void onPause() {
        super.onPause();

        // Paired with the register call at the end of onResume, so changes are heard only while
        // this screen is in the foreground.
        AppState.prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (soundPref != null) {
            // The list value is the sound set index as a string, e.g. index 2 selects the entry
            // whose value is "2".
            soundPref.setValue(String.valueOf(AppState.soundSetIndex));
            soundPref.setSummary(soundPref.getEntry());
        }

        // Mobile number
        String fixedPrefix = "65";
        String originalMobb = AppState.mobileNumber;
        if (originalMobb == null || originalMobb.equals("0") || originalMobb.length() < 5)
            originalMobb = "-";

        if (originalMobb.length() > 5 && originalMobb.length() <= 8)
            originalMobb = fixedPrefix + originalMobb;

        if (mobPref != null) {
            // Once a usable number is known the field is locked, so it can be set only once from
            // this screen.
            if (originalMobb.length() < 5) {
                mobPref.setText("");
            } else {
                mobPref.setText(originalMobb);
                mobPref.setEnabled(false);
                mobPref.setSelectable(false);
            }

            mobPref.setSummary(originalMobb);
        }
        // Simul
        AppState.simulEnabled = simulPref.isChecked();

        // Sort
        AppState.sortEnabled = sortPref.isChecked();

        // Billing is set up only once per process, and never for members; billingReady blocks a
        // second connection on later resumes.
        if (AppState.billingReady == false && AppState.isMember == false) {
            AppState.billingClient = BillingClient.newBuilder(AppState.appContext)
                    .setListener(this.billingListener)
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();

            AppState.billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // Only a successful setup marks billing ready and asks for product details; if
                    // setup fails, nothing here disables the subscription entry.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        AppState.billingReady = true;

                        ArrayList<String> prodIds = new ArrayList<>();
                        prodIds.add("1mnew");
                        prodIds.add("12mnew");

                        ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                        for (String productId : prodIds) {
                            // Both plans are queried as one-time "inapp" products rather than
                            // subscriptions; this matches the consume step in handlePurchase.
                            QueryProductDetailsParams.Product subProduct =
                                    QueryProductDetailsParams.Product.newBuilder()
                                            .setProductId(productId)
                                            .setProductType("inapp")
                                            .build();
                            productList.add(subProduct);
                        }

                        QueryProductDetailsParams params =
                                QueryProductDetailsParams
                                        .newBuilder()
                                        .setProductList(productList)
                                        .build();

                        AppState.billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
                            @Override
                            public void onProductDetailsResponse(BillingResult result, QueryProductDetailsResult productDetailsResult) {
                                List<ProductDetails> productDetailsList = productDetailsResult.getProductDetailsList();
                                // The full list is kept so that the subscription change handler
                                // can find the ProductDetails for the chosen plan.
                                AppState.productDetailsList = productDetailsList;

                                try {
                                    for (int i = 0; i < productDetailsList.size(); i++) {
                                        String prodID = productDetailsList.get(i).getProductId();
                                        String prodTitle = productDetailsList.get(i).getTitle();
                                        String prodPrice = productDetailsList.get(i).getOneTimePurchaseOfferDetails().getFormattedPrice();
                                        // The title is cut at the first "(": "Monthly (Live 4D)"
                                        // with "$1.99" gives "Monthly , $1.99". A title with no
                                        // "(" throws, and that ends the loop with the entries
                                        // filled so far.
                                        prodTitle = prodTitle.substring(0, prodTitle.indexOf("("));

                                        String dispstr = prodTitle + ", " + prodPrice;

                                        // Entries are written by position in the returned list,
                                        // not by product id, so their order follows the order of
                                        // the response.
                                        AppState.subsEntries[i] = dispstr;
                                        AppState.subsEntryValues[i] = prodID;
                                    }
                                } catch (Exception e) {
                                }

                                // This runs even if the loop failed part-way, so the list is
                                // filled with whatever entries were set.
                                refreshSubsPrefs();
                            }
                        });
                    }
                }
            });
        }

        // Members cannot subscribe again, and the check-membership entry is removed.
        if (AppState.isMember) {
            if (subscribePref != null && regPref != null) {
                subscribePref.setEnabled(false);
                regPref.setEnabled(false);
            }

            PreferenceGroup cateTab1 = (PreferenceGroup) findPreference("prefcat_tab1");
            cateTab1.removePreference(regPref);
        }

        // Set up a listener whenever a key changes
        AppState.prefs.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Can be called from the billing callback, so both preferences are looked up again if they
     * were not found earlier. With billing ready it loads the plan entries and enables both
     * entries; otherwise it disables both and removes the check-membership entry.
     */
    public void refreshSubsPrefs() {
        if (subscribePref == null)
            subscribePref = (SubsPreference) findPreference("pref_subscribe");

        if (regPref == null)
            regPref = (Preference) findPreference("pref_checkmember");

        if (subscribePref != null && regPref != null) {
            if (AppState.billingReady) {
                subscribePref.setEntries(AppState.subsEntries);
                subscribePref.setEntryValues(AppState.subsEntryValues);
                subscribePref.setEnabled(true);
                regPref.setEnabled(true);
            } else {
                subscribePref.setEnabled(false);
                regPref.setEnabled(false);
                PreferenceGroup cateTab1 = (PreferenceGroup) findPreference("prefcat_tab1");
                cateTab1.removePreference(regPref);
            }
        }
    }

    /**
     * Handles results of launchBillingFlow. Only an OK result with a non-null list is processed; a
     * cancel, an already-owned item and other errors are ignored here.
     */
    private PurchasesUpdatedListener billingListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                    list != null) {
                for (Purchase purchase : list) {
                    handlePurchase(purchase);
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            } else {
                billingResult.getDebugMessage();
            }
        }
    };

    public void handlePurchase(Purchase purchase) {
        // Pending or unknown purchase states are skipped, so only completed payments are granted
        // or consumed.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
            return;

        // Only the first product id is read, because each flow here buys a single product.
        String prodid = purchase.getProducts().get(0);
        Calendar cal = Calendar.getInstance();
        // Local time in milliseconds, stored as a string; e.g. 1700000000000 is stored as
        // "1700000000000".
        long nuts = cal.getTimeInMillis();

        if ("12mnew".equals(prodid)) {
            AppState.purchasedProductId = "12mnew";
            AppState.purchaseTime = String.valueOf(nuts);
            AppState.planIndex = 1;
        } else if ("1mnew".equals(prodid)) {
            AppState.purchasedProductId = "1mnew";
            AppState.purchaseTime = String.valueOf(nuts);
            AppState.planIndex = 0;
        }

        // Reported before the consume call, so the purchase request is sent whether or not
        // consumption later succeeds.
        AppState.mainActivity.sendPurchaseRequest(true);

        // Consume the purchase
        ConsumeParams params = ConsumeParams
                .newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        // The consume result is ignored; once consumed, the one-time product can be bought again
        // when the plan is renewed.
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult result, String str) {
            }
        };

        AppState.billingClient.consumeAsync(params, listener);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        // Let's do something a preference value changes
        if (key.equals("pref_sort")) {
            AppState.sortEnabled = sortPref.isChecked();
        }

        // Switching simulation resets the results screen's animation fields to their start values,
        // and turning simulation on turns live sync off.
        if (key.equals("pref_simul")) {
            AppState.simulEnabled = simulPref.isChecked();

            AppState.resultActivity.stopAnimation();
            AppState.resultActivity.animationStep = -1;
            AppState.resultActivity.changedIndexes = "";
            AppState.resultActivity.currentIndex = -1;
            AppState.resultActivity.currentText = "    ";

            if (AppState.simulEnabled == true)
                AppState.liveSyncEnabled = false;
        }

        if (key.equals("pref_sound")) {
            AppState.soundsLoaded = false;
            // The list value is parsed back to an int index, and the sound flag is cleared before
            // loadAllSounds reloads the set.
            AppState.soundSetIndex = Integer.valueOf(soundPref.getValue()).intValue();
            soundPref.setSummary(soundPref.getEntry());

            AppState.soundPlayer.loadAllSounds();
        }

        if (key.equals("pref_mob")) {
            String mobile = mobPref.getText();
            // A value of "0" is treated as no number, so nothing is stored or sent.
            if (!mobile.equals("0")) {
                // Adjust mob
                String fixedPrefix = "65";
                String originalMobb = mobile;

                // Same prefix rule as onResume: 6 to 8 characters get the fixed prefix, so
                // "91234567" is stored and sent as "6591234567".
                if (originalMobb.length() > 5 && originalMobb.length() <= 8)
                    originalMobb = fixedPrefix + originalMobb;

                mobPref.setSummary(originalMobb);

                AppState.mobileNumber = originalMobb;

                String qs = "";
                if (AppState.liveUrl.contains("?")) {
                    qs = "&";
                    qs += AppState.buildSettingsQuery();
                    // The number is URL-encoded and sent as cmo with FetchTask mode 6 to the live
                    // endpoint.
                    qs += "&cmo=" + Uri.encode(AppState.mobileNumber);
                } else {
                    qs = "?";
                    qs += AppState.buildSettingsQuery();
                    qs += "&cmo=" + Uri.encode(AppState.mobileNumber);
                }

                new FetchTask(6).execute(AppState.liveUrl + qs);
            }
        }

        if (key.equals("pref_subscribe")) {
            // The list acts as a buy button: the chosen value picks the plan index and launches
            // the purchase flow for the ProductDetails whose id matches it.
            if (AppState.billingReady) {
                if (subscribePref.getValue().equals("1mnew")) {
                    AppState.planIndex = 0;

                    for (int i = 0; i < AppState.productDetailsList.size(); i++) {
                        if (((ProductDetails) AppState.productDetailsList.get(i)).getProductId().equals("1mnew")) {
                            ImmutableList productParams =
                                    ImmutableList.of(
                                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                                    .setProductDetails((ProductDetails) AppState.productDetailsList.get(i))
                                                    .build()
                                    );

                            BillingFlowParams flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productParams).build();
                            AppState.billingClient.launchBillingFlow(AppState.mainActivity, flowParams);
                        }
                    }
                } else if (subscribePref.getValue().equals("12mnew")) {
                    AppState.planIndex = 1;

                    for (int i = 0; i < AppState.productDetailsList.size(); i++) {
                        if (((ProductDetails) AppState.productDetailsList.get(i)).getProductId().equals("12mnew")) {
                            ImmutableList productParams =
                                    ImmutableList.of(
                                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                                    .setProductDetails((ProductDetails) AppState.productDetailsList.get(i))
                                                    .build()
                                    );

                            BillingFlowParams flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productParams).build();
                            AppState.billingClient.launchBillingFlow(AppState.mainActivity, flowParams);
                        }
                    }
                }
            } else {
                String notmesg;
                notmesg = getString(R.string.prodnotexist);
                AppState.mainActivity.showAlert(notmesg, "", "");
            }

            // The value is cleared after each choice so that picking the same plan again counts as
            // a change and fires this handler.
            subscribePref.setValue("");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Visibility is reported on start and stop so that shared tracking can tell whether any
        // app screen is in the foreground.
        AppForegroundTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        AppForegroundTracker.getInstance(this).activityStop(this);
    }
}
