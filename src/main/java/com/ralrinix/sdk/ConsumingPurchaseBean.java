package com.ralrinix.sdk;

import com.android.billingclient.api.Purchase;

/**
 * The purchase GoogleBilling303ConsumeService is offering to the page, with the passes left
 * before it is offered afresh.
 */
class ConsumingPurchaseBean {
    Purchase purchase;
    int consumingCount = 6;

    ConsumingPurchaseBean(Purchase purchase) {
        this.purchase = purchase;
    }
}
