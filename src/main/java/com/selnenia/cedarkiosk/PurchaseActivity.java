/*
 * Lists the ways to buy the publication passed in the intent: a single issue, each subscription
 * plan and a package for the given issue. Every option is a purchase_option_view row whose button
 * carries a PurchaseEntity tag, and the shared onClick reads that tag to decide what to do. Issue
 * and subscription choices go into the cart through CartCacheProvider and return the issue to the
 * caller with RESULT_OK. The package choice opens PackageActivity with a command value.
 */
package com.selnenia.cedarkiosk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnenia.cedarkiosk.data.cache.CartCacheProvider;
import com.selnenia.cedarkiosk.data.entities.IssuePackageInfo;
import com.selnenia.cedarkiosk.data.entities.Publication;
import com.selnenia.cedarkiosk.data.entities.PublicationIssue;
import com.selnenia.cedarkiosk.data.entities.Subscription;
import com.selnenia.cedarkiosk.data.local.Command;
import com.selnenia.cedarkiosk.data.local.LocalExtra;
import com.selnenia.cedarkiosk.data.server.objects.PublicationInfo;

public class PurchaseActivity extends Activity implements View.OnClickListener{
	
	// vars
	protected Publication mPublication;
	protected PublicationIssue mIssue;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.purchase_activity);
		
		mPublication = getIntent().getParcelableExtra(LocalExtra.EXTRA_PUBLICATION);
		mIssue = getIntent().getParcelableExtra(LocalExtra.EXTRA_ISSUE);
		
		// The return stops the rest of onCreate, which reads mPublication throughout.
		if(mPublication == null){
			finish();
			return;
		}
		
		ViewGroup mSingleIssueWrapper = (ViewGroup) findViewById(R.id.purchase_single_issue_wrapper);
		View mPurchaseView;
		TextView mDescView;
		TextView mPriceView;
		Button mPurchaseButton;
		// When single issues cannot be bought the whole section is hidden; otherwise one row is
		// added showing the issue price.
		if(!mPublication.isIssuePurchaseAllowed())
			mSingleIssueWrapper.setVisibility(View.GONE);
		else{
			// single issue case
			mPurchaseView = View.inflate(this, R.layout.purchase_option_view, null);
			((TextView) mPurchaseView.findViewById(R.id.purchase_option_desc)).setText(R.string.purchase_single_issue_desc);
			mPriceView = (TextView) mPurchaseView.findViewById(R.id.purchase_option_price);
			// Price and currency are joined by a space: a price of 5 with currency USD gives "5
			// USD".
			mPriceView.setText(String.format("%1$s %2$s", String.valueOf(mPublication.getIssuePrice()), mPublication.getCurrency()));
			mPurchaseButton = (Button) mPurchaseView.findViewById(R.id.purchase_option_button);
			// The ISSUE tag carries no object; the click handler uses mIssue instead.
			mPurchaseButton.setTag(new PurchaseEntity(PurchaseEntity.ISSUE, null));
			mPurchaseButton.setOnClickListener(this);
			mSingleIssueWrapper.addView(mPurchaseView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			
		}
		
		// subscriptions
		ViewGroup mSubscriptionsWrapper = (ViewGroup) findViewById(R.id.purchase_subscriptions_wrapper);
		PublicationInfo info = mPublication.getInfo();
		String days;
		// A null or empty subscription list hides the section; otherwise one row is added per
		// plan, in list order.
		if(info.getSubscriptions() != null && info.getSubscriptions().size() != 0){
			int size = info.getSubscriptions().size();
			Subscription subscription;
			for(int i=0;i<size;i++){
				subscription = info.getSubscriptions().get(i);
				days = String.valueOf(subscription.getDuration());
				// subscription option
				mPurchaseView = View.inflate(this, R.layout.purchase_option_view, null);
				mDescView = (TextView) mPurchaseView.findViewById(R.id.purchase_option_desc);
				// The duration is shown as a day count: 30 gives "30 days".
				mDescView.setText(String.format("%1$s days", days));
				mPriceView = (TextView) mPurchaseView.findViewById(R.id.purchase_option_price);
				mPriceView.setText(String.format("%1$s %2$s", String.valueOf(subscription.getPrice()), mPublication.getCurrency()));
				mPurchaseButton = (Button) mPurchaseView.findViewById(R.id.purchase_option_button);
				// The Subscription itself travels in the tag, so onClick can add that exact plan
				// to the cart.
				mPurchaseButton.setTag(new PurchaseEntity(PurchaseEntity.SUBSC, subscription));
				mPurchaseButton.setOnClickListener(this);
				mSubscriptionsWrapper.addView(mPurchaseView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		}
		else
			mSubscriptionsWrapper.setVisibility(View.GONE);
		
		// packages
		ViewGroup mPackageWrapper = (ViewGroup) findViewById(R.id.purchase_package_wrapper);
		if(mIssue.getPackageInfo() == null)
			mPackageWrapper.setVisibility(View.GONE);
		else{
			IssuePackageInfo packInfo = mIssue.getPackageInfo();
			mPurchaseView = View.inflate(this, R.layout.purchase_option_view, null);
			mDescView = (TextView) mPurchaseView.findViewById(R.id.purchase_option_desc);
			// An already bought package gets alternate description and button text and an empty
			// price.
			mDescView.setText(packInfo.isPackagePurchased() ? R.string.purchase_package_desc_2 : R.string.purchase_package_desc_1);
			mPriceView = (TextView) mPurchaseView.findViewById(R.id.purchase_option_price);
			mPriceView.setText(packInfo.isPackagePurchased() ? "" : String.format("%1$s %2$s", String.valueOf(packInfo.getPackagePrice()), packInfo.getPackageCurrency()));
			mPurchaseButton = (Button) mPurchaseView.findViewById(R.id.purchase_option_button);
			mPurchaseButton.setText(packInfo.isPackagePurchased() ? R.string.purchase_package_button_2 : R.string.purchase_package_button_1);
			// The tag holds the purchased package id; onClick treats null as not yet bought and
			// any other value as bought.
			mPurchaseButton.setTag(new PurchaseEntity(PurchaseEntity.PACK, packInfo.getPurchasedPackageId()));
			mPurchaseButton.setOnClickListener(this);
			mPackageWrapper.addView(mPurchaseView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		mPackageWrapper.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		
		PurchaseEntity purchaseEntity = null;
		
		// Clicks on views without a PurchaseEntity tag are ignored.
		if(v.getTag() instanceof PurchaseEntity)
			purchaseEntity = (PurchaseEntity) v.getTag();
			
		
		if(purchaseEntity != null){
			// validate purchase entity
			switch (purchaseEntity.type) {
			case PurchaseEntity.ISSUE:
				// The result is set and the screen closed only when insertItem returns true;
				// otherwise the screen stays open.
				if(CartCacheProvider.insertItem(this, mPublication, mIssue, null)){
					// item added to cart
					// return
					Intent data = new Intent();
					data.putExtra(LocalExtra.EXTRA_ISSUE, mIssue);
					setResult(RESULT_OK, data);
					finish();
				}
				
				break;
			case PurchaseEntity.SUBSC:
				Subscription subscription = (Subscription) purchaseEntity.entity;
				// Same as the issue case, but the chosen plan is passed as the fourth argument
				// instead of null.
				if(CartCacheProvider.insertItem(this, mPublication, mIssue, subscription)){
					// item added to cart
					// return
					Intent data = new Intent();
					data.putExtra(LocalExtra.EXTRA_ISSUE, mIssue);
					setResult(RESULT_OK, data);
					finish();
				}
				break;
			case PurchaseEntity.PACK:
				Long purchasedPackageId = (Long) purchaseEntity.entity;
				Intent packageIntent = new Intent(this, PackageActivity.class);
				packageIntent.putExtra(LocalExtra.EXTRA_ISSUE, mIssue);
				// INCLUDE is sent for a package already bought and PURCHASE for one not yet bought.
				if(purchasedPackageId != null)
					packageIntent.putExtra(LocalExtra.EXTRA_COMMAND, Command.INCLUDE);
				else
					packageIntent.putExtra(LocalExtra.EXTRA_COMMAND, Command.PURCHASE);
				startActivity(packageIntent);
				// Unlike the cart cases no result is set, so a caller that started this screen for
				// a result receives RESULT_CANCELED.
				finish();
				break;
			default:
				break;
			}
			
		}
		
	}
	
	/**
	 * Tag object pairing an option type with its payload: nothing for ISSUE, the Subscription for
	 * SUBSC, and the package id, possibly null, for PACK.
	 */
	public static class PurchaseEntity{
		
		// types
		public static final int ISSUE			=	0;
		public static final int SUBSC			=	1;
		public static final int PACK			=	2;
		
		// vars
		public int type;
		public Object entity;
		
		/** constructor */
		public PurchaseEntity(int type, Object entity) {
			this.type = type;
			this.entity = entity;
		}
		
	}

}
