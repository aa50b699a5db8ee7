/*
 * Shows a screen with two buttons. One simply closes it; the other opens a store page for getting
 * a PDF app and then closes it too.
 */
package com.selnenia.cedarkiosk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

public class NoPdfActivity extends Activity implements View.OnClickListener
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nopdf_activity);
        findViewById(R.id.no_pdf_dialog_dismiss).setOnClickListener(this);
        findViewById(R.id.no_pdf_dialog_play_store).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.no_pdf_dialog_play_store:
                try
                {
                    // The first URI string is tried first. If no activity can handle it, the
                    // second string is used; an exception from that second attempt is not caught.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.no_pdf_market))));
                } catch (ActivityNotFoundException anfe)
                {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.no_pdf_play_store))));
                }
            // The store case has no break, so it falls through to here and the activity finishes
            // after the store page is opened.
            case R.id.no_pdf_dialog_dismiss:
                finish();
                break;
        }
    }
}
