/*
 * Binds a list of publications to grid cells, each showing the publication's image and name.
 * getView inflates pubgrid_item only when no recycled view is supplied. It keeps the looked-up
 * child views in a ViewHolder stored as the view's tag, so recycled cells skip findViewById. The
 * image buffer comes from the application object, which must be an AppContext or the constructor
 * throws ClassCastException.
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

/**
 * Grid adapter showing a publication's image and name.
 */
public class PubGridAdapter extends ArrayAdapter<Publication> {

	private BufferProvider bufferProvider;
	
	public PubGridAdapter(Context context, List<Publication> publications) {
		// Resource id 0 is never used because getView is overridden and builds every cell itself.
		super(context, 0, publications);
		
		bufferProvider = ((AppContext) getContext().getApplicationContext()).getBufferProvider();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Publication publication = getItem(position);
		
		ViewHolder holder;
		
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    convertView = inflater.inflate(R.layout.pubgrid_item, null);
		    
		    holder = new ViewHolder();
			holder.mImage = (LazyImage) convertView.findViewById(R.id.grid_pub_image);
			holder.mName = (TextView) convertView.findViewById(R.id.grid_pub_name);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Both fields are rebound on every call, since a recycled cell still shows the previous
		// item's image and name.
		holder.mImage.loadBitmap(bufferProvider.getImageBuffer(), publication.getImage());
		holder.mName.setText(publication.getName());
		
	    return convertView;
	}
	
	class ViewHolder {
		protected LazyImage mImage;
		protected TextView mName;
	}

}
