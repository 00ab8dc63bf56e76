/*
 * Reacts to the broadcasts it is registered for by initialising the SDK with the configured device
 * id and server. Only after that succeeds does it turn SDK logging off and start the EPG sync
 * request through NavigationUtils.callEpgSyncApiCall. A failed init is logged and nothing else
 * happens, so no sync is started from that broadcast.
 */
package com.evberen.tvapp.livetv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evberen.tvapp.util.Constants;
import com.evberen.tvapp.util.DeviceConfiguration;
import com.evberen.tvapp.util.NavigationUtils;
import com.evberen.tvapp.util.YuppLog;
import com.evberen.yupptvsdk.YuppTVSDK;

public class InitializationReceiver extends BroadcastReceiver {

    private static final String TAG = "InitializationReceiver";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        YuppLog.e(TAG,"#onReceive"+intent.toString());
        YuppTVSDK.init(context, DeviceConfiguration.DEVICE_ID, Constants.APISERVER, new YuppTVSDK.YuppTVSDKCallback<String>() {
            @Override
            public void onSuccess(String s) {
                YuppTVSDK.setLogEnabled(false);
                YuppLog.e(TAG,"c InitializationReceiver"+intent.toString());
                // Runs inside the init callback because the EPG request depends on the SDK being
                // initialised first.
                NavigationUtils.callEpgSyncApiCall(context);
            }

            @Override
            public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                YuppLog.e(TAG,"#onFailure#InitializationReceiver"+error.getMessage());
            }
        });

    }
}
