package com.android.vending.billing;

import android.content.Context;

/**
 * Stand-in for the store's billing service (billing is not rebuilt here). It answers "not bought"
 * unless a test's own call to setPurchased says otherwise; nothing in the app calls that.
 */
public class BillingService {
    private static boolean purchased;

    public static boolean isPurchased(Context context) {
        return purchased;
    }

    public static void setPurchased(boolean bought) {
        purchased = bought;
    }
}
