/*
 * Collects name, email, password with confirmation and phone for a new account. A tap on the
 * register button runs validateForm, and only when it passes does submitRegistration send a
 * user_register request on a StatusMessageTask. The TitleLoadListener shows the progress dialog
 * when the task starts and dismisses it on the reply. On success it opens LoginActivity and closes
 * this screen. On a rejection it marks the email field when the reply text is recognised. The
 * sign-in link just closes this screen.
 */
package fm.radio.kannadasongs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import fm.radio.callback.TitleLoadListener;
import fm.radio.task.StatusMessageTask;
import fm.radio.utils.PlaybackHelper;
import fm.radio.utils.UserPrefs;

import okhttp3.RequestBody;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class RegisterActivity extends AppCompatActivity {

    EditText nameField;
    EditText emailField;
    EditText passwordField;
    EditText confirmPasswordField;
    EditText phoneField;
    TextView signInText;
    Button registerButton;
    ProgressDialog progressDialog;
    UserPrefs viewHelper;
    PlaybackHelper apiHelper;

    private boolean isValidEmail(String email) {
        return email.contains("@") && !email.contains(" ");
    }

    /**
     * Checks fields in screen order and stops at the first failure, setting that field's error and
     * focus. Unlike profile editing, password, confirmation and phone are all required. Example:
     * with every field filled but password "pass1" and confirmation "pass2", the error lands on
     * the confirmation and phone is not checked yet.
     */
    private Boolean validateForm() {
        if (nameField.getText().toString().trim().isEmpty()) {
            nameField.setError(getResources().getString(R.string.enter_name));
            nameField.requestFocus();
            return false;
        } else if (emailField.getText().toString().trim().isEmpty()) {
            emailField.setError(getResources().getString(R.string.enter_email));
            emailField.requestFocus();
            return false;
        } else if (!isValidEmail(emailField.getText().toString())) {
            emailField.setError(getString(R.string.error_invalid_email));
            emailField.requestFocus();
            return false;
        } else if (passwordField.getText().toString().isEmpty()) {
            passwordField.setError(getResources().getString(R.string.enter_password));
            passwordField.requestFocus();
            return false;
        } else if (passwordField.getText().toString().endsWith(" ")) {
            passwordField.setError(getResources().getString(R.string.pass_end_space));
            passwordField.requestFocus();
            return false;
        } else if (confirmPasswordField.getText().toString().isEmpty()) {
            confirmPasswordField.setError(getResources().getString(R.string.enter_cpassword));
            confirmPasswordField.requestFocus();
            return false;
        } else if (!passwordField.getText().toString().equals(confirmPasswordField.getText().toString())) {
            confirmPasswordField.setError(getResources().getString(R.string.pass_nomatch));
            confirmPasswordField.requestFocus();
            return false;
        } else if (phoneField.getText().toString().trim().isEmpty()) {
            phoneField.setError(getResources().getString(R.string.enter_phone));
            phoneField.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * When offline, only a toast is shown. Otherwise the request is built from the current field
     * texts and run on a background task whose listener drives the dialog and the result handling.
     */
    private void submitRegistration() {
        if (apiHelper.isNetworkAvailable()) {

            TitleLoadListener resListener = new TitleLoadListener() {
                @Override
                public void onStarted() {
                    progressDialog.show();
                }

                @Override
                public void onTitleLoaded(String code, String submitCode, String str) {
                    progressDialog.dismiss();

                    // A first code of "1" with a second code of "1" means the account was created;
                    // the first code alone decides between a reply and a server error.
                    if (code.equals("1")) {
                        if (submitCode.equals("1")) {
                            Toast.makeText(RegisterActivity.this, getString(R.string.register_success), Toast.LENGTH_SHORT).show();

                            Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                            // With CLEAR_TOP, if a LoginActivity is already in the task, the
                            // activities above it are closed and that instance comes forward,
                            // rather than a second login screen being stacked.
                            intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("from", "");
                            startActivity(intent);

                            finish();

                        } else {
                            // "already" is tested first, so a reply containing both phrases shows
                            // the already-registered error. A reply matching neither returns with
                            // no message, leaving the form as it was.
                            if (str.contains("already")) {
                                emailField.setError(getResources().getString(R.string.email_already_regis));
                                emailField.requestFocus();
                            } else if (str.contains("Invalid email format")) {
                                emailField.setError(getResources().getString(R.string.error_invalid_email));
                                emailField.requestFocus();
                            }
                            return;
                        }
                    } else {
                        // Any first code other than "1" gets the generic server-error toast.
                        Toast.makeText(RegisterActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                    }
                }
            };

            // Arguments are positional; email, password, name and phone carry data, and the
            // user-id slot is empty since no account exists yet.
            RequestBody url = apiHelper.getApiUrl("user_register",
                    0, "", "", "",
                    "", "", "", "",
                    "", "", emailField.getText().toString(), passwordField.getText().toString(),
                    nameField.getText().toString(), phoneField.getText().toString(), "", "", null);

            StatusMessageTask titleTask = new StatusMessageTask(resListener, url);
            titleTask.execute();

        } else {
            Toast.makeText(RegisterActivity.this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        viewHelper = new UserPrefs(this);
        apiHelper = new PlaybackHelper(this);

        apiHelper.applyWindowTheme(getWindow());
        apiHelper.applyWindowSettings(getWindow());

        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the dialog stays up until the reply arrives and onTitleLoaded
        // dismisses it.
        progressDialog.setMessage(getResources().getString(R.string.registering));
        progressDialog.setCancelable(false);

        signInText = findViewById(R.id.tv_regis_signin);
        registerButton = findViewById(R.id.button_register);
        nameField = findViewById(R.id.et_regis_name);
        emailField = findViewById(R.id.et_regis_email);
        passwordField = findViewById(R.id.et_regis_password);
        confirmPasswordField = findViewById(R.id.et_regis_cpassword);
        phoneField = findViewById(R.id.et_regis_phone);

        Drawable actionBackground = apiHelper.getButtonBackground(getResources().getColor(R.color.colorPrimary));
        registerButton.setBackground(actionBackground);

        TextView regis = (TextView) findViewById(R.id.tv);
        // Keeps the current typeface family and adds bold, so the heading keeps the font applied
        // through Calligraphy.
        regis.setTypeface(regis.getTypeface(), Typeface.BOLD);

        signInText.setTypeface(signInText.getTypeface(), Typeface.BOLD);
        registerButton.setTypeface(registerButton.getTypeface(), Typeface.BOLD);

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateForm()) {
                    submitRegistration();
                }
            }
        });

        signInText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes this screen and returns to whichever screen opened it, instead of
                // starting a new login screen.
                finish();
            }
        });
    }
}
