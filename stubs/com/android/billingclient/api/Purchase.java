// Stand-in for Play Billing 1.x: an owned in-app product (created only by tests, see BillingClient.addOwnedPurchaseForTest).
package com.android.billingclient.api;

import java.util.List;

public class Purchase {

    private final String sku;
    private final long purchaseTime;
    private final String purchaseToken;

    /**
     * Takes fields directly; the library's Purchase is built from purchase JSON and a signature.
     */
    public Purchase(String sku, long purchaseTime, String purchaseToken) {
        this.sku = sku;
        this.purchaseTime = purchaseTime;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static class PurchasesResult {

        private final int responseCode;
        private final List<Purchase> purchasesList;

        public PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
