/*
 * Feeds an expandable list in which each group is a HeyQnaItem thread and each child is one
 * HeyQnaAdmin question and reply. Group rows show a title, a status image chosen from the item's
 * status string, an open or closed arrow and, in delete mode only, a delete button that reports
 * the item's reply index to the IQnaListener. addGroup, removeGroup, clearGroup and setDelete
 * change state only. The caller must call notifyDataSetChanged for the list to redraw.
 */
package co.kr.welbevik.hey;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class HeyQnaAdapter extends BaseExpandableListAdapter {
	private ArrayList<HeyQnaItem> groups = new ArrayList<HeyQnaItem>();		
	/**
	 * Read on every group bind, so toggling it needs a refresh before the delete buttons appear or
	 * disappear.
	 */
	private boolean isDelete = false;
	private Context context = null;	
	private LayoutInflater mInflater = null;	
	private IQnaListener listener = null;
	
	
	public HeyQnaAdapter(Context context, IQnaListener listener) {		
		this.context = context;		
		this.listener = listener;
		this.mInflater = LayoutInflater.from(context);		
	}
	
	public void addGroup(HeyQnaItem item) {
		groups.add(item);
	}
	
	/**
	 * Position must be between 0 and the group count inclusive, or ArrayList throws
	 * IndexOutOfBoundsException.
	 */
	public void addGroup(HeyQnaItem item, int position) {		
		groups.add(position, item);
	}
	
	public void removeGroup(int position) {	
		groups.remove(position);
	}
	
	public void clearGroup() {
		groups.clear();
	}
		
	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

	public boolean isDelete() {
		return isDelete;
	}
	
	@Override
	public int getGroupCount() {		
		return groups.size();
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {	
		// The child count comes from the item itself, so children added to an item after it was
		// added here are still counted.
		return groups.get(groupPosition).getChildSize();
	}
	
	@Override
	public HeyQnaItem getGroup(int groupPosition) {		
		return groups.get(groupPosition);
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {		
		// getChildView does not use this method. It reads the child through
		// getGroup(groupPosition).getChild(childPosition).
		return null;
	}
		
	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}
		
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}
	
	@Override
	public boolean hasStableIds() {
		return false;
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if(convertView == null) {
			// Rows are recycled, so every visible property below is set on each call, not only on
			// first inflation.
			convertView = mInflater.inflate(R.layout.cell_qna_group, null);			
		}
		
		ImageButton btnDelete = (ImageButton)convertView.findViewById(R.id.qna_btn_img_del);
		ImageView imgStatus = (ImageView)convertView.findViewById(R.id.qna_cell_img_status);
		TextView txtTitle = (TextView)convertView.findViewById(R.id.hey_cell_txt_name);
		ImageView imgOpen = (ImageView)convertView.findViewById(R.id.qna_img_open);
		final HeyQnaItem item = getGroup(groupPosition);
		if(isDelete()) btnDelete.setVisibility(View.VISIBLE);
		else btnDelete.setVisibility(View.GONE);
		
		// A fresh listener is attached on each bind and captures this row's item. A recycled row
		// therefore deletes the item it currently shows.
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onSelectedDelete(item.getReplyIdx());
				}				
			}
		});
		txtTitle.setText(item.getReplyTitle());
		// The status must not be null. QUESTION maps to btn1 and READY to btn2. Any other value,
		// including FINISH and the default empty string, maps to btn3.
		if(item.getReplyStatus().equals(HeyQnaItem.STATE_QUESTION)) {
			imgStatus.setBackgroundResource(R.drawable.qna_cell_status_btn1);
		}
		else if(item.getReplyStatus().equals(HeyQnaItem.STATE_READY)) {
			imgStatus.setBackgroundResource(R.drawable.qna_cell_status_btn2);
		}
		else {
			imgStatus.setBackgroundResource(R.drawable.qna_cell_status_btn3);
		}
		// The arrow follows the expanded state the list passes in, not any state stored in the
		// item.
		if(isExpanded) imgOpen.setBackgroundResource(R.drawable.qna_img_top);
		else imgOpen.setBackgroundResource(R.drawable.qna_img_bot);		
		
		return convertView;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.cell_qna_child, null);
		}
		
		TextView txtQuestion = (TextView)convertView.findViewById(R.id.qna_txt_question);
		TextView txtAdminReply = (TextView)convertView.findViewById(R.id.qna_txt_reply);
		
		HeyQnaItem item = getGroup(groupPosition);
		// childPosition indexes the item's own child list, so it must be below getChildSize().
		HeyQnaAdmin adminItem = item.getChild(childPosition);
		
		txtQuestion.setText(adminItem.getQuestion());
		txtAdminReply.setText(adminItem.getReplyContent());		
		
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows are read-only. Taps on them are not reported as selections.
		return false;
	}
	
}
