/*
 * Adapts a list of events into rows showing a title and a date. Like the chat room adapter, it
 * keeps its own eventList in step with the parent's storage through add, insert and clear, and
 * getCount and getItem read only from that list.
 */
package co.kr.welbevik.hey;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class HeyEventAdapter extends ArrayAdapter<HeyEventItem> {
	private LayoutInflater minflater;
	/**
	 * Kept in the same order as the parent's storage; getView reads rows from here by position.
	 */
	private ArrayList<HeyEventItem> eventList = new ArrayList<HeyEventItem>();
	private EventViewHolder viewHolder = null;
	private Context context = null;

	public static class EventViewHolder {
		public TextView txtTitle;
		public TextView txtDate;
	}

	public HeyEventAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		this.context = context;
		this.minflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void add(HeyEventItem object) {
		this.eventList.add(object);
		super.add(object);
	}

	@Override
	public void insert(HeyEventItem object, int index) {
		this.eventList.add(index, object);
		super.insert(object, index);
	}

	@Override
	public void clear() {
		this.eventList.clear();
		super.clear();
	}

	@Override
	public int getCount() {
		return this.eventList.size();
	}

	@Override
	public HeyEventItem getItem(int index) {
		return eventList.get(index);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when the ListView has none to recycle; the holder saved as
		// its tag avoids repeat lookups on reuse.
		if (convertView == null) {
			convertView = minflater.inflate(R.layout.sfc_cell_event, null);
			viewHolder = new EventViewHolder();
			viewHolder.txtTitle = (TextView) convertView.findViewById(R.id.sfc_title);
			viewHolder.txtDate = (TextView) convertView.findViewById(R.id.sfc_txt_date);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (EventViewHolder) convertView.getTag();
		}
		final HeyEventItem eventItem = getItem(position);

		// Both values are set on every bind so a recycled row never keeps the previous event's
		// text.
		viewHolder.txtTitle.setText(eventItem.getTitle());
		viewHolder.txtDate.setText(eventItem.getDate());

		return convertView;
	}

	public Bitmap decodeToBitmap(byte[] decodedByte) {
		return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
	}

}
