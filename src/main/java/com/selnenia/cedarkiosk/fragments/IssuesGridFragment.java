/*
 * Shows a publication's issues, with the first loaded issue in a grid header and the rest in the
 * grid's adapter. On each successful load the header is rebuilt and the adapter refilled, or
 * created once with a column count worked out from the screen width. Clicks on the header's
 * action, more and right-icon views go to the base class handlers, and every issue is drawn as
 * free and purchased when the publication's issue price is zero and issue purchase is allowed.
 */
package com.selnenia.cedarkiosk.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selnenia.cedarkiosk.AppContext;
import com.selnenia.cedarkiosk.R;
import com.selnenia.cedarkiosk.adapters.IssuesGridAdapter;
import com.selnenia.cedarkiosk.composites.HeaderGridView;
import com.selnenia.cedarkiosk.data.entities.Issue;
import com.selnenia.cedarkiosk.data.entities.IssueType;
import com.selnenia.cedarkiosk.data.entities.Publication;
import com.selnenia.cedarkiosk.data.entities.PublicationIssue;
import com.selnenia.cedarkiosk.data.local.Config;
import com.selnenia.cedarkiosk.data.local.LocalExtra;
import com.selnenia.cedarkiosk.threading.Response;
import com.selnenia.cedarkiosk.utils.DisplayUtils;
import com.mon.reloaded.networking.HttpImageBuffer;
import com.mon.reloaded.ui.lazyimage.LazyImage;

import java.util.ArrayList;

public class IssuesGridFragment extends IssuesFragment<PublicationIssue>
		implements View.OnClickListener {

	/**
	 * Shadows the base class field; it is set only in onLoadSuccess and is what updateIssueAction
	 * and the adapter's getIssueType read.
	 */
	protected Publication mPublication;
	protected HttpImageBuffer mBuffer;

	/**
	 * Fixes the mode to normal, so the base class loads publication info.
	 */
	public static IssuesGridFragment newInstance(Publication publication) {
		IssuesGridFragment fragment = new IssuesGridFragment();

		Bundle args = new Bundle();

		args.putInt(LocalExtra.EXTRA_PUBLICATIONS_MODE, Config.MODE_NORMAL);
		args.putParcelable(LocalExtra.EXTRA_PUBLICATION, publication);

		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onLoadSuccess(View parentView, Publication publication,
			ArrayList<? extends Issue> data) {
		mPublication = publication;
		mBuffer = ((AppContext) getContext().getApplicationContext())
				.getBufferProvider().getImageBuffer();

		// The first item becomes the header issue; an empty list returns early and leaves any
		// earlier header and grid as they were.
		mLatestIssue = (PublicationIssue) (data.size() > 0 ? data.get(0): null);

		if (mLatestIssue == null)
			return;

		// Removes the header from the previous load so reloads do not stack headers.
		if (mGridView != null && mLatestIssueView != null)
			mGridView.removeHeaderView(mLatestIssueView);

		mLatestIssueView = View.inflate(getContext(),
				R.layout.issues_latest_issue_view, null);
		mGridView = (HeaderGridView) parentView.findViewById(R.id.issues_grid);
		mGridView.addHeaderView(mLatestIssueView, null, false);

		((LazyImage) mLatestIssueView
				.findViewById(R.id.issues_latest_issue_image)).loadBitmap(
				mBuffer, mLatestIssue.getImage());

		((TextView) mLatestIssueView.findViewById(R.id.issues_latest_issue_name))
				.setText(mLatestIssue.getName());
		((TextView) mLatestIssueView
				.findViewById(R.id.issues_latest_issue_number)).setText(mLatestIssue
				.getNumber());
		((TextView) mLatestIssueView.findViewById(R.id.issues_latest_issue_desc))
				.setText(mLatestIssue.getDesc());
		((TextView) mLatestIssueView.findViewById(R.id.issues_latest_issue_type))
				.setText(IssueType.getDescription(publication.getIssueType()));
		((TextView) mLatestIssueView.findViewById(R.id.issues_latest_issue_date))
				.setText(mLatestIssue.getDatePublished());

		mLatestIssueActionView = mLatestIssueView
				.findViewById(R.id.issues_grid_item_action);
		
		updateIssueAction(mLatestIssueActionView, mLatestIssue);

		mLatestIssueActionView.setTag(mLatestIssue);
		mLatestIssueActionView.setOnClickListener(this);

		mLatestIssueMoreView = mLatestIssueView
				.findViewById(R.id.issues_grid_item_more_button);

		mLatestIssueMoreView.setTag(mLatestIssue);
		mLatestIssueMoreView.setOnClickListener(this);
		
		View mLatestIssueActionRightIcon = mLatestIssueView.findViewById(R.id.issues_grid_item_action_right_icon);
		
		// The right icon is tagged with the action view, which is tagged with the issue, so the
		// listener can get both.
		mLatestIssueActionRightIcon.setTag(mLatestIssueActionView);
		mLatestIssueActionRightIcon.setOnClickListener(mRightIconClickListener);
		
		ArrayList<PublicationIssue> issues;

		// Everything after the first item goes into a new list; a single-item load gives an empty
		// grid and hides the related-issues header.
		if (data.size() > 1)
			issues = new ArrayList(data.subList(1, data.size()));
		else
			issues = new ArrayList<PublicationIssue>();

		View mRelatedIssuesHeader = mLatestIssueView
				.findViewById(R.id.issues_header_related_issues);
		mRelatedIssuesHeader.setVisibility(issues.size() > 0? View.VISIBLE: View.GONE);
		
		// The adapter is created on the first load only; later loads replace its contents.
		if (mAdapter != null) {
			mAdapter.clear();
			mAdapter.addRange(issues);
			mAdapter.notifyDataSetChanged();
			
		} else {
			DisplayUtils.Resolution resolution = DisplayUtils
					.retreiveResolution(getContext());

			// Converts the pixel width to dp and divides by 295: 1080 px at 480 dpi gives 1080 / 3
			// = 360, then 360 / 295 = 1.22, truncated to 1; 2560 px at 320 dpi gives 1280 / 295,
			// which is 4 columns.
			int columns = (int) (resolution.getWidth() / (getResources()
					.getDisplayMetrics().densityDpi / 160f) / 295);

			mAdapter = new IssuesGridAdapter<PublicationIssue>(
					getContext(), issues, this) {
				@Override
				public String getIssueType(PublicationIssue issue) {

					return IssueType.getDescription(mPublication
							.getIssueType());
				}

				@Override
				public boolean isIssueTypeFix(PublicationIssue issue) {
					return true;
				}
			};
			
			mGridView.setAdapter(mAdapter);
			// Keeps at least one column when the screen is narrower than 295 dp.
			mGridView.setNumColumns(columns > 0 ? columns : 1);
		}
	}

	@Override
	public void onLoadError(View parentView, Publication publication,
			Response<ArrayList<? extends Issue>> data) {

	}

	private View.OnClickListener mRightIconClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reads the action view from the icon's tag and the issue from the action view's tag.
			View actionView = (View) v.getTag();
			PublicationIssue issue = (PublicationIssue) actionView.getTag();
			
			onIssueActionRightIconClick(actionView, v, issue);
		}
	};
	
	@Override
	public void onClick(View v) {
		PublicationIssue issue = (PublicationIssue) v.getTag();

		if (v.getId() == R.id.issues_grid_item_action)
			onIssueActionWrapperClick(v, issue);
		else if (v.getId() == R.id.issues_grid_item_more_button)
			onIssueMoreClick(v, issue);
	}
	
	/**
	 * Marks the issue free and purchased before the base class draws it, so such issues show
	 * download or read states, and the base class records a purchase for them when a download
	 * starts.
	 */
	@Override
	public void updateIssueAction(View actionView, PublicationIssue issue) {
		// free issues are treated as already purchased
		if(mPublication.getIssuePrice() == 0.0f && 
				mPublication.isIssuePurchaseAllowed()) {
			issue.setFree(true);
			issue.setPurchased(1);
		}
		
		super.updateIssueAction(actionView, issue);
	}	
}
