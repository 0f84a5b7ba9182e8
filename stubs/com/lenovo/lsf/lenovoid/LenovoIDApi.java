package com.lenovo.lsf.lenovoid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import standin.CloudServer;

/**
 * Stand-in for the sign-in SDK (sign-in services are not rebuilt). showAccountPage signs in at
 * once, with no page, the one account that the system property standin.account names (default
 * user@example.com); the app keeps it until setLogout. Its tickets are issued by the cloud
 * stand-in (standin.CloudServer) for that account, in every realm.
 */
public class LenovoIDApi {
    private static final String ACCOUNT = "account";

    public interface OnUkiInfoListener {
        void onResult(UkiInfo ukiInfo);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("standin_lenovoid", Context.MODE_PRIVATE);
    }

    public static LOGIN_STATUS getStatus(Context context) {
        return prefs(context).contains(ACCOUNT) ? LOGIN_STATUS.ONLINE : LOGIN_STATUS.OFFLINE;
    }

    public static void showAccountPage(Context context, String realm, Bundle extras) {
        prefs(context).edit().putString(ACCOUNT, System.getProperty("standin.account", "user@example.com")).commit();
    }

    public static void setLogout(Context context) {
        prefs(context).edit().remove(ACCOUNT).commit();
    }

    /**
     * A new sign-in ticket for the signed-in account, or null when none is signed in.
     */
    public static String getStData(Context context, String realm) {
        String account = prefs(context).getString(ACCOUNT, null);
        return account == null ? null : CloudServer.ticket(account);
    }

    public static AccountInfo getUserId(Context context, String st, String realm) {
        return lookup(st);
    }

    public static AccountInfo getAccountInfo(Context context, String st, String realm) {
        return lookup(st);
    }

    public static void getUkiInfo(Context context, OnUkiInfoListener listener, String realm) {
        String st = getStData(context, realm);
        String[] account = st == null ? null : CloudServer.ticketAccount(st);
        listener.onResult(account == null ? new UkiInfo("", "not signed in") : new UkiInfo(account[3], ""));
    }

    private static AccountInfo lookup(String st) {
        AccountInfo info = new AccountInfo();
        String[] account = CloudServer.ticketAccount(st);
        if (account == null) {
            info.setErrorMessage("The sign-in ticket is missing or expired");
        } else {
            info.setUserId(account[0]);
            info.setPhoneNumber(account[2]);
        }
        return info;
    }
}
