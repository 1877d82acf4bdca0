/*
 * Shows a title-less dialog with a transparent window background, whose layout holds an image view
 * that the constructor fills with an animated GIF fetched over the network by Ion, so it needs
 * only show() afterwards.
 */
package co.kr.welbevik.hey;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.koushikdutta.ion.Ion;

public class HeyMatchLoadDialog extends Dialog {
	
	private Context context = null;
	
	private RelativeLayout layout_loading = null;
	private ImageView imgLoading = null;	
	
	public HeyMatchLoadDialog(Context context) {
		super(context);
		this.context = context;
		// The title feature has to be requested before setContentView, or Android throws when the
		// window is set up.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.dialog_load_match);
		
		layout_loading = (RelativeLayout) findViewById(R.id.dialog_load_match_layout);
		imgLoading = (ImageView)findViewById(R.id.dialog_load_match_image_loading);
		// animated loading gif served by the backend
		Ion.with(imgLoading).load("http://api.matchapp.example/models/common/main/images/m_loading.gif");
		
	}
	
}
