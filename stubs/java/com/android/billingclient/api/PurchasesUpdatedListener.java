// Stand-in for Google Play Billing 3.x, not the real library: billing flow outcomes.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
