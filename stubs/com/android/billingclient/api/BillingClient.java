// Stand-in for Play Billing's BillingClient (billing service, not rebuilt here): it answers
// unpaid. Connection setup, product queries, purchase flows and consumes all answer
// BILLING_UNAVAILABLE (listeners on the main looper); no purchase is ever reported.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class BillingClient {

    public static final class BillingResponseCode {

        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_ALREADY_OWNED = 7;

        private BillingResponseCode() {
        }
    }

    private BillingClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private static BillingResult unavailable() {
        return new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "Billing is not available.");
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void startConnection(final BillingClientStateListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(unavailable());
            }
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onProductDetailsResponse(unavailable(), new QueryProductDetailsResult(new ArrayList<ProductDetails>()));
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        return unavailable();
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(unavailable(), params.purchaseToken);
            }
        });
    }

    public static class Builder {

        private Builder() {
        }

        /**
         * The listener is dropped here, unlike Play Billing, which calls it with purchase updates.
         */
        public Builder setListener(PurchasesUpdatedListener listener) {
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }
}
