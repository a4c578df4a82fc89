// Stand-in for Play Billing's ProductDetailsResponseListener (billing service, not rebuilt here).
package g0;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.QueryProductDetailsResult;

public interface d_2 {

    // onProductDetailsResponse
    void a(BillingResult billingResult, QueryProductDetailsResult result);
}
