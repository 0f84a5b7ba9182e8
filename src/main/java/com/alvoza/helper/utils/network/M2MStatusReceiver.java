/*
 * Turns SDK status broadcasts into OnM2MChangeListener calls. Only intents with the action
 * BROADCAST_P2P_STATUS_CHANGE_ACTION are handled. The SID, connection type and error code are read
 * from the P2P_STATUS_CHANGE bundle, logged, and passed on unchanged.
 */
package com.alvoza.helper.utils.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alvoza.helper.utils.ILog;

public class M2MStatusReceiver extends BroadcastReceiver {

    private static final String TAG = M2MStatusReceiver.class.getSimpleName();

    private OnM2MChangeListener onM2MChangeListener;

    public M2MStatusReceiver(OnM2MChangeListener onM2MChangeListener) {
        this.onM2MChangeListener = onM2MChangeListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Intents without an action are ignored.
        if (action == null) {
            return;
        }

        if (action.equals("BROADCAST_P2P_STATUS_CHANGE_ACTION")) {
            Bundle bundle = intent.getBundleExtra("P2P_STATUS_CHANGE");
            String sid = bundle.getString("KEY_SID");
            int type = bundle.getInt("KEY_TYPE");
            int errorCode = bundle.getInt("KEY_ERROR_CODE");
            ILog.e(TAG, "M2M Status change SID " + sid + " type " + type + " errorcode " + errorCode);

            // The type affects only logging here: 0 is connecting, 1 is LAN, 2 or 4 is P2P and 8
            // is relay. Any other positive type also logs the connection time from the bundle.
            switch (type) {
                case 0x00:
                    ILog.e(TAG, "M2M connect type : CONNECTION");
                    break;
                case 0x01:
                    ILog.e(TAG, "M2M connect type : LAN");
                    break;
                case 0x02:
                case 0x04:
                    ILog.e(TAG, "M2M connect type : P2P");
                    break;
                case 0x08:
                    ILog.e(TAG, "M2M connect type : RELAY");
                    break;
                default:
                    if (type > 0) {
                        int connection_time = bundle.getInt("KEY_CONNECTION_TIME");
                        ILog.e(TAG, "M2M connection time : " + connection_time);
                    }
                    break;
            }
            int ping_time = bundle.getInt("KEY_PINGTIME");

            // The listener receives every handled broadcast whatever its type, 0 and -1 included.
            if (onM2MChangeListener != null) {
                onM2MChangeListener.onM2MChange(sid, type, errorCode);
            }

        }

    }
}
