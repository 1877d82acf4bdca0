/*
 * Lists the user's inquiries with the admin answers in an expandable list, and deletes them.
 * onCreateView builds the adapter and loads the list right away behind a loading dialog. A list
 * reply with S000 rebuilds the adapter from "lists", one group per entry, each with a single child
 * holding the question and any answer. When the adapter reports a delete through onSelectedDelete,
 * the idx is kept in deleteIdx and a confirm dialog opens. Yes sends the delete, and a successful
 * delete reloads the list. setDelete and isDelete expose the adapter's delete mode to the host
 * activity's Edit button.
 */
package co.kr.welbevik.hey;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONArray;
import org.json.JSONObject;

public class HeyManToManReplyFragment extends Fragment implements IHttpCallback,INoticeDialogListener,IQnaListener {
	private HttpManager httpManager = null;
	private HeyApplication myApplication = null;
	private RelativeLayout layoutNoReply = null;
	private ExpandableListView listReply = null;
	private HeyQnaAdapter replyAdapter = null;
	private HeyNoticeDialog noticeDialog = null;
	private HeyLoadingDialog loadingDialog = null;
	/**
	 * Idx of the entry waiting for confirmation, sent by onClickYes. Each onSelectedDelete
	 * overwrites it.
	 */
	private String deleteIdx = "";
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup)inflater.inflate(R.layout. man_to_man_reply, null);
		myApplication = HeyApplication.getInstance();
		
		Tracker tracker = myApplication.getTracker(HeyApplication.TrackerName.APP_TRACKER);
		tracker.setScreenName("문의 확인");
		tracker.send(new HitBuilders.AppViewBuilder().build());
		
		httpManager = new HttpManager(getActivity());
		httpManager.setOnHttpCallback(this);
		
		layoutNoReply = (RelativeLayout)root.findViewById(R.id.layoutNoReply);
		
		replyAdapter = new HeyQnaAdapter(getActivity(),this);
		listReply = (ExpandableListView)root.findViewById(R.id.listReply);
		listReply.setAdapter(replyAdapter);
		loadingDialog = new HeyLoadingDialog(getActivity());
		loadQnaList();
		return root;
	}
	public void loadQnaList() {
		
		// Shown only if not already up, so a reload after a delete does not open a second one.
		if(!loadingDialog.isShowing())
			loadingDialog.show();
		
		String param = HeyDataObject.getQnaList(myApplication.getMyProfile().getUserIdx());
		httpManager.sendRequest(HeyWebProtocol.getBoardUrl(getActivity()),param, HeyWebProtocol.REQUEST_CODE_BOARD_LIST_QNA);
	}
	public void setDelete(boolean isDelete) {
		replyAdapter.setDelete(isDelete);
		// Redraws the list so the new mode shows at once.
		replyAdapter.notifyDataSetChanged();
	}
	public boolean isDelete() {
		return replyAdapter.isDelete();
	}
	@Override
	public void onJsonResult_HTTP(String return_JSON, int requestCode) {
		Message msg = m_Handler.obtainMessage();
		msg.what = requestCode;
		Bundle bundle = new Bundle();
		bundle.putString("data", return_JSON);
		msg.setData(bundle);
		m_Handler.sendMessage(msg);
	}
    private Handler m_Handler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
        	switch(msg.what) {
        	case HeyWebProtocol.REQUEST_CODE_BOARD_LIST_QNA:
        		// Dismissed before parsing, so it closes even when the code is not S000 or the
        		// JSON is malformed.
        		if(loadingDialog.isShowing())
        			loadingDialog.dismiss();
        		Bundle bd = msg.getData();
        		String return_JSON = bd.getString("data");
        		try {
        			JSONObject json = new JSONObject(return_JSON);
        			String return_code = json.getString("return_code");
        			if(return_code.equals("S000")) {
        				// Cleared before refilling, so a reload replaces the groups instead of
        				// appending to them.
        				replyAdapter.clearGroup();
        				JSONArray lists = json.getJSONArray("lists");
        				for(int i = 0;i < lists.length();i++) {
        					JSONObject json_item = lists.getJSONObject(i);
							String reply_idx = json_item.getString("idx");
							String status = json_item.getString("state");
							String title = json_item.getString("memo");
							String question = json_item.getString("ori_memo");
							String reg_date = json_item.getString("date");
							String admin_memo = json_item.getString("admin_memo");
							String admin_date = json_item.getString("admin_date");
							HeyQnaItem qnaItem = new HeyQnaItem();
							
							qnaItem.setReplyIdx(reply_idx);
							// The state text is matched against the two localized in-progress
							// strings. Either one gives STATE_READY, and any other text gives
							// STATE_FINISH.
							if(status.equals(getString(R.string.report_ing)) || status.equals(getString(R.string.report_wait))) {
								qnaItem.setReplyStatus(HeyQnaItem.STATE_READY);
							}
							else {
								qnaItem.setReplyStatus(HeyQnaItem.STATE_FINISH);
							}
							qnaItem.setReplyTitle(title);
							// Each label is the date, a newline, then the text, for example
							// "<date>\n<question>".
							String txtLabel1 = String.format("%s\n%s", reg_date,question);
							String txtLabel2 = String.format("%s\n%s", admin_date,admin_memo);
							// attach the admin answer only when there is one
							if(admin_memo != null && admin_memo.length() > 0) {
			        			HeyQnaAdmin reply = new HeyQnaAdmin();
			        			reply.setQuestion(txtLabel1);
			        			reply.setReplyContent(txtLabel2);
			        			qnaItem.addChild(reply);
							}
							else {
				        		// With no answer, the child carries only the question text, and
				        		// its reply content is left unset.
				        		HeyQnaAdmin reply = new HeyQnaAdmin();
				        		reply.setQuestion(txtLabel1);
				        		qnaItem.addChild(reply);
							}
			        		replyAdapter.addGroup(qnaItem);
        				}
						replyAdapter.notifyDataSetChanged();
						// The empty-state panel is shown only when the rebuilt list has zero
						// groups.
						if(replyAdapter.getGroupCount() > 0) {
							layoutNoReply.setVisibility(View.INVISIBLE);
						}
						else {
							layoutNoReply.setVisibility(View.VISIBLE);
						}
        			}
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
        		break;
        	case HeyWebProtocol.REQUEST_CODE_BOARD_DELETE_QNA:
        		bd = msg.getData();
    			return_JSON = bd.getString("data");
    			try {
    				JSONObject json = new JSONObject(return_JSON);
    				String return_code = json.getString("return_code");
    				if(return_code.equals("S000")) {
    					// A successful delete reloads the list from the server, so the removed
    					// entry disappears.
    					loadQnaList();
    				}
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
        		break;
        	}
        }
   };
   @Override
	public void onSelectedDelete(String idx) {
	   deleteIdx = idx;
	   // The dialog is built once and reused. Only deleteIdx changes between deletions.
	   if(noticeDialog == null) {
		   noticeDialog = new HeyNoticeDialog(getActivity());
		   noticeDialog.setDialogType(HeyNoticeDialog.TYPE_CONFIRM);
		   noticeDialog.setOnNoticeListener(HeyManToManReplyFragment.this);
		   noticeDialog.setReturnType(HeyNoticeDialog.RETURN_MANTOMAN_DEL);
		   noticeDialog.setMessage(getString(R.string.qna_delete));
	   }
	   if(!noticeDialog.isShowing())
		   noticeDialog.show();
	}
	@Override
	public void onClickOk(int returnType) {
		
	}
	@Override
	public void onClickYes(int returnType) {
		// Only the delete confirmation sends a request. Other return types are ignored.
		if(returnType == HeyNoticeDialog.RETURN_MANTOMAN_DEL) {
			String param = HeyDataObject.getQnaDelete(myApplication.getMyProfile().getUserIdx(),deleteIdx);
			httpManager.sendRequest(HeyWebProtocol.getBoardUrl(getActivity()),param, HeyWebProtocol.REQUEST_CODE_BOARD_DELETE_QNA);
		}
	}
	@Override
	public void onClickNo(int returnType) {
		
	}
}
