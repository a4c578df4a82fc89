package com.live.live4d;

import android.preference.PreferenceManager;

import com.huawei.hms.push.HmsMessageService;

public class HWPushService extends HmsMessageService {
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Start from the stored token and switch to the new one when it differs
        if (AppState.prefs == null)
            AppState.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        AppState.pushToken = AppState.prefs.getString("token", "0");
        String storedToken = AppState.pushToken;
        // A null stored value counts as different, so the new token is taken.
        if (storedToken == null || !storedToken.equals(token)) {
            AppState.pushToken = token;
        }
    }
}
