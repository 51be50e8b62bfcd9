/*
 * Backs a drawer list with one row per entry in the model's group id list, inflating rows from
 * drawer_row and reusing them through a Viewholder stored as each row view's tag. Each row's send
 * icon calls back into the owning CallActivity with the group id and group name found at that
 * row's index. The click handler reads both lists from the model when it is tapped, so it sees the
 * model's lists as they are at that moment.
 */
package com.belrirex.alertadpaters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrirex.alertinfo.CallActivity;
import com.belrirex.alertinfo.R;
import com.belrirex.modelclass.Locationsharing_drawer_model;

import java.util.ArrayList;

public class Call_activity_drawer_adapter extends BaseAdapter {

	CallActivity activity;
	LayoutInflater inflater;
	Locationsharing_drawer_model model;
	public static class Viewholder
	{
		TextView name;
		public TextView Title;
		public ImageView groupCheck;
		ImageView send;
	}
	ArrayList<String> id=new ArrayList<String>();
	ArrayList<String> name=new ArrayList<String>();
	/**
	 * The inflater is fetched once from the activity's system service and reused for every new
	 * row.
	 */
	public Call_activity_drawer_adapter(CallActivity activity, Locationsharing_drawer_model model) {
		this.activity=activity;
		this.model=model;
		inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
		
	}
	@Override
	public int getCount() {
		// The row count follows the id list only; the name list is read at the same index on
		// click, so both lists need to stay the same length and order.
		return model.getGroupList_id().size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns the group id string at that index, not a row object.
		return model.getGroupList_id().get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v=convertView;
		Viewholder vh=null;
		try {
			// A null convertView means the list has no recycled row to hand back, so a row is
			// inflated and its child views are looked up once and cached via setTag; recycled rows
			// reuse the cached views.
			if(convertView==null)
			{
				v=inflater.inflate(R.layout.drawer_row, null);
				vh=new Viewholder();
				vh.name=(TextView)v.findViewById(R.id.call_groupname_row);
				vh.send=(ImageView)v.findViewById(R.id.call_groupsend);
				v.setTag(vh);
			}
			else{
				vh=(Viewholder)v.getTag();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	try {
		vh.name.setText("Test");
	} catch (Exception e1) {
		e1.printStackTrace();
	}
	// A fresh listener replaces the previous one on every bind, so a recycled row always sends for
	// its current position.
	vh.send.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try {
				System.out.println("--Clicked position id in call activity drawer adapter--"+model.getGroupList_id().get(position));
				System.out.println("--Clicked position name in call activity drawer adapter--"+model.getGroupList_name().get(position));
				// Passes the id and name taken from the same index, so the activity receives a
				// matching pair.
				activity.sendalert_to_group(model.getGroupList_id().get(position), model.getGroupList_name().get(position));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	});
	
	return v;
	}
	
}
