// Stand-in for the Play billing AIDL interface com.android.vending.billing.IInAppBillingService (v3), which
// is not served: the interface with the calls the app makes, and its Stub. asInterface answers the local
// implementation (see InAppBillingStandIn); there is no remote proxy, so any other binder answers null.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
			throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
			throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	abstract class Stub extends Binder implements IInAppBillingService {

		private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IInAppBillingService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IInAppBillingService) {
				return (IInAppBillingService) iin;
			}
			// A binder with no local implementation gives null here, unlike the AIDL-generated
			// Stub, which wraps it in a remote proxy.
			return null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
