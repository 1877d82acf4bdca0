/*
 * Keeps the messages of one chat room in three places that must agree: its own commentList, the
 * ArrayAdapter's storage, and the local table behind TextChatDBHelper. reload rebuilds both lists
 * from the table for the room given at construction. The add overload with isDB true, and insert,
 * also write new rows and store each row id on the comment; remove and out delete rows. getCount
 * and getItem read commentList. getView inflates one of three row layouts by the comment's align
 * type, then binds text, pictures, upload progress, send state and click callbacks to
 * ITextChatListener.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TextChatArrayAdapter extends ArrayAdapter<TextComment> {
	private ArrayList<TextComment> commentList = new ArrayList<TextComment>();
	private TextChatDBHelper textChatDBHelper = null;
	private String chatRoom = "";
	private Context context = null;
	private ITextChatListener listener = null;
	
	public TextChatArrayAdapter(Context context, int textViewResourceId, String chatRoom, ITextChatListener listener) {
		super(context, textViewResourceId);
		this.chatRoom = chatRoom;
		this.context = context;
		this.listener = listener;
		
		if( textChatDBHelper == null ) {
			textChatDBHelper = new TextChatDBHelper(context);
		}
	}
	
	public TextChatDBHelper getTextChatDBHelper() {
		return this.textChatDBHelper;
	}
	
	public void reload() {
		// Empties both lists first so rows are not doubled when reload runs again.
		clear();
		
		// escape quotes so the room value cannot break out of the SQL literal
		String safeRoom = chatRoom != null ? chatRoom.replace("'", "''") : null;
		String strQuery = String.format("SELECT idx, webidx, room, alignType, userFrom, userTo, date, time, profile, picture, msg, userFromNick, unread, sendFail FROM %s WHERE %s='%s' ORDER BY IDX ASC", "tx_textChat", "room", safeRoom);
		List<TextComment> commentList = textChatDBHelper.selectComments(strQuery);
		for(TextComment oneComment : commentList) {
			// The one-argument add is used so rows just read from the table are not inserted into
			// it again.
			add(oneComment);
		}
		
		notifyDataSetChanged();
	}
	
	@Override
	public void add(TextComment object) {
		// Every mutator changes commentList and the superclass list together, because getCount and
		// getItem read commentList while ArrayAdapter keeps its own copy.
		commentList.add(object);
		super.add(object);
	}
	
	public void add(TextComment object, boolean isDB) {
		commentList.add(object);
		super.add(object);
		// With isDB false this behaves like add(object); with true, the row id from insertComment
		// is kept on the comment so remove can find the row later.
		if( isDB ) {
			long idx = textChatDBHelper.insertComment(object);
			object.setLocalDBIdx(idx);
		}
	}
	
	@Override
	public void insert(TextComment object, int index) {
		commentList.add(index, object);
		// Unlike add, insert always writes to the database, and keeps the row id for remove.
		object.setLocalDBIdx(textChatDBHelper.insertComment(object));
		super.insert(object, index);
	}
	
	public void update(TextComment object) {
		// Writes the comment to the table only; the lists are not touched and no refresh is
		// requested here.
		textChatDBHelper.updateComment(object);
	}
	
	@Override
	public void remove(TextComment object) {
		commentList.remove(object);
		
		String whereClause = String.format("%s=?", "idx");
		String[] whereArgs = { String.valueOf(object.getLocalDBIdx()) };
		
		// A comment with a non-empty message idx is deleted by webidx, otherwise by the local row
		// id saved at insert, e.g. msgIdx "" and local idx 12 delete the row where idx=12.
		if( object.getMsgIdx().length() > 0 ) {
			whereClause = String.format("%s=?", "webidx");
			whereArgs = new String[] { object.getMsgIdx() };
		}
		textChatDBHelper.delete(whereClause, whereArgs);
		super.remove(object);
	}
	
	public void out(String _sRoomName)	//채팅방나가기(대화전부 삭제)
	{
		String whereClause = String.format("%s=?", "room");
		String[] whereArgs = { _sRoomName};
		// Deletes every stored row of the named room from the table; the lists shown by this
		// adapter are left unchanged.
		textChatDBHelper.delete(whereClause, whereArgs);		
	}
	
	@Override
	public void clear() {
		commentList.clear();
		super.clear();
	}
	
	@Override
	public int getItemViewType(int position) {
        // The view type is the align type, so left, right and timeline rows are told apart by this
        // value.
        return commentList.get(position).getAlignType();
    }
	
	@Override
	public int getCount() {
		return commentList.size();
	}
	
	@Override
	public TextComment getItem(int index) {
		return commentList.get(index);
	}
	
	/**
	 * Field initializers run after super(context, ...), so getContext() already returns the
	 * constructor's context here.
	 */
	private LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on each call for the three known types, so a passed-in
		// convertView is discarded in those cases.
		int type = getItemViewType(position);
		
		// 상대방
		if( type == TextComment.Comment_Left ) 
		{
			convertView = inflater.inflate(R.layout.row_chat_opponent, null);  
		} else if( type == TextComment.Comment_Right )
		{
			convertView = inflater.inflate(R.layout.row_chat_me, null);
		} else if( type == TextComment.Comment_Timeline )
		{
			convertView = inflater.inflate(R.layout.row_chat_timeline, null);
		}
		
		TextView txtDateLine = (TextView)convertView.findViewById(R.id.txt_date_line);
		ImageView userProfileimg = (ImageView)convertView.findViewById(R.id.img_profile);
		ImageView userPictureimg = (ImageView)convertView.findViewById(R.id.img_picture);
		TextView txtNickname = (TextView)convertView.findViewById(R.id.txt_nickname);
		TextView txtMessage = (TextView)convertView.findViewById(R.id.txt_message);
		TextView txtTimeline = (TextView)convertView.findViewById(R.id.txt_time_line);
		ProgressBar progressUpload = (ProgressBar)convertView.findViewById(R.id.progressUpload);
		LinearLayout layoutImage = (LinearLayout)convertView.findViewById(R.id.layout_img);
		ImageView imgUnread = (ImageView)convertView.findViewById(R.id.img_unread_count);
		ImageView imgReSend = (ImageView)convertView.findViewById(R.id.img_chat_re_send);
		ImageView imgCancel = (ImageView)convertView.findViewById(R.id.img_chat_cancel);
		
		final TextComment comment = getItem(position);
		// Timeline rows only carry the date text, held in the comment field.
		if( comment.getAlignType() == TextComment.Comment_Timeline ) {
			txtDateLine.setText(comment.getComment());
		} else if( comment.getAlignType() == TextComment.Comment_Left )	//받은 메시지
		{
			// An empty message hides the text bubble, e.g. for a comment that only carries a
			// picture.
			if( comment.getComment().length() > 0 ) {
				txtMessage.setText(comment.getComment());
				txtMessage.setVisibility(View.VISIBLE);
			} else {
				txtMessage.setVisibility(View.GONE);
			}
			
			// The profile picture is loaded through PicassoCircleTransform and is made visible and
			// clickable only when a URL is present.
			if( comment.getProfileUrl() != null && comment.getProfileUrl().length() > 0 ) {
				userProfileimg.setVisibility(View.VISIBLE);
				Picasso.with(context).load(Uri.parse(comment.getProfileUrl())).transform(new PicassoCircleTransform()).fit().into(userProfileimg);
				userProfileimg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if( listener != null ) listener.onClickProfile(comment.getFromUser());
					}
				});
			}
			
			showRecvImage(userPictureimg, comment);
			
			txtNickname.setText(comment.getFromNick());
			txtTimeline.setText(comment.getTimeLine());
			// The picture tap reports the URL and align type only when a picture URL exists, so
			// tapping an empty image slot does nothing.
			userPictureimg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if( comment.getPictureUrl().length() > 0 ) {
						if( listener != null ) listener.onClickImage(comment.getPictureUrl(), comment.getAlignType());
					}
				}
			});
		} else if( comment.getAlignType() == TextComment.Comment_Right )	//보낸 메시지
		{
			if (comment.getComment().length() > 0) {
				txtMessage.setText(comment.getComment());
				txtMessage.setVisibility(View.VISIBLE);
			} else {
				txtMessage.setVisibility(View.GONE);
			}
			
			// upload image in progress
			showSendImage(layoutImage, userPictureimg, progressUpload, comment);
			
			txtTimeline.setText(comment.getTimeLine());
			
			int nUnread = comment.getUnread();
			// The marker appears only for MSG_UNREAD (chat_sending) and MSG_SEND (chat_resend);
			// any other value leaves it as the layout inflates it.
			switch(nUnread)
			{
				case TextComment.MSG_NONE:	//서버에서 받은 읽지 않음상태 (Noti용)
					imgUnread.setVisibility(View.GONE);
					break;
				case TextComment.MSG_READ:	//화면에서 실시간 읽지 않음상태
					imgUnread.setVisibility(View.GONE);
					break;
					
				case TextComment.MSG_UNREAD://전송중
						imgUnread.setVisibility(View.VISIBLE);
						imgUnread.setImageResource(R.drawable.chat_sending);
					break;
					
				case TextComment.MSG_SEND://전송실패(재전송가능)
						imgUnread.setVisibility(View.VISIBLE);
						imgUnread.setImageResource(R.drawable.chat_resend);
					break;
			}
			
			userPictureimg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if( comment.getPictureUrl().length() > 0 ) {
						if( listener != null ) listener.onClickImage(comment.getPictureUrl(), comment.getAlignType());
					}
				}
			});
			
			// A failed send overrides the marker set above: the marker is hidden and the resend
			// and cancel buttons appear, each reporting the message idx to the listener.
			if( comment.getSendFail() == TextComment.SEND_SUCCESS ) {
				imgReSend.setVisibility(View.GONE);
				imgCancel.setVisibility(View.GONE);
			} else {
				imgUnread.setVisibility(View.GONE);
				imgReSend.setVisibility(View.VISIBLE);
				imgCancel.setVisibility(View.VISIBLE);
				
				imgReSend.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if( listener != null ) listener.onClickReSend(comment.getMsgIdx());
					}
				});
				
				imgCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if( listener != null ) listener.onClickCancelSend(comment.getMsgIdx());
					}
				});
			}
		}
		return convertView;
	}
	
	public void showSendImage(LinearLayout layoutImage, ImageView userPictureimg, ProgressBar progressUpload, TextComment comment) {
		// A non-empty upload file path takes priority over the picture URL, so a message still
		// uploading shows the local file with its progress bar.
		if( comment.getUploadFile().length() > 0 ) {
			layoutImage.setVisibility(View.VISIBLE);
			progressUpload.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams lp = layoutImage.getLayoutParams();
			// While uploading, the frame gets the sizes 150 by 170 through pxFromDp, leaving room
			// for the bar; it becomes 150 by 150 once percent reaches 100.
			lp.width = (int)MatrixConvertUtil.pxFromDp(context, 150);
			lp.height = (int)MatrixConvertUtil.pxFromDp(context, 170);
			layoutImage.setLayoutParams(lp); 
			Picasso.with(context).load(new File(comment.getUploadFile())).fit().placeholder(R.mipmap.placeholder2).into(userPictureimg);
			
			int maxsize = (int)comment.getMaxSize();
			int cursize = (int)comment.getCurrentSize();
			// The division is done in ints before the multiply, so percent stays 0 while cursize
			// is below maxsize and is 100 or more once cursize reaches it, e.g. 50 of 100 gives 0
			// and 100 of 100 gives 100.
			int percent = cursize / maxsize * 100;
			// The bar itself is given the raw sizes, so its fill follows partial progress even
			// while percent is 0.
			progressUpload.setMax((int)comment.getMaxSize());
			progressUpload.setProgress((int)comment.getCurrentSize());
			if( percent >= 100 ) {
				progressUpload.setVisibility(View.GONE);
				ViewGroup.LayoutParams lp1 = layoutImage.getLayoutParams();
				lp1.width = (int)MatrixConvertUtil.pxFromDp(context, 150);
				lp1.height = (int)MatrixConvertUtil.pxFromDp(context, 150);
				layoutImage.setLayoutParams(lp1);
			}
		} else if( comment.getPictureUrl().length() > 0 ) {
			ViewGroup.LayoutParams lp = layoutImage.getLayoutParams();
			lp.width = (int)MatrixConvertUtil.pxFromDp(context, 150);
			lp.height = (int)MatrixConvertUtil.pxFromDp(context, 150);
			layoutImage.setLayoutParams(lp); 
			Picasso.with(context).load(Uri.parse(comment.getPictureUrl())).fit().placeholder(R.mipmap.placeholder2).into(userPictureimg);
			layoutImage.setVisibility(View.VISIBLE);
		} else if( comment.getPictureUrl().length() == 0 ) {
			ViewGroup.LayoutParams lp = layoutImage.getLayoutParams();
			lp.width = 0;
			lp.height = 0;
			layoutImage.setLayoutParams(lp);
			layoutImage.setVisibility(View.GONE);
			progressUpload.setVisibility(View.GONE);
		}
	}
	
	public void showRecvImage(ImageView userPictureimg, TextComment comment) {
		// A null or empty URL collapses the picture to 0 by 0 and hides it; otherwise it is sized
		// 150 by 150 and loaded with a placeholder.
		if( comment.getPictureUrl() != null && comment.getPictureUrl().length() != 0 ) {
			ViewGroup.LayoutParams lp = userPictureimg.getLayoutParams();
			lp.width = (int)MatrixConvertUtil.pxFromDp(context, 150);
			lp.height = (int)MatrixConvertUtil.pxFromDp(context, 150);
			userPictureimg.setLayoutParams(lp); 
			
			Picasso.with(context).load(Uri.parse(comment.getPictureUrl())).fit().placeholder(R.mipmap.placeholder2).into(userPictureimg);
			userPictureimg.setVisibility(View.VISIBLE);
		} else {
			ViewGroup.LayoutParams lp = userPictureimg.getLayoutParams();
			lp.width = 0;
			lp.height = 0;
			userPictureimg.setLayoutParams(lp);
			userPictureimg.setVisibility(View.GONE);
		}
	}
	    
    public Bitmap decodeToBitmap(byte[] decodedByte) {
        // Decodes the whole array as an image; BitmapFactory returns null when the bytes cannot be
        // decoded.
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }
    
}
