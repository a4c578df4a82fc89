package com.live.live4d;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.AudioManager;
import android.media.SoundPool;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves only as a namespace: it is abstract and every member is static, so all screens and
 * background tasks read and write the same fields.
 */
public abstract class AppState {

    /**
     * Numeric date text compared as an integer with regToDate in checkDrawAndPrompt; parseUserInfo
     * replaces it from the "prd" field and persists it under pref_i_rdt, and buildSettingsQuery
     * sends it as rdt.
     */
    public static String resultDate;
    /**
     * Set from the settings field "regTodate". checkDrawAndPrompt parses it as an integer,
     * generateSecurityToken reads its characters 4 to 7, storeDateList uses it for the future
     * entry when at most one date exists, and parseSettings restarts the app when it changes after
     * the first value.
     */
    public static String regToDate = "";
    /**
     * Highest announcement key seen so far, kept as numeric text; it starts at "0" so
     * parseSettings can parse it before any key has arrived.
     */
    public static String annoucementKey = "0";
    public static String jackpotPrize = "";
    public static String jackpotCloseTime = "";
    public static String jackpotCloseDate = "";
    public static String annoucementKeyAndroid = "";
    public static String annoucementMsgAndroid = "";
    public static String annoucementUrlAndroid = "";
    /**
     * Limits the fetch-error alert in parseUserInfo to one showing per process.
     */
    public static boolean unreachableErrorShown = false;

    /**
     * False until checkDrawAndPrompt first runs and calls loadAds; while it is false, every
     * parseSettings call re-picks the ad networks and unit ids.
     */
    public static boolean settingsLoaded = false;
    public static int adsInterstitialPercent;
    public static String adsType = "";
    public static String adsPremium = "";
    public static String adsUnitId;
    /**
     * parseSettings copies adsInterstitial into interstitialInterval only while this is true, so
     * the first response that carries a value fixes the interval for the process.
     */
    public static boolean firstInterstitialPending = true;
    public static int interstitialInterval;
    /**
     * 0, 1 or 2, chosen by a weighted random draw in parseSettings; selects which of three banner
     * unit-id keys fills adsUnitId.
     */
    public static int adsPickedIndex;
    /**
     * Same three-way choice as adsPickedIndex, with its own weights, for adsInterstitialUnitId.
     */
    public static int adsInterstitialPickedIndex;
    public static String adsInterstitialUnitId;

    /**
     * Draw-set state filled by parseDrawSet and read by findMatchingNumber; the boxed Integer
     * fields stay null until a response with both a set code and a date has been parsed.
     */
    public static boolean drawSetLoaded;
    public static String drawSetCode;
    /**
     * The set code split on single spaces; drawIndex picks one entry from it as drawKeyDigits.
     */
    public static String[] drawSetNumbers;
    public static Integer drawOffset;
    public static Integer drawYear;
    public static String drawKeyDigits;
    public static Integer drawIndex;
    /**
     * 2 for an even drawOffset and 3 for an odd one; the number of shift-and-permute passes in
     * findMatchingNumber.
     */
    public static Integer drawStepCount;

    public static Context appContext;
    public static String cdtValue;
    public static String ideName = "android";
    public static String appVersion;
    public static String machineUid;
    public static String deviceId;
    public static String securityToken;
    public static String appVersionCode;

    static String publicKey;
    static String publicKeyAlt;
    static String rsaKeyA = "YOUR_PUBLIC_KEY_PART_1";
    static String rsaKeyB = "YOUR_PUBLIC_KEY_PART_2";
    static String rsaKeyC = "YOUR_PUBLIC_KEY_PART_3";
    static String rsaKeyD = "YOUR_PUBLIC_KEY_PART_4";
    static String rsaKeyE = "YOUR_PUBLIC_KEY_PART_5";
    static String rsaKeyF = "YOUR_SECOND_PUBLIC_KEY_PART_1";
    static String rsaKeyG = "YOUR_SECOND_PUBLIC_KEY_PART_2";
    static String rsaKeyH = "YOUR_SECOND_PUBLIC_KEY_PART_3";
    static String rsaKeyI = "YOUR_SECOND_PUBLIC_KEY_PART_4";
    static String rsaKeyJ = "YOUR_SECOND_PUBLIC_KEY_PART_5";
    static String rsaKeyK = "YOUR_SECOND_PUBLIC_KEY_PART_6";

    public static ArrayList entryList = new ArrayList<>();
    public static ArrayList recordList = new ArrayList<>();
    public static ArrayList resultList = new ArrayList<>();

    public static String[] historyNumbers = new String[23];
    /**
     * 23 result slots: indexes 0 to 2 hold the top three numbers, 3 to 12 the jackpot numbers and
     * 13 to 22 the consolation numbers, as buildDrawNumbersText and shuffleDigits read them.
     */
    public static String[] drawNumbersDisplay = new String[23];
    /**
     * Previous regToDate seen by parseSettings; empty until the first settings response, after
     * which a different regToDate triggers restartApp.
     */
    public static String lastDatesKey = "";
    /**
     * Holds the last query text returned by buildSettingsQuery.
     */
    public static String cdtString = "";
    /**
     * Set by the SoundPlayer loader thread once the selected set has been queued for loading.
     */
    public static boolean soundsLoaded = false;
    public static String currentResultDate = "";
    public static String displayText = "";
    public static String lastQuery = "";
    public static String inputText = "";
    public static String outputText = "";
    public static String noteText = "";
    public static String titleText = "";
    public static String detailText = "";
    public static boolean registrationExpired = false;
    public static boolean registrationExpiredLong = false;
    public static boolean isLoading = false;
    public static boolean isUpdating = false;
    public static boolean isSearching = false;
    /**
     * Set from result.poolDate in parseSettings and compared numerically with the newest date in
     * storeDateList.
     */
    public static String poolDate = "";
    /**
     * Raw date-list text saved by parseDateList, also persisted under pref_saveddates.
     */
    public static String savedDates = "";
    public static int selectedIndex;

    public static float scale;
    public static float density;
    public static float ratio;
    public static float fontScale;
    public static boolean isReady;
    public static boolean isEnabled = true;
    public static boolean isBusy;
    public static boolean isVisible;
    public static boolean isRefreshing;
    public static boolean isActive;
    public static boolean isPending = false;
    public static boolean isAllowed = true;
    public static boolean isPrepared;
    public static boolean isStopped = false;
    public static boolean isStarted;
    public static boolean isDone = false;
    public static int counter;
    public static int total;
    public static int position;
    public static int index;
    public static int retryCount;
    public static int pageCount;
    public static int itemCount;
    public static int level;
    public static int attemptCount = 0;
    public static String statusText;
    public static String statusTitle;
    public static String statusLink;
    public static String[] labels;
    public static String[] values;
    public static String[] pairNames = new String[2];
    public static String[] pairValues = new String[2];
    public static String reversedDigits = "0987654321";
    public static List itemList;

    public static Bitmap logoBitmap;
    public static Location lastLocation;
    /**
     * Filled from the messaging token callback in parseUserInfo before a FetchTask built with 95
     * is run against notiUrl.
     */
    public static String pushToken = "";

    public static String popupMessage;
    /**
     * Newest-first dates without the future slot, minus the newest one when it is later than
     * poolDate.
     */
    public static String[] rawDateList;
    /**
     * Newest-first dates plus a final future entry whose text starts with "x"; dateLabels matches
     * it index for index.
     */
    public static String[] dateList;
    public static String[] dateLabels;
    /**
     * Copies of dateList and dateLabels made at the end of storeDateList.
     */
    public static String[] historyDates;
    public static String[] historyLabels;
    public static MainActivity mainActivity;
    public static ResultActivity resultActivity;
    public static MBoxActivity mboxActivity;
    public static HistoryActivity historyActivity;
    public static SearchActivity searchActivity;
    public static GMapActivity gMapActivity;
    public static CalcActivity calcActivity;
    public static DreamActivity dreamActivity;
    public static SettingsActivity settingsActivity;
    public static FavNumActivity favNumActivity;

    /**
     * Single shared player; init must be given a Context before loadAllSounds or playSound is
     * called.
     */
    public static SoundPlayer soundPlayer = new SoundPlayer();
    /**
     * Selects the sound set: 0, 1 and 2 load and play different clip sets, and 3 makes playSound
     * silent.
     */
    public static int soundSetIndex = 0;

    public static SharedPreferences prefs;

    public static com.android.billingclient.api.BillingClient billingClient;

    public static Calendar calendar;

    public static String[] drawTypeNames = new String[] {"Ordinary", "System Bet", "iBet", "4D Roll"};
    public static String[] digitLabels = new String[] {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "R"};

    public static String mobileNumber = "";

    /**
     * Mirrors cloudUrl after parseUrls and is persisted under init_cloudurl.
     */
    public static String liveUrlHidden = "";
    public static String spareUrl = "";
    public static String altUrl = "";
    public static String fallbackUrl = "";
    public static String liveUrl = "";
    public static String cloudUrl = "";
    public static String dateListUrl = "";
    public static String historyUrl = "";
    public static String paymentUrl = "";
    public static String moneyUrl = "";
    public static String analyzeUrl = "";
    public static String notiUrl = "";
    public static String dreamUrl = "";
    public static String outletUrl = "";
    public static String favUrl = "";
    public static String voucherUrl = "";

    /**
     * Server-controlled switches and refresh values; the defaults here stay in effect whenever
     * parseSettings finds the matching field empty or missing.
     */
    public static int liveOn = 1;
    public static int voucherOn = 0;
    public static int statOn = 0;
    public static int analyzeOn = 0;
    public static int favOn = -3;
    public static int refreshLive = 10;
    public static int refreshOff = 240;
    public static String visitUrl = "";
    public static String downloadUrl = "";
    public static String emailUrl = "";
    public static String reviewUrl = "";
    public static String analyticId = "";

    /**
     * When true, parseUrls sends the push token as soon as a notification URL arrives.
     */
    public static boolean tokenSendPending = false;
    public static boolean mobileRegistered = false;
    public static boolean isMember = false;
    public static boolean outletsEnabled = true;
    public static boolean billingReady = false;
    public static boolean adInspectorEnabled = false;
    public static boolean simulEnabled = false;
    public static boolean liveSyncEnabled = false;
    public static boolean sortEnabled = false;
    public static boolean wideScreen = false;
    public static boolean calcRollMode = false;
    public static boolean unusedFlagR0;
    public static boolean deviceIdDefaulted;
    public static boolean cachedResultShown;
    public static boolean reseedHistory;
    public static float widthScale;
    public static int screenWidth;
    public static int screenHeight;
    public static int contentWidthDp;
    public static int topFontSize;
    public static int bottomFontSize;
    public static int topFontWeight;
    public static int bottomFontWeight;
    public static int historyPosition;
    public static int planIndex;
    public static int betType = 0;
    public static String checkNumber = "";
    public static String straightBet = "";
    public static String boxBet = "";
    public static String selectedDate = "";
    public static String subtitleDate = "";
    public static String purchasedProductId = "";
    public static String purchaseTime = "";
    public static String retryHostPrefix = "";
    public static String initUrlSuffix = "";
    public static String retryUrlSuffix = "";
    public static String initUrl = "";
    public static String cachedLiveResponse = "";
    public static String[] soundEntries;
    public static String[] soundEntryValues;
    public static String[] subsEntries = new String[2];
    public static String[] subsEntryValues = new String[2];
    public static List productDetailsList;
    public static ArrayList<String> favNumbers = new ArrayList<>();
    public static ArrayList<String> favIds = new ArrayList<>();
    public static ArrayList<Boolean> favFlags = new ArrayList<>();

    /**
     * Plays short clips through one SoundPool with up to four simultaneous streams. Each set
     * stores its fifteen clips under keys offset by 20 per set (0 to 14, 20 to 34, 40 to 54), so
     * playSound turns a caller index 0 to 14 into the key by adding 20 times the set number. init
     * must run first, because the other methods use the pool, map and audio manager it creates.
     */
    public static class SoundPlayer {
        private SoundPool soundPool;
        /**
         * Maps a set-offset key to the sample id returned by SoundPool.load.
         */
        private HashMap sounds;
        private Context context;
        private AudioManager audioManager;

        public void loadSound(int key, int raw_id) {
            // A second load under the same key replaces the stored sample id, so reloading a set
            // overwrites its entries rather than adding new keys.
            sounds.put(key, soundPool.load(context, raw_id, 1));
        }

        public void init(Context context) {
            this.context = context;
            // At most four streams at once, on the music stream, with 0 as the converter quality.
            soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
            sounds = new HashMap();
            audioManager = (AudioManager)this.context.getSystemService(Context.AUDIO_SERVICE);
        }

        // This should be invoked after SoundPlayer.init(this)
        public void loadAllSounds() {
            Thread th = new Thread() {
                public void run() {
                    // soundSetIndex is read when the thread runs, not when loadAllSounds is
                    // called; any value other than 0, 1 or 2 loads nothing but still marks sounds
                    // as loaded.
                    if (soundSetIndex == 0) {
                        loadSound(0, R.raw.c0);
                        loadSound(1, R.raw.c1);
                        loadSound(2, R.raw.c2);
                        loadSound(3, R.raw.c3);
                        loadSound(4, R.raw.c4);
                        loadSound(5, R.raw.c5);
                        loadSound(6, R.raw.c6);
                        loadSound(7, R.raw.c7);
                        loadSound(8, R.raw.c8);
                        loadSound(9, R.raw.c9);
                        loadSound(10, R.raw.cr);
                        loadSound(11, R.raw.cstar);
                        loadSound(12, R.raw.cdot);
                        loadSound(13, R.raw.cs);
                        loadSound(14, R.raw.chis);
                    } else if (soundSetIndex == 1) {
                        loadSound(20, R.raw.b0);
                        loadSound(21, R.raw.b1);
                        loadSound(22, R.raw.b2);
                        loadSound(23, R.raw.b3);
                        loadSound(24, R.raw.b4);
                        loadSound(25, R.raw.b5);
                        loadSound(26, R.raw.b6);
                        loadSound(27, R.raw.b7);
                        loadSound(28, R.raw.b8);
                        loadSound(29, R.raw.b9);
                        loadSound(30, R.raw.br);
                        loadSound(31, R.raw.bstar);
                        loadSound(32, R.raw.bdot);
                        loadSound(33, R.raw.bs);
                        loadSound(34, R.raw.bhis);
                    } else if (soundSetIndex == 2) {
                        loadSound(40, R.raw.a0);
                        loadSound(41, R.raw.a1);
                        loadSound(42, R.raw.a2);
                        loadSound(43, R.raw.a3);
                        loadSound(44, R.raw.a4);
                        loadSound(45, R.raw.a5);
                        loadSound(46, R.raw.a6);
                        loadSound(47, R.raw.a7);
                        loadSound(48, R.raw.a8);
                        loadSound(49, R.raw.a9);
                        loadSound(50, R.raw.ar);
                        loadSound(51, R.raw.astar);
                        loadSound(52, R.raw.adot);
                        loadSound(53, R.raw.as);
                        loadSound(54, R.raw.ahis);
                    }
                    soundsLoaded = true;
                    System.gc();
                }
            };
            th.start();
        }

        public void playSound(int index) {
            // Set 3 plays nothing.
            if (soundSetIndex != 3) {
                // Scales playback by the music stream's current volume over its maximum, e.g. 6 of
                // 15 gives 0.4 on both channels; the float cast keeps the division from truncating
                // to 0.
                float leftVolumn = (float)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                float rightVolumn = leftVolumn;
                if (soundSetIndex == 0) {
                    // Priority 1, no looping (0) and normal rate 1f. The index must already be
                    // loaded for the active set, since the stored sample id is unboxed directly.
                    soundPool.play((Integer) sounds.get(index), leftVolumn, rightVolumn, 1, 0, 1f);
                } else if (soundSetIndex == 1) {
                    soundPool.play((Integer)sounds.get(index + 20), leftVolumn, rightVolumn, 1, 0, 1f);
                } else if (soundSetIndex == 2) {
                    soundPool.play((Integer)sounds.get(index + 40), leftVolumn, rightVolumn, 1, 0, 1f);
                }
            }
        }
    }

    /**
     * Derives the registration flags from regToDate and resultDate as integers, then triggers the
     * one-time ad load. Registration counts as expired when regToDate is on or before resultDate;
     * a gap of 20000 or more also sets the long flag, e.g. 20240101 against 20260101 differs by
     * exactly 20000. Empty or null values skip the check, and non-numeric text is caught and
     * printed, leaving both flags as they were.
     */
    public static void checkDrawAndPrompt() {
        try {
            if (regToDate != null && resultDate != null) {
                if (regToDate.length() > 0 && resultDate.length() > 0) {
                    int regTodate = Integer.parseInt(regToDate);
                    int resultDate = Integer.parseInt(AppState.resultDate);
                    if (regTodate <= resultDate) {
                        registrationExpired = true;
                        if (resultDate - regTodate >= 20000) {
                            registrationExpiredLong = true;
                        } else {
                            registrationExpiredLong = false;
                        }
                    } else {
                        // registrationExpiredLong keeps its previous value on this path.
                        registrationExpired = false;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Runs after the date check even when that check failed; mainActivity must already be set
        // here.
        if (!settingsLoaded) {
            mainActivity.loadAds();
            settingsLoaded = true;
        }
    }

    // Shifts and permutes the digits with the draw set key for each step, then checks the result against the checksum key
    public static String findMatchingNumber(String previousEntryKey, String entryKey) {
        // Each pass adds 10000 minus (remaining passes times drawOffset) and drops a leading
        // digit, which equals subtracting that multiple of drawOffset modulo 10000, then moves
        // digit i to the place named by key digit i (1 is thousands, 4 is units). Requires
        // parseDrawSet to have filled drawStepCount, drawOffset, drawYear and drawKeyDigits, and
        // previousEntryKey to be numeric.
        String searchFor = previousEntryKey;
        // Example with drawOffset 115, drawStepCount 3, key "2413" and input "1234": pass 0 adds
        // 9655 giving 10889, "0889", permuted to 8098; pass 1 adds 9770 giving 17868, "7868",
        // permuted to 6788; pass 2 adds 9885 giving 16673, "6673", permuted to 7636.
        for (int loop = 0; loop < drawStepCount; loop++) {
            int reverse = 10000 - (drawStepCount - loop) * drawOffset;
            String message = Integer.valueOf(Integer.valueOf(searchFor) + reverse).toString();
            // The sum of a four-digit number and this offset stays below 20000, so dropping the
            // first character of a five-digit sum keeps its last four digits.
            if (message.length() > 4) {
                message = message.substring(1);
            }
            // Left-pads to four digits, e.g. 45 becomes "0045", so the four charAt calls below
            // have four digits to read.
            if (message.length() < 1) {
                message = "0" + message;
            }
            if (message.length() < 2) {
                message = "0" + message;
            }
            if (message.length() < 3) {
                message = "0" + message;
            }
            if (message.length() < 4) {
                message = "0" + message;
            }

            Integer keyGen0 = 0;
            // Key digit d sends the digit to place 10 to the power 4 minus d: with key "2413",
            // positions 0 to 3 go to hundreds, units, thousands and tens. A key that is not a
            // permutation of 1 to 4 makes digits share a place and add together.
            for (int i=0; i < 4; i++) {
                int origDigit = Character.getNumericValue(message.charAt(i));
                int mapIndex = 3 - (Character.getNumericValue(drawKeyDigits.charAt(i))-1);
                keyGen0 = keyGen0 + (int)Math.pow(10, mapIndex) * origDigit;
            }

            // Padded again because a permutation that moves a 0 into the thousands place yields a
            // shorter number, e.g. identity key "1234" turns "0123" into 123, restored here to
            // "0123".
            searchFor = keyGen0.toString();
            if (searchFor.length() > 4) {
                searchFor = searchFor.substring(1);
            }
            if (searchFor.length() < 1) {
                searchFor = "0" + searchFor;
            }
            if (searchFor.length() < 2) {
                searchFor = "0" + searchFor;
            }
            if (searchFor.length() < 3) {
                searchFor = "0" + searchFor;
            }
            if (searchFor.length() < 4) {
                searchFor = "0" + searchFor;
            }
        }
        // The check value multiplies matching decimal places of the result and of drawOffset plus
        // drawYear and sums the products. Continuing the example, 115 + 2024 = 2139, and 7636
        // gives 6×9 + 3×3 + 6×1 + 7×2 = 83.
        int drawResultSum = drawOffset + drawYear;
        int drawResultGen = Integer.valueOf(searchFor);
        int compPlaceM0 = (drawResultGen%10) * (drawResultSum%10);
        int compPlaceC0 = (drawResultGen%100/10) * (drawResultSum%100/10);
        int compPlaceD0 = (drawResultGen%1000/100) * (drawResultSum%1000/100);
        int compPlaceT0 = (drawResultGen/1000) * (drawResultSum/1000);
        int compResult = compPlaceM0 + compPlaceC0 + compPlaceD0 + compPlaceT0;

        // Returns the four-digit result only when entryKey parses to the same sum, "83" in the
        // example, and "" otherwise; a non-numeric entryKey throws NumberFormatException to the
        // caller.
        if (compResult == Integer.valueOf(entryKey)) {
            return searchFor;
        } else {
            return "";
        }
    }

    public static String buildSettingsQuery() {
        // Also stores the text in cdtString. Values are appended as they are, so a null field
        // appears as the word null.
        return cdtString = "ver=" + appVersion + "&muid=" + machineUid + "&did=" + deviceId + "&ide=" + ideName + "&cdt="
                + cdtValue + "&rdt=" + resultDate + "&ann=" + annoucementKey + "&sec=" + securityToken;
    }

    public static String buildPaymentQuery() {
        // Only appVersion and ideName vary; the type parameter is fixed.
        return "ver=" + appVersion + "&ide=" + ideName + "&typ=jPaymentAndroid";
    }

    /**
     * Builds the plain-text result summary: title, the date in style 0 (day label first), the
     * three top numbers, then slots 3 to 12 and 13 to 22 each followed by a space. A
     * currentResultDate that is not eight characters gives an empty date line, and unset slots
     * print as null.
     */
    public static String buildDrawNumbersText() {
        String docStr = appContext.getString(R.string.result_activity_title) + "\n";
        if (currentResultDate.length() > -1) {
            docStr += formatDrawDate(currentResultDate, 0) + "\n";
        }
        docStr += "\n";
        docStr += appContext.getString(R.string.first_last) + " " + drawNumbersDisplay[0] + "\n";
        docStr += appContext.getString(R.string.second_last) + " " + drawNumbersDisplay[1] + "\n";
        docStr += appContext.getString(R.string.third_last) + " " + drawNumbersDisplay[2] + "\n";
        docStr += "\n";
        docStr += appContext.getString(R.string.jackpot_numbers) + "\n";
        for(int loop=3; loop<13; loop++) {
            docStr += drawNumbersDisplay[loop] + " ";
        }
        docStr += "\n";
        docStr += "\n";
        docStr += appContext.getString(R.string.consolation_numbers) + "\n";
        for(int loop=13; loop<23; loop++) {
            docStr += drawNumbersDisplay[loop] + " ";
        }
        docStr += "\n";
        docStr += "\n";
        return docStr;

    }

    /**
     * Tests whether the first four characters of both strings hold the same digits in any order.
     * Each digit d adds 10 to the power d to a sum starting at 10^10, so the sum records a count
     * per digit; with at most four digits no count reaches 10 and carries into the next place. For
     * example "1223" and "3212" both add 10 + 200 + 1000. Characters other than 0 to 9 add
     * nothing, and characters after the fourth are ignored.
     */
    public static boolean isSameNumberPair(String p1, String p2) {
        if (p1 == null || p2 == null) {
            return false;
        }
        if (p1.length() < 4 || p2.length() < 4) {
            return false;
        }
        // The four-space blank that shuffleDigits writes is not a match, even against itself.
        if (p1.equals("    ") || p2.equals("    ")) {
            return false;
        }
        // These sums stay far below 2^53, where doubles hold every integer exactly, so the ==
        // comparison below is exact.
        double keyGen0 = 10000000000.0;
        double keyGen1 = 10000000000.0;
        for (int i=0; i < 4; i++) {
            char origDigit0 = p1.charAt(i);
            if (origDigit0 == '0') {
                keyGen0+=1;
            } else if (origDigit0 == '1') {
                keyGen0+=10;
            } else if (origDigit0 == '2') {
                keyGen0+=100;
            } else if (origDigit0 == '3') {
                keyGen0+=1000;
            } else if (origDigit0 == '4') {
                keyGen0+=10000;
            } else if (origDigit0 == '5') {
                keyGen0+=100000;
            } else if (origDigit0 == '6') {
                keyGen0+=1000000;
            } else if (origDigit0 == '7') {
                keyGen0+=10000000;
            } else if (origDigit0 == '8') {
                keyGen0+=100000000;
            } else if (origDigit0 == '9') {
                keyGen0+=1000000000;
            }

            char origDigit1 = p2.charAt(i);
            if (origDigit1 == '0') {
                keyGen1+=1;
            } else if (origDigit1 == '1') {
                keyGen1+=10;
            } else if (origDigit1 == '2') {
                keyGen1+=100;
            } else if (origDigit1 == '3') {
                keyGen1+=1000;
            } else if (origDigit1 == '4') {
                keyGen1+=10000;
            } else if (origDigit1 == '5') {
                keyGen1+=100000;
            } else if (origDigit1 == '6') {
                keyGen1+=1000000;
            } else if (origDigit1 == '7') {
                keyGen1+=10000000;
            } else if (origDigit1 == '8') {
                keyGen1+=100000000;
            } else if (origDigit1 == '9') {
                keyGen1+=1000000000;
            }
        }
        if (keyGen0 == keyGen1) {
            return true;
        }
        return false;
    }

    /**
     * Returns "" when the object is null, the key is absent or getString throws, so callers can
     * test length() instead of catching.
     */
    public static String optStringOrEmpty(JSONObject jsObj, String key) {
        String ret = "";

        if (jsObj != null && jsObj.has(key)) {
            try {
                ret = jsObj.getString(key);
            } catch (JSONException jex) {
                ret = "";
                jex.getLocalizedMessage();
            }
        }
        return ret;
    }

    /**
     * Creates a bitmap of the given size and config and draws the drawable stretched to fill it;
     * setBounds changes the caller's drawable, which keeps these bounds afterwards.
     */
    public static Bitmap drawableToBitmap(int width, int height, Drawable drawable, Bitmap.Config config) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Reads set.code, a space-separated list of keys, and result.date, an eight-digit date. For
     * date "20240115", drawYear is 2024, drawOffset is 115 from "0115", drawStepCount is 115 % 2 +
     * 2 = 3, and with code "1234 2413 3142" drawIndex is 115 % 3 = 1, so drawKeyDigits is "2413".
     * No field changes unless both values are non-empty; parse errors are printed and swallowed.
     */
    public static void parseDrawSet(String jsonData) {
        try {
            JSONObject jsObj = new JSONObject(jsonData);
            if (jsObj.has("set") && jsObj.has("result")) {
                String setCode = optStringOrEmpty(jsObj.getJSONObject("set"), "code");
                String setDate = optStringOrEmpty(jsObj.getJSONObject("result"), "date");
                if (setCode.length() > 0 && setDate.length() > 0) {
                    drawSetCode = setCode;
                    drawSetLoaded = true;
                    drawOffset = Integer.valueOf(setDate.substring(4));
                    drawYear = Integer.valueOf(setDate.substring(0, 4));
                    drawStepCount = (drawOffset % 2) + 2;
                    drawSetNumbers = drawSetCode.split(" ");
                    drawIndex = drawOffset % drawSetNumbers.length;
                    drawKeyDigits = drawSetNumbers[drawIndex];
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Takes result.datelist, stores its text in savedDates and preferences at most once per
     * calendar day, merges it into the date arrays through storeDateList, then asks whichever of
     * historyActivity and mboxActivity exist to rebuild their lists. Returns false only when
     * parsing or a callback throws.
     */
    public static boolean parseDateList(String jsonData) {
        try {
            JSONObject jsObj = new JSONObject(jsonData);
            if (jsObj.optJSONObject("result") != null) {
                JSONObject jsObj2 = jsObj.getJSONObject("result");
                if (jsObj2.optJSONArray("datelist") != null) {
                    String dateListStr = optStringOrEmpty(jsObj2, "datelist");
                    Calendar cal = Calendar.getInstance();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                    // Today's date as yyyyMMdd, compared with pref_datespulled; a second response
                    // on the same day skips the save but is still merged below.
                    String pulledDate = sdf.format(cal.getTime());

                    if (!prefs.getString("pref_datespulled", "0").equals(pulledDate)) {
                        savedDates = dateListStr;
                        prefs.edit().putString("pref_saveddates", savedDates).apply();
                        prefs.edit().putString("pref_datespulled", pulledDate).apply();
                    }
                    storeDateList(dateListStr);
                }
            }
            // These refreshes run even when the response had no datelist.
            if (historyActivity != null) {
                historyActivity.loadList(false);
            }
            if (mboxActivity != null) {
                mboxActivity.setupList(false);
            }

        } catch (Exception ex) {
            ex.toString();
            ex.getMessage();
            return false;
        }
        return true;
    }

    /**
     * Merges new dates with the current list and rebuilds dateList, dateLabels, rawDateList,
     * historyDates and historyLabels, newest first. dateList and dateLabels get one extra final
     * slot for a future entry whose text starts with "x". An exception is printed and leaves the
     * fields as they were at that point.
     */
    public static void storeDateList(String jsonData) {
        int tempCount = 0;
        try {
            JSONArray jsArr = new JSONArray(jsonData);
            tempCount = jsArr.length();
            String[] tempList = new String[tempCount];
            for (int loop = 0; loop < jsArr.length(); loop++) {
                // A non-object element leaves its slot null, and the TreeSet below cannot order a
                // null, so such input ends in the catch before any field changes.
                if (jsArr.optJSONObject(loop) != null) {
                    JSONObject jsObj = jsArr.getJSONObject(loop);
                    tempList[loop] = optStringOrEmpty(jsObj, "date");
                }
            }
            String[] oldList;
            // The last slot of the old dateList is the "x" future entry, so only the real dates
            // before it are carried over.
            if (dateList != null) {
                oldList = new String[dateList.length - 1];
                for (int loop = 0; loop < dateList.length - 1; loop++) {
                    oldList[loop] = dateList[loop];
                }
            } else {
                oldList = new String[0];
            }
            String[] newList = new String[tempCount + oldList.length];
            for (int loop = 0; loop < tempCount; loop++) {
                newList[loop] = tempList[loop];
            }
            for (int loop = tempCount, i = 0; loop < tempCount + oldList.length; loop++, i++) {
                newList[loop] = oldList[i];
            }

            // TreeSet drops duplicate dates and sorts the text ascending; for eight-digit yyyyMMdd
            // text that order is chronological, and the loop below reverses it to newest first.
            Set set = new TreeSet(Arrays.asList(newList));
            String[] newArr = (String[])set.toArray(new String[set.size()]);

            dateList = new String[newArr.length + 1];
            dateLabels = new String[newArr.length + 1];
            rawDateList = new String[newArr.length];

            for (int loop = 0; loop < newArr.length; loop++) {
                dateList[loop] = newArr[newArr.length - loop - 1];
                // Style 1 labels show the date followed by the day label in parentheses.
                dateLabels[loop] = formatDrawDate(dateList[loop], 1);

                rawDateList[loop] = newArr[newArr.length - loop - 1];
            }
            // remove unwanted keys from list

            String[] rawFilteredList = rawDateList;

            // Drops the newest date from rawDateList when it is numerically later than poolDate,
            // e.g. newest 20240120 with poolDate 20240117. An empty or non-numeric poolDate, or an
            // empty list, throws into the catch and the list stays whole.
            try {
                int mainBoxDate = Integer.parseInt(rawDateList[0]);
                int coverDate = Integer.parseInt(poolDate);
                if (mainBoxDate > coverDate) {
                    // need to filter out first entry
                    String[] filteredList = new String[rawDateList.length - 1];
                    for (int i=1; i<rawDateList.length; i++) {
                        filteredList[i-1] = rawDateList[i];
                    }
                    rawFilteredList = filteredList;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            rawDateList = rawFilteredList;


            // The future slot copies the oldest date with an "x" prefix, e.g. dates 20240120,
            // 20240117 and 20240114 give "x20240114"; with one date or none it uses regToDate
            // instead.
            if (newArr.length > 1) {
                dateList[newArr.length] = "x" + dateList[newArr.length - 1];
            } else {
                dateList[newArr.length] = "x" + regToDate;
            }
            dateLabels[newArr.length] = appContext.getString(R.string.date_future_labels);

            // Separate arrays holding the same strings, so a later rebuild of dateList does not
            // change the history copies.
            historyDates = new String[dateList.length];
            historyLabels = new String[dateLabels.length];
            for (int loop = 0; loop < dateList.length; loop++) {
                historyDates[loop] = dateList[loop];
                historyLabels[loop] = dateLabels[loop];
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Handles the user-info response: the text "<getfromurlerror/>" counts as a failed fetch and
     * shows the error alert once per process. Otherwise each non-empty field of info replaces its
     * static and its preference: did as deviceId, prd as resultDate, icd as cdtValue and mob as
     * mobileNumber. Returns false only for that error text or unparseable JSON.
     */
    public static boolean parseUserInfo(String jsonData) {
        if(jsonData.equals("<getfromurlerror/>")) {
            if (!unreachableErrorShown) {
                mainActivity.showAlert(appContext.getString(R.string.fetching_data_error), "", "");
                unreachableErrorShown = true;
            }
            return false;
        }
        try {
            JSONObject jsObj = new JSONObject(jsonData);
            if (jsObj.has("info")) {
                JSONObject jsObj2 = jsObj.getJSONObject("info");
                String did = optStringOrEmpty(jsObj2, "did");
                String rdt = optStringOrEmpty(jsObj2, "prd");
                String tok = optStringOrEmpty(jsObj2, "tok");
                String cdt = optStringOrEmpty(jsObj2, "icd");
                String mob = optStringOrEmpty(jsObj2, "mob");

                // A failure while saving stops the remaining fields but is swallowed, so the
                // method still returns true.
                try {
                    if (did.length() > 0) {
                        deviceId = did;
                        prefs.edit().putString("pref_i_did", deviceId).apply();
                    }
                    if (rdt.length() > 0) {
                        resultDate = rdt;
                        prefs.edit().putString("pref_i_rdt", resultDate).apply();
                    }
                    if (cdt.length() > 0) {
                        cdtValue = cdt;
                        prefs.edit().putString("pref_i_cdt", cdtValue).apply();
                    }
                    if (mob.length() > 0) {
                        mobileNumber = mob;
                        prefs.edit().putString("pref_i_mob", mobileNumber).apply();
                    }
                    if (tok.length() > 0) {
                        // When tok differs from the stored "token" preference, a fresh messaging
                        // token is requested; on success it goes into pushToken and a FetchTask
                        // with 95 is run against notiUrl. tok itself is not stored here.
                        if (prefs.getString("token", "0").equals(tok) == false) {
                            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                                @Override
                                public void onComplete(Task<String> task) {
                                    if (!task.isSuccessful()) {
                                        return;
                                    }
                                    AppState.pushToken = task.getResult();
                                    new FetchTask(95)
                                            .execute(AppState.notiUrl);
                                }
                            });
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Shows popStr from the top level, or from info when the top level is empty, as an alert;
     * nothing is shown when both are empty. Returns false only when the text is not valid JSON or
     * a step throws.
     */
    public static boolean parsePopupStr(String jsonData) {
        try {
            JSONObject jsObj = new JSONObject(jsonData);
            boolean gotPopupStr = false;
            String popupStr = optStringOrEmpty(jsObj, "popStr");
            if (popupStr.length() > 0) {
                gotPopupStr = true;
            } else {
                if (jsObj.has("info")) {
                    popupStr = optStringOrEmpty(jsObj.getJSONObject("info"), "popStr");
                    if (popupStr.length() > 0) {
                        gotPopupStr = true;
                    }
                }
            }
            if (gotPopupStr) {
                mainActivity.showAlert(popupStr, "", "");
            }
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    public static boolean parsePopupMessage(String jsonData) {
        try {
            // Cleared first so a message from an earlier response is not shown again.
            popupMessage = "";
            JSONObject jsObj = new JSONObject(jsonData);
            boolean gotPopupStr = false;
            String popupStr = optStringOrEmpty(jsObj, "popStr");
            if (popupStr.length() > 0) {
                gotPopupStr = true;
            } else {
                if (jsObj.has("info")) {
                    popupStr = optStringOrEmpty(jsObj.getJSONObject("info"), "popStr");
                    if (popupStr.length() > 0) {
                        gotPopupStr = true;
                    }
                }
            }
            if (gotPopupStr) {
                popupMessage = popupStr;
            }
        } catch (Exception ex) {
            return false;
        }
        // The info dialog opens after any successful parse, even with an empty popupMessage; a
        // parse failure returns before reaching it.
        mainActivity.showInfoDialog(appContext);

        return true;
    }

    /**
     * Same lookup and alert as parsePopupStr, but for the popStrPay field.
     */
    public static boolean parsePayPopup(String jsonData) {
        try {
            JSONObject jsObj = new JSONObject(jsonData);
            boolean gotPopupPayStr = false;
            String popupStrPay = optStringOrEmpty(jsObj, "popStrPay");
            if (popupStrPay.length() > 0) {
                gotPopupPayStr = true;
            } else {
                if (jsObj.has("info")) {
                    popupStrPay = optStringOrEmpty(jsObj.getJSONObject("info"), "popStrPay");
                    if (popupStrPay.length() > 0) {
                        gotPopupPayStr = true;
                    }
                }
            }
            if (gotPopupPayStr) {
                mainActivity.showAlert(popupStrPay, "", "");
            }
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    // Builds the request security token from characters of the machine uid and a random number
    public static void generateSecurityToken() {
        try {
            // Any failure, such as a regToDate shorter than eight characters, a non-numeric slice
            // or an empty machineUid, is swallowed and leaves securityToken unchanged.
            String datePart = regToDate.substring(4, 8);
            int randomNum = new Random().nextInt(99) + 1;
            int firstIndex = randomNum % machineUid.length();
            int secondIndex = Integer.valueOf(datePart) % randomNum % machineUid.length();
            int firstEnd = firstIndex + 1;
            String headChar = machineUid.substring(firstIndex, firstEnd);
            String tailChar = machineUid.substring(machineUid.length() - firstEnd, machineUid.length() - firstIndex);
            String midChar = machineUid.substring(machineUid.length() - (secondIndex + 1), machineUid.length() - secondIndex);
            String randomStr = String.valueOf(randomNum);
            securityToken = "1" + headChar + (randomStr.length() < 2 ? "0" + randomStr : randomStr) + midChar + tailChar;
        } catch (Exception ex) {
        }
    }

    /**
     * Turns eight-character yyyyMMdd text into a display date with a localized day label; any
     * other length gives "". Style 1 puts the day label in parentheses after the date, other
     * styles put it first followed by a comma. For "20240115", a Monday, style 1 gives "15 Jan 24"
     * and then the Monday label in parentheses in an English locale.
     */
    public static String formatDrawDate(String origDate, int aStyle) {
        if (origDate.length() == 8) {
            // Index 0 is blank because Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for
            // Saturday.
            String[] dayLabels = {"", appContext.getString(R.string.date_sun_label), appContext.getString(R.string.date_mon_label),
            appContext.getString(R.string.date_tue_label), appContext.getString(R.string.date_wed_label),
            appContext.getString(R.string.date_thu_label), appContext.getString(R.string.date_fri_label),
            appContext.getString(R.string.date_sat_label)};
            // Calendar months start at 0, hence the minus one.
            int month = Integer.valueOf(origDate.substring(4, 6)) - 1;
            int day = Integer.valueOf(origDate.substring(6, 8));
            int year = Integer.valueOf(origDate.substring(0, 4));
            Calendar c = Calendar.getInstance();
            Locale loc = Locale.getDefault();
            SimpleDateFormat smt = new SimpleDateFormat("dd MMM yy");
            String localeString = loc.toString();

            // Locales whose name contains "zh" use a pattern with extra characters after the day
            // and the year.
            if (localeString.indexOf("zh") > -1) {
                smt = new SimpleDateFormat("dd\u65e5 MMM yy\u5e74");
            }
            // clear() removes the current time fields so only the given date is set before the day
            // of week is read.
            c.clear();
            c.set(year, month, day);
            String dayLabel = dayLabels[c.get(Calendar.DAY_OF_WEEK)];

            if (aStyle == 1) {
                return smt.format(c.getTime()) + " (" + dayLabel + ")";
            } else {
                return dayLabel + ", " + smt.format(c.getTime());
            }
        } else {
            return "";
        }
    }

    /**
     * Applies the set object of a settings response to the statics. Each field replaces its value
     * only when non-empty; numeric fields go through parseInt, so a non-numeric one returns false
     * with the earlier fields already applied and the later ones skipped. While settingsLoaded is
     * false it also picks ad networks and unit ids. It may then show an announcement or restart
     * the app when regToDate changed, and finally takes result.poolDate.
     */
    public static boolean parseSettings(String jsonData) {
        try {
            JSONObject jsObj = new JSONObject(jsonData);
            if (jsObj.has("set")) {
                JSONObject jsObj2 = jsObj.getJSONObject("set");

                String liveOnStr = optStringOrEmpty(jsObj2, "liveOn");
                String voucherOnStr = optStringOrEmpty(jsObj2, "voucherOn");
                String statOnStr = optStringOrEmpty(jsObj2, "statOn");
                String analyzeOnStr = optStringOrEmpty(jsObj2, "analyzeOn");
                String favOnStr = optStringOrEmpty(jsObj2, "favOn");
                String refreshLiveStr = optStringOrEmpty(jsObj2, "refreshLive");
                String refreshOffStr = optStringOrEmpty(jsObj2, "refreshOff");
                String regTodateStr = optStringOrEmpty(jsObj2, "regTodate");
                String urlVisit = optStringOrEmpty(jsObj2, "urlVisit");
                String urlDownload = optStringOrEmpty(jsObj2, "urlDownload");
                String urlEmail = optStringOrEmpty(jsObj2, "urlEmail");
                String urlReview = optStringOrEmpty(jsObj2, "urlReview");
                String analyticIdStr = optStringOrEmpty(jsObj2, "analyticId");
                String jackpot_prize = optStringOrEmpty(jsObj2, "jackpot_prize");
                String jackpot_close_time = optStringOrEmpty(jsObj2, "jackpot_close_time");
                String jackpot_close_date = optStringOrEmpty(jsObj2, "jackpot_close_date");
                String annAndroid = optStringOrEmpty(jsObj2, "annouceKeyAndroid");
                String annMsgAndroid = optStringOrEmpty(jsObj2, "annouceMsgAndroid");
                String annUrlAndroid = optStringOrEmpty(jsObj2, "annouceUrlAndroid");

                String adsTypeStr = optStringOrEmpty(jsObj2, "adsType");
                String adsPremiumStr = optStringOrEmpty(jsObj2, "adsPremium");
                String adsInterstitialPercentStr = optStringOrEmpty(jsObj2, "adsInterstitialPercent");
                String adsInterstitialStr = optStringOrEmpty(jsObj2, "adsInterstitial");

                if (liveOnStr.length() > 0) {
                    liveOn = Integer.parseInt(liveOnStr);
                }
                if (voucherOnStr.length() > 0) {
                    voucherOn = Integer.parseInt(voucherOnStr);
                }
                if (statOnStr.length() > 0) {
                    statOn = Integer.parseInt(statOnStr);
                }
                if (analyzeOnStr.length() > 0) {
                    analyzeOn = Integer.parseInt(analyzeOnStr);
                }
                if (favOnStr.length() > 0) {
                    favOn = Integer.parseInt(favOnStr);
                }
                if (refreshLiveStr.length() > 0) {
                    refreshLive = Integer.parseInt(refreshLiveStr);
                }
                if (refreshOffStr.length() > 0) {
                    refreshOff = Integer.parseInt(refreshOffStr);
                }
                if (regTodateStr.length() > 0) {
                    regToDate = regTodateStr;
                }
                if (urlVisit.length() > 0) {
                    visitUrl = urlVisit;
                }
                if (urlDownload.length() > 0) {
                    downloadUrl = urlDownload;
                }
                if (urlEmail.length() > 0) {
                    emailUrl = urlEmail;
                }
                if (urlReview.length() > 0) {
                    reviewUrl = urlReview;
                }
                if (analyticIdStr.length() > 0) {
                    analyticId = analyticIdStr;
                }
                if (jackpot_prize.length() > 0) {
                    jackpotPrize = jackpot_prize;
                }
                if (jackpot_close_time.length() > 0) {
                    jackpotCloseTime = jackpot_close_time;
                }
                if (jackpot_close_date.length() > 0) {
                    jackpotCloseDate = jackpot_close_date;
                }
                if (annAndroid.length() > 0) {
                    annoucementKeyAndroid = annAndroid;
                }
                if (annMsgAndroid.length() > 0) {
                    annoucementMsgAndroid = annMsgAndroid;
                }
                if (annUrlAndroid.length() > 0) {
                    annoucementUrlAndroid = annUrlAndroid;
                }

                if (adsTypeStr.length() > 0) {
                    adsType = adsTypeStr;
                }
                if (adsPremiumStr.length() > 0) {
                    adsPremium = adsPremiumStr;
                }
                if (adsInterstitialPercentStr.length() > 0) {
                    adsInterstitialPercent = Integer.parseInt(adsInterstitialPercentStr);
                }
                if (firstInterstitialPending) {
                    if (adsInterstitialStr.length() > 0) {
                        interstitialInterval = Integer.parseInt(adsInterstitialStr);
                        firstInterstitialPending = false;
                    }
                }
                if (!settingsLoaded) {
                    // Pick the banner and interstitial ad networks by weighted random choice, on first load only
                    try {
                        adsPickedIndex = 0;
                        adsInterstitialPickedIndex = 0;

                        String adsPercentAndroid = optStringOrEmpty(jsObj2, "adsPercentAndroid");
                        String adsDblPercentAndroid = optStringOrEmpty(jsObj2, "adsDblPercentAndroid");
                        String adsFbPercentAndroid = optStringOrEmpty(jsObj2, "adsFbPercentAndroid");

                        if (!(adsPercentAndroid.length() > 0)) {
                            adsPercentAndroid = "0";
                        }
                        if (!(adsDblPercentAndroid.length() > 0)) {
                            adsDblPercentAndroid = "0";
                        }
                        if (!(adsFbPercentAndroid.length() > 0)) {
                            adsFbPercentAndroid = "0";
                        }
                        // The weights split one random draw: with 60, 30 and 10, a draw of 0 to 59
                        // picks 0, 60 to 89 picks 1 and 90 to 99 picks 2. If all weights are zero
                        // or missing, nextInt(0) throws and both indexes stay at the 0 set just
                        // above.
                        int googlePercent = Integer.parseInt(adsPercentAndroid);
                        int dblPercent = Integer.parseInt(adsDblPercentAndroid);
                        int fbPercent = Integer.parseInt(adsFbPercentAndroid);
                        int adsSum0 = googlePercent + dblPercent;
                        int adsSum1 = adsSum0 + fbPercent;

                        int randomIndex = new Random().nextInt(adsSum1);
                        if (randomIndex < googlePercent) {
                            adsPickedIndex = 0;
                        } else if (randomIndex < adsSum0) {
                            adsPickedIndex = 1;
                        } else if (randomIndex < adsSum1) {
                            adsPickedIndex = 2;
                        }

                        String adsInterstitialPercentAndroid = optStringOrEmpty(jsObj2, "adsInterstitialPercentAndroid");
                        String adsDblInterstitialPercentAndroid = optStringOrEmpty(jsObj2, "adsDblInterstitialPercentAndroid");
                        String adsFbInterstitialPercentAndroid = optStringOrEmpty(jsObj2, "adsFbInterstitialPercentAndroid");

                        if (!(adsInterstitialPercentAndroid.length() > 0)) {
                            adsInterstitialPercentAndroid = "0";
                        }
                        if (!(adsDblInterstitialPercentAndroid.length() > 0)) {
                            adsDblInterstitialPercentAndroid = "0";
                        }
                        if (!(adsFbInterstitialPercentAndroid.length() > 0)) {
                            adsFbInterstitialPercentAndroid = "0";
                        }
                        int iGoogle = Integer.parseInt(adsInterstitialPercentAndroid);
                        int iDbl = Integer.parseInt(adsDblInterstitialPercentAndroid);
                        int iFb = Integer.parseInt(adsFbInterstitialPercentAndroid);
                        int iSum0 = iGoogle + iDbl;
                        int iSum1 = iSum0 + iFb;

                        // Same draw with the interstitial weights; a failure here leaves only
                        // adsInterstitialPickedIndex at 0.
                        int interstitialIndex = new Random().nextInt(iSum1);
                        if (interstitialIndex < iGoogle) {
                            adsInterstitialPickedIndex = 0;
                        } else if (interstitialIndex < iSum0) {
                            adsInterstitialPickedIndex = 1;
                        } else if (interstitialIndex < iSum1) {
                            adsInterstitialPickedIndex = 2;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Main
                    if (adsPickedIndex == 0) {
                        adsUnitId = optStringOrEmpty(jsObj2, "adsAndroid");
                    } else if (adsPickedIndex == 1) {
                        adsUnitId = optStringOrEmpty(jsObj2, "adsdblAndroid");
                    } else if (adsPickedIndex == 2) {
                        adsUnitId = optStringOrEmpty(jsObj2, "adsfbAndroid");
                    }

                    // Interstitial
                    if (adsInterstitialPickedIndex == 0) {
                        adsInterstitialUnitId = optStringOrEmpty(jsObj2, "adsInterstitialAndroid");
                    } else if (adsInterstitialPickedIndex == 1) {
                        adsInterstitialUnitId = optStringOrEmpty(jsObj2, "adsdblInterstitialAndroid");
                    } else if (adsInterstitialPickedIndex == 2) {
                        adsInterstitialUnitId = optStringOrEmpty(jsObj2, "adsfbInterstitialAndroid");
                    }

                }

                // Compares keys as integers: a server key above the stored one, e.g. 5 against 3,
                // is adopted, saved under pref_i_ann and shown as an alert with its message and
                // URL; equal or lower keys show nothing. Non-numeric keys are swallowed.
                if (annoucementKeyAndroid.length() > 0) {
                    try {
                        if (annoucementKey.length() <= 0) {
                            annoucementKey = "0";
                        }
                        if (Integer.parseInt(annoucementKey) < Integer.parseInt(annoucementKeyAndroid)) {
                            annoucementKey = annoucementKeyAndroid;
                            try {
                                prefs.edit().putString("pref_i_ann", annoucementKey).apply();
                            } catch (Exception ex1) {
                                ex1.toString();
                            }
                            mainActivity.showAlert(annoucementMsgAndroid, annoucementUrlAndroid, "");
                        }
                    } catch (Exception ex2) {
                        ex2.toString();
                    }

                }
                // The first settings response only records regToDate; a later response with a
                // different value restarts the app through mainActivity.
                try {
                    if (lastDatesKey.equals("")) {
                        lastDatesKey = regToDate;
                    } else {
                        if (lastDatesKey.equals(regToDate) == false) {
                            lastDatesKey = regToDate;
                            mainActivity.restartApp();
                        }
                    }
                } catch (Exception ex) {
                    return false;
                }
            }
            // poolDate is read even when the response has no set object.
            if (jsObj.has("result")) {
                JSONObject jsObj2 = jsObj.getJSONObject("result");
                if (jsObj2.has("poolDate")) {
                    poolDate = optStringOrEmpty(jsObj2, "poolDate");
                }
            }
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    /**
     * Copies the url object into the URL statics, replacing each only when non-empty. The live and
     * cache URLs have every "jlive" turned into "jlive_hide" while useHideUrls is true, and the
     * cache URL is also mirrored into liveUrlHidden and saved under init_cloudurl. Returns false
     * only when parsing throws.
     */
    public static boolean parseUrls(String jsonData) {
        try {
            JSONObject jsObj = new JSONObject(jsonData);
            if (jsObj.has("url")) {
                JSONObject jsObj2 = jsObj.getJSONObject("url");
                String jLive = optStringOrEmpty(jsObj2, "jLive");
                String jDateList = optStringOrEmpty(jsObj2, "jDateList");
                String jHistory = optStringOrEmpty(jsObj2, "jHistory");
                String jPayment = optStringOrEmpty(jsObj2, "jPaymentAndroid");
                String jMoney = optStringOrEmpty(jsObj2, "jMoney");
                String jAnalyze = optStringOrEmpty(jsObj2, "jAnalyze");
                String jNoti = optStringOrEmpty(jsObj2, "jNoti");
                String jDream = optStringOrEmpty(jsObj2, "jDream");
                String jOutlet = optStringOrEmpty(jsObj2, "jOutlet");
                String jFav = optStringOrEmpty(jsObj2, "jFav");
                String jVoucher = optStringOrEmpty(jsObj2, "jVoucher");
                String jCloudBase = optStringOrEmpty(jsObj2, "jLiveCache");

                if (jLive.length() > 0) {
                    liveUrl = jLive;
                    if (useHideUrls) {
                        liveUrl = jLive.replace("jlive", "jlive_hide");
                    }
                }
                if (jCloudBase.length() > 0) {
                    cloudUrl = jCloudBase;
                    if (useHideUrls) {
                        cloudUrl = jCloudBase.replace("jlive", "jlive_hide");
                    }
                    liveUrlHidden = cloudUrl;
                    prefs.edit().putString("init_cloudurl", liveUrlHidden).apply();

                }
                if (jDateList.length() > 0) {
                    dateListUrl = jDateList;
                }
                if (jHistory.length() > 0) {
                    historyUrl = jHistory;
                }
                if (jPayment.length() > 0) {
                    paymentUrl = jPayment;
                }
                if (jMoney.length() > 0) {
                    moneyUrl = jMoney;
                }
                if (jAnalyze.length() > 0) {
                    analyzeUrl = jAnalyze;
                }
                if (jNoti.length() > 0) {
                    notiUrl = jNoti;
                    // A token that registerPushToken could not send yet goes out now.
                    if (tokenSendPending) {
                        new FetchTask(95).execute(notiUrl);
                    }
                }
                if (jDream.length() > 0) {
                    dreamUrl = jDream;
                }
                if (jOutlet.length() > 0) {
                    outletUrl = jOutlet;
                }
                if (jFav.length() > 0) {
                    favUrl = jFav;
                }
                if (jVoucher.length() > 0) {
                    voucherUrl = jVoucher;
                }
            }
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    // Sorts the jackpot and consolation numbers and pads them to four digits
    public static void shuffleDigits(String[] drawStringArr) {
        // Works in place on the caller's array, which needs at least 23 entries; slots 0 to 2 are
        // left alone. Each group of ten is sorted on its own, e.g. jackpot slots "789", "0123" and
        // two blanks become "0123", "0789", then the blanks.
        int[] jackpotArr = new int[10];
        int[] consolFirstArr = new int[10];

        for (int loop = 0; loop < 10; loop++) {
            try {
                // parseInt reads "0123" as 123, and a null slot throws NumberFormatException just
                // like blank or other text.
                jackpotArr[loop] = Integer.parseInt(drawStringArr[loop + 3]);
            } catch (NumberFormatException nfe) {
                jackpotArr[loop] = 10000;
            }
            try {
                consolFirstArr[loop] = Integer.parseInt(drawStringArr[loop + 13]);
            } catch (NumberFormatException nfe) {
                consolFirstArr[loop] = 10000;
            }
        }
        Arrays.sort(jackpotArr);
        Arrays.sort(consolFirstArr);

        for (int loop = 0; loop < 10; loop++) {
            // Blank or non-numeric slots sort last as 10000; that and above become four spaces,
            // the blank marker that isSameNumberPair skips.
            if (jackpotArr[loop] < 10000) {
                // Pads to four digits, e.g. 7 becomes "0007" and 45 becomes "0045".
                if (jackpotArr[loop] < 10) {
                    drawStringArr[loop + 3] = "000" + Integer.toString(jackpotArr[loop]);
                } else if (jackpotArr[loop] < 100) {
                    drawStringArr[loop + 3] = "00" + Integer.toString(jackpotArr[loop]);
                } else if (jackpotArr[loop] < 1000) {
                    drawStringArr[loop + 3] = "0" + Integer.toString(jackpotArr[loop]);
                } else {
                    drawStringArr[loop + 3] = String.valueOf(jackpotArr[loop]);
                }
            } else {
                drawStringArr[loop + 3] = "    ";
            }
            if (consolFirstArr[loop] < 10000) {
                if (consolFirstArr[loop] < 10) {
                    drawStringArr[loop + 13] = "000" + Integer.toString(consolFirstArr[loop]);
                } else if (consolFirstArr[loop] < 100) {
                    drawStringArr[loop + 13] = "00" + Integer.toString(consolFirstArr[loop]);
                } else if (consolFirstArr[loop] < 1000) {
                    drawStringArr[loop + 13] = "0" + Integer.toString(consolFirstArr[loop]);
                } else {
                    drawStringArr[loop + 13] = String.valueOf(consolFirstArr[loop]);
                }
            } else {
                drawStringArr[loop + 13] = "    ";
            }
        }

    }

    /**
     * Read by parseUrls; although declared last, static initialization finishes before any static
     * method here runs, so parseUrls sees true unless other code changes it.
     */
    public static boolean useHideUrls = true;

}
