/*
 * Loads the devices bound to the account and prepares each one's connection details before handing
 * the list to a listener. list fires onStart and issues a GET with the access token in the query
 * string. requestListener decodes data into DeviceInfo objects and, for each, copies platform
 * flags plus sid and domain from its links onto the embedded Device. Server errors go to onFailure
 * with their code and message, and transport failures with errno.
 */
package com.lenovo.smbedgeserver.model.serverapi.api;

import com.google.gson.reflect.TypeToken;
import com.lenovo.smbedgeserver.db.bean.Device;
import com.lenovo.smbedgeserver.db.bean.DeviceInfo;
import com.lenovo.smbedgeserver.db.bean.Link;
import com.lenovo.smbedgeserver.http.OnHttpListener;
import com.lenovo.smbedgeserver.utils.EmptyUtils;
import com.lenovo.smbedgeserver.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取设备列表
 */
public class OneServerListDeviceApi extends OneServerBaseApi {
	private static final String TAG = "OneServerListDeviceApi";
	private final String accessToken;
	private OnListDeviceListener onListDeviceListener;
	private String url;

	public OneServerListDeviceApi(String accessToken) {
		this.accessToken = accessToken;
	}

	public interface OnListDeviceListener {
		void onStart(String url);

		void onSuccess(String url, ArrayList<DeviceInfo> deviceList);

		void onFailure(String url, int code, String msg);
	}

	private OnHttpListener<String> requestListener = new OnHttpListener<String>() {
		@Override
		public void onSuccess(String result) {
			if (onListDeviceListener != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getBoolean("result")) {
						Type type = new TypeToken<List<DeviceInfo>>() {
						}.getType();
						ArrayList<DeviceInfo> deviceList = GsonUtils.decodeJSON(jsonObject.getString("data"), type);
						// When the list is empty, link processing is skipped and the list is
						// passed to onSuccess unchanged.
						if(!EmptyUtils.isEmpty(deviceList)){
							for (DeviceInfo deviceInfo: deviceList) {
								Device device = deviceInfo.getDevice();
								ArrayList<Link> links = deviceInfo.getLinks();
								if (!EmptyUtils.isEmpty(links)){
									// Links are applied in order and both known platforms write
									// sid and domain, so the last matching link wins: with agora
									// (sid A) then m2m (sid B), the device ends with agora and m2m
									// both true, sid B and the m2m link's domain.
									for (Link link : links) {
										if ("agora".equals(link.getPlatform())) {
											device.setAgora(true);
											device.setSid(link.getSid());
											device.setDomain(link.getDomain());
										}else if ("m2m".equals(link.getPlatform())){
											device.setM2m(true);
											device.setSid(link.getSid());
											device.setDomain(link.getDomain());
										}else {
											// A link with any other platform value changes nothing
											// on the device.
											continue;
										}
									}
								}else{
									// no link list: fall back to the single m2m link
									Link m2m = deviceInfo.getM2m();
									if(m2m != null){
										device.setM2m(true);
										device.setSid(m2m.getSid());
										device.setDomain(m2m.getDomain());
									}
								}
							}
						}
						onListDeviceListener.onSuccess(url, deviceList);
					} else {
						String msg = jsonObject.getJSONObject("error").getString("msg");
						int code = jsonObject.getJSONObject("error").getInt("code");
						onListDeviceListener.onFailure(url, code, msg);
					}
				} catch (JSONException e) {
					// A JSON error while decoding only prints the stack trace, so no callback
					// reaches the listener.
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFailure(Throwable t, int errno, String strMsg) {
			if (onListDeviceListener != null) {
				onListDeviceListener.onFailure(url, errno, strMsg);
			}
		}
	};

	public void list() {
		url = "https://edge.example/oneserver/api/v1/user/devices";

		if (onListDeviceListener != null) {
			onListDeviceListener.onStart("https://edge.example/oneserver/api/v1/user/devices");
		}
		// The token goes straight into the query string here instead of into a parameter map as in
		// the other requests.
		httpUtils.get(url + "?token=" + accessToken, requestListener);
	}

	public void setOnListDeviceListener(OnListDeviceListener onListDeviceListener) {
		this.onListDeviceListener = onListDeviceListener;
	}
}
