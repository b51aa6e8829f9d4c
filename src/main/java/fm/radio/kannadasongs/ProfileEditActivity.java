/*
 * Lets the signed-in user edit name, email, phone and, optionally, password, with the first three
 * prefilled from AppState.currentUser. A tap on the update button runs validateInput, and only
 * when it passes does submitProfileUpdate build a user_profile_update request and run it on a
 * ResultMessageTask. The task reports back through a TitleLoadListener. onStarted shows the
 * blocking progress dialog, and onTitleLoaded dismisses it. On success, saveProfileSession copies
 * the fields into AppState.currentUser, AppState.profileUpdated is set and the screen closes. The
 * edited user and the updated flag are shared with the rest of the app only through AppState.
 */
package fm.radio.kannadasongs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import fm.radio.task.ResultMessageTask;
import fm.radio.callback.TitleLoadListener;
import fm.radio.utils.AppState;
import fm.radio.utils.PlaybackHelper;
import fm.radio.utils.UserPrefs;

import okhttp3.RequestBody;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ProfileEditActivity extends AppCompatActivity {

    Toolbar toolbar;
    PlaybackHelper apiHelper;
    ProgressDialog progressDialog;
    /**
     * Used here only to call clearSavedPassword after a new password has been accepted.
     */
    UserPrefs viewHelper;
    private EditText nameField;
    private EditText emailField;
    private EditText phoneField;
    private EditText passwordField;
    private EditText confirmPasswordField;

    /**
     * Checks the fields top to bottom and stops at the first failure, putting that field's error
     * and focus on it. A password is not required: an empty password with an empty confirmation
     * passes, so only name and email must be filled. Example: name "Asha" and email "a@b" with
     * password "abc " fails on the trailing space, while "abc" with confirmation "abd" fails on
     * the mismatch.
     */
    private Boolean validateInput() {

        // Clears earlier errors first, so a corrected field does not keep its old message after
        // the next tap.
        nameField.setError(null);
        emailField.setError(null);

        confirmPasswordField.setError(null);

        if (nameField.getText().toString().trim().isEmpty()) {
            nameField.setError(getString(R.string.cannot_empty));
            nameField.requestFocus();
            return false;
        } else if (emailField.getText().toString().trim().isEmpty()) {
            emailField.setError(getString(R.string.email_empty));
            emailField.requestFocus();
            return false;
        } else if (passwordField.getText().toString().endsWith(" ")) {
            passwordField.setError(getString(R.string.pass_end_space));
            passwordField.requestFocus();
            return false;
        } else if (!passwordField.getText().toString().equals(confirmPasswordField.getText().toString())) {
            confirmPasswordField.setError(getString(R.string.pass_nomatch));
            confirmPasswordField.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Called only after the server accepted the update, so the in-memory user matches what was
     * sent; the raw, untrimmed texts are stored.
     */
    private void saveProfileSession() {
        AppState.currentUser.setName(nameField.getText().toString());
        AppState.currentUser.setEmail(emailField.getText().toString());
        AppState.currentUser.setPhone(phoneField.getText().toString());
        // An empty password field means no new password was asked for, so the saved-password
        // helper is not touched.
        if (!passwordField.getText().toString().equals("")) {
            viewHelper.clearSavedPassword(false);
        }
    }

    /**
     * When offline, only a toast is shown and nothing is sent. The request reads the current field
     * texts and the id of AppState.currentUser, so that user must be set before this screen opens.
     */
    private void submitProfileUpdate() {

        if (apiHelper.isNetworkAvailable()) {

            TitleLoadListener resListener = new TitleLoadListener() {
                @Override
                public void onStarted() {
                    progressDialog.show();
                }

                @Override
                public void onTitleLoaded(String code, String submitCode, String str) {

                    progressDialog.dismiss();

                    // Starts as the server-error text and is replaced only on success or on the
                    // email-in-use reply; any first code other than "1" shows it.
                    String msg = getString(R.string.err_server);

                    if (code.equals("1")) {
                        if (submitCode.equals("1")) {

                            saveProfileSession();

                            AppState.profileUpdated = true;
                            // finish only schedules the close, so the success toast below is still
                            // built and shown.
                            finish();

                            msg = getString(R.string.update_prof_succ);
                        } else {
                            // The reply text is matched literally, so this branch depends on that
                            // exact server wording.
                            if (str.contains("Email address already used")) {
                                emailField.setError(getString(R.string.email_already_regis));
                                emailField.requestFocus();
                                msg = getString(R.string.email_already_regis);
                            } else {
                                // Any other rejection returns without a toast; the dialog is
                                // already dismissed and the form stays open.
                                return;
                            }
                        }
                    }

                    Toast.makeText(ProfileEditActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            };

            // Arguments are positional; only email, password, name, phone and the user id carry
            // data here, and the rest are empty, 0 or null.
            RequestBody url = apiHelper.getApiUrl("user_profile_update",
                    0, "", "",
                    "", "", "",
                    "", "", "",
                    "", emailField.getText().toString(), passwordField.getText().toString(),
                    nameField.getText().toString(), phoneField.getText().toString(),
                    AppState.currentUser.getId(), "", null);

            ResultMessageTask titleTask = new ResultMessageTask(resListener, url);
            titleTask.execute();
        } else {
            Toast.makeText(ProfileEditActivity.this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Wraps the base context so the Calligraphy library can apply its fonts to the views this
     * activity inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Overwrites name, phone and email from AppState.currentUser; the two password fields are left
     * empty.
     */
    public void populateFields() {
        nameField.setText(AppState.currentUser.getName());
        phoneField.setText(AppState.currentUser.getPhone());
        emailField.setText(AppState.currentUser.getEmail());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);

        viewHelper = new UserPrefs(this);
        apiHelper = new PlaybackHelper(this);

        apiHelper.applyWindowSettings(getWindow());
        apiHelper.applyWindowTheme(getWindow());

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        // Not cancelable, so the user cannot dismiss it while the request runs; only onTitleLoaded
        // closes it.
        progressDialog.setCancelable(false);

        toolbar = findViewById(R.id.toolbar_proedit);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        AppCompatButton profUpdate = findViewById(R.id.button_prof_update);
        nameField = findViewById(R.id.editText_profedit_name);
        emailField = findViewById(R.id.editText_profedit_email);
        phoneField = findViewById(R.id.editText_profedit_phone);
        passwordField = findViewById(R.id.editText_profedit_password);
        confirmPasswordField = findViewById(R.id.editText_profedit_cpassword);

        ViewCompat.setBackgroundTintList(nameField, ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
        ViewCompat.setBackgroundTintList(emailField, ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
        ViewCompat.setBackgroundTintList(phoneField, ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
        ViewCompat.setBackgroundTintList(passwordField, ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
        ViewCompat.setBackgroundTintList(confirmPasswordField, ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));

        LinearLayout llAdView = findViewById(R.id.ll_adView);
        apiHelper.showBannerAd(llAdView);

        // Runs after every findViewById above, because it writes into those fields.
        populateFields();

        Drawable actionBackground = apiHelper.getButtonBackground(getResources().getColor(R.color.colorPrimary));
        profUpdate.setBackground(actionBackground);

        profUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request is sent only when validation passes; a failed check has already
                // marked the field.
                if (validateInput()) {
                    submitProfileUpdate();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like Back; super still runs for every item.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
