// Stand-in for Play Billing's ConsumeParams (billing service, not rebuilt here): the purchase
// token to consume.
package g0;

public class b_2 {

    public final String purchaseToken;

    private b_2(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    // newBuilder
    public static Builder b() {
        return new Builder();
    }

    public static class Builder {

        private String purchaseToken;

        private Builder() {
        }

        // setPurchaseToken
        public Builder b(String token) {
            purchaseToken = token;
            return this;
        }

        // build
        public b_2 a() {
            return new b_2(purchaseToken);
        }
    }
}
