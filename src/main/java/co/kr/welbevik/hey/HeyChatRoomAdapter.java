/*
 * Adapts a list of chat rooms into rows of a ListView. It keeps its own roomList in step with the
 * ArrayAdapter's storage by overriding add, insert and clear, and getCount and getItem read only
 * from roomList. getView inflates or recycles a row through a ChatRoomViewHolder, then binds the
 * Picasso profile image, nickname, age, a shortened date, last message and unread count. The
 * delete flag only decides the delete button's visibility at the next getView, so a caller that
 * flips it must call notifyDataSetChanged. A tap on that button reports the row's room idx to the
 * registered IChatRoomListener.
 */
package co.kr.welbevik.hey;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HeyChatRoomAdapter extends ArrayAdapter<HeyChatRoomItem> {
	private LayoutInflater minflater;
	/**
	 * Backing list for getCount and getItem; add, insert and clear change it before the parent's
	 * storage, so both hold the same items in the same order.
	 */
	private ArrayList<HeyChatRoomItem> roomList = new ArrayList<HeyChatRoomItem>();
	private ChatRoomViewHolder viewHolder = null;
	private Context context = null;
	/**
	 * Read only in getView; changing it does not redraw rows by itself.
	 */
	private boolean isDelete = false;
	private IChatRoomListener listener = null;

	public static class ChatRoomViewHolder {
		public RelativeLayout layout_chatRoom;
		public ImageView imgProfile;
		public LinearLayout layoutDes;
		public TextView txtNickname;
		public TextView txtUserAge;
		public TextView txtDateLine;
		public TextView txtLastComment;
		public TextView txtUnread;
		public ImageButton btnDelete;
	}

	public HeyChatRoomAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		this.context = context;
		this.minflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void add(HeyChatRoomItem object) {
		this.roomList.add(object);
		super.add(object);
	}

	@Override
	public void insert(HeyChatRoomItem object, int index) {
		// ArrayList.add(index) throws IndexOutOfBoundsException when index exceeds the current
		// size, before the parent list is touched.
		this.roomList.add(index, object);
		super.insert(object, index);
	}

	@Override
	public void clear() {
		this.roomList.clear();
		super.clear();
	}

	@Override
	public int getCount() {
		return this.roomList.size();
	}

	public void setDeleteMode(boolean isEnable) {
		this.isDelete = isEnable;
	}

	public boolean isDeleteMode() {
		return this.isDelete;
	}

	public void setOnChatRoomListener(IChatRoomListener callback) {
		this.listener = callback;
	}

	@Override
	public HeyChatRoomItem getItem(int index) {
		return roomList.get(index);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = minflater.inflate(R.layout.sfc_cell_chatroom, null);
			viewHolder = new ChatRoomViewHolder();
			viewHolder.layout_chatRoom = (RelativeLayout) convertView.findViewById(R.id.layout_chatRoom);
			viewHolder.layoutDes = (LinearLayout) convertView.findViewById(R.id.sfc_layout_des);
			viewHolder.imgProfile = (ImageView) convertView.findViewById(R.id.sfc_image_profile);
			viewHolder.txtNickname = (TextView) convertView.findViewById(R.id.sfc_txt_chat_nickname);
			viewHolder.txtUserAge = (TextView) convertView.findViewById(R.id.sfc_txt_chat_age);
			viewHolder.txtDateLine = (TextView) convertView.findViewById(R.id.sfc_txt_chat_date);
			viewHolder.txtLastComment = (TextView) convertView.findViewById(R.id.sfc_txt_last_comment);
			viewHolder.txtUnread = (TextView) convertView.findViewById(R.id.sfc_txt_chat_unread);
			viewHolder.btnDelete = (ImageButton) convertView.findViewById(R.id.btnDeleteItem);
			// The holder is stored on the row so a recycled convertView skips the findViewById
			// lookups in the else branch.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ChatRoomViewHolder) convertView.getTag();
		}
		final HeyChatRoomItem chatItem = getItem(position);

		Picasso.with(this.context)
				.load(Uri.parse(chatItem.getProfileWebUrl()))
				.fit()
				.transform(new PicassoCircleTransform())
				.into(viewHolder.imgProfile);

		viewHolder.txtNickname.setText(chatItem.getNickName());
		
		String userAge = String.format("(%s)", chatItem.getAge());
		viewHolder.txtUserAge.setText(userAge);
		
		// 오늘 날짜와 메시지 일자가 같으면 시간만 표시하고 다르면 날짜만 표시한다.
		String dateLine = chatItem.getDateLine();
		// Example: a value of three space-separated tokens "a b c" shows "a" when "a" differs from
		// MatrixUtil.getCurrentDate() and "b c" when it matches; fewer than three tokens show the
		// whole string unchanged, and tokens past the third are dropped.
		String splitDay[] = dateLine.split(" ");
		if( splitDay.length < 3 ) {
	        viewHolder.txtDateLine.setText(dateLine);
		}
		else {
			String currentDay = MatrixUtil.getCurrentDate();
			if( !currentDay.equals(splitDay[0]) ) {
		        viewHolder.txtDateLine.setText(splitDay[0]);
			}
			else {
				String time = String.format("%s %s", splitDay[1], splitDay[2]);
		        viewHolder.txtDateLine.setText(time);
			}
		}

		viewHolder.txtLastComment.setText(chatItem.getLastComment());
		viewHolder.txtUnread.setText(chatItem.getMsgCount());
		
		if( isDeleteMode() ) {
			viewHolder.btnDelete.setVisibility(View.VISIBLE);
		}
		else {
			viewHolder.btnDelete.setVisibility(View.GONE);
		}
		
		// A new listener is set on every bind because rows are recycled; it captures this
		// position's chatItem, so a reused button reports the room it now shows.
		viewHolder.btnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if( listener != null ) {
					// idx 를 넘겨준다.
					listener.onChatRoomClickExit(chatItem.getRoomIdx());
				}
			}
		});

		return convertView;
	}

	public Bitmap decodeToBitmap(byte[] decodedByte) {
		return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
	}

}
