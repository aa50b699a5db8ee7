/*
 * Callback pair reporting whether a payment succeeded or failed, without details.
 */
package com.selnenia.cedarkiosk.listeners;

public interface OnPaymentCompleteListener
{
    void onPaymentSuccess();
    void onPaymentError();
}
