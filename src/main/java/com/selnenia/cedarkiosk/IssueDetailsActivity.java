/*
 * Shows one issue's details from the Issue parcel in the launching intent. All the work happens
 * once in onCreate: the issue's image is loaded into a LazyImage through the application's shared
 * image buffer, and its name, number, description and publication date fill four text views.
 */
package com.selnenia.cedarkiosk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.selnenia.cedarkiosk.data.entities.Issue;
import com.selnenia.cedarkiosk.data.local.LocalExtra;
import com.mon.reloaded.networking.HttpImageBuffer;
import com.mon.reloaded.ui.lazyimage.LazyImage;

public class IssueDetailsActivity extends Activity
{
    protected HttpImageBuffer mBuffer;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.issue_details_activity);

        // Casting the application context to AppContext requires that class to be the app's
        // Application.
        mBuffer = ((AppContext)getApplicationContext()).getBufferProvider().getImageBuffer();

        // The Issue extra is required, since getParcelableExtra returns null when it is absent and
        // the calls below would then throw.
        Issue issue = getIntent().getParcelableExtra(LocalExtra.EXTRA_ISSUE);
        LazyImage lazyImage = (LazyImage)findViewById(R.id.issues_latest_issue_image);
        lazyImage.loadBitmap(mBuffer, issue.getImage());

        TextView mNameView = (TextView)findViewById(R.id.issues_latest_issue_name);
        mNameView.setText(issue.getName());

        TextView mNumberView = (TextView)findViewById(R.id.issues_latest_issue_number);
        mNumberView.setText(issue.getNumber());

        TextView mDescView = (TextView)findViewById(R.id.issues_latest_issue_desc);
        mDescView.setText(issue.getDesc());

        TextView mDateView = (TextView)findViewById(R.id.issues_latest_issue_date);
        mDateView.setText(issue.getDatePublished());
    }
}
