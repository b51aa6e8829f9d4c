/*
 * Builds the Google consent form that offers personalized and non-personalized ads, loads it,
 * shows it once loaded, and reports back through one CompletionListener. The form is kept in a
 * field because loading is asynchronous and the loaded callback shows that stored instance. The
 * error path also calls onComplete, so callers can treat it as the single signal to continue.
 */
package fm.radio.utils;

import android.content.Context;
import android.util.Log;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;

import fm.radio.callback.CompletionListener;
import fm.radio.kannadasongs.R;

import java.net.MalformedURLException;
import java.net.URL;

public class ConsentManager {
    private CompletionListener callback;
    private Context context;
    private ConsentForm consentForm;



    public ConsentManager(Context context, CompletionListener callback){
        this.context = context;
        this.callback = callback;
    }

    /**
     * Shows the stored form, and does nothing if it was never built.
     */
    private void dismissForm(){
        if(this.consentForm != null){
            this.consentForm.show();
        }
    }

    public void showConsentForm() {
        URL privacyUrl = null;
        try {
            // A malformed privacy link only logs, and the form is then built with a null address.
            privacyUrl = new URL(context.getString(R.string.privacy_policy_url));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        consentForm = new ConsentForm.Builder(context, privacyUrl)
        .withListener( new ConsentFormListener(){
            @Override
            public void onConsentFormLoaded() {
                // Consent form loaded successfully.
                dismissForm();
            }

            @Override
            public void onConsentFormError(String errorDescription) {
                // Consent form error.

                Log.d("errorDescription",errorDescription);
                // the caller goes on as when the form closes
                callback.onComplete();
            }

            @Override
            public void onConsentFormOpened() {
            }

            @Override
            public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                // handle consent form status returned
                Log.d("consentStatus_form", consentStatus.toString());
                callback.onComplete();
            }
        })
        .withPersonalizedAdsOption().withNonPersonalizedAdsOption().build();
        // Loading starts only after the field is assigned, so the loaded callback always finds a
        // form to show.
        consentForm.load();
    }

    public Boolean isInEea(){
        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        // True only when the debug geography on ConsentInformation is set to the EEA; nothing else
        // is consulted.
        if(consentInformation.getDebugGeography() == DebugGeography.DEBUG_GEOGRAPHY_EEA){
            return true;
        }
        else {
            return false;
        }
    }


}
