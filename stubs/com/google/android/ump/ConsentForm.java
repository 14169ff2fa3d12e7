// Stand-in for Google User Messaging Platform (com.google.android.ump, not served): the consent service
// is not reachable here and this host is in no region that requires consent, so an info update
// succeeds with consent not required, no form is shown and ads may be requested after the update.
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
