// Stand-in for Play Billing's ConsumeParams (billing service, not rebuilt here): the purchase
// token to consume.
package com.android.billingclient.api;

public class ConsumeParams {

    /**
     * A public field here; Play Billing exposes the token through getPurchaseToken().
     */
    public final String purchaseToken;

    private ConsumeParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private String purchaseToken;

        private Builder() {
        }

        public Builder setPurchaseToken(String token) {
            purchaseToken = token;
            return this;
        }

        public ConsumeParams build() {
            return new ConsumeParams(purchaseToken);
        }
    }
}
