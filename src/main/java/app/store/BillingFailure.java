/*
 * Describes a failed billing step with a mapped response code and a readable message.
 */
package app.store;

import android.text.TextUtils;

import billing.BillingHelper;

import com.android.billingclient.api.BillingResult;

public class BillingFailure {
    private String step;
    private int responseCode;
    private String message;

    public BillingFailure(String step, BillingResult billingResult) {
        this.step = step;
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        // The stored code is the mapped one, while the message keeps the raw code. Example: raw
        // code 3 with text T and debug message d gives "T [3]d"; with empty text it gives "[3]d".
        this.responseCode = BillingHelper.mapResponseCode(responseCode);
        this.message = BillingHelper.getErrorMessage(responseCode);
        this.message = TextUtils.isEmpty(this.message) ? "" : this.message + " ";

        this.message = this.message + "[" + responseCode + "]" + debugMessage;
    }

    public int getResponseCode() {
        return this.responseCode;
    }

    public String getMessage() {
        return this.message;
    }

    public String getStep() {
        return this.step;
    }

    public BillingFailure(String step, int responseCode, String message) {
        this.step = step;
        this.responseCode = responseCode;
        this.message = message;
    }
}
