/*
 * Holds the question form for a one-to-one inquiry. Submit sends the typed text with the current
 * user's index as a board write request. The reply comes through onJsonResult_HTTP and is passed
 * on to m_Handler. On S000 the input is cleared and the host HeyManToManActivity switches to tab
 * 0, the reply list. Other return codes leave the form as it is, and a reply that fails to parse
 * only prints a trace. The notice dialog callbacks do nothing here.
 */
package co.kr.welbevik.hey;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONObject;

public class HeyManToManQnaFragment extends Fragment implements View.OnClickListener,IHttpCallback,INoticeDialogListener {
	private HttpManager httpManager = null;
	private HeyApplication myApplication = null;
	private EditText edtMessage = null;
	private Button btnSubmit = null;
	private HeyNoticeDialog noticeDialog = null;
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup)inflater.inflate(R.layout. man_to_man_qna, null);
		myApplication = HeyApplication.getInstance();

		Tracker tracker = myApplication.getTracker(HeyApplication.TrackerName.APP_TRACKER);
		tracker.setScreenName("1:1 문의");
		tracker.send(new HitBuilders.AppViewBuilder().build());
		
		httpManager = new HttpManager(getActivity());
		httpManager.setOnHttpCallback(this);
		edtMessage = (EditText)root.findViewById(R.id.edtMessage);
		
		btnSubmit = (Button)root.findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		
		return root;
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btnSubmit:
			// The text is sent exactly as entered.
			String memo = edtMessage.getText().toString();
			String param = HeyDataObject.getQnaWrite(myApplication.getMyProfile().getUserIdx(), memo);
			// The reply arrives under REQUEST_CODE_BOARD_WRITE_QNA and is handled in m_Handler.
			httpManager.sendRequest(HeyWebProtocol.getBoardUrl(getActivity()),param, HeyWebProtocol.REQUEST_CODE_BOARD_WRITE_QNA);
			break;
		}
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
	@Override
	public void onClickOk(int returnType) {
		
	}
	@Override
	public void onClickYes(int returnType) {
		
	}
	@Override
	public void onClickNo(int returnType) {
		
	}
    private Handler m_Handler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
        	Bundle bd = null;
        	String return_JSON = "";
        	switch(msg.what) {
        	// Only the write request is handled. The cast of getActivity below assumes the host is
        	// HeyManToManActivity.
        	case HeyWebProtocol.REQUEST_CODE_BOARD_WRITE_QNA:
        		bd = msg.getData();
        		return_JSON = bd.getString("data");
        		try {
					JSONObject json = new JSONObject(return_JSON);
					String return_code = json.getString("return_code");
					if(return_code.equals("S000")) {
						// question sent: clear the input and show the reply list
						edtMessage.getText().clear();
						((HeyManToManActivity)getActivity()).changeTab(0);
						
					}
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
        		break;
        	}
        }
   };
}
