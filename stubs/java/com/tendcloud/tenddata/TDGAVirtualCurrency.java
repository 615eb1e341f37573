/* Stand-in for the analytics SDK's charge reports: each call is logged. */
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAVirtualCurrency {

    /**
     * Only logs; the real call reports the charge for analytics.
     */
    public static void onChargeRequest(String orderId, String iapId, double currencyAmount, String currencyType,
                                       double virtualCurrencyAmount, String paymentType) {
        Log.i(TalkingDataGA.TAG, "onChargeRequest " + orderId + " " + iapId + " " + currencyAmount + " " + currencyType
                + " " + virtualCurrencyAmount + " " + paymentType);
    }

    public static void onChargeSuccess(String orderId) {
        Log.i(TalkingDataGA.TAG, "onChargeSuccess " + orderId);
    }
}
