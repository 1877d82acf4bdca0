/*
 * Returns a same-sized copy of a photo with one translucent dark rectangle painted over all of it,
 * and recycles the original. The key is a constant because the result depends only on the input
 * photo.
 */
package co.kr.welbevik.hey;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that lays a translucent dark layer over a registered photo.
 */
public class PicassoOverlayTransform implements Transformation {

	// translucent black, about 40 %
	private static final int OVERLAY_COLOR = 0x66000000;

	public PicassoOverlayTransform(Context context) {
	}

	@Override
	public Bitmap transform(Bitmap source) {
		// getConfig can return null, so ARGB_8888 is used in that case.
		Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
		Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), config);

		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(source, 0, 0, null);

		Paint paint = new Paint();
		paint.setColor(OVERLAY_COLOR);
		canvas.drawRect(0, 0, source.getWidth(), source.getHeight(), paint);

		// Recycled because a new bitmap is returned in its place, as Picasso requires.
		source.recycle();
		return result;
	}

	@Override
	public String key() {
		return "overlay";
	}
}
