/*
 * Feeds a sticky-header grid with HeyUserItem cells, each showing a picture, nickname and age. The
 * item's timeline text serves as both the header id and the header label. Delete mode shows a
 * checkbox per cell, and the tick is stored on the item itself. Either delete mode or block mode
 * stops a tap from opening HeyMatchingActivity for that user, and setSelectAll ticks or unticks
 * every item at once.
 */
package co.kr.welbevik.hey;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class StickyGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
	private LayoutInflater inflater = null;	
	private ArrayList<HeyUserItem> users = new ArrayList<HeyUserItem>();
	private Context context = null;
	private boolean isDelete = false;
	private boolean isSelect = false;
	private boolean isBlock = false;
	
	public StickyGridAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public HeyUserItem getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void add(HeyUserItem item) {
		users.add(item);
	}
	
	public void clear() {
		users.clear();
	}
	
	public void setDeleteMode(boolean isDelete) {
		this.isDelete = isDelete;
	}
	
	public boolean isDeleteMode() {
		return this.isDelete;
	}
	
	public void setSelectAll(boolean isSelect) {
		this.isSelect = isSelect;
		// Only the items change here and no refresh is requested; cells on screen show the new
		// state the next time getView binds them.
		for(HeyUserItem item : users) item.setCheck(isSelect);
	}
	
	public boolean isSelectAll() {
		return this.isSelect;
	}
	
	public void setBlockMode(boolean isBlock) {
		this.isBlock = isBlock;
	}
	 
	public boolean isBlockMode() {
		return this.isBlock;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled cells are reused as they are, so each bind below resets visibility, colour,
		// listeners, texts and image so nothing from the previous item shows through.
		if( convertView == null ) {
			convertView = inflater.inflate(R.layout.row_grid_item, parent, false);
		}
		
		RelativeLayout layout_row = (RelativeLayout)convertView.findViewById(R.id.grid_row_layout);
		ImageView userImage = (ImageView)convertView.findViewById(R.id.image_user);
		TextView txtUserNick = (TextView)convertView.findViewById(R.id.txt_user_nick);
		TextView txtUserAge = (TextView)convertView.findViewById(R.id.txt_user_age);
		final CheckBox checkDelete = (CheckBox)convertView.findViewById(R.id.check_delete);
		
		if( isDeleteMode() ) checkDelete.setVisibility(View.VISIBLE); else checkDelete.setVisibility(View.GONE);
		
		final HeyUserItem user = users.get(position);
		
		// alternate the background colour every row of four cells
		int which = position / 4;
		
		// Example: position 5 gives which = 1, an odd row, so it gets the second colour; positions
		// 0 to 3 share which = 0 and the first colour.
		int result = (which % 2);
		if( result == 0 ) {
			layout_row.setBackgroundColor(Color.parseColor("#292c34"));
		} else {
			layout_row.setBackgroundColor(Color.parseColor("#31343c"));
		}
		
		// The listener is replaced before setChecked below, so when setChecked fires on a recycled
		// cell it writes to this cell's item rather than the item the cell showed before.
		checkDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Each tick is written back to the item, and every bind restores it from there.
				user.setCheck(isChecked);
			}
		});
		checkDelete.setChecked(user.isCheck());
		
		layout_row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap opens the single-user matching screen only when neither delete mode nor
				// block mode is on.
				if( isDeleteMode() == false && isBlockMode() == false ) {
					final String userIdx = user.getUserIdx();
					Intent newAct = new Intent(context, HeyMatchingActivity.class);
					Bundle args = new Bundle();
					args.putString("TYPE", "TYPE_SINGLE");
					args.putString("USER_IDX", userIdx);
					newAct.putExtras(args);
					// The transition call that follows casts context to Activity, so the adapter
					// must be built with an Activity context.
					context.startActivity(newAct);
					((Activity)context).overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
				}
			}
		});
		
		txtUserNick.setText(user.getUserNickName());
		String strAge = String.format("(%s)", user.getUserAge());
		txtUserAge.setText(strAge);
		
		Picasso.with(context).load(Uri.parse(user.getUserProfileUrl())).fit().into(userImage);
		
		return convertView;
	}

	@Override
	public CharSequence getHeaderId(int position) {
		// The header id is the item's timeline text, the same string getHeaderView puts in the
		// header.
		HeyUserItem user = users.get(position);
		return user.getTimeLine();
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		if( convertView == null ) {
			convertView = inflater.inflate(R.layout.row_grid_header, parent, false);
		}
		// With an empty list no header is bound and null is returned, even though a view may just
		// have been inflated.
		if( users.size() <= 0 ) return null;
		
		TextView txtTimeLine = (TextView)convertView.findViewById(R.id.txt_header_time);
		final HeyUserItem user = users.get(position);
		txtTimeLine.setText(user.getTimeLine());
		
		return convertView;
	}
}
