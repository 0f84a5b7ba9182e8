/*
 * Static helpers answer questions about the device's account setup and handle small data tasks for
 * login screens. The installed-package checks look up the lsf and lsf.user packages and only count
 * a package that exists and is enabled. hasLenovoAccount and getAccountType combine these checks
 * with a settings bean, stored contacts and AccountManager. The remaining helpers classify
 * usernames, hash a signing certificate's key modulus, convert dp to pixels, and fetch or cache
 * avatar bitmaps under the app's files directory. The region and country-code prefix are mutable
 * statics shared by every caller in the process.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.lenovo.lsf.lenovoid.data.ContactStore;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class LenovoIdUtils {

    /**
     * Process-wide prefix whose length (not its text) stripCountryCode uses to decide how many
     * leading characters to drop; replaced through setCountryCodePrefix.
     */
    private static String countryCodePrefix = "+86";
    private static String region = "中国";

    /**
     * Returns 0 when the lsf package is absent or disabled, so any version threshold comparison
     * then fails.
     */
    private static int getLsfVersionCode(Context context) {
        PackageManager pm = context.getPackageManager();
        int versionCode = 0;
        PackageInfo lsfPi = null;
        try {
            lsfPi = pm.getPackageInfo("com.lenovo.lsf",
                    PackageManager.GET_SIGNATURES);
            if (lsfPi != null) {
                if (lsfPi.applicationInfo.enabled) {
                    versionCode = lsfPi.versionCode;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    /**
     * 空串或以USS开头（不区分大小写）视为USS账户
     */
    public static boolean isUssAccount(String account) {
        // Null and empty both count as USS, so callers without a username take the USS path.
        if (TextUtils.isEmpty(account)) {
            return true;
        }
        // Case-insensitive match on the first three characters; a non-empty string shorter than
        // three characters returns false.
        return account.regionMatches(true, 0, "USS", 0, 3);
    }

    /**
     * 只以Lsf.apk是否安装并启用来粗略判断
     */
    public static boolean isLsfInstalled(Context context) {
        boolean isInstalled = false;
        PackageManager pm = context.getPackageManager();
        PackageInfo lsfPi = null;
        try {
            lsfPi = pm.getPackageInfo("com.lenovo.lsf",
                    PackageManager.GET_SIGNATURES);
            if (lsfPi != null) {
                if (lsfPi.applicationInfo.enabled) {
                    isInstalled = true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return isInstalled;
    }

    /**
     * An enabled lsf.user package wins on its own; otherwise the lsf package's versionCode must
     * exceed the threshold. Same logic and threshold as isLsfCompatible.
     */
    public static boolean isLsfAvailable(Context ctx) {
        if (isLsfUserInstalled(ctx))
            return true;
        else
            return getLsfVersionCode(ctx) > 4500000;
    }

    /**
     * Same shape as isLsfAvailable but with a higher versionCode threshold, so a version can be
     * available without being new.
     */
    public static boolean isLsfNewVersion(Context ctx) {
        if (isLsfUserInstalled(ctx))
            return true;
        else
            return getLsfVersionCode(ctx) > 4721900;
    }

    public static boolean isLsfCompatible(Context ctx) {
        if (isLsfUserInstalled(ctx))
            return true;
        else
            return getLsfVersionCode(ctx) > 4500000;
    }

    public static boolean isEnglishLocale(Context context){
        // Looks only at the first locale in the configuration list and compares its language code
        // with "en", ignoring case.
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage().equalsIgnoreCase("en");
    }

    public static boolean isLsfUserInstalled(Context context) {
        boolean isInstalled = false;
        PackageManager pm = context.getPackageManager();
        PackageInfo lsfPi = null;
        try {
            lsfPi = pm.getPackageInfo("com.lenovo.lsf.user",
                    PackageManager.GET_SIGNATURES);
            if (lsfPi != null) {
                if (lsfPi.applicationInfo.enabled) {
                    isInstalled = true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return isInstalled;
    }

    public static boolean hasLenovoAccount(Context context) {
        try {
            // When this app is itself the lsf.user package it never reports an external account.
            if ("com.lenovo.lsf.user".equals(context.getPackageName()))
                return false; // if current apk is lsf_user then return false;
            PackageManager pm = context.getPackageManager();
            PackageInfo lsfPi = null;
            try {
                lsfPi = pm.getPackageInfo("com.lenovo.lsf.user",
                        PackageManager.GET_SIGNATURES);
                // The lsf.user branch resolves fully when that package is enabled. When it is
                // missing or disabled, control falls through to the lsf check below.
                if ((lsfPi != null) && lsfPi.applicationInfo.enabled) {
                    LenovoSetBean lsb = LenovoSetLoader.load(context);
                    // With no settings bean, an enabled package alone counts as having an account.
                    if (lsb != null) {
                        if (lsb.half_contact_apk) {
                            String[] contacts = ContactStore.getContacts(context);
                            // In half-contact mode, stored contacts force false; otherwise the
                            // answer depends on whether AccountManager holds accounts of the
                            // resolved type.
                            if (contacts != null && contacts.length > 0) {
                                return false;
                            } else {
                                Account[] existing = AccountManager.get(context).getAccountsByType(
                                        getAccountType(context));
                                return (existing != null && existing.length > 0);
                            }
                        } else {
                            return lsb.is_contect_apk;
                        }
                    } else {
                        return true;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
            }

            try {
                lsfPi = pm.getPackageInfo("com.lenovo.lsf",
                        PackageManager.GET_SIGNATURES);
                if ((lsfPi != null) && lsfPi.applicationInfo.enabled) {

                    // These version-name prefixes of the lsf package are always treated as having
                    // no account, before any settings are read.
                    if (lsfPi.versionName.startsWith("V3.5.")
                            || lsfPi.versionName.startsWith("V4.0.0.")
                            || lsfPi.versionName.startsWith("V4.0.5.")) {
                        return false;
                    }
                    LenovoSetBean lsb = LenovoSetLoader.load(context);
                    if (lsb == null) {
                        return true;
                    } else {
                        // Half-contact mode with stored contacts returns false. With no contacts
                        // it leaves this block and reaches the AccountManager check after the try.
                        if (lsb.half_contact_apk) {
                            String[] contacts = ContactStore.getContacts(context);
                            if (contacts != null && contacts.length > 0) {
                                return false;
                            }
                        } else {
                            return lsb.is_contect_apk;
                        }
                    }
                } else {
                    return false;
                }
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
            Account[] existing = AccountManager.get(context).getAccountsByType(
                    getAccountType(context));
            return (existing != null && existing.length > 0);
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Resolves to the lsf account type only when the lsf package is enabled and lsf.user is not;
     * every other combination gives the lsf.user account type.
     */
    public static String getAccountType(Context context) {

        if ("com.lenovo.lsf.user"
                .equals(context.getPackageName())) {
            return "com.lenovo.lsf.user.account";// if current apk is lsf_user then
            // return lsf_user.account;
        }
        if (isLsfUserInstalled(context)) {
            // Lenovo ID apk exists. Force to use Lenovo ID stored account.
            return "com.lenovo.lsf.user.account";
        }
        if (isLsfInstalled(context)) {
            return "com.lenovo.lsf.account";
        } else {
            return "com.lenovo.lsf.user.account";
        }
    }

    /**
     * Returns 2 when the name contains "@" and 1 otherwise, including for null.
     */
    public static int getLoginType(String username) {
        int loginType = 1;
        if (username != null && username.contains("@")) {
            loginType = 2;
        }
        return loginType;
    }

    /**
     * Parses the bytes as an X.509 certificate and takes the key's toString text. It accepts two
     * layouts: "modulus: " up to a newline, or "modulus=" up to a comma.
     */
    public static String getCertModulusDigest(byte[] sig) {
        try {
            InputStream in = new ByteArrayInputStream(sig);
            CertificateFactory certFactory = CertificateFactory
                    .getInstance("X.509");
            X509Certificate cert = (X509Certificate) certFactory
                    .generateCertificate(in);
            PublicKey pk = cert.getPublicKey();

            String str = pk.toString();
            int p = str.indexOf("modulus: ");
            // p > 0 means a match at index 0 is ignored. If neither marker is found, the whole key
            // text is hashed unchanged.
            if (p > 0) {
                str = str.substring(p + "modulus: ".length(),
                        str.indexOf("\n", str.indexOf("modulus:")));
            } else {
                p = str.indexOf("modulus=");
                if (p > 0) {
                    str = str.substring(p + "modulus=".length(),
                            str.indexOf(",", str.indexOf("modulus=")));
                }
            }
            return md5Hex(str);
        } catch (CertificateException e) {
            // A parse failure is logged and yields null; a null or malformed input that raises a
            // different exception is not caught here.
            LogHelper.log("Utility", e.getMessage());
        }
        return null;
    }

    /**
     * Exact, case-sensitive match on the channel name; any other value maps to 0, and a null
     * channel throws.
     */
    public static int getThirdPartyType(String channel) {
        if (channel.equals("google"))
            return 5;
        if (channel.equals("facebook"))
            return 6;
        if (channel.equals("sina"))
            return 3;
        if (channel.equals("qqsns"))
            return 4;
        return 0;
    }

    public static void setRegion(String reg) {
        region = reg;
    }

    public static String getRegion() {
        return region;
    }

    public static void setCountryCodePrefix(String prefix) {
        countryCodePrefix = prefix;
    }

    public static String getCountryCodePrefix() {
        return countryCodePrefix;
    }

    /**
     * Applies only to strings without "@" that are at least five characters long and contain "+"
     * anywhere. It then removes as many leading characters as the current prefix has, e.g. a
     * three-character prefix turns "+8612345" into "12345".
     */
    public static String stripCountryCode(String mobilePhone) {
        if (!mobilePhone.contains("@") && mobilePhone.length() >= 5
                && mobilePhone.contains("+"))
            mobilePhone = mobilePhone.substring(countryCodePrefix.length());
        return mobilePhone;
    }

    /**
     * Produces 32 lowercase hex digits, padding bytes below 0x10 with a leading zero, and returns
     * only the 16 digits from index 8 to 23. It returns null if MD5 or UTF-8 is unavailable.
     */
    private static String md5Hex(String str) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            LogHelper.log("Utility", e.getMessage());
        }
        if (md5 == null)
            return null;
        try {
            md5.update(str.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return null;
        }

        byte[] hash = md5.digest();

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < hash.length; ++i) {
            if ((hash[i] & 0xFF) < 0x10)
                sb.append("0");
            sb.append(Long.toString(hash[i] & 0xFF, 16));
        }
        // substring(8, 24) keeps the middle half of the 32-character digest.
        return sb.toString().substring(8, 24);
    }

    /**
     * Adds 0.5 before truncation to round to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
     * 0.5 = 5.0, so 5 px; 10 dp at density 2.0 gives 20.5, so 20 px.
     */
    public static int dpToPx(Context context, float dpi) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float scale = dm.density;
        return (int) (dpi * scale + 0.5f);
    }

    /**
     * Every failure, including a malformed URL or network error, returns null; the stream is
     * closed by try-with-resources before returning.
     */
    public static Bitmap loadBitmapFromUrl(String url) {
        try {
            URL aURL = new URL(url);
            try (InputStream is = aURL.openStream()) {
                Bitmap bm = BitmapFactory.decodeStream(is);
                return bm;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes to files/.lenovo/<username>.jpg, replacing any earlier file for the same username.
     * Null bitmap or context, or a missing files directory, does nothing; I/O errors are silently
     * dropped.
     */
    public static void saveAvatarBitmap(Context context, Bitmap bitmap, String username) {
        if (bitmap == null || context == null) {
            return;
        }
        File path = context.getFilesDir();
        if (path == null) {
            return;
        }
        File iconFolder = new File(path.getPath() + "/.lenovo/");
        File iconFile = new File(path.getPath() + "/.lenovo/" + username
                + ".jpg");
        OutputStream out = null;
        try {
            if (!iconFolder.exists()) {
                iconFolder.mkdirs();
            }
            if( iconFile.exists() ){
                iconFile.delete();
            }
            iconFile.createNewFile();
            out = new FileOutputStream(iconFile);
            // Quality 100 with the PNG format; the stream is flushed here and closed in finally
            // even if compression throws an IOException.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            if( out!= null ){
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Reads back the file path that saveAvatarBitmap writes. It returns null for a null context, a
     * missing files directory or a missing file, and otherwise whatever BitmapFactory decodes.
     */
    public static Bitmap loadAvatarBitmap(Context context, String username) {
        if (context == null) {
            return null;
        }
        File path = context.getFilesDir();
        if (path == null) {
            return null;
        }
        File iconFile = new File(path.getPath() + "/.lenovo/" + username
                + ".jpg");
        if (!iconFile.exists())
            return null;
        return BitmapFactory.decodeFile(path.getPath() + "/.lenovo/" + username
                + ".jpg");
    }

}
