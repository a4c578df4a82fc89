// Stand-in for Play Billing's PendingPurchasesParams (billing service, not rebuilt here).
package com.android.billingclient.api;

public class PendingPurchasesParams {

    private PendingPurchasesParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private Builder() {
        }

        /**
         * Records nothing here, unlike Play Billing.
         */
        public Builder enableOneTimeProducts() {
            return this;
        }

        public PendingPurchasesParams build() {
            return new PendingPurchasesParams();
        }
    }
}
