/*
 * Stand-in for the channel SDK's Payment (billing): every pay answers unpaid (PayNotifier.onFailed)
 * unless a test's own call to setPaidByTest(true) has set it to pay.
 */
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

public class Payment {
    private static Payment ourInstance;
    private static boolean paid = false;

    public static Payment getInstance() {
        if (ourInstance == null) {
            ourInstance = new Payment();
        }
        return ourInstance;
    }

    /** For tests only. */
    public static void setPaidByTest(boolean isPaid) {
        paid = isPaid;
    }

    public void pay(Activity activity, final OrderInfo orderInfo, GameRoleInfo roleInfo) {
        Log.i(Extend.TAG, "pay " + orderInfo + " for " + roleInfo);
        Sdk.answer(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    QuickSDK.getInstance().payNotifier.onSuccess("sdk-" + orderInfo.getCpOrderID(), orderInfo.getCpOrderID(), "");
                } else {
                    QuickSDK.getInstance().payNotifier.onFailed(orderInfo.getCpOrderID(), "unpaid", "");
                }
            }
        });
    }
}
