/*
 * Volley error with message "[code] description", e.g. "[E5] Bad input".
 */
package com.taltalia.app.android;

import com.android.volley.VolleyError;

public class OldApiError extends VolleyError {
    public OldApiError(final String errorCode, final String errorDescription) {
        super("[" + errorCode + "] " + errorDescription);
    }
}
