// Stand-in for Play Billing 1.x (com.android.billingclient): a client that answers "unpaid". Setup succeeds,
// no product details are found, every purchase flow ends USER_CANCELED, and nothing is owned unless a test
// adds a purchase with addOwnedPurchaseForTest. Callbacks are posted to the main Looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BillingClient {

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface BillingResponse {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    private static final List<Purchase> ownedPurchases = new CopyOnWriteArrayList<>();

    /** Test hook: the user owns this in-app product from now on. */
    public static void addOwnedPurchaseForTest(Purchase purchase) {
        ownedPurchases.add(purchase);
    }

    /** Test hook: the user owns nothing. */
    public static void clearOwnedPurchasesForTest() {
        ownedPurchases.clear();
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public abstract void startConnection(BillingClientStateListener listener);

    public abstract void endConnection();

    public abstract boolean isReady();

    public abstract void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener);

    public abstract int launchBillingFlow(Activity activity, BillingFlowParams params);

    public abstract Purchase.PurchasesResult queryPurchases(String skuType);

    public static class Builder {

        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * No listener check here; Play Billing's build throws IllegalArgumentException when no
         * purchases listener is set.
         */
        public BillingClient build() {
            return new StandInClient(listener);
        }
    }

    private static class StandInClient extends BillingClient {

        private final PurchasesUpdatedListener purchasesListener;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private volatile boolean ready;

        StandInClient(PurchasesUpdatedListener purchasesListener) {
            this.purchasesListener = purchasesListener;
        }

        @Override
        public void startConnection(final BillingClientStateListener listener) {
            // Always ready and OK at once, and never disconnected; Play Billing's setup binds a
            // service and can fail.
            ready = true;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onBillingSetupFinished(BillingResponse.OK);
                }
            });
        }

        @Override
        public void endConnection() {
            ready = false;
        }

        @Override
        public boolean isReady() {
            return ready;
        }

        @Override
        public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Requested products are ignored.
                    listener.onSkuDetailsResponse(BillingResponse.OK, new ArrayList<SkuDetails>());
                }
            });
        }

        @Override
        public int launchBillingFlow(Activity activity, BillingFlowParams params) {
            // No purchase screen and no ready check; Play Billing returns SERVICE_DISCONNECTED
            // when not ready.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (purchasesListener != null) {
                        purchasesListener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
                    }
                }
            });
            return BillingResponse.OK;
        }

        @Override
        public Purchase.PurchasesResult queryPurchases(String skuType) {
            // Test purchases are in-app products, so a subscription query finds none.
            List<Purchase> purchases = new ArrayList<>();
            if (SkuType.INAPP.equals(skuType)) {
                purchases.addAll(ownedPurchases);
            }
            return new Purchase.PurchasesResult(BillingResponse.OK, purchases);
        }
    }
}
