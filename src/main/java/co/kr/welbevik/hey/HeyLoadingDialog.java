package co.kr.welbevik.hey;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.widget.ImageView;

public class HeyLoadingDialog extends Dialog{

	private ImageView imgLoading = null;
	private Context context;
	
	public HeyLoadingDialog(Context context) {
		super(context);
		
		this.context = context;
		
		// 타이틀 바 지우기.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// 배경 투명모드.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		// 레이아웃 파일 지정
		setContentView(R.layout.custom_loading_dialog);
		
		imgLoading = (ImageView) findViewById(R.id.imgLoading);
		AnimationDrawable mAnimation = (AnimationDrawable) ContextCompat.getDrawable(context, R.drawable.stand_by);
		imgLoading.setImageDrawable(mAnimation);	
		// The animation is started in the constructor, so it is already running when the dialog is
		// shown.
		mAnimation.start();
	}

}
