/*
 * Holds input checks, a network check and a symmetric cipher wrapper. The wrapper,
 * encryptDecryptData, stores its key source and IV in static fields shared by every caller. It
 * picks the IV from the app type and passes the result to MorseCodeLib. generateKey hashes the
 * app's signing certificate and is used only when no IV is set.
 */
package com.evberen.yupptvsdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.evberen.yupptvsdk.R;
import com.evberen.yupptvsdk.enums.Device;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidatorUtils {
    /**
     * Overwritten on every encryptDecryptData call that has a context, so it reflects the app type
     * of the most recent call.
     */
    public static String iVector = null;
    /**
     * Set only while null, so the first call decides the key source for the life of the process.
     */
    private static String hashvalue = null;

    public static final boolean isValidPassword(String password) {
        // Null is rejected and length is the only rule: "abc123" passes, "abc12" fails.
        return password != null && password.length() >= 6;
    }

    public static final boolean isNumber(String mobile) {
        // Needs one or more ASCII digits across the whole string, so "" and "+44" return false.
        Pattern pattern = Pattern.compile("[0-9]+");
        Matcher matcher = pattern.matcher(mobile);
        return matcher.matches();
    }

    public static final boolean isValidEmail(String email) {
        final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@" + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Returns the input unchanged when it is null or context is null, returns null on a cipher
     * error, and otherwise returns the encrypted or decrypted text. Decryption only reverses
     * encryption when both calls use an app type that maps to the same IV and run in a process
     * with the same stored hashvalue.
     */
    public static String encryptDecryptData(String haskey, String plainText, boolean isEncrypt, Context context, int apptype) {
        if (plainText == null) {
            return plainText;
        }

        // A haskey passed after the first call is ignored, because hashvalue is already non-null.
        if (hashvalue == null && apptype == Integer.parseInt(Device.LYCATV.getValue())) {
            hashvalue = "YOUR_LYCA_HASH_KEY";
        } else if (hashvalue == null && haskey != null && !haskey.isEmpty()) {
            hashvalue = haskey;
        } else if (hashvalue == null) {
            hashvalue = "YOUR_DEFAULT_HASH_KEY";
        }

        if (hashvalue != null && context != null) {
            try {
                MorseCodeLib morseCodeLib = new MorseCodeLib();
                // the IV depends on the app type
                if (apptype == Integer.parseInt(Device.ANDROIDTV.getValue())) {
                    iVector = "YOUR_ANDROID_IV";
                } else if (apptype == Integer.parseInt(Device.MOBILE.getValue())) {
                    iVector = "YOUR_MOBILE_IV";
                } else if (apptype == Integer.parseInt(Device.FIRETV.getValue())) {
                    iVector = "YOUR_ANDROID_IV";
                } else if (apptype == Integer.parseInt(Device.LEBARA.getValue()) || apptype == Integer.parseInt(Device.LEBARA_COSHIP.getValue())) {
                    iVector = "YOUR_ANDROID_IV";
                } else if (apptype == Integer.parseInt(Device.SCOPE.getValue())) {
                    iVector = "YOUR_ANDROID_IV";
                } else if (apptype == Integer.parseInt(Device.HUMAX.getValue())) {
                    iVector = "YOUR_ANDROID_IV";
                } else if (apptype == Integer.parseInt(Device.STBTV.getValue())) {
                    iVector = "YOUR_ANDROID_IV";
                } else if (apptype == Integer.parseInt(Device.JIOTV.getValue())) {
                    iVector = "YOUR_DEFAULT_IV";
                } else if (apptype == Integer.parseInt(Device.LYCATV.getValue())) {
                    iVector = "YOUR_ANDROID_IV";
                } else {
                    iVector = "YOUR_DEFAULT_IV";
                }

                String iv = iVector;
                if (iv == null) {
                    iv = morseCodeLib.decrypt(context.getResources().getString(R.string.initialization_vector_test), generateKey(context), generateKey(context));
                    if (iv == null) {
                        return plainText;
                    } else {
                        iVector = iv;
                    }
                }
                // The cipher key comes from hashvalue alone, so it is the same in both directions
                // and for every app type.
                String key = MorseCodeLib.SHA256(hashvalue, 32);
                if (isEncrypt) {
                    return morseCodeLib.encrypt(plainText, key, iv);
                } else {
                    return morseCodeLib.decrypt(plainText, key, iv);
                }
            } catch (Exception exception) {
                YuppLog.error("exception", exception.toString());
                return null;
            }
        } else {
            return plainText;
        }
    }

    /**
     * Hashes the first signing certificate with SHA-1 and returns it Base64 encoded with DEFAULT
     * flags, which add a trailing newline. Returns "" when context is null, no signatures are
     * found, or any step throws.
     */
    public static String generateKey(Context context) {
        if (context == null) {
            return "";
        }

        try {
            Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures.length > 0) {
                Signature signature = signatures[0];
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                return new String(Base64.encode(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            YuppLog.error("name not found", e.toString());
        } catch (NoSuchAlgorithmException e) {
            YuppLog.error("no such an algorithm", e.toString());
        } catch (Exception e) {
            YuppLog.error("exception", e.toString());
        }

        return "";
    }

    public static boolean hasInternet(Context context) {
        // The context must be non-null. The result is false when there is no active network.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

}
