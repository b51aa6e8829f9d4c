// Stands in for the ads consent library's form listener.
package com.google.ads.consent;

public abstract class ConsentFormListener {
    /** The form has loaded. */
    public abstract void a();

    public abstract void onConsentFormError(String errorDescription);

    public abstract void b();

    public abstract void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree);
}
