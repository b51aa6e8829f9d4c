/*
 * Stores login and app settings in the private SharedPreferences file "setting", through one
 * Editor kept for the object's life. Each setter applies its change asynchronously. User fields
 * and the password are passed through PlaybackHelper.encode when saved and through
 * PlaybackHelper.decode when read.
 */
package fm.radio.utils;

import android.content.Context;
import android.content.SharedPreferences;

import fm.radio.model.UserProfile;

public class UserPrefs {
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;
    private Context context;
    private static String uidKey = "uid", nameKey = "name", emailKey = "email", mobileKey = "mobile", rememberKey = "rem",
            passwordKey = "pass", autoLoginKey = "autologin";

    public UserPrefs(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        editor = prefs.edit();

    }

    public Boolean isFirstOpen() {
        // Reads true until setFirstOpen stores a value.
        return prefs.getBoolean("firstopen", true);
    }

    public void saveUser(UserProfile user, Boolean remember, String password) {
        editor.putBoolean(rememberKey, remember);
        // Id, name, phone and email are stored encoded, and the remember flag goes out with them
        // in the same apply.
        editor.putString(uidKey, PlaybackHelper.encode(user.getId()));
        editor.putString(nameKey, PlaybackHelper.encode(user.getName()));
        editor.putString(mobileKey, PlaybackHelper.encode(user.getPhone()));
        editor.putString(emailKey, PlaybackHelper.encode(user.getEmail()));
        editor.putBoolean(rememberKey, remember);
        editor.putString(passwordKey, PlaybackHelper.encode(password));
        editor.apply();
    }

    public void setFirstOpen(Boolean bool) {
        editor.putBoolean("firstopen", bool);
        editor.apply();
    }

    public String getEmail() {
        return PlaybackHelper.decode(prefs.getString(emailKey, ""));
    }

    public void clearSavedPassword(Boolean remember) {
        editor.putBoolean(rememberKey, remember);
        // Clears only the password; the other saved user fields stay.
        editor.putString(passwordKey, "");
        editor.apply();
    }

    public String getPassword() {
        return PlaybackHelper.decode(prefs.getString(passwordKey, ""));
    }

    public void setNotificationsEnabled(Boolean bool) {
        editor.putBoolean("noti", bool);
        editor.apply();
    }

    public Boolean isNotificationsEnabled() {
        // Defaults to on when never set.
        return prefs.getBoolean("noti", true);
    }

    public void setAutoLogin(Boolean bool) {
        editor.putBoolean(autoLoginKey, bool);
        editor.apply();
    }

    public Boolean isAutoLogin() {
        // Also defaults to on, while isRemembered defaults to off.
        return prefs.getBoolean(autoLoginKey, true);
    }

    public Boolean isRemembered() {
        return prefs.getBoolean(rememberKey, false);
    }
}
