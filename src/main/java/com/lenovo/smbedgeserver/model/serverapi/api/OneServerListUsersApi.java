/*
 * Lists the members of the device identified by sn that the logged-in user manages. list builds a
 * GET URL carrying token and sn, fires onStart and sends it. requestListener reads the data array
 * twice, once as a raw JSONArray and once decoded through Gson into OneServerUserDevice objects,
 * and passes both to onSuccess.
 */
package com.lenovo.smbedgeserver.model.serverapi.api;

import com.google.gson.reflect.TypeToken;
import com.lenovo.smbedgeserver.http.OnHttpListener;
import com.lenovo.smbedgeserver.model.serverapi.bean.OneServerUserDevice;
import com.lenovo.smbedgeserver.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取当前登录User所管理的设备下的用户列表信息
 */
public class OneServerListUsersApi extends OneServerBaseApi {
	private static final String TAG = "OneServerListUsersApi";
	private OnListUserListener onListUserListener;
	private final String sn;
	private final String token;
	private String url;

	public OneServerListUsersApi(String token, String sn) {
		this.sn = sn;
		this.token = token;
	}

	public interface OnListUserListener {
		void onStart(String url);

		void onSuccess(String url, ArrayList<OneServerUserDevice> userList,
				JSONArray allDevices);

		void onFailure(String url, int code, String msg);

	}

	private OnHttpListener<String> requestListener = new OnHttpListener<String>() {
		@Override
		public void onSuccess(String result) {
			if (onListUserListener != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getBoolean("result")) {
						// If data is missing or not an array this throws, and the catch block only
						// prints the trace, so the listener receives no callback.
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						Type type = new TypeToken<ArrayList<OneServerUserDevice>>() {
						}.getType();
						// The same data text is decoded again into typed beans, so one reply gives
						// the listener both the typed list and the raw array.
						ArrayList<OneServerUserDevice> users = GsonUtils
								.decodeJSON(jsonObject.getString("data"), type);
						onListUserListener.onSuccess(url, users, jsonArray);
					} else {
						String msg = jsonObject.getJSONObject("error").getString("msg");
						int code = jsonObject.getJSONObject("error").getInt("code");
						onListUserListener.onFailure(url, code, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFailure(Throwable t, int errno, String strMsg) {
			if (onListUserListener != null) {
				onListUserListener.onFailure(url, errno, strMsg);
			}
		}
	};

	public void list() {
		// Token and sn are appended to the path directly, so url holds the full query string, and
		// that is what onStart and every later callback report.
		url = "https://edge.example/oneserver/api/v1/"
				+ "user/device/members?token="
				+ token + "&sn=" + sn;
		if (onListUserListener != null) {
			onListUserListener.onStart(url);
		}
		httpUtils.get(url, requestListener);
	}

	public void setOnListUserListener(OnListUserListener onListUserListener) {
		this.onListUserListener = onListUserListener;
	}

}
