// Stands in for conceal's SharedPrefsBackedKeyChain: it makes a random AES key
// once and keeps it in the app's preferences.
package com.facebook.android.crypto.keychain;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

public class SharedPrefsBackedKeyChain {
    private final SharedPreferences prefs;

    public SharedPrefsBackedKeyChain(Context context) {
        prefs = context.getSharedPreferences("crypto", Context.MODE_PRIVATE);
    }

    public synchronized byte[] getCipherKey() {
        String key = prefs.getString("cipher_key", null);
        if (key == null) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            key = Base64.encodeToString(bytes, Base64.NO_WRAP);
            prefs.edit().putString("cipher_key", key).commit();
        }
        return Base64.decode(key, Base64.NO_WRAP);
    }
}
