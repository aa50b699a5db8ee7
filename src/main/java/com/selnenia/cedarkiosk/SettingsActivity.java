/*
 * The storage settings: settings_activity holds the StorageHandlerView, which shows and changes
 * the download storage and its usage threshold; the choice is saved when the user leaves the
 * screen.
 */
package com.selnenia.cedarkiosk;

import android.os.Bundle;

import com.selnenia.cedarkiosk.composites.StorageHandlerView;

public class SettingsActivity extends BaseActivity {

    protected StorageHandlerView mStorageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        mStorageView = (StorageHandlerView) findViewById(R.id.settings_storage_view);
    }

    @Override
    protected void onPause() {
        // Leaving the screen, by back or for another one, stores the storage and the threshold.
        mStorageView.save();
        super.onPause();
    }
}
