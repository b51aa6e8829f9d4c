/*
 * Displays the current user's name, email and phone after a server lookup, or a not-logged message
 * when there is no user id. onCreate wires up the views and chooses between that message and
 * loadProfile. loadProfile runs UserProfileTask, whose listener shows a progress dialog and fills
 * the views through populateProfileViews when both response and requestType are "1". The edit menu
 * item opens ProfileEditActivity, and onResume refills the views and clears the flag when
 * AppState.profileUpdated is set.
 */
package fm.radio.kannadasongs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import fm.radio.callback.TitleLoadListener;
import fm.radio.task.UserProfileTask;
import fm.radio.utils.AppState;
import fm.radio.utils.PlaybackHelper;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shows the signed-in user's profile. It needs AppState.currentUser with a non-empty getId();
 * otherwise only the not-logged message is shown.
 */
public class ProfileActivity extends AppCompatActivity {

    PlaybackHelper windowHelper;
    Toolbar toolbar;

    TextView nameView, emailView, mobileView, notLoggedView;
    ProgressDialog progressDialog;
    LinearLayout phoneLayout;
    View phoneDivider;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context with Calligraphy so that its fonts apply to the views inflated here.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Reads AppState.currentUser directly, so it must be non-null. The phone row is only ever made
     * visible here, and only for a phone that is non-empty after trimming; a phone of "  " leaves
     * the row as the layout sets it.
     */
    public void populateProfileViews() {

        nameView.setText(AppState.currentUser.getName());
        mobileView.setText(AppState.currentUser.getPhone());
        emailView.setText(AppState.currentUser.getEmail());

        if (!AppState.currentUser.getPhone().trim().isEmpty()) {
            phoneLayout.setVisibility(View.VISIBLE);
            phoneDivider.setVisibility(View.VISIBLE);
        }
        notLoggedView.setVisibility(View.GONE);

    }


    private void loadProfile() {

        // Without a network it shows a toast and sends no request, so the views stay as laid out.
        if (windowHelper.isNetworkAvailable()) {


            new UserProfileTask(new TitleLoadListener() {
                @Override
                public void onStarted() {
                    progressDialog.show();
                }

                @Override
                public void onTitleLoaded(String response, String requestType, String
                        reportType) {

                    progressDialog.dismiss();
                    // response "1" means the server answered; requestType "1" then tells a valid
                    // user apart from one that gets logged out.
                    if (response.equals("1")) {


                        if (requestType.equals("1")) {
                            populateProfileViews();
                        } else {
                            setNotLoggedMessage(false, getString(R.string.invalid_user));
                            windowHelper.logout(ProfileActivity.this);
                        }

                    } else {
                        Toast.makeText(ProfileActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                    }
                }
            }, windowHelper.buildRequest("user_profile", 0, "", "", "",
                    "", "", "", "", "", "", "", "",
                    "", "", AppState.currentUser.getId(), "", null)).execute();


        } else
            Toast.makeText(this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();


    }

    /**
     * true shows msg in the not-logged view; false hides that view and ignores msg.
     */
    public void setNotLoggedMessage(Boolean isLogin, String msg) {
        if (isLogin) {
            notLoggedView.setText(msg);
            notLoggedView.setVisibility(View.VISIBLE);
        } else {
            notLoggedView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        windowHelper = new PlaybackHelper(ProfileActivity.this);
        windowHelper.applyWindowSettings(this.getWindow());
        windowHelper.applyWindowTheme(this.getWindow());

        toolbar = (Toolbar) findViewById(R.id.toolbar_pro);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressDialog = new ProgressDialog(this);
        // Not cancelable, so only the listener's dismiss closes the dialog.
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);
        nameView = (TextView) findViewById(R.id.tv_prof_fname);
        emailView = (TextView) findViewById(R.id.tv_prof_email);
        mobileView = (TextView) findViewById(R.id.tv_prof_mobile);
        notLoggedView = (TextView) findViewById(R.id.textView_notlog);
        phoneLayout = (LinearLayout) findViewById(R.id.ll_prof_phone);
        phoneDivider = (View) findViewById(R.id.view_prof_phone);


        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_adView);
        windowHelper.showBannerAd(linearLayout);
        // The null check comes first and short-circuits, so getId is only called on an existing
        // user.
        if (AppState.currentUser == null || AppState.currentUser.getId().equals("")) {
            setNotLoggedMessage(true, getString(R.string.not_log));
        } else {
            loadProfile();
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_profile, menu);
        MenuItem editItem = menu.findItem(R.id.item_profile_edit);
        // Shown by default and hidden again when there is no user with an id.
        editItem.setVisible(true);
        if (AppState.currentUser == null || AppState.currentUser.getId().equals("")) {
            editItem.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.item_profile_edit:
                // Checked again at click time, since the user may have changed after the menu was
                // built.
                if (AppState.currentUser == null || AppState.currentUser.getId().equals("")) {
                    Toast.makeText(this, getString(R.string.not_log), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(ProfileActivity.this, ProfileEditActivity.class);
                    startActivity(intent);
                }
                break;

        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {

        // Set elsewhere after an edit; clearing it first means the views refill once per update.
        if (AppState.profileUpdated) {
            AppState.profileUpdated = false;
            populateProfileViews();
        }
        super.onResume();
    }
}
