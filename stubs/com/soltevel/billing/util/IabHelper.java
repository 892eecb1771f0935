// Stand-in for the app's in-app billing client: no store is reached. Its store answers unpaid
// until a test's own call to setStoreSells(true); what it sold stays owned until consumed.
package com.soltevel.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

    /**
     * The store is static, shared by every helper and kept across tests until resetStore; the real
     * client asks the platform's billing service instead.
     */
    private static boolean storeSells = false;
    private static final Map<String, Purchase> owned = new HashMap<String, Purchase>();

    private boolean asyncInProgress = false;

    public interface SetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface InventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface ConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /** For tests only: whether the store sells, and nothing owned. */
    public static void resetStore(boolean sells) {
        storeSells = sells;
        owned.clear();
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(SetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK));
    }

    /**
     * The listener runs at once on the caller's thread with a copy of what is owned; the real
     * client answers asynchronously.
     */
    public void queryInventoryAsync(InventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK), new Inventory(owned));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            PurchaseFinishedListener listener, String developerPayload) {
        IabResult result;
        Purchase purchase = null;
        if (owned.containsKey(sku)) {
            result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED);
        } else if (!storeSells) {
            result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
        } else {
            purchase = new Purchase(sku, developerPayload);
            owned.put(sku, purchase);
            result = new IabResult(BILLING_RESPONSE_RESULT_OK);
        }
        listener.onIabPurchaseFinished(result, purchase);
    }

    public void consumeAsync(Purchase purchase, ConsumeFinishedListener listener) {
        owned.remove(purchase.getSku());
        if (listener != null) {
            listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK));
        }
    }

    public void flagEndAsync() {
        asyncInProgress = false;
    }

    public boolean isAsyncInProgress() {
        return asyncInProgress;
    }

    /** The stand-in opens no purchase screen, so no result is its own. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }
}
