// Stand-in for Huawei Push Kit's HmsMessageService (push service, not rebuilt here): a plain
// service whose token hook does nothing unless overridden.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }
}
