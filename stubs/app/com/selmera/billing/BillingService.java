package com.selmera.billing;

import android.app.Activity;

/**
 * Stand-in for the app store's billing service, which is not rebuilt here. It owns nothing and a
 * purchase never completes, so every product reads as not bought.
 */
public class BillingService {
	public static final String SKU_2017 = "premium_2017";

	private static final BillingService instance = new BillingService();

	private BillingService() {}

	public static BillingService getInstance(Activity activity, boolean debug) {
		return instance;
	}

	public boolean hasProdukt(String sku) {
		return false;
	}

	public void buyProdukt(String sku) {
	}
}
