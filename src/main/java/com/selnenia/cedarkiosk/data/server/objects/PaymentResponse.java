/*
 * Declares an empty class with no fields or methods.
 */
package com.selnenia.cedarkiosk.data.server.objects;

public class PaymentResponse {
}
