/*
 * Shows received friend and family requests, one row per entry in the supplied list, with the full
 * name and a profile picture loaded through Universal Image Loader. Tapping a row's add button
 * builds a parameter map from the stored user id and that entry's details. It then hands the map
 * to the shared Async object under "AddSubscriber", together with the row position. The adapter
 * keeps the caller's list reference, so it shows whatever that list holds when the view is next
 * laid out.
 */
package com.belrirex.alertadpaters;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrirex.alertinfo.FriendsandFamilyReceivedrequest;
import com.belrirex.alertinfo.R;
import com.belrirex.modelclass.Async;
import com.belrirex.modelclass.Model_friends_family_request;
import com.belrirex.utilities.SharedPreferenceInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageAdapterList extends BaseAdapter {


	ArrayList<Model_friends_family_request> ary;
	FriendsandFamilyReceivedrequest familyReceivedrequest;
	DisplayImageOptions options;
	protected ImageLoader imageLoader;
	Async async;
	public ImageAdapterList(FriendsandFamilyReceivedrequest friendsandFamilyReceivedrequest, ArrayList<Model_friends_family_request> ary,Async async) {

		this.familyReceivedrequest = friendsandFamilyReceivedrequest;
		this.ary = ary;
		this.async=async;
		// getInstance returns the library's shared singleton, and displayImage needs it to have
		// been initialised with a configuration first.
		imageLoader = ImageLoader.getInstance();
		// The same placeholder is shown while loading, for an empty URI and on failure. RGB_565
		// stores 2 bytes per pixel instead of the 4 used by ARGB_8888.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.alert_ic_no_img)
		.showImageForEmptyUri(R.drawable.alert_ic_no_img)
		.showImageOnFail(R.drawable.alert_ic_no_img).cacheInMemory(true)
		.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	
	
	@Override
	public int getCount() {
		return ary.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the model entry at it.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Viewholder viewholder = null;
		View v = convertView;
		// New rows are inflated and their views cached in a Viewholder tag once; recycled rows
		// reuse the cached views.
		if (convertView == null) {
			v = View.inflate(familyReceivedrequest, R.layout.custom_row_receive_request, null);
			viewholder = new Viewholder();
			viewholder.name = (TextView) v
					.findViewById(R.id.received_request_pro_name);
			viewholder.proPicture = (ImageView) v
					.findViewById(R.id.received_request_pro_pic);
			viewholder.addBtn = (ImageView) v
					.findViewById(R.id.received_request_add_btn);

			v.setTag(viewholder);
		} else {
			viewholder = (Viewholder) convertView.getTag();
		}
		Model_friends_family_request m = ary.get(position);

		// First and last name are joined with one space, so "A" and "B" give "A B"; a null part
		// prints as "null" through string concatenation.
		viewholder.name.setText(m.getFirst_name() + " " + m.getLast_name());
		imageLoader.displayImage(m.getProfile_pic(),viewholder.proPicture, options);

		
		viewholder.addBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The entry is read again at click time, so it is whatever sits at this index when
				// the button is tapped.
				Model_friends_family_request m = ary.get(position);
				HashMap<String, String> mdataa = new HashMap<>();
				// The user id comes from the activity's stored preferences; the other four values
				// come from the tapped entry.
				mdataa.put("userID", SharedPreferenceInfo.getUserID(familyReceivedrequest));
				mdataa.put("firstNameStr", m.getFirst_name());
				mdataa.put("lastNameStr", m.getLast_name());
				mdataa.put("mobileStr", m.getMobile_number());
				mdataa.put("emailStr", m.getEmail_address());
				async.async_method("AddSubscriber",mdataa,position);
			}
		});
		return v;
	}

	public static class Viewholder {

		TextView  name;
		ImageView proPicture, addBtn;
	}

}
