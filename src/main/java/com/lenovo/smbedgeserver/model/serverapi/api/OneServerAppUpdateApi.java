/*
 * Downloads a JSON update manifest and picks the "release" entry with the highest numeric verNo.
 * That entry is reported only when it is newer than the installed version code; otherwise the
 * listener receives null. The listener is optional for both start and result.
 */
package com.lenovo.smbedgeserver.model.serverapi.api;

import com.google.gson.reflect.TypeToken;
import com.lenovo.smbedgeserver.http.OnHttpListener;
import com.lenovo.smbedgeserver.model.serverapi.bean.AppUpdateInfo;
import com.lenovo.smbedgeserver.utils.AppVersionUtils;
import com.lenovo.smbedgeserver.utils.EliLogLevel;
import com.lenovo.smbedgeserver.utils.EmptyUtils;
import com.lenovo.smbedgeserver.utils.GsonUtils;
import com.lenovo.smbedgeserver.utils.LogUtils;

import java.util.ArrayList;

public class OneServerAppUpdateApi extends OneServerBaseApi {

    private static final String TAG = OneServerAppUpdateApi.class.getSimpleName();

    /**
     * Hides the inherited url. The callbacks read this field.
     */
    private String url;
    private OnGetAppUpdateInfoListener onGetAppUpdateInfoListener;

    public OneServerAppUpdateApi() {
    }

    public void getUpdateInfo() {

        url = " https://update.example/smb-android-update/smartstorage.json";

        if(onGetAppUpdateInfoListener != null) {
            onGetAppUpdateInfoListener.onStart(url);
        }

        httpUtils.get(url, new OnHttpListener<String>() {
            @Override
            public void onSuccess(String response) {

                if (onGetAppUpdateInfoListener != null) {
                    ArrayList<AppUpdateInfo> list = null;
                    list = GsonUtils.decodeJSON(response, new TypeToken<ArrayList<AppUpdateInfo>>() {
                    }.getType());

                    AppUpdateInfo appUpdateInfo = null;
                    if (EmptyUtils.isEmpty(list)) {
                        LogUtils.p(EliLogLevel.DEBUG, TAG, "getAppUpdateInfo is null: ");
                    } else {
                        // temp holds the best verNo seen so far. It starts at 0, so release
                        // entries with verNo of 0 or below are never chosen.
                        int temp = 0;
                        for (AppUpdateInfo info : list) {
                            if (info.getChannel().equals("release")) {
                                // verNo must parse as a decimal int. The comparison is strict, so
                                // on a tie the earlier entry wins. For example, release verNos 12,
                                // 15, 15 select the first 15.
                                if (temp < Integer.parseInt(info.getVerNo())) {
                                    temp = Integer.parseInt(info.getVerNo());
                                    appUpdateInfo = info;
                                }
                            }
                        }

                        // 只有升级的版本大于当前，才可以进行升级，否则还是认为已经是最新版本
                        if (temp <= AppVersionUtils.getAppVerCode()) {
                            appUpdateInfo = null;
                        }
                    }

                    // appUpdateInfo is null when the list is empty or no release entry is newer.
                    onGetAppUpdateInfoListener.onSuccess(url, appUpdateInfo);
                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                if (onGetAppUpdateInfoListener != null) {
                    onGetAppUpdateInfoListener.onFailure(url, errorNo, strMsg);
                }

            }

        });

    }

    /**
     * Optional. Without a listener the request is still sent, but its result is dropped.
     */
    public void setOnConfigListener(OnGetAppUpdateInfoListener onGetAppUpdateInfoListener) {
        this.onGetAppUpdateInfoListener = onGetAppUpdateInfoListener;
    }

    public interface OnGetAppUpdateInfoListener {

        void onStart(String url);
        void onFailure(String url, int errorNo, String strMsg);
        void onSuccess(String url, AppUpdateInfo appUpdateInfo);
    }

}
