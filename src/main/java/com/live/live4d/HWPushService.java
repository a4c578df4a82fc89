package com.live.live4d;

import android.preference.PreferenceManager;

import com.huawei.hms.push.HmsMessageService;

public class HWPushService extends HmsMessageService {
    @Override
    public void onNewToken(String str) {
        super.onNewToken(str);
        "=".concat(String.valueOf(str));
        // Start from the stored token and switch to the new one when it differs
        if (AppState.prefs == null)
            AppState.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        AppState.pushToken = AppState.prefs.getString("token", "0");
        String str2 = AppState.pushToken;
        // A null stored value counts as different, so the new token is taken.
        if (str2 == null || !str2.equals(str)) {
            AppState.pushToken = str;
        }
    }
}
