/*
 * Shows the signed-in user's alarm list and acts on taps. onStart calls reloadAlarm, which sends a
 * request through httpManager. onJsonResult_HTTP hands each reply to m_Handler, keyed by its
 * request code, and the handler either fills alarmAdapter from the returned lists array or opens a
 * chat screen. onAlarmClick stores searchUid and moveType before it sends a request, because the
 * reply handler reads those two fields to build its Intent. The edit button toggles the adapter's
 * delete mode, and onAlarmClickDelete removes a row locally right after sending the delete
 * request.
 */
package co.kr.welbevik.hey;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeyAlarmFragment extends Fragment implements View.OnClickListener, IAlarmClickListener, IHttpCallback, INoticeDialogListener {
	private HeyApplication myApplication = null;
	private HttpManager httpManager = null;
	private ListView alarmList = null;
	private AlarmAdapter alarmAdapter = null;
	/**
	 * onAlarmClick sets these and the speak-ok reply reads them later. A second tap before that
	 * reply arrives overwrites them.
	 */
	private String searchUid = "";
	private int moveType = 0;
	
	private Button btnBack = null;
	private Button btnEdit = null;
	private RelativeLayout layoutNoReply = null;
	private HeyLoadingDialog loadingDialog = null;
	
	/**
	 * Every HTTP reply arrives here as a Message. Its what field holds the request code, and its
	 * data Bundle holds the raw JSON under the key data, as packed by onJsonResult_HTTP. The
	 * Handler is built without a Looper, so it runs on the thread that constructed the fragment.
	 */
	private Handler m_Handler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = null;
			String data = "";
			
			switch (msg.what) {
			case HeyWebProtocol.REQUEST_CODE_ALARM:
				// Only reloadAlarm shows this dialog, so only this case dismisses it. Dismissing
				// it before parsing means a malformed reply cannot leave it on screen.
				if (loadingDialog.isShowing()) {
                	loadingDialog.dismiss();
                }
				bundle = msg.getData();
				data = bundle.getString("data");
				
				try {
                	JSONObject responseJson = new JSONObject(data);
                    String result = responseJson.getString("return_code");
                    String uid = responseJson.getString("uid");
                    
                    // Any return_code other than S000 leaves the rows and the empty-state view as
                    // they were.
                    if (result.equals("S000")) {
                    	JSONArray jArray = responseJson.getJSONArray("lists");
                    	// Each reply holds the whole list, so it replaces what an earlier reply
                    	// of a reload still pending at the same time has put in.
                    	alarmAdapter.clear();
                    	
                    	// The empty-state layout shows only when the lists array is empty.
                    	if (jArray.length() == 0) {
                    		layoutNoReply.setVisibility(View.VISIBLE);
                    	} else {
                    		layoutNoReply.setVisibility(View.GONE);
                    	}
                    	
                    	for (int i = 0; i < jArray.length(); i++) {
                    		JSONObject listObject = jArray.getJSONObject(i);
                    		String idx = listObject.getString("idx");
                    		String uid2 = listObject.getString("uid");
                    		String move = listObject.getString("move");
                    		String stype = listObject.getString("stype");
                    		String heyMsg = listObject.getString("msg");
                    		String time = listObject.getString("time");
                    		String flag = listObject.getString("flag");
                    		String listIdx = listObject.getString("list_idx");
                    		String chatIdx = listObject.getString("chat_idx");
                    		String firstType = listObject.getString("first_type");
                    		
                    		HeyAlarmItem item = new HeyAlarmItem();
                    		
                    		// Any other stype leaves the item at its default, TYPE_HEY.
                    		if (stype.equals("hart")) {
                    			item.setType(HeyAlarmItem.TYPE_HEY);
                    		} else if (stype.equals("speak")) {
                    			item.setType(HeyAlarmItem.TYPE_DASH);
                    		} else if (stype.equals("back")) {
                    			item.setType(HeyAlarmItem.TYPE_BACK);
                    		}
                    		
                    		// The comparison is case-sensitive, so any flag other than exactly Y,
                    		// including y or an empty string, marks the alarm as timed out.
                    		if (flag.equals("Y")) {
                    			item.setTimeOver(false);
                    		} else {
                    			item.setTimeOver(true);
                    		}
                    		
                    		item.setAlarmIdx(idx);
                    		item.setUserIdx(uid2);
                    		item.setListIdx(listIdx);
                    		item.setTitle(heyMsg);
                    		item.setSubTitle(time);
                    		item.setMoveType(move);
                    		item.setChatIdx(chatIdx);
                    		item.setFirstType(firstType);
                    		
                    		// The adapter was cleared above, so each load rebuilds the list
                    		// instead of adding to it.
                    		alarmAdapter.add(item);
                    	}
                    	
                    	// The list is redrawn once, after the whole loop, not once per row.
                    	alarmAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                	e.printStackTrace();
                }
				break;
			// Back-ok and speak-ok replies share this path. The screen that opens depends on the
			// moveType saved by the last onAlarmClick, not on anything in the reply.
			case HeyWebProtocol.REQUEST_CODE_ALARM_BACK_OK:
			case HeyWebProtocol.REQUEST_CODE_ALARM_SPEAK_OK:
				bundle = msg.getData();
				data = bundle.getString("data");
				
				try {
					JSONObject responseJSON = new JSONObject(data);
					String result = responseJSON.getString("return_code");
					String uid = responseJSON.getString("uid");
					
					if (result.equals("S000")) {
						String chatIdx = responseJSON.getString("chat_idx");
						String userNick = responseJSON.getString("nickname");
						String userAge = responseJSON.getString("age");
						String profile = responseJSON.getString("profile");
						
						// For example, nickname nick and age 25 give the title nick(25).
						String chatTitle = String.format("%s(%s)", userNick, userAge);
						
						Intent intent = null;
						
						// moveType 2 opens the text chat room directly and 3 opens the chat
						// request screen. Both pass searchUid as the other user's id and chat_idx
						// as the room.
						switch (moveType) {
						case 2:
							intent = new Intent(getActivity(), HeyTextChatActivity.class);
							intent.putExtra("ROOM_IDX", chatIdx);
							intent.putExtra("USER_IDX", searchUid);
							intent.putExtra("USER_NICK", chatTitle);
							break;
						case 3:
							intent = new Intent(getActivity(), HeyChatRequestActivity.class);
							intent.putExtra("TITLE", chatTitle);
							intent.putExtra("NICK", userNick);
							intent.putExtra("ROOM", chatIdx);
							intent.putExtra("PROFILE", profile);
							intent.putExtra("UID", searchUid);
							break;
						}
						
						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
					} else if (result.equals("C003")) {
						HeyNoticeDialog noticeDialog = new HeyNoticeDialog(getActivity());
						noticeDialog.setDialogType(HeyNoticeDialog.TYPE_OK);
						noticeDialog.setIconType(HeyNoticeDialog.ICON_EXCLAMATION);
						noticeDialog.setMessage(getString(R.string.notice_message_shop));
						noticeDialog.show();
						
						// The reload clears the rows and shows the loading dialog again, so the
						// list is fetched fresh after the notice.
						reloadAlarm();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case HeyWebProtocol.REQUEST_CODE_ALARM_READ:
				bundle = msg.getData();
				data = bundle.getString("data");
				
				try {
					JSONObject responseJSON = new JSONObject(data);
					String result = responseJSON.getString("return_code");
					String uid = responseJSON.getString("uid");
					
					if (result.equals("S000")) {
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// onCreateView builds the adapter, list, buttons, HTTP manager and loading dialog. These
		// must exist before onStart, because reloadAlarm uses httpManager and loadingDialog
		// without null checks.
		myApplication = HeyApplication.getInstance();
		
		alarmAdapter = new AlarmAdapter(getActivity(), android.R.layout.list_content);
		alarmAdapter.setOnAlarmListener(this);
		
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_alarm, null);
		
		alarmList = (ListView) rootView.findViewById(android.R.id.list);
		alarmList.setAdapter(alarmAdapter);
		
		btnBack = (Button) rootView.findViewById(R.id.main_button_back);
        btnBack.setOnClickListener(this);
        btnEdit = (Button) rootView.findViewById(R.id.main_button_edit);
        btnEdit.setOnClickListener(this);
        
        // The list reply handler shows or hides this view.
        layoutNoReply = (RelativeLayout) rootView.findViewById(R.id.nodata);
        
        httpManager = new HttpManager(getActivity());
        httpManager.setOnHttpCallback(this);
        
        loadingDialog = new HeyLoadingDialog(getActivity());
		
		return rootView;
	}
	
	@Override
    public void onStart() {
    	super.onStart();
    	
    	// The list is reloaded on every start, so returning from a chat or visitor screen fetches
    	// it again.
    	reloadAlarm();
    }
	
	protected void reloadAlarm() {
		// The rows are cleared at once so stale alarms do not show while the request is pending.
		// The reply handler clears again before it fills the list.
		if (alarmAdapter != null && alarmAdapter.getCount() > 0) {
			alarmAdapter.clear();
		}
		
		if (!loadingDialog.isShowing()) {
        	loadingDialog.show();
        }
		
		// The request goes to the member info URL with REQUEST_CODE_ALARM, so the reply lands in
		// the list case of m_Handler.
		String jsonData = HeyDataObject.getAlarm(myApplication.getMyProfile().getUserIdx());
		httpManager.sendRequest(HeyWebProtocol.getMemberInfoUrl(getActivity()), jsonData, HeyWebProtocol.REQUEST_CODE_ALARM);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.main_button_back:
			// The host activity must be a MainActivity, or this cast throws.
			if (!((MainActivity) getActivity()).getSlidingMenu().isShown()) {
				((MainActivity) getActivity()).getSlidingMenu().showMenu();
			} else{
				((MainActivity) getActivity()).getSlidingMenu().toggle();
			}
			
			break;
		case R.id.main_button_edit:
			// The label names the action that leaves the current mode: done while deleting, edit
			// otherwise.
			if (!alarmAdapter.isDeleteMode()) {
				btnEdit.setText(getString(R.string.main_edit_mode_done));
				alarmAdapter.setDeleteMode(true);
			} else {
				btnEdit.setText(getString(R.string.main_edit_mode_edit));
				alarmAdapter.setDeleteMode(false);
			}
			
			// The rows must be redrawn for the mode change to show.
			alarmAdapter.notifyDataSetChanged();
			break;
		}
	}
	
	/* HTTP 콜백 메소드 */
	@Override
	public void onJsonResult_HTTP(String result, int protocolID) {
		// The raw reply and its request code are wrapped in a Message so m_Handler parses them on
		// its own thread instead of inside the HTTP callback.
		Message message = m_Handler.obtainMessage();
		message.what = protocolID;
		Bundle bundle = new Bundle();
		bundle.putString("data", result);
		message.setData(bundle);
		m_Handler.sendMessage(message);
	}
	
	/* 알람 클릭 리스너 */
	@Override
	public void onAlarmClick(int type, int moveType, String idx, String listIdx, String chatIdx, String userIdx, int firstType) {
		// These are stored before any request is sent, so the speak-ok reply handler can read
		// them.
		searchUid = userIdx;
		this.moveType = moveType;
		
		// The alarm is marked read for every moveType before any action. The reply goes to the
		// read case of m_Handler.
		String jsonData = HeyDataObject.getAlarmRead(myApplication.getMyProfile().getUserIdx(), idx, listIdx);
		httpManager.sendRequest(HeyWebProtocol.getHeyUrl(getActivity()), jsonData, HeyWebProtocol.REQUEST_CODE_ALARM_READ);
		
		// moveType picks the action. 1 opens the matching screen for this user. 2 and 3 send a
		// speak-ok request and open a chat when the reply arrives. 4 and 5 open the visitor
		// screen. 6 swaps in the send-hey fragment.
		switch (moveType) {
		case 1:
			Intent intent = new Intent(getActivity(), HeyMatchingActivity.class);
        	Bundle bundle = new Bundle();
			bundle.putString("TYPE", "TYPE_SINGLE");
			bundle.putString("USER_IDX", userIdx);
			bundle.putString("USER_SEARCH", "yes");
        	intent.putExtras(bundle); 
        	getActivity().startActivity(intent);
        	getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
			break;
		case 2:
			// Dash and back alarms send the same request. A TYPE_HEY alarm sends nothing further
			// here.
			switch (type) {
			case HeyAlarmItem.TYPE_DASH:
				jsonData = HeyDataObject.getAlarmSpeakOk(myApplication.getMyProfile().getUserIdx(), userIdx, idx, listIdx, chatIdx);
        		httpManager.sendRequest(HeyWebProtocol.getHeyUrl(getActivity()), jsonData, HeyWebProtocol.REQUEST_CODE_ALARM_SPEAK_OK);
				break;
			case HeyAlarmItem.TYPE_BACK:
				jsonData = HeyDataObject.getAlarmSpeakOk(myApplication.getMyProfile().getUserIdx(), userIdx, idx, listIdx, chatIdx);
        		httpManager.sendRequest(HeyWebProtocol.getHeyUrl(getActivity()), jsonData, HeyWebProtocol.REQUEST_CODE_ALARM_SPEAK_OK);
				break;
			}
			break;
		case 3:
			jsonData = HeyDataObject.getAlarmSpeakOk(myApplication.getMyProfile().getUserIdx(), userIdx, idx, listIdx, chatIdx);
    		httpManager.sendRequest(HeyWebProtocol.getHeyUrl(getActivity()), jsonData, HeyWebProtocol.REQUEST_CODE_ALARM_SPEAK_OK);
			break;
		case 4:
			Intent recentIntent = new Intent(getActivity(), HeyMyVisitorActivity.class);
			// Case 4 always uses the total visitor type, while case 5 passes the alarm's firstType
			// instead.
			recentIntent.putExtra("KEY_TYPE", HeyMyVisitorActivity.TYPE_VISTITOR_TOTAL);
			recentIntent.putExtra("KEY_USER_IDX", myApplication.getMyProfile().getUserIdx());
			startActivity(recentIntent);
			getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
			break;
		case 5:
			Intent intentRecent = new Intent(getActivity(), HeyMyVisitorActivity.class);
			intentRecent.putExtra("KEY_TYPE", firstType);
			intentRecent.putExtra("KEY_USER_IDX", myApplication.getMyProfile().getUserIdx());
			startActivity(intentRecent);
			getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
			break;
		case 6:
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			
			HeySendHeyFragment sendHeyFragment = new HeySendHeyFragment();
			// The send-hey fragment replaces whatever is in R.id.container, including this
			// fragment, under the tag "6".
			transaction.replace(R.id.container, sendHeyFragment, "6");
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			transaction.commit();
			break;
		}
	}
	
	@Override
	public void onAlarmClickDelete(String uid) {
		try {
			// The uid argument is matched against each row's listIdx, not its userIdx.
			String jsonData = HeyDataObject.getAlarmDelete(myApplication.getMyProfile().getUserIdx(), uid);
    		httpManager.sendRequest(HeyWebProtocol.getMemberInfoUrl(getActivity()), jsonData, HeyWebProtocol.REQUEST_CODE_ALARM_DELETE);
    		
    		// Only the first row with a matching listIdx is removed, and it is removed without
    		// waiting for the server's reply.
    		for (int i = 0; i < alarmAdapter.getCount(); i++) {
            	HeyAlarmItem item = alarmAdapter.getItem(i);
            	if (item.getListIdx().equals(uid)) {
            		alarmAdapter.remove(item);
            		break;
            	}
            }
    		
    		// When the last row goes, delete mode is turned off and the label reset, so an empty
    		// list is not left in edit state.
    		if (alarmAdapter.getCount() == 0) {
    			btnEdit.setText(getString(R.string.main_edit_mode_edit));
				alarmAdapter.setDeleteMode(false);
    		}
    		
    		alarmAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClickYes(int dialogType) {
	}

	@Override
	public void onClickOk(int dialogType) {
	}

	@Override
	public void onClickNo(int dialogType) {
	}
}
