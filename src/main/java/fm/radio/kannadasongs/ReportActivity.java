/*
 * Shows the details of the currently selected item from AppState.stations and lets the user send a
 * free-text report about it. onCreate reads the item at AppState.selectedIndex and fills the
 * views, rating bar and thumbnail from it. The submit button calls sendReport. sendReport
 * URL-encodes a subject and a body built from the app name, item name, feedback text and package
 * name, then starts an HttpGetTask with the resulting URL.
 */
package fm.radio.kannadasongs;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.squareup.picasso.Picasso;

import fm.radio.model.Song;
import fm.radio.utils.AppState;
import fm.radio.utils.PlaybackHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ReportActivity extends AppCompatActivity {

    Toolbar toolbar;
    /**
     * Set once in onCreate; sendReport reads its name for the message body.
     */
    Song song;
    TextView downloadsView;
    TextView nameView;
    TextView durationView;
    TextView categoryView;
    TextView avgRateView;
    TextView viewsView;
    ImageView thumbnail;
    RatingBar ratingBar;
    EditText feedbackField;
    Button submitButton;
    ProgressDialog progressDialog;
    PlaybackHelper apiHelper;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Subject and body are encoded separately as UTF-8, so spaces, newlines and "&" in the
     * feedback cannot break the query string; for example, "a & b" becomes "a+%26+b".
     */
    public void sendReport() {
        if (apiHelper.isNetworkAvailable()) {

            String feedbackUrl = "";

            try {
                String subject = "FMUserSuggestion " + getResources().getString(R.string.app_name);

                //Encode URL Data
                subject = URLEncoder.encode(subject, "UTF-8");
                // The body has four lines: the app name, the item name, the user's text and the
                // package id.
                String message = URLEncoder.encode("App Name:" + getResources().getString(R.string.app_name) + " \n " + song.getName()
                        + " \n " + feedbackField.getText().toString() + "\n packageID: " + getPackageName(), "UTF-8");

                // The encoded subject and body are appended after the address returned by
                // AppState.server.
                feedbackUrl = AppState.server("https://feedback.example/sendMailController/sendMailGoogle?subject=") + subject + "&body=" + message;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            new HttpGetTask().execute(feedbackUrl);
            // The confirmation toast appears as soon as the request is started, not after any
            // reply; offline nothing is sent and only the no-connection toast shows.
            Toast.makeText(ReportActivity.this, getString(R.string.reportReplyStr), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(ReportActivity.this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        // AppState.selectedIndex must point into AppState.stations when this screen opens;
        // otherwise get throws IndexOutOfBoundsException.
        song = AppState.stations.get(AppState.selectedIndex);

        apiHelper = new PlaybackHelper(this);

        apiHelper.applyWindowSettings(getWindow());
        apiHelper.applyWindowTheme(getWindow());

        progressDialog = new ProgressDialog(this);
        // The dialog is only set up here; sendReport does not show it.
        progressDialog.setMessage(getString(R.string.loading));

        toolbar = findViewById(R.id.toolbar_about);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        submitButton = findViewById(R.id.button_report_submit);
        feedbackField = findViewById(R.id.et_report);
        viewsView = findViewById(R.id.tv_report_song_views);
        downloadsView = findViewById(R.id.tv_report_song_downloads);
        nameView = findViewById(R.id.tv_report_song_name);
        durationView = findViewById(R.id.tv_report_song_duration);
        avgRateView = findViewById(R.id.tv_report_song_avg_rate);
        categoryView = findViewById(R.id.tv_report_song_cat);
        thumbnail = findViewById(R.id.iv_report_song);
        ratingBar = findViewById(R.id.rb_report_song);

        submitButton.setBackground(apiHelper.getButtonBackground(getResources().getColor(R.color.colorPrimary)));

        // Views and downloads are held as strings and must parse as numbers; parseDouble throws
        // NumberFormatException on empty or non-numeric text.
        viewsView.setText(apiHelper.formatCount(Double.parseDouble(song.getViews())));
        downloadsView.setText(apiHelper.formatCount(Double.parseDouble(song.getDownloads())));
        nameView.setText(song.getName());
        durationView.setText(song.getDuration());
        Picasso.get().load(song.getImageUrl()).placeholder(R.drawable.placeholder_song).into(thumbnail);
        avgRateView.setTypeface(avgRateView.getTypeface(), Typeface.BOLD);

        avgRateView.setText(song.getAverageRating());
        // The same string serves as the shown text and, parsed as a float, as the star value, so
        // it must be numeric too.
        ratingBar.setRating(Float.parseFloat(song.getAverageRating()));

        // Prefers the category name and falls back to the raw category value when the name is
        // null.
        if (song.getCategoryName() != null) {
            categoryView.setText(song.getCategoryName());
        } else {
            categoryView.setText(song.getCategory());
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendReport();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
