/*
 * Full-screen slider over a list of image URLs passed in the launching intent, with an exit
 * button. onCreate records the screen view, builds one slide per URL in list order and then
 * configures the slider, leaving auto-cycling stopped. The exit button and the back key both close
 * the screen with the same back animation pair.
 */
package co.kr.welbevik.hey;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class HeyImageSliderActivity extends Activity implements View.OnClickListener, BaseSliderView.OnSliderClickListener
{
	// 프로젝트 어플리케이션
	private HeyApplication myApplication = null;
	
	// IntentKey
	public static String KEY_IMAGES = "IMAGE_URL"; // ArrayList<String>
	
	
	private SliderLayout imageSlider = null;
	private Button btnExit = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hey_image_slider);
		
		// 프로젝트 어플리케이션
		myApplication = HeyApplication.getInstance();
		
		// Google Analytics 스크린 이름 추적
		Tracker t = myApplication.getTracker(HeyApplication.TrackerName.APP_TRACKER);
		t.setScreenName("이미지 뷰화면");
		t.send(new HitBuilders.AppViewBuilder().build());
		
		// 초기화
		btnExit = (Button) findViewById(R.id.btn_Exit);
		btnExit.setOnClickListener(this);
		
		imageSlider = (SliderLayout)findViewById(R.id.slider);
		
		// 슬라이더 이미지 셋팅
		Bundle extra = getIntent().getExtras();
		// A missing list leaves the slider without slides, and the rest of the setup still runs.
		ArrayList<String> imgUrlList = extra.getStringArrayList(KEY_IMAGES);
		
		if(imgUrlList != null)
		{
			for(int count = 0; count < imgUrlList.size(); count++)
			{
				TextSliderView textSliderView = new TextSliderView(HeyImageSliderActivity.this);
				String imgUrl = imgUrlList.get(count);
				
				// CenterInside fits each image inside the slide without cropping. Slide taps reach
				// onSliderClick, which does nothing.
				textSliderView
					.image(imgUrl)
					.setScaleType(BaseSliderView.ScaleType.CenterInside)
					.setOnSliderClickListener(this);
				
				imageSlider.addSlider(textSliderView);
			}
		}
		
		
		imageSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
		imageSlider.setCustomAnimation(new DescriptionAnimation());
		// A 5000 ms cycle duration is set, but stopAutoCycle right after turns automatic advancing
		// off.
		imageSlider.setDuration(5000);
		imageSlider.stopAutoCycle();
	}
	
	@Override
	public void onSliderClick(BaseSliderView slider) {}


	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.btn_Exit:
				// finish comes before overridePendingTransition so the custom animation replaces
				// the default closing one, the same as in onBackPressed.
				finish();
				overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
				break;
		}
	}
	
	
	// 시스템 백버튼이 눌러졌을 경우
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
	}
}
