/*
 * Hosts the purchased-publications grid fragment in purchased_wrapper.
 */
package com.selnenia.cedarkiosk;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.selnenia.cedarkiosk.fragments.PublicationsGridFragment;

public class PurchasedActivity extends BaseActivity{

	private static final String TAG = "PublicationsGridFragment";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.purchased_activity);
		
		// The fragment is added only when none is found under the tag, so after recreation the
		// restored fragment is kept rather than duplicated.
		Fragment f = getSupportFragmentManager().findFragmentByTag(TAG);
		if(f == null)
			getSupportFragmentManager().beginTransaction().replace(R.id.purchased_wrapper, PublicationsGridFragment.newInstancePurchased(), TAG).commit();
		
	}

}
