/*
 * Saves one string under the key "token" in the private "token" preferences file and reads it
 * back; getInstance returns a new instance on each call without using its arguments.
 */
package com.Pelnerex.Aprilfool.Design;

import android.content.Context;

/**
 * Keeps the token, the promoted-apps endpoint that StartClass appends the package name to, in
 * SharedPreferences. This class decodes nothing: the token text in StartClass stays hidden, and
 * decrypt hands its text back as it is.
 */
public class CryptoUtil {

    static CryptoUtil getInstance(String key, String salt, byte[] iv) {
        return new CryptoUtil();
    }

    String decrypt(String text) {
        return text;
    }

    // "ffff" when no token is stored yet.
    static String getToken(Context context) {
        return context.getSharedPreferences("token", Context.MODE_PRIVATE).getString("token", "ffff");
    }

    static void saveToken(Context context, String token) {
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // a getToken right after already sees the new value.
        context.getSharedPreferences("token", Context.MODE_PRIVATE).edit().putString("token", token).apply();
    }
}
