/*
 * Renders one row of the alert history list. The adapter's own items are timestamp strings, while
 * the alert kind, sent/received direction and message for a row are read at the same position from
 * parallel lists on the owning HistoryList. getView reuses recycled rows through a ViewHolder,
 * picks the alert icon from the kind and the arrow from the direction, and reformats the timestamp
 * into the title. It then plays a pump animation whose direction depends on whether the list is
 * moving down or up. The HistoryList lists must be at least as long as the item list and kept in
 * the same order.
 */
package com.belrirex.alertinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrirex.utilities.UserInfo;

import java.util.ArrayList;

public class ListAdapter_History_item  extends ArrayAdapter<String>{

	private Context context;
	/**
	 * Same object as context, kept under its own type so getView can reach the parallel
	 * alert-kind, direction and message lists.
	 */
	private HistoryList historyClass;
	private int resource; 
	private ArrayList<String> items;
	/**
	 * Position of the row animated last; the next position is compared with it to tell scrolling
	 * down from scrolling up.
	 */
	int lastposition=0;
	
	public ListAdapter_History_item(HistoryList context, int textViewResourceId,ArrayList<String> Items) {
		
		super(context, textViewResourceId, Items);
		
		this.context = context;
        this.historyClass = context;
        resource = textViewResourceId;
        items = Items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		// Only freshly inflated rows look up their child views; recycled rows get them back from
		// the tag, which avoids repeated findViewById calls.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(resource, parent, false);

			holder = new ViewHolder();
			
			holder.AlertIcon=(ImageView)convertView.findViewById(R.id.history_list_item_alerticon);
			holder.Title=(TextView)convertView.findViewById(R.id.history_list_item_title);
			holder.Description=(TextView)convertView.findViewById(R.id.history_list_item_description);
			holder.arrow=(ImageView)convertView.findViewById(R.id.history_list_item_front_arrow);

			convertView.setTag(holder);
			convertView.setId(position);

		} 
		else {

			holder = (ViewHolder) convertView.getTag();
		}

		// The first two kinds are matched case-sensitively and the last two ignore case. Within
		// every kind, received rows get one arrow image and sent rows another, and any other
		// direction value sets no arrow image.
		if(historyClass.getAlertType().get(position).equals("medical"))
		{

			holder.AlertIcon.setImageResource(R.drawable.alert_history_medical_emergency_icon);
			
			if(historyClass.getType().get(position).equals("received"))
			{
				holder.arrow.setImageResource(R.drawable.alert_history_safty_receive_icon);
			}
			else if(historyClass.getType().get(position).equals("sent"))
			{
				holder.arrow.setImageResource(R.drawable.alert_history_medical_send_icon);
			}
		}
		else if(historyClass.getAlertType().get(position).equals("safety"))
		{
			holder.AlertIcon.setImageResource(R.drawable.alert_history_safety_emergency_icon);
			
			if(historyClass.getType().get(position).equals("received"))
			{
				holder.arrow.setImageResource(R.drawable.alert_history_safty_receive_icon);
			}
			else if(historyClass.getType().get(position).equals("sent"))
			{
				holder.arrow.setImageResource(R.drawable.alert_history_medical_send_icon);
			}
		}
		else if(historyClass.getAlertType().get(position).equalsIgnoreCase("publicsafety"))
		{
			holder.AlertIcon.setImageResource(R.drawable.alert_history_publicsafety_emergency_icon);
			
			if(historyClass.getType().get(position).equals("received"))
			{
				holder.arrow.setImageResource(R.drawable.alert_history_safty_receive_icon);
			}
			else if(historyClass.getType().get(position).equals("sent"))
			{
				holder.arrow.setImageResource(R.drawable.alert_history_medical_send_icon);
			}
		}
		else if(historyClass.getAlertType().get(position).equalsIgnoreCase("emergencyContact"))
		{	
			holder.AlertIcon.setImageResource(R.drawable.alert_emergency_group_alert_icon);
			
			if(historyClass.getType().get(position).equals("received"))
			{
				holder.arrow.setImageResource(R.drawable.alert_history_safty_receive_icon);
			}
			else if(historyClass.getType().get(position).equals("sent"))
			{
				holder.arrow.setImageResource(R.drawable.alert_history_medical_send_icon);
			}
		}
		
		// The converted string is split on runs of whitespace and read as six tokens in the order
		// day, month, date, time, zone, year, so fewer than six tokens throws an
		// ArrayIndexOutOfBoundsException. The title is built as month, date, a comma, year, then
		// the time converted to 12-hour form; day and zone do not reach it.
		String split_str_date=Utilities.ConvertGMTtoDeviceTime12Hours(items.get(position));	
		String splited[]=split_str_date.split("\\s+");
		String day=splited[0];
		String month=splited[1];
		String date=splited[2];
		String time=splited[3];
		String zone=splited[4];
		String year=splited[5];
		holder.Title.setText(month+" "+date+","+" "+year+" "+Utilities.Convert24HoursTo12Hours(time));
		
		holder.Description.setText(historyClass.getMessage().get(position));
		
        try {
        	// Rows animate only while UserInfo.anim_status is 0. A position at or past the
        	// previous one means the list is moving down, so the row pumps in from the bottom; a
        	// smaller position pumps from the top.
        	if(UserInfo.anim_status == 0)
        	{
        	    Animation animation = null;
        	    if (position >= lastposition)
        	    {
        	        animation = AnimationUtils.loadAnimation(context, R.anim.pump_bottom);
        	    }
        	    else
        	    {
        	        animation = AnimationUtils.loadAnimation(context, R.anim.pump_top);
        	    }
        	    lastposition = position;
        	    animation.setDuration(500);
        	    convertView.startAnimation(animation);
        	}
        	}
        	catch(Exception e)
        	{
        		e.printStackTrace();
        	}

		return convertView;

	}

	static class ViewHolder {
		
		ImageView AlertIcon;
		TextView Title;
		TextView Description;
		ImageView arrow;
	}
}
