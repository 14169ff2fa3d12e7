// Stand-in for Google User Messaging Platform (com.google.android.ump, not served): the consent service
// is not reachable here and this host is in no region that requires consent, so an info update
// succeeds with consent not required, no form is shown and ads may be requested after the update.
package com.google.android.ump;

public class FormError {
    public static final class ErrorCode {
        public static final int INTERNAL_ERROR = 1;
    }

    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) { this.errorCode = errorCode; this.message = message; }

    public int getErrorCode() { return errorCode; }
    public String getMessage() { return message; }
}
