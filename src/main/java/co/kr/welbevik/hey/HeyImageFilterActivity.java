/*
 * Shows a downsampled copy of an image file and, below it, one preview thumbnail per GPUImage
 * filter so the user can compare effects. onCreate reads the file path from the launching intent
 * and decodes it into originalBmp. It then calls loadFilterImage, which reads originalBmp, so the
 * decode has to happen first. The filter group acts only as an ordered list. Each filter is
 * rendered alone on the original bitmap with its own GPUImage, not chained with the others, and
 * each result is appended to layoutFilters as a fixed-size ImageView.
 */
package co.kr.welbevik.hey;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageBoxBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageBulgeDistortionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageCGAColorspaceFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorBalanceFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageCrosshatchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageDilationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFalseColorFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGlassSphereFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHazeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageKuwaharaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLaplacianFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLevelsFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageNonMaximumSuppressionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageOpacityFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRGBDilationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSmoothToonFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSobelEdgeDetection;
import jp.co.cyberagent.android.gpuimage.GPUImageSphereRefractionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSwirlFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWeakPixelInclusionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

public class HeyImageFilterActivity extends Activity
{
	// 프로젝트 어플리케이션
	private HeyApplication myApplication = null;
	
	/**
	 * Intent extra key under which the caller passes the file system path of the image; onCreate
	 * reads it with getString.
	 */
	public static String KEY_IMAGE = "IMAGE_PATH";
	
	private ImageView imgOriginal = null;
	private LinearLayout layoutFilters = null;
	
	/**
	 * Downsampled bitmap decoded in onCreate. It is shown as-is in imgOriginal and is the input of
	 * every filter thumbnail, and it stays null if the path can't be decoded.
	 */
	private Bitmap originalBmp = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hey_image_filter);
		
		// 프로젝트 어플리케이션
		myApplication = HeyApplication.getInstance();
		
		// Google Analytics 스크린 이름 추적
		Tracker t = myApplication.getTracker(HeyApplication.TrackerName.APP_TRACKER);
		// The screen name is stored on the shared tracker, so the app-view hit sent next carries
		// this name.
		t.setScreenName("이미지 필터화면");
		t.send(new HitBuilders.AppViewBuilder().build());
		
		// 초기화
		imgOriginal = (ImageView) findViewById(R.id.img_original);
		layoutFilters = (LinearLayout) findViewById(R.id.layout_filters);
		
		// 원본이미지 경로 수신
		String imgPath = "";
		
		Bundle extra = getIntent().getExtras();
		// Without extras, imgPath stays empty, decodeFile finds no file and returns null, and the
		// preview stays blank.
		if(extra != null)
		{
			imgPath = extra.getString(KEY_IMAGE);
		}
		
		// 원본이미지를 비트맵 이미지로 출력
		BitmapFactory.Options options = new BitmapFactory.Options();
		// An inSampleSize of 4 keeps every fourth pixel in each direction. A 4000x3000 photo
		// becomes 1000x750, about a sixteenth of the pixels, which keeps each filtered copy below
		// smaller too.
		options.inSampleSize = 4;
		
		originalBmp = BitmapFactory.decodeFile(imgPath, options);
		
		imgOriginal.setImageBitmap(originalBmp);
		
		
		// 필터화된 이미지 출력
		loadFilterImage();
	}
	
	
	public void loadFilterImage()
	{
		// onCreate calls this on the main thread, where runOnUiThread runs the Runnable at once,
		// so every filter is rendered before onCreate returns. The views are changed here, so the
		// code must run on the UI thread either way.
		runOnUiThread(
			new Runnable()
			{
				@Override
				public void run()
				{
					// 필터 설정
					GPUImageFilterGroup group = new GPUImageFilterGroup();
					
					// The group is never applied as a whole; it only collects the filters in
					// order. That order is also the order of the thumbnails, so adding or removing
					// a line here adds or removes one preview.
					group.addFilter(new GPUImageContrastFilter(2.0f));
					group.addFilter(new GPUImageGammaFilter(2.0f));
					group.addFilter(new GPUImageColorInvertFilter());
					group.addFilter(new GPUImagePixelationFilter());
					group.addFilter(new GPUImageHueFilter(90.0f));
					group.addFilter(new GPUImageBrightnessFilter(1.5f));
					group.addFilter(new GPUImageGrayscaleFilter());
					group.addFilter(new GPUImageSepiaFilter());
					group.addFilter(new GPUImageSharpenFilter());
					group.addFilter(new GPUImageSobelEdgeDetection());
					group.addFilter(new GPUImageEmbossFilter());
					group.addFilter(new GPUImagePosterizeFilter());
					group.addFilter(new GPUImageSaturationFilter(1.0f));
					group.addFilter(new GPUImageExposureFilter(0.0f));
					group.addFilter(new GPUImageHighlightShadowFilter(0.0f, 1.0f));
					group.addFilter(new GPUImageMonochromeFilter(1.0f, new float[]{0.6f, 0.45f, 0.3f, 1.0f}));
					group.addFilter(new GPUImageOpacityFilter(1.0f));
					group.addFilter(new GPUImageRGBFilter(1.0f, 1.0f, 1.0f));
					group.addFilter(new GPUImageWhiteBalanceFilter(5000.0f, 0.0f));
					group.addFilter(new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0.0f, 0.0f, 0.0f}, 0.3f, 0.75f));
					group.addFilter(new GPUImageGaussianBlurFilter());
					
					group.addFilter(new GPUImageCrosshatchFilter());
					group.addFilter(new GPUImageBoxBlurFilter());
					group.addFilter(new GPUImageCGAColorspaceFilter());
					group.addFilter(new GPUImageDilationFilter());
					group.addFilter(new GPUImageKuwaharaFilter());
					group.addFilter(new GPUImageRGBDilationFilter());
					group.addFilter(new GPUImageSketchFilter());
					group.addFilter(new GPUImageToonFilter());
					group.addFilter(new GPUImageSmoothToonFilter());
					
					group.addFilter(new GPUImageBulgeDistortionFilter());
					group.addFilter(new GPUImageGlassSphereFilter());
					group.addFilter(new GPUImageHazeFilter());
					
					
					group.addFilter(new GPUImageLaplacianFilter());
					group.addFilter(new GPUImageNonMaximumSuppressionFilter());
					group.addFilter(new GPUImageSphereRefractionFilter());
					group.addFilter(new GPUImageSwirlFilter());
					group.addFilter(new GPUImageWeakPixelInclusionFilter());
					group.addFilter(new GPUImageFalseColorFilter());
					group.addFilter(new GPUImageColorBalanceFilter());
					group.addFilter(new GPUImageLevelsFilter());
					
					
					
					// getFilters hands back the filters as they were added, so each one is
					// rendered on its own instead of as one combined pass.
					List<GPUImageFilter> filterList = group.getFilters();
					
					for(GPUImageFilter filter : filterList)
					{
						// A new GPUImage per filter keeps each render independent: the image and
						// filter set here apply only to this one thumbnail.
						GPUImage gpuImage = new GPUImage(HeyImageFilterActivity.this);
						gpuImage.setImage(originalBmp);
						gpuImage.setFilter(filter);
						
						// 필터가 적용된 In-memory 이미지 비트맵 얻기
						Bitmap appliedImg = gpuImage.getBitmapWithFilterApplied();
						
						ImageView imgOut = new ImageView(HeyImageFilterActivity.this);
						imgOut.setImageBitmap(appliedImg);
						
						ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						// Width and height are both the value MatrixConvertUtil gives for 200dp,
						// truncated to int. With FIT_XY below, each thumbnail fills this square
						// whatever the image's shape, so a 1000x750 image is stretched out of its
						// 4:3 ratio.
						params.width = (int) MatrixConvertUtil.pxFromDp(HeyImageFilterActivity.this, 200.0f);
						params.height = (int) MatrixConvertUtil.pxFromDp(HeyImageFilterActivity.this, 200.0f);
						imgOut.setLayoutParams(params);
						imgOut.setScaleType(ImageView.ScaleType.FIT_XY);
						
						// Thumbnails are appended in loop order, after any views the layout
						// already holds.
						layoutFilters.addView(imgOut);
					}
				}
			}
		);
	}
	
	
	// 시스템 백버튼이 눌러졌을 경우
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// super.onBackPressed finishes the activity, and overridePendingTransition must follow
		// that finish to replace the default closing animation.
		overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
	}
	
}
