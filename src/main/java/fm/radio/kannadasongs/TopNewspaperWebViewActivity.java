/*
 * Shows one web page inside the app: the layout's WebView loads the address from the "url" extra,
 * under a toolbar with an Up arrow. The status bar is coloured through PlaybackHelper, and the
 * base context is wrapped for Calligraphy fonts.
 */
package fm.radio.kannadasongs;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import fm.radio.utils.PlaybackHelper;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shows the page of the "url" extra. Links open inside the same WebView.
 */
public class TopNewspaperWebViewActivity extends AppCompatActivity {

    PlaybackHelper windowHelper;
    Toolbar toolbar;
    WebView webView;

    /**
     * Calligraphy applies its font settings only to views inflated through the wrapped context, so
     * this wrapping has to happen here, before onCreate inflates the layout.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        windowHelper = new PlaybackHelper(this);
        // applyWindowSettings forwards to setupWindow, which colours the status bar with
        // colorPrimaryDark.
        windowHelper.applyWindowSettings(getWindow());

        toolbar = findViewById(R.id.toolbar_web);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webView = findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the screen, but the method still returns whatever the superclass returns,
        // for Up as for every other item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
