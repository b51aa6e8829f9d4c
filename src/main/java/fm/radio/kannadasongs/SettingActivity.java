/*
 * Shows two UserPrefs flags, notifications and automatic sign-in, as switches. Each switch is set
 * from the stored value in onCreate and writes its new value back on every change, with no save
 * step. The toolbar's home arrow acts as back.
 */
package fm.radio.kannadasongs;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import fm.radio.utils.PlaybackHelper;
import fm.radio.utils.UserPrefs;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The settings UserPrefs keeps: notifications and signing in automatically. Each switch is saved
 * as soon as it changes.
 */
public class SettingActivity extends AppCompatActivity {

    PlaybackHelper windowHelper;
    UserPrefs userPrefs;
    Toolbar toolbar;
    SwitchCompat notificationSwitch, autoLoginSwitch;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        windowHelper = new PlaybackHelper(this);
        // The window is set up by PlaybackHelper before the views are looked up.
        windowHelper.applyWindowSettings(getWindow());
        userPrefs = new UserPrefs(this);

        toolbar = findViewById(R.id.toolbar_setting);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        notificationSwitch = findViewById(R.id.switch_noti);
        // The stored value is applied before the listener is attached, so setting it does not
        // write it straight back.
        notificationSwitch.setChecked(userPrefs.isNotificationsEnabled());
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                userPrefs.setNotificationsEnabled(isChecked);
            }
        });

        autoLoginSwitch = findViewById(R.id.switch_autologin);
        // Same order as the notification switch: read first, then listen.
        autoLoginSwitch.setChecked(userPrefs.isAutoLogin());
        autoLoginSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                userPrefs.setAutoLogin(isChecked);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home goes back, yet the call still falls through to super and returns its result
            // rather than true.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
