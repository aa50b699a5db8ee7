/*
 * Fills grid cells from a list of publications using the publications_grid_item layout, showing
 * each one's image and name. A cell is inflated only when convertView is null. Its image and name
 * views are cached in a ViewHolder stored as the view's tag and reused when the grid recycles the
 * cell. Images load through the buffer taken from the application object, which the constructor
 * casts to AppContext.
 */
package com.selnenia.cedarkiosk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selnenia.cedarkiosk.AppContext;
import com.selnenia.cedarkiosk.R;
import com.selnenia.cedarkiosk.data.entities.Publication;
import com.selnenia.cedarkiosk.data.server.BufferProvider;
import com.mon.reloaded.ui.lazyimage.LazyImage;

import java.util.List;

public class PublicationsGridAdapter extends ArrayAdapter<Publication> {
	
	private BufferProvider bufferProvider;

	public PublicationsGridAdapter(Context context, List<Publication> publications) {
		// Resource id 0 is never read, because getView inflates its own layout.
		super(context, 0, publications);
		
		bufferProvider = ((AppContext) getContext().getApplicationContext()).getBufferProvider();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Publication publication = getItem(position);
		ViewHolder holder;
		
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.publications_grid_item, null);
		    
		    holder = new ViewHolder();
			holder.mImage = (LazyImage) convertView.findViewById(R.id.publications_grid_item_image);
			holder.mName = (TextView) convertView.findViewById(R.id.publications_grid_item_name);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Both views are set on every call so a reused cell never keeps the previous item's
		// content.
		holder.mImage.loadBitmap(bufferProvider.getImageBuffer(), publication.getImage());
		holder.mName.setText(publication.getName());
		
	    return convertView;
	}
	
	class ViewHolder {
		protected LazyImage mImage;
		protected TextView mName;
	}

}
