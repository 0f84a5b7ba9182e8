/*
 * Fetches a JSON list of banner entries and hands the decoded BannerInfo list to an optional
 * listener. onStart fires before the request. The url given to every callback is the value stored
 * in the field, not the address actually fetched.
 */
package com.lenovo.smbedgeserver.model.serverapi.api;

import com.google.gson.reflect.TypeToken;
import com.lenovo.smbedgeserver.http.OnHttpListener;
import com.lenovo.smbedgeserver.model.serverapi.bean.BannerInfo;
import com.lenovo.smbedgeserver.utils.GsonUtils;

import java.util.ArrayList;

/**
 * banner数据接口
 *
 */
public class OneServerBannerApi extends OneServerBaseApi {

    private static final String TAG = OneServerBannerApi.class.getSimpleName();

    /**
     * Hides the inherited url. The callbacks report this value.
     */
    private String url;
    private OnConfigListener onConfigListener;

    public OneServerBannerApi() {
    }

    public void config() {
        url = "https://edgeserver.example/oneserver/api/v1/user/devices";

        if(onConfigListener != null) {
            onConfigListener.onStart(url);
        }

        // The fetch address is given here as a literal and is separate from the url field.
        httpUtils.get("https://edgeserver.example/banner/config_smb.json", new OnHttpListener<String>() {
            @Override
            public void onSuccess(String response) {

                if (onConfigListener != null) {

                    ArrayList<BannerInfo> list = null;
                    // The decoded list is passed on without filtering or checks.
                    list = GsonUtils.decodeJSON(response, new TypeToken<ArrayList<BannerInfo>>() {
                    }.getType());

                    onConfigListener.onSuccess(url, list);
                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                if (onConfigListener != null) {
                    onConfigListener.onFailure(url, errorNo, strMsg);
                }

            }

        });

    }

    public void setOnConfigListener(OnConfigListener onConfigListener) {
        this.onConfigListener = onConfigListener;
    }

    public interface OnConfigListener {
        void onStart(String url);
        void onFailure(String url, int errorNo, String strMsg);
        void onSuccess(String url, ArrayList<BannerInfo> banners);
    }

}
