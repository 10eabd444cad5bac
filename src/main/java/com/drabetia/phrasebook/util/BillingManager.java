/*
 * Wraps a Play Billing client so that each request runs only over a live connection. The
 * constructor connects at once and tells the listener when setup succeeds. Later requests run at
 * once while connected; otherwise they reconnect first and run, posted to the main thread, once
 * setup succeeds. mServiceConnected is the shared state: it is set on an OK setup and cleared on
 * disconnect or destroy. Results from the purchase flow and from queryPurchases both go through
 * onPurchasesUpdated, which hands the listener a list that is never null.
 */
package com.drabetia.phrasebook.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Play Billing for BillingController. Purchase-flow and restore results both reach
 * BillingUpdatesListener.onPurchasesUpdated.
 */
public class BillingManager implements PurchasesUpdatedListener {

    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();
        void onConsumeFinished(String token, int result);
        void onPurchasesUpdated(List<Purchase> purchases, int result);
    }

    private final Activity mActivity;
    private final BillingUpdatesListener mListener;
    private final BillingClient mBillingClient;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * True only between an OK setup and the next disconnect or destroy; executeServiceRequest
     * reads it to choose between running a request now and reconnecting first.
     */
    private boolean mServiceConnected;

    /** Connects at once; success is reported later, after this constructor has returned. */
    public BillingManager(Activity activity, BillingUpdatesListener listener) {
        mActivity = activity;
        mListener = listener;
        mBillingClient = BillingClient.newBuilder(activity).setListener(this).build();
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                mListener.onBillingClientSetupFinished();
            }
        });
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // A null list becomes an empty one so the listener can loop over it without a check; the
        // arguments are passed in the listener's order, list first and then code.
        mListener.onPurchasesUpdated(purchases != null ? purchases : new ArrayList<Purchase>(), responseCode);
    }

    public void querySkuDetailsAsync(final String skuType, final List<String> skus, final SkuDetailsResponseListener listener) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // The parameters are built inside the runnable, so they are built only when the
                // request actually runs, which may be after a reconnect.
                SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(skuType).build();
                mBillingClient.querySkuDetailsAsync(params, listener);
            }
        });
    }

    public void initiatePurchaseFlow(final String sku, final String skuType) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                BillingFlowParams params = BillingFlowParams.newBuilder().setSku(sku).setType(skuType).build();
                mBillingClient.launchBillingFlow(mActivity, params);
            }
        });
    }

    /** Owned in-app products, reported through onPurchasesUpdated. */
    public void queryPurchases() {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                // Goes through this class's own onPurchasesUpdated, so a restore reaches the
                // listener just like a purchase-flow result, with null replaced by an empty list.
                onPurchasesUpdated(result.getResponseCode(), result.getPurchasesList());
            }
        });
    }

    public void destroy() {
        mServiceConnected = false;
        // endConnection is called only on a ready client; the flag is cleared first so that a
        // request already posted by startServiceConnection finds it false and does not run.
        if (mBillingClient.isReady()) mBillingClient.endConnection();
    }

    private void executeServiceRequest(Runnable request) {
        // When connected, the request runs at once on the caller's thread. Otherwise it runs later
        // on the main thread, and only if setup reports OK.
        if (mServiceConnected) request.run();
        else startServiceConnection(request);
    }

    /** Runs onSuccess on the main thread, posted, once the client is set up. */
    private void startServiceConnection(final Runnable onSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // On any other response code the flag is left as it is and onSuccess is dropped,
                // so the pending request never runs and no callback follows.
                if (responseCode != BillingClient.BillingResponse.OK) return;
                mServiceConnected = true;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because destroy or a disconnect can happen between the
                        // post and the run.
                        if (mServiceConnected) onSuccess.run();
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
                mServiceConnected = false;
            }
        });
    }
}
