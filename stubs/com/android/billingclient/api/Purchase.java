// Stand-in for Play Billing's Purchase (billing service, not rebuilt here): a purchase read from
// JSON ({"productId" or "productIds": [...], "purchaseToken", "purchaseState"}, the state taken
// as a PurchaseState value, PURCHASED when missing); the stand-in client never reports one, a
// test may build one.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Purchase {

    public static final class PurchaseState {

        public static final int PURCHASED = 1;

        private PurchaseState() {
        }
    }

    private final List<String> products = new ArrayList<>();
    private final String purchaseToken;
    private final int purchaseState;

    /**
     * The signature is dropped here; Play Billing keeps it for getSignature().
     */
    public Purchase(String json, String signature) throws JSONException {
        JSONObject obj = new JSONObject(json);
        JSONArray ids = obj.optJSONArray("productIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                products.add(ids.getString(i));
            }
        } else if (obj.has("productId")) {
            products.add(obj.getString("productId"));
        }
        purchaseToken = obj.optString("purchaseToken");
        purchaseState = obj.optInt("purchaseState", PurchaseState.PURCHASED);
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public List<String> getProducts() {
        return products;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
