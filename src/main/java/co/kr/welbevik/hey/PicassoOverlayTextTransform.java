/*
 * Draws a copy of a photo with a dark band across its lower fifth and the label centred in white
 * inside that band, then recycles the input and returns the copy. Picasso calls transform for each
 * image and uses key to keep results with different labels apart in its cache.
 */
package co.kr.welbevik.hey;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that writes a label (e.g. "main" / "sub") across the bottom of a photo,
 * in white on a translucent band.
 */
public class PicassoOverlayTextTransform implements Transformation {

	private static final int BAND_COLOR = 0x99000000;

	private String text = "";

	public PicassoOverlayTextTransform(String text) {
		this.text = text;
	}

	@Override
	public Bitmap transform(Bitmap source) {
		int width = source.getWidth();
		int height = source.getHeight();

		// getConfig returns null for bitmaps without a public config, so the copy falls back to
		// ARGB_8888 in that case.
		Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
		Bitmap result = Bitmap.createBitmap(width, height, config);

		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(source, 0, 0, null);

		// The band takes the lower fifth of the photo and the text sits centred in it.
		float bandTop = height * 0.8f;
		Paint bandPaint = new Paint();
		bandPaint.setColor(BAND_COLOR);
		canvas.drawRect(0, bandTop, width, height, bandPaint);

		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		// The text is 60 % of the band height: a 500 px photo has its band from 400 to 500, so the
		// text size is 60.
		textPaint.setTextSize((height - bandTop) * 0.6f);

		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// The baseline is the band's centre less half of (ascent + descent), with ascent negative.
		// Example: band 400–500, ascent −56 and descent 14 give 450 − (−21) = 471, which centres
		// the glyphs vertically.
		float baseline = (bandTop + height) / 2f - (fm.ascent + fm.descent) / 2f;
		canvas.drawText(text, width / 2f, baseline, textPaint);

		// Picasso expects the source to be recycled when a transformation returns a different
		// bitmap.
		source.recycle();
		return result;
	}

	@Override
	public String key() {
		// The label is part of the key, so "main" and "sub" versions of one photo are cached
		// separately.
		return "overlayText(" + text + ")";
	}
}
