/*
 * Builds one list row per position for a LocationSharing screen, showing a group name and a check
 * image. getView inflates the row layout only when no recycled view is given. It caches the two
 * child views in a ViewHolder stored as the view's tag and reuses them on later calls. The label
 * text comes from the static LocationSharing.groupName list, while the row count comes from the
 * items list passed to ArrayAdapter.
 */
package com.belrirex.alertinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class LocationSharingUsersGroupListAdapter extends ArrayAdapter<String>
{
	private Context context;
	private LocationSharing parentClass;
	private ArrayList<String> items;
	int lastposition=0;
	private int resource;

	/**
	 * The LocationSharing activity is stored both as the inflater context and as parentClass.
	 */
	public LocationSharingUsersGroupListAdapter(LocationSharing context, int	_resource, ArrayList<String> items) {
		super(context, _resource, items);
		this.context = context;
		this.parentClass = context;
		this.resource = _resource;
		this.items = items;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater)	context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(resource,parent, false);
			holder = new ViewHolder();
			holder.Title = (TextView)convertView.findViewById(R.id.location_sharing_user_slider_drawer_list_lable);
			holder.groupCheck = (ImageView)convertView.findViewById(R.id.location_sharing_user_slider_drawer_list_checkbox);
			
			convertView.setTag(holder);
			// The ID is set only when the row is inflated, so a recycled row keeps the position it
			// had when it was first created.
			convertView.setId(position);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Indexed by the adapter position, so groupName needs at least as many entries as items;
		// otherwise get throws IndexOutOfBoundsException.
		holder.Title.setText(LocationSharing.groupName.get(position));
		holder.groupCheck.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
			}
		});
		
		return convertView;
	}
	static class ViewHolder
	{
		TextView Title;
		ImageView groupCheck;
	}
}
