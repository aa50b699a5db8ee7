/*
 * Shows one publication's cover as a clickable image. The publication is passed in through the
 * arguments Bundle, so it survives re-creation of the fragment. onCreateView loads the image from
 * the app's shared image buffer and tags the view with the publication, and onClick opens
 * IssuesActivity for it.
 */
package com.selnenia.cedarkiosk.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnenia.cedarkiosk.AppContext;
import com.selnenia.cedarkiosk.IssuesActivity;
import com.selnenia.cedarkiosk.R;
import com.selnenia.cedarkiosk.data.entities.Publication;
import com.selnenia.cedarkiosk.data.local.LocalExtra;
import com.selnenia.cedarkiosk.data.server.BufferProvider;
import com.mon.reloaded.ui.lazyimage.LazyImage;

public class KioskPagerFragment extends BaseFragment implements View.OnClickListener {

    public static KioskPagerFragment newInstance(Publication publication) {
        KioskPagerFragment frag = new KioskPagerFragment();
        Bundle b = new Bundle();
        b.putParcelable(LocalExtra.EXTRA_PUBLICATION, publication);
        frag.setArguments(b);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle b = getArguments();
        // Only newInstance puts the publication under this key.
        Publication p = b.getParcelable(LocalExtra.EXTRA_PUBLICATION);
        BufferProvider bp = ((AppContext) getContext().getApplicationContext()).getBufferProvider();
        // attachToRoot is false, so the fragment framework adds the returned view to the
        // container, not the inflater.
        LazyImage mImageView = (LazyImage) getContext().getLayoutInflater().inflate(R.layout.kiosk_image, container, false);
        mImageView.loadBitmap(bp.getImageBuffer(), p.getImage());
        mImageView.setOnClickListener(this);
        mImageView.setTag(p);
        return mImageView;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag != null && tag instanceof Publication) {
            Publication p = (Publication) tag;
            Intent i = new Intent(getContext(), IssuesActivity.class);
            i.putExtra(LocalExtra.EXTRA_PUBLICATION, p);
            startActivity(i);
        }
    }

}
