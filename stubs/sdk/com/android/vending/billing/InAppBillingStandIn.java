// Stand-in for the Play Store's billing service behind IInAppBillingService, which is not served: it
// answers unpaid. getBuyIntent lets no purchase through (ITEM_UNAVAILABLE, no BUY_INTENT); getPurchases
// lists only what a test recorded with recordPurchase; consumePurchase removes a recorded purchase.
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InAppBillingStandIn extends IInAppBillingService.Stub {

	private static final int BILLING_RESPONSE_RESULT_OK = 0;
	private static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
	private static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	private static class Purchase {
		final String itemType;
		final String sku;
		final String purchaseData;
		final String signature;

		Purchase(String itemType, String sku, String purchaseData, String signature) {
			this.itemType = itemType;
			this.sku = sku;
			this.purchaseData = purchaseData;
			this.signature = signature;
		}
	}

	private static final List<Purchase> purchases = new ArrayList<Purchase>();

	/**
	 * Records an owned purchase, as a test's own act. itemType is "inapp" or "subs"; purchaseData is
	 * the purchase JSON (orderId, productId, purchaseTime, purchaseState, developerPayload,
	 * purchaseToken, autoRenewing) as the Play Store would send it.
	 */
	public static void recordPurchase(String itemType, String sku, String purchaseData, String signature) {
		synchronized (purchases) {
			purchases.add(new Purchase(itemType, sku, purchaseData, signature));
		}
	}

	/** Forgets every recorded purchase. */
	public static void clearPurchases() {
		synchronized (purchases) {
			purchases.clear();
		}
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle bundle = new Bundle();
		// Every sku and type gets ITEM_UNAVAILABLE and no BUY_INTENT, where the Play Store hands a
		// purchase intent for a product it sells.
		bundle.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE);
		return bundle;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> itemList = new ArrayList<String>();
		ArrayList<String> dataList = new ArrayList<String>();
		ArrayList<String> signatureList = new ArrayList<String>();
		synchronized (purchases) {
			// apiVersion, packageName and continuationToken are ignored, and every match comes in
			// one page with no INAPP_CONTINUATION_TOKEN; only the type filters.
			for (Purchase purchase : purchases) {
				if (purchase.itemType.equals(type)) {
					itemList.add(purchase.sku);
					dataList.add(purchase.purchaseData);
					signatureList.add(purchase.signature);
				}
			}
		}
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", itemList);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", dataList);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatureList);
		return bundle;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		synchronized (purchases) {
			Iterator<Purchase> it = purchases.iterator();
			while (it.hasNext()) {
				Purchase purchase = it.next();
				if (purchaseToken != null && purchaseToken.equals(tokenOf(purchase))) {
					it.remove();
					return BILLING_RESPONSE_RESULT_OK;
				}
			}
		}
		return BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
	}

	private static String tokenOf(Purchase purchase) {
		try {
			return new JSONObject(purchase.purchaseData).optString("purchaseToken", null);
		} catch (JSONException e) {
			return null;
		}
	}
}
