package com.live.live4d;

import com.huawei.hms.push.HmsMessageService;

public class HWPushService extends HmsMessageService {
    @Override
    public void onNewToken(String str) {
        super.onNewToken(str);
        "=".concat(String.valueOf(str));
        // Start from the stored token and switch to the new one when it differs
        b_2.M1 = b_2.r.getString("token", "0");
        String str2 = b_2.M1;
        // A null stored value counts as different, so the new token is taken.
        if (str2 == null || !str2.equals(str)) {
            b_2.M1 = str;
        }
    }
}
