/*
 * Shows a title-less dialog where the user types a memo and reports the entry named by searchIdx.
 * Pressing report builds a board-declare request from the current user's index, searchIdx and the
 * memo, then sends it through HttpManager. The reply comes back through onJsonResult_HTTP and is
 * passed to m_Handler, which hands its return_code to the IReport listener and then closes the
 * dialog. The exit button only dismisses.
 */
package co.kr.welbevik.hey;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import org.json.JSONObject;

public class HeyReportDialog extends Dialog implements View.OnClickListener, View.OnTouchListener, IHttpCallback {

    private HttpManager httpManager = null;
    private HeyApplication myApplication = null;
    private Context context = null;

    private Button btnExit = null;
    private Button btnReport = null;
    private EditText edtInput = null;

    private IReport listener = null;
    /**
     * Index of the reported entry, passed unchanged into each report request.
     */
    private String searchIdx = "";

    public HeyReportDialog(Context context, String searchIdx) {
        super(context);

        this.context = context;
        this.searchIdx = searchIdx;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_report);

        myApplication = HeyApplication.getInstance();
        httpManager = new HttpManager(context);
        // Replies to requests sent through this HttpManager arrive in onJsonResult_HTTP.
        httpManager.setOnHttpCallback(this);

        this.btnExit = (Button)findViewById(R.id.btn_exit);
        this.btnExit.setOnClickListener(this);
        this.btnExit.setOnTouchListener(this);

        this.btnReport = (Button)findViewById(R.id.btn_report);
        this.btnReport.setOnClickListener(this);
        this.btnReport.requestFocus();

        this.edtInput = (EditText)findViewById(R.id.edt_input);
    }

    /**
     * Optional: when unset, a report still goes out and the dialog still closes, but nothing
     * receives the return code.
     */
    public void setOnReportListener(IReport listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_exit:
                dismiss();
                break;
            case R.id.btn_report:
                // The memo is sent as typed; an empty memo is not checked before sending.
                String strMemo = edtInput.getText().toString();
                String params = HeyDataObject.getBoardDeclare(myApplication.getMyProfile().getUserIdx(), searchIdx, strMemo);
                httpManager.sendRequest(HeyWebProtocol.getBoardUrl(context),
                        params, HeyWebProtocol.REQUEST_CODE_BOARD_DECLARE);
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.setSelected(true);
        } else if(event.getAction() == MotionEvent.ACTION_UP) {
            v.setSelected(false);
        }
        // Returning false leaves the event unconsumed, so the click listener still runs and
        // dismisses the dialog.
        return false;
    }

    @Override
    public void onJsonResult_HTTP(String result, int type) {
        // Wraps the raw reply in a Message keyed by request code, so parsing runs in m_Handler on
        // the looper of the thread that built the dialog.
        Message msg = m_Handler.obtainMessage();
        msg.what = type;
        Bundle data = new Bundle();
        data.putString("data", result);
        msg.setData(data);
        m_Handler.sendMessage(msg);
    }

    private Handler m_Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case HeyWebProtocol.REQUEST_CODE_BOARD_DECLARE:
                    Bundle bundle = msg.getData();
                    String result = bundle.getString("data");

                    // If the reply is not JSON or lacks return_code, the exception is only
                    // printed: the listener is not called and the dialog stays open.
                    try {
                        JSONObject jsonResult = new JSONObject(result);
                        String strReturnCode = jsonResult.getString("return_code");
                        if(listener != null) {
                            listener.onReportResult(strReturnCode);
                        }
                        dismiss();
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
}
