/*
 * Offers the premium purchase; the button is enabled only while BillingService reports SKU_2017 as
 * not owned. A tap first needs the GET_ACCOUNTS permission. If it is missing, a request goes out
 * with code 29 and the purchase runs from onRequestPermissionsResult once granted; otherwise it
 * runs at once. Either way, doBuyProdukt starts the purchase and closes the activity.
 */
package com.selmera;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.selmera.billing.BillingService;

public class PurchaseActivity extends BaseActivity {
	private BillingService billing = null;
	private Button buyPremium;

	@Override
	public void dataUpdated() {
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purchase_view);
                
        billing = BillingService.getInstance(this, false);
        
        buyPremium = (Button) findViewById(R.id.premium_access);
        buyPremium.setEnabled(!billing.hasProdukt(BillingService.SKU_2017));
    }        
    public void buyPremiumAccess(View v)
    {
    	if (ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
    		// Code 29 must match the case in onRequestPermissionsResult; returning here leaves the
    		// purchase to that callback.
    		ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.GET_ACCOUNTS }, 29);
    		return;
    	}
    	doBuyProdukt();    	
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) 
        {
            case 29: {
                // An empty result array, as for a cancelled request, or a denial leaves the
                // activity open with nothing bought.
                if (grantResults.length > 0)
                {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    	doBuyProdukt();
                    }
                }
            }
        }
    }
    
    private void doBuyProdukt()
    {
    	billing.buyProdukt(BillingService.SKU_2017);
    	finish();
    }
}
