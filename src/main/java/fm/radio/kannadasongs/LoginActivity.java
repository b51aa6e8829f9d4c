/*
 * Signs a user in: the form is checked locally, network availability is checked, and then a
 * LoginTask carries a "user_login" request built by PlaybackHelper. The task's listener shows a
 * blocking progress dialog while it runs and, on the answer, either stores the new
 * AppState.currentUser in UserPrefs and finishes, or shows a toast. If the user chose to be
 * remembered before, onCreate fills the form from UserPrefs. Fonts come from the Calligraphy
 * wrapper set in attachBaseContext.
 */
package fm.radio.kannadasongs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import fm.radio.callback.InfoLoadListener;
import fm.radio.model.UserProfile;
import fm.radio.task.LoginTask;
import fm.radio.utils.AppState;
import fm.radio.utils.PlaybackHelper;
import fm.radio.utils.UserPrefs;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Sign-in form. On success the user becomes AppState.currentUser, is saved in UserPrefs, and the
 * screen closes. It also leads to RegisterActivity.
 */
public class LoginActivity extends AppCompatActivity {

    EditText emailField;
    EditText passwordField;
    CheckBox rememberBox;
    Button loginButton;
    TextView registerText;
    ProgressDialog progressDialog;
    UserPrefs userPrefs;
    /**
     * Despite its type, used here for the network check, building the request, theming the window
     * and the login button's background.
     */
    PlaybackHelper apiHelper;

    /**
     * Checks email then password and stops at the first empty one, giving it the error and focus;
     * only the email is trimmed, so a password of spaces passes.
     */
    private Boolean validateForm() {
        if (emailField.getText().toString().trim().isEmpty()) {
            emailField.setError(getString(R.string.enter_email));
            emailField.requestFocus();
            return false;
        } else if (passwordField.getText().toString().isEmpty()) {
            passwordField.setError(getString(R.string.enter_password));
            passwordField.requestFocus();
            return false;
        }
        return true;
    }

    private void submitLogin() {
        // Without a network only a toast is shown and no task runs.
        if (apiHelper.isNetworkAvailable()) {
            // Captured as final for the listener; the email is sent as typed, untrimmed.
            final String email = emailField.getText().toString();
            final String password = passwordField.getText().toString();

            new LoginTask(new InfoLoadListener() {
                @Override
                public void onStarted() {
                    // The dialog is not cancelable, so the form stays blocked until onInfoLoaded
                    // dismisses it.
                    progressDialog.show();
                }

                @Override
                public void onInfoLoaded(String result, String status, String message, String userId, String userName) {
                    // Dismissed before either outcome so the dialog never outlives the request.
                    progressDialog.dismiss();
                    // result "1" means the server answered the call; status "1" means it accepted
                    // the credentials, and otherwise its own message is shown. Any other result
                    // gives the generic server error.
                    if (result.equals("1")) {
                        if (status.equals("1")) {
                            // The profile combines the server's id and name with the email entered
                            // in the form; the fourth field is left empty.
                            AppState.currentUser = new UserProfile(userId, userName, email, "");
                            // The remember choice and the password go to UserPrefs with the user
                            // before the screen closes back to its caller.
                            userPrefs.saveUser(AppState.currentUser, rememberBox.isChecked(), password);
                            finish();
                        } else {
                            Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(LoginActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                    }
                }
            }, apiHelper.buildRequest("user_login", 0, "", "", "", "", "", "", "", "", "",
                    email, password, "", "", "", "", null)).execute();
        } else {
            Toast.makeText(LoginActivity.this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to this screen's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        userPrefs = new UserPrefs(this);
        apiHelper = new PlaybackHelper(this);

        apiHelper.applyWindowTheme(getWindow());

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.signing_in));
        // Not cancelable, so back cannot hide it while a login is in flight.
        progressDialog.setCancelable(false);

        emailField = findViewById(R.id.et_login_email);
        passwordField = findViewById(R.id.et_login_password);
        rememberBox = findViewById(R.id.cb_login_remember);
        loginButton = findViewById(R.id.button_login);
        registerText = findViewById(R.id.tv_login_register);

        // The button's background is built from the primary colour.
        loginButton.setBackground(apiHelper.getButtonBackground(getResources().getColor(R.color.colorPrimary)));

        // A remembered user gets the saved email and password filled in, with the box ticked so
        // saving again keeps them remembered.
        if (userPrefs.isRemembered()) {
            emailField.setText(userPrefs.getEmail());
            passwordField.setText(userPrefs.getPassword());
            rememberBox.setChecked(true);
        }

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateForm()) {
                    submitLogin();
                }
            }
        });

        registerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });
    }
}
