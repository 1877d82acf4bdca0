/*
 * Shows the user's chat rooms, loads them from the server and routes taps to the chat screens.
 * onCreateView builds the views, the HeyChatRoomAdapter and an HttpManager that reports back to
 * this fragment, and onStart calls reloadChattingRoom, so the list is fetched again each time the
 * fragment starts. Every HTTP result comes through onJsonResult_HTTP, which posts it to m_Handler
 * keyed by request code; the handler parses the JSON and updates the views for the list, exit and
 * paid-check replies. Two fields carry state from a user action to its reply: selectedPosition
 * from onItemClick to the paid-check result, and chatRoomIdx from the exit button to onClickYes.
 */
package co.kr.welbevik.hey;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONArray;
import org.json.JSONObject;

public class HeyChatRoomFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, IChatRoomListener, IHttpCallback, INoticeDialogListener {
	private final String Tag = "HeyChatRoomFragment";
	private HeyChatRoomAdapter chatRoomAdapter = null;
	private ListView chatRoomListView = null;
	private Button btnEdit = null;
	private TextView txtTitle = null;
	private HeyLoadingDialog loadingDialog = null;
	private HeyApplication myApplication = null;
	private HttpManager httpManager = null;
	private RelativeLayout layoutNoReply = null;
	/**
	 * Room idx chosen for exit, kept from onChatRoomClickExit until the confirm dialog's
	 * onClickYes builds the exit request.
	 */
	private String chatRoomIdx = "";
	/**
	 * Set by onItemClick and read when the REQUEST_CODE_CHAT_CHECK_PAID reply arrives; it indexes
	 * the adapter as it is at reply time.
	 */
	private int selectedPosition = 0;
	
	public HeyChatRoomFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		myApplication = HeyApplication.getInstance();
		Tracker t = myApplication.getTracker(HeyApplication.TrackerName.APP_TRACKER);
		t.setScreenName("채팅방 리스트");
		t.send(new HitBuilders.AppViewBuilder().build());
		
		ViewGroup root = (ViewGroup) inflater.inflate(
				R.layout.sfc_activity_chatroom, null);
		chatRoomListView = (ListView) root.findViewById(android.R.id.list);
		btnEdit = (Button) root.findViewById(R.id.sfc_chat_btn_edit);
		btnEdit.setOnClickListener(this);
		txtTitle = (TextView) root.findViewById(R.id.sfc_title);
		layoutNoReply = (RelativeLayout) root.findViewById(R.id.sfc_layout_no_chatroom);
		// Rows come from the adapter's own getView layout; the resource given here only goes to
		// the ArrayAdapter constructor.
		chatRoomAdapter = new HeyChatRoomAdapter(getActivity(), android.R.layout.list_content);
		chatRoomAdapter.setOnChatRoomListener(this);
		chatRoomListView.setAdapter(chatRoomAdapter);
		chatRoomListView.setOnItemClickListener(this);
		loadingDialog = new HeyLoadingDialog(getActivity());
		this.httpManager = new HttpManager(getActivity());
		// Registered before onStart, which sends the first request; replies arrive in
		// onJsonResult_HTTP.
		this.httpManager.setOnHttpCallback(this);
		return root;
	}

	// Fragment's lifeCycle
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.v(Tag, "onActivityCreated");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		reloadChattingRoom();
	}
	
	/**
	 * A Handler built with no Looper binds to the Looper of the thread that creates the fragment,
	 * so parsing and view updates run there. msg.what is the request code and the response text
	 * sits under the "data" key of the message Bundle.
	 */
	private Handler m_Handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case HeyWebProtocol.REQUEST_CODE_MEMBER_CHAT_LIST: {
				// Dismissed before parsing so the dialog closes even when the JSON is bad or the
				// return code is not S000.
				if( loadingDialog.isShowing() ) loadingDialog.dismiss();
				Bundle bundle = msg.getData();
				String ret = bundle.getString("data");

				try {
					JSONObject jObj = new JSONObject(ret);
					String returnCode = jObj.getString("return_code");
					// getString throws JSONException when "uid" is absent, which ends the parse in
					// the catch below before the list is touched.
					jObj.getString("uid");
					if( returnCode.equals("S000") ) {
						if (chatRoomAdapter.getCount() > 0) {
							chatRoomAdapter.clear();
						}

						txtTitle.setText(getResources().getString(R.string.menu_chatroom));

						// The empty-list layout is shown first and hidden only when lists has
						// entries, so a null or empty lists leaves it visible.
						layoutNoReply.setVisibility(View.VISIBLE);

						// With a null lists the title carries no count, and edit mode is turned
						// off so the button text and the adapter flag agree.
						if( jObj.isNull("lists") ) {
							btnEdit.setText(getString(R.string.btn_edit));
							chatRoomAdapter.setDeleteMode(false);
						}
						else {
							JSONArray lists = jObj.getJSONArray("lists");
		        			
		        			SharedPreferences pref = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
		        			SharedPreferences.Editor editor = pref.edit();
						    if( lists.length() > 0 ) {
						    	layoutNoReply.setVisibility(View.GONE);
						    	// CHAT_ROOM records, in the package-named preferences, whether the
						    	// last successful load had any rooms; commit writes it
						    	// synchronously.
						    	editor.putBoolean("CHAT_ROOM", true);
						    }
						    else {
						    	editor.putBoolean("CHAT_ROOM", false);
						    }
						    editor.commit();

                            // Example: three entries give the menu title followed by "(3)".
                            String title = String.format("%s(%d)", getString(R.string.menu_chatroom),lists.length());
                            txtTitle.setText(title);
							// Each entry must carry every key read below, including profile.url; a
							// missing key throws into the catch and ends the loop, so only the
							// entries before it are added.
							for (int i = 0; i < lists.length(); i++){
								JSONObject jDetail = lists.getJSONObject(i);
								
								//idx, uid, nickname, age, lastdate, lastmsg, cnt, open_chat, out_flag, profile {url}
								final String roomIdx = jDetail .getString("idx");
								final String userIdx = jDetail .getString("uid");
								final String nickName = jDetail .getString("nickname");
								final String age = jDetail .getString("age");
								final String lastDate = jDetail .getString("lastdate");
								final String lastMsg = jDetail .getString("lastmsg");
								final String msgCount = jDetail .getString("cnt");
								final String openChat = jDetail .getString("open_chat");
								final String outFlag = jDetail .getString("out_flag");

								JSONObject jImage = jDetail .getJSONObject("profile");
								final String imgUrl = jImage.getString("url");

								HeyChatRoomItem chatItem = new HeyChatRoomItem();
								chatItem.setRoomIdx(roomIdx);
								chatItem.setUserIdx(userIdx);
								chatItem.setNickName(nickName);
								chatItem.setAge(age);
								chatItem.setDateLine(lastDate);
								chatItem.setLastComment(lastMsg);
								chatItem.setMsgCount(msgCount);
								chatItem.setChatPaid(openChat);
								chatItem.setChatOut(outFlag);
								chatItem.setProfileWebUrl(imgUrl);
								chatRoomAdapter.add(chatItem);
							}
							chatRoomAdapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
					// parsing error
					e.printStackTrace();
				}
			}
				break;
			case HeyWebProtocol.REQUEST_CODE_CHAT_OUT: {
				Bundle bundle = msg.getData();
				String ret = bundle.getString("data");
	
				try {
					JSONObject jObj = new JSONObject(ret);
					String returnCode = jObj.getString("return_code");
					// On success the list is fetched again so the exited room is gone; other codes
					// leave the list as it is.
					if( returnCode.equals("S000") ) {
						jObj.getString("uid");
						
						reloadChattingRoom();
					}
				} catch (Exception e) {
					// parsing error
					e.printStackTrace();
				}
			}
				break;
			case HeyWebProtocol.REQUEST_CODE_CHAT_CHECK_PAID: {
				Bundle bundle = msg.getData();
				String ret = bundle.getString("data");
	
				try {
					JSONObject jObj = new JSONObject(ret);
					final String returnCode = jObj.getString("return_code");
					final String openChat = jObj.getString("open_chat");
					final String outFlag = jObj.getString("out_flag");
					jObj.getString("press_flag");
					jObj.getString("press_receive_msg");

					if( returnCode.equals("S000") ) {
						// selectedPosition was saved in onItemClick before this request was sent.
						HeyChatRoomItem item = chatRoomAdapter.getItem(selectedPosition);
						if( item != null ) {
							// A room marked out shows its last comment in an OK dialog, and return
							// leaves handleMessage at once.
							if( outFlag.equals("Y") ) {
								// 나가기 방에 들어갈 수 없습니다.
								HeyNoticeDialog dlg = new HeyNoticeDialog(getActivity());
								dlg.setDialogType(HeyNoticeDialog.TYPE_OK);
								dlg.setOnNoticeListener(HeyChatRoomFragment.this);
								dlg.setMessage(item.getLastComment());
								dlg.show();
								return;
							}
							else {
								final Intent intent;
								// Both screens get the nickname with the age in parentheses, e.g.
								// a nickname n and age 20 give "n(20)".
								String userNick = String.format("%s(%s)", item.getNickName(), item.getAge());
								
								// 채팅 신청 전/후 상태 파악
								if( openChat.equals("Y") ) {
									// 채팅 신청 완료된 경우 메시지 화면으로 전환
									intent = new Intent(getActivity(), HeyTextChatActivity.class);
									intent.putExtra("ROOM_IDX", item.getRoomIdx());
									intent.putExtra("USER_IDX", item.getUserIdx());
									intent.putExtra("USER_NICK", userNick );
								}
								else {
									// 채팅 미신청인 경우 채팅 신청 화면으로 전환
									intent = new Intent(getActivity(), HeyChatRequestActivity.class);
									intent.putExtra("TITLE", userNick );
									intent.putExtra("NICK", item.getNickName() );
									intent.putExtra("ROOM", item.getRoomIdx() );
									intent.putExtra("PROFILE", item.getProfileWebUrl() );
									intent.putExtra("UID", item.getUserIdx() );
								}
								startActivity(intent);
								// Replaces the default activity transition with a fade in and fade
								// out.
								getActivity().overridePendingTransition(R.anim.fadein,R.anim.fadeout);
							}
						}
					}
				} catch (Exception e) {
					// parsing error
					e.printStackTrace();
				}
			}
				break;
				default:
					break;
			}
		}
	};

	/**
	 * Clears the rows at once, then asks the server for the list; the reply is handled in
	 * m_Handler under REQUEST_CODE_MEMBER_CHAT_LIST. The host activity must be a MainActivity,
	 * since it is cast to read the sliding menu, and the loading dialog shows only while that
	 * menu's secondary side is open.
	 */
	public void reloadChattingRoom() {
		if (chatRoomAdapter.getCount() > 0) {
			chatRoomAdapter.clear();
		}
		if(((MainActivity)getActivity()).getSlidingMenu().isSecondaryMenuShowing()){
			loadingDialog.show();
		}
		String params = HeyDataObject.getChatList( myApplication.getMyProfile().getUserIdx() );
		httpManager.sendRequest( HeyWebProtocol.getMemberInfoUrl(getActivity()), params, HeyWebProtocol.REQUEST_CODE_MEMBER_CHAT_LIST );
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		selectedPosition = position;
		HeyChatRoomItem item = chatRoomAdapter.getItem(position);
		
		if( item != null ) {
			String userNick = String.format("%s(%s)", item.getNickName(), item.getAge());
			// A room whose open_chat flag is already "Y" opens the chat screen with no server
			// call; otherwise the server is asked again, unless the room is both unpaid and marked
			// out.
			if( item.getChatPaid().equals("Y") ) {
				Intent intent = new Intent(getActivity(), HeyTextChatActivity.class);
				intent.putExtra("ROOM_IDX", item.getRoomIdx());
				intent.putExtra("USER_IDX", item.getUserIdx());
				intent.putExtra("USER_NICK", userNick );
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.fadein,R.anim.fadeout);
			}
			else {
				// Items default to "N" for both flags, so this branch needs an out flag explicitly
				// set to "Y".
				if( item.getChatPaid().equals("N") && item.getChatOut().equals("Y") ) {
					// 나가기 방에 들어갈 수 없습니다.
					HeyNoticeDialog dlg = new HeyNoticeDialog(getActivity());
					dlg.setDialogType(HeyNoticeDialog.TYPE_OK);
					dlg.setOnNoticeListener(this);
					dlg.setMessage(item.getLastComment());
					dlg.show();
				}
				else {
					// The answer comes back as REQUEST_CODE_CHAT_CHECK_PAID and is matched to the
					// row through selectedPosition set above.
					String params = HeyDataObject.getChatPaid( myApplication.getMyProfile().getUserIdx(), item.getRoomIdx() );
					httpManager.sendRequest( HeyWebProtocol.getChatUrl(getActivity()), params, HeyWebProtocol.REQUEST_CODE_CHAT_CHECK_PAID );
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sfc_chat_btn_edit: // 나가기 기능
			// Toggles edit mode; the button text and the adapter flag change together, and
			// notifyDataSetChanged redraws the rows so each delete button shows or hides.
			if( !chatRoomAdapter.isDeleteMode() ) {
				btnEdit.setText(getString(R.string.btn_complete));
				chatRoomAdapter.setDeleteMode(true);
			}
			else {
				btnEdit.setText(getString(R.string.btn_edit));
				chatRoomAdapter.setDeleteMode(false);
			}
			chatRoomAdapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	public void onChatRoomClickExit(String idx) {
		chatRoomIdx = idx;
		// RETURN_CHAT_EXIT comes back in onClickYes, which is how that callback knows this confirm
		// asked to leave a room.
		HeyNoticeDialog dlg = new HeyNoticeDialog(getActivity());
		dlg.setDialogType(HeyNoticeDialog.TYPE_CONFIRM);
		dlg.setReturnType(HeyNoticeDialog.RETURN_CHAT_EXIT);
		dlg.setOnNoticeListener(this);
		dlg.setMessage(getString(R.string.notice_delete_chat_room));
		dlg.setSubMessage(getString(R.string.notice_delete_chat_room2));
		dlg.show();
	}

	@Override
	public void onJsonResult_HTTP(String result, int type) {
		// Repackages the result into a Message so the work runs on m_Handler's thread, with type
		// as msg.what.
		Message msg = m_Handler.obtainMessage();
		msg.what = type;
		Bundle data = new Bundle();
		data.putString("data", result);
		msg.setData(data);
		m_Handler.sendMessage(msg);
	}

	@Override
	public void onClickYes(int returnValue) {
		switch(returnValue) {
		case HeyNoticeDialog.RETURN_CHAT_EXIT:
			// Example: uid u1 and room 7 give the chat URL followed by ?act=out&uid=u1&chat_idx=7;
			// the reply arrives as REQUEST_CODE_CHAT_OUT.
			String webUrl = String.format("%s?act=out&uid=%s&chat_idx=%s", HeyWebProtocol.getChatUrl(getActivity()), myApplication.getMyProfile().getUserIdx(), chatRoomIdx );
			httpManager.sendFile( webUrl, "", null, null, HeyWebProtocol.REQUEST_CODE_CHAT_OUT );
			break;
		}
	}

	/**
	 * Cancel on the exit confirm needs no follow-up here, and neither does OK on the out-room
	 * notice below.
	 */
	@Override
	public void onClickNo(int returnValue) {
		
	}

	@Override
	public void onClickOk(int returnValue) {
		
	}
}
