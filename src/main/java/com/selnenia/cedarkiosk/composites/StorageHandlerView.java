/*
 * Settings panel for download storage that lets the user pick internal or external memory, see
 * total and free space, set a usage threshold and clear downloads. The constructor inflates
 * storage_view, reads the saved choice and threshold from a StorageHandler, wires the listeners
 * and calls setupView. setupView redraws every figure for the currently selected storage. Toggle
 * and slider changes stay in fields until save() writes them back to the StorageHandler. The clear
 * button asks for confirmation and refreshes the figures after a successful delete.
 */
package com.selnenia.cedarkiosk.composites;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.selnenia.cedarkiosk.R;
import com.selnenia.cedarkiosk.handlers.DownloadsHandler;
import com.selnenia.cedarkiosk.handlers.StorageHandler;
import com.selnenia.cedarkiosk.utils.StorageUtils;

public class StorageHandlerView extends FrameLayout implements SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	
	protected View mParentView;
	
	protected View mStorageChooser;
	protected ToggleButton mStorageChooserToggle;
	
	protected TextView mTotalSpaceView;
	protected TextView mFreeSpaceView;
	
	protected StorageUtils.StorageInfo mStorageInfo;
	
	protected TextView mThresholdView;
	protected TextView mInUseView;
	
	protected SeekBar mThresholdSeekBar;
	protected ProgressBar mInUseProgressBar;
	
	protected StorageHandler mStorageHandler;
	// 1 = internal memory, 2 = external memory
	protected int mSelectedStorage = StorageHandler.STORAGE_PHONE;
	protected float mThreshold;
	
	protected Button mClearButton;
	
	public StorageHandlerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mParentView = inflate(getContext(), R.layout.storage_view, this);
		
		mStorageChooser = mParentView.findViewById(R.id.storage_chooser_wrapper);
		mStorageChooserToggle = (ToggleButton) mParentView.findViewById(R.id.storage_chooser_toggle);
		
		mTotalSpaceView = (TextView) mParentView.findViewById(R.id.storage_usage_total_space);
		mFreeSpaceView = (TextView) mParentView.findViewById(R.id.storage_usage_free_space);
		
		mThresholdView = (TextView) mParentView.findViewById(R.id.storage_manage_threshold);
		mInUseView = (TextView) mParentView.findViewById(R.id.storage_manage_in_use);
		
		mThresholdSeekBar = (SeekBar) mParentView.findViewById(R.id.storage_manage_threshold_seekbar);
		mInUseProgressBar = (ProgressBar) mParentView.findViewById(R.id.storage_manage_in_use_progress);
		
		mClearButton = (Button) mParentView.findViewById(R.id.storage_manage_clear);
		mClearButton.setOnClickListener(this);
		
		mStorageHandler = new StorageHandler(getContext());
		
		mSelectedStorage = mStorageHandler.getSelectedStorage();
		
		// Switching storage makes sense only when both memories exist, so the toggle is disabled
		// otherwise.
		if (!mStorageHandler.bothAvailable()) {
			mStorageChooserToggle.setEnabled(false);
		} else {
			mStorageChooserToggle.setEnabled(true);
		}
		
		mThreshold = mStorageHandler.getUsageThreshold();
		// The listener is attached before setupView sets the progress, but onProgressChanged
		// ignores changes that the user did not make.
		mThresholdSeekBar.setOnSeekBarChangeListener(this);
		
		mStorageChooserToggle.setChecked(mSelectedStorage == StorageHandler.STORAGE_SDCARD);
		// The toggle is checked before its listener is attached, so restoring the saved choice
		// does not run setupView an extra time.
		mStorageChooserToggle.setOnCheckedChangeListener(this);
		
		setupView();
	}
	
	public void setupView() {
		
		mStorageInfo = mStorageHandler.getStorageInfo(mSelectedStorage);
		
		// Sizes are divided by 1024 and shown with a GB suffix, so 16384 becomes "16.00 GB".
		float totalSpace = mStorageInfo.totalSpace / 1024f;
		
		mTotalSpaceView.setText(String.format("%1$s GB", String.format("%.2f", totalSpace)));
		
		float freeSpace = mStorageInfo.freeSpace / 1024f;
		mFreeSpaceView.setText(String.format("%1$s GB", String.format("%.2f", freeSpace)));
		
		float threshold = mStorageHandler.getUsageThreshold();
		
		// Falls back to full capacity when no threshold is held or the held one exceeds this
		// storage's total, for example 30 after switching to a 14.7 GB card. The same happens when
		// the stored threshold is 0, which also replaces a value the user dragged.
		if ( (mThreshold == 0) || (mThreshold > totalSpace) || (threshold == 0) ) {
			mThreshold = totalSpace;
		}

		mThresholdView.setText(String.format("%1$s GB", String.format("%.2f", mThreshold)));
		
		// The slider works in whole displayed units: a total of 14.73 gives a max of 14, and a
		// threshold of 14.73 shows as progress 14.
		mThresholdSeekBar.setMax((int) totalSpace);
		mThresholdSeekBar.setProgress((int) mThreshold);
		
		// Busy space is shown unscaled with three decimals, unlike the sizes above.
		float busySpace = mStorageHandler.getBusySpace(mSelectedStorage);
		mInUseView.setText(String.format("%1$s GB", String.format("%.3f", busySpace)));
		
		mInUseProgressBar.setMax((int) totalSpace);
		mInUseProgressBar.setProgress((int) busySpace);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		mSelectedStorage = (isChecked) ? StorageHandler.STORAGE_SDCARD : StorageHandler.STORAGE_PHONE;
		setupView();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			// Dragged thresholds are always whole numbers because slider progress is an int.
			mThreshold = progress;
			mThresholdView.setText(String.format("%1$s GB", String.format("%.2f", mThreshold)));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) { }
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) { }
	
	public void save() {
		mStorageHandler.setSelectedStorage(mSelectedStorage);
		mStorageHandler.setUsageThreshold(mThreshold);
	}

	@Override
	public void onClick(View v) {
		if (v == mClearButton) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
			dialog.setTitle("Clear");
			dialog.setMessage("All items will be deleted");
			dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The figures refresh only when clearing reports success; on failure nothing
					// is shown.
					if (DownloadsHandler.clearDownloads(getContext())) {
						Toast.makeText(getContext(), "All items deleted", Toast.LENGTH_LONG).show();
						StorageHandlerView.this.setupView();
					}
				}
			});
			dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
				}
			});
			dialog.show();
		}
	}
	
}
