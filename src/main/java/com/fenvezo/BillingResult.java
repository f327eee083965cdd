package com.fenvezo;

/** The outcome of a billing operation: the billing service's response code (0 is success) and a message. */
public class BillingResult {
    int response;
    String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public String getMessage() { return message; }

    public boolean isSuccess() { return response == BillingHelper.BILLING_RESPONSE_RESULT_OK; }

    public boolean isFailure() { return !isSuccess(); }

    @Override
    public String toString() { return message + " (response " + response + ")"; }
}
