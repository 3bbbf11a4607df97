/*
 * Forwards PayPal payment outcomes to PayPalPayments.handlePurchaseResult. A failure passes code 2
 * with the pay key and error details, a success passes -1 with the pay key, and a cancel passes 0
 * with no data. When PayPalPayments.instance is null, each method only logs.
 */
package com.nordanix.android;

import java.io.Serializable;

public class PaymentCallback implements com.paypal.android.MEP.f, Serializable {
  @Override
  public void a(String status, String correlationID, String payKey, String errorID, String errorMessage) {
    DebugLog.logInfo("onPaymentFailed, status=" + status + ", correlationID=" + correlationID + ", payKey=" + payKey + ", errorID=" + errorID + ", errorMessage=" + errorMessage);
    if (PayPalPayments.instance != null) {
      PayPalPayments.instance.handlePurchaseResult(2, payKey, errorID, errorMessage);
    }
  }

  @Override
  public void a(String payKey, String paymentType) {
    DebugLog.logInfo("onPaymentSucceeded " + payKey + " " + paymentType);
    if(PayPalPayments.instance != null) {
      PayPalPayments.instance.handlePurchaseResult(-1, payKey, null, null);
    }
  }

  @Override
  public void a(String correlationID) {
    DebugLog.logInfo("onPaymentCanceled " + correlationID);
    if(PayPalPayments.instance != null) {
      PayPalPayments.instance.handlePurchaseResult(0, null, null, null);
    }
  }
}
