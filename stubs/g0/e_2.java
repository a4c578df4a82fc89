// Stand-in for Play Billing's PurchasesUpdatedListener (billing service, not rebuilt here).
package g0;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

public interface e_2 {

    // onPurchasesUpdated
    void a(BillingResult billingResult, List<Purchase> purchases);
}
