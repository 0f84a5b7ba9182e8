/*
 * Compares the running package's signing certificates with a configured fingerprint. getSignatures
 * reads the certificates through the package manager in the way the platform level allows. sha256
 * turns each one into upper-case hex with colons between bytes. check stops at the first match.
 * Any lookup or digest failure is printed and gives false.
 */
package com.lenovo.smbedgeserver.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import java.security.MessageDigest;

/**
 * Checks that the installed package is signed with the expected certificate: the SHA-256
 * fingerprint of each signing certificate, as colon-separated hex, against the given one.
 */
public class SignCheck {
    private final Context context;
    private final String fingerprint;

    public SignCheck(Context context, String fingerprint) {
        this.context = context;
        this.fingerprint = fingerprint;
    }

    /**
     * @return true only when one of the package's signing certificates has the given fingerprint
     */
    public boolean check() {
        try {
            for (Signature signature : getSignatures()) {
                // equalsIgnoreCase accepts the expected fingerprint in either letter case, but it
                // must still have a colon between each pair of hex digits.
                if (fingerprint.equalsIgnoreCase(sha256(signature.toByteArray()))) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    private Signature[] getSignatures() throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        String pkg = context.getPackageName();
        Signature[] signatures;
        // From API 28 the signing-certificates query is used. Older releases only offer the
        // deprecated signatures field, which is why the warning is suppressed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            PackageInfo info = pm.getPackageInfo(pkg, PackageManager.GET_SIGNING_CERTIFICATES);
            signatures = info.signingInfo == null ? null : info.signingInfo.getApkContentsSigners();
        } else {
            signatures = pm.getPackageInfo(pkg, PackageManager.GET_SIGNATURES).signatures;
        }
        // An empty array makes check's loop run zero times and return false, instead of failing on
        // null.
        return signatures == null ? new Signature[0] : signatures;
    }

    private static String sha256(byte[] cert) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(cert);
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            if (sb.length() > 0) {
                sb.append(':');
            }
            // Each byte becomes two upper-case digits. For example, bytes 0x0A and 0xFF give
            // "0A:FF", and a 32-byte digest gives 95 characters.
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
