/*
 * Lets the user type a song title and description and sends them as a suggestion through a GET
 * request. onCreate styles the bars and wires the toolbar, the two fields and the submit button. A
 * click first checks that a title was entered, then sendSuggestion builds an encoded URL and fires
 * an HttpGetTask with no callback, so the server's reply is never read. The thanks toast appears
 * once the request has started, not when it succeeds.
 */
package fm.radio.kannadasongs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import fm.radio.utils.AppState;
import fm.radio.utils.PlaybackHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SuggestionActivity extends AppCompatActivity {

    PlaybackHelper deviceHelper;

    TextView descField;

    ProgressDialog progressDialog;

    private int retryCount = 1;

    String placeholder = "";

    Button submitButton;

    TextView titleField;

    Toolbar toolbar;

    @Override
    protected void attachBaseContext(Context context) {
        // Wraps the context with Calligraphy so its font settings apply to this activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(context));
    }

    /**
     * Returns true as soon as the request is started and false only when the network check fails,
     * after showing a no-internet toast.
     */
    public boolean sendSuggestion() {
        if (this.deviceHelper.isNetworkAvailable()) {
            String str = "";
            try {
                StringBuilder sb = new StringBuilder();
                // The base address goes through AppState.server before use; subject and body are
                // each URL-encoded in UTF-8 so spaces and symbols in the typed text survive as
                // query values.
                sb.append(AppState.server("https://fm-backend.example/sendMailController/sendMailGoogle?subject="));
                StringBuilder sb2 = new StringBuilder();
                sb2.append(URLEncoder.encode("UserSuggestion " + getResources().getString(R.string.app_name), "UTF-8"));
                sb2.append("&body=");
                sb.append(sb2.toString());
                StringBuilder sb3 = new StringBuilder();
                // The body puts the app name, title, description and package name into one encoded
                // value.
                sb3.append(URLEncoder.encode("App Name:" + getResources().getString(R.string.app_name) + this.titleField.getText().toString() + " " + this.descField.getText().toString() + " packageID: " + getPackageName(), "UTF-8"));
                sb3.append("");
                sb.append(sb3.toString());
                str = sb.toString();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // No callback is set, so deliverResult drops whatever the server returns.
            new HttpGetTask().execute(new String[]{str});
            return true;
        }
        Toast.makeText(this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        return false;
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_suggestion);
        this.deviceHelper = new PlaybackHelper(this);
        this.deviceHelper.styleStatusBar(getWindow());
        this.deviceHelper.styleNavigationBar(getWindow());
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage(getString(R.string.loading));
        this.toolbar = (Toolbar) findViewById(R.id.toolbar_sugg);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.submitButton = (Button) findViewById(R.id.button_sugg_submit);
        this.descField = (TextView) findViewById(R.id.et_sugg_desc);
        this.titleField = (TextView) findViewById(R.id.et_sugg_title);
        this.submitButton.setBackground(this.deviceHelper.createButtonBackground(getResources().getColor(R.color.colorPrimary)));
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String str;
                SuggestionActivity suggestionActivity;
                // An empty title blocks sending and shows a prompt instead; the description is not
                // checked and may be empty.
                if (SuggestionActivity.this.titleField.getText().toString().equals("")) {
                    suggestionActivity = SuggestionActivity.this;
                    str = suggestionActivity.getString(R.string.enter_song_title);
                } else {
                    // Offline nothing is sent, so there is nothing to thank for.
                    if (!SuggestionActivity.this.sendSuggestion()) {
                        return;
                    }
                    suggestionActivity = SuggestionActivity.this;
                    str = "Thanks for your valuable feedback";
                }
                Toast.makeText(suggestionActivity, str, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar's up arrow acts like back; the item is still passed to the superclass
        // afterwards.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
