/*
 * Shrinks a TextView's font until its text fits inside the view's padded area. Measuring, resizing
 * and text changes each call fitText. fitText measures the text at the size captured when the view
 * was built. If the text reaches the target box in width or height, it binary-searches between a
 * 3dp floor and that size. textPaint is a scratch copy of the view's paint, so trial sizes do not
 * touch the displayed text until the chosen size is applied.
 */
package belmenex.main.View;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class FontFitTextView extends TextView {

	private Paint textPaint;
	/**
	 * Pixel text size read once in init; every fit starts its measurement and its search from this
	 * size.
	 */
	private float originalTextSize;
	/**
	 * Lower bound of the search, in pixels; it is truncated to int in fitText.
	 */
	private float minTextSize;
	public float density;

	public FontFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		textPaint = new Paint();
		textPaint.set(getPaint());
		density = getContext().getResources().getDisplayMetrics().density;
		minTextSize = dpToPx(3);

		originalTextSize= getTextSize();
	}

	/**
	 * Resize the text size to fit the specified width and height
	 */
	private void fitText(String text, int textWidth, int textHeight) {
		// Before layout, or when a measure spec carries no size, a dimension can be 0, so the
		// method returns without measuring.
		if (textWidth <= 0 || textHeight <= 0)
			return;

		int minTextSize= (int) this.minTextSize;
		Rect bounds = new Rect();

		int targetWidth = textWidth- this.getPaddingLeft()- this.getPaddingRight();
		int targetHeight = textHeight- this.getPaddingTop()- this.getPaddingBottom();

		// Recopies the view's paint so the trials use its current typeface and settings.
		textPaint.set(this.getPaint());
		textPaint.setTextSize(originalTextSize);
		textPaint.getTextBounds(text, 0, text.length(), bounds);

		if (Math.abs(bounds.width()) >= targetWidth
				|| Math.abs(bounds.height()) >= targetHeight) {
			float lo = minTextSize;
			float hi = originalTextSize;

			final float threshold = 0.5f;
			// hi only moves to sizes that still reach the box, and lo only to sizes that stay
			// inside it. The loop stops within half a pixel and applies lo. With lo 3 and hi 40,
			// the first trial is 21.5.
			while ((hi - lo) > threshold) {
				float size = (hi + lo) / 2;
				textPaint.setTextSize(size);
				textPaint.getTextBounds(text, 0, text.length(), bounds);
				if (Math.abs(bounds.width()) >= targetWidth
						|| Math.abs(bounds.height()) >= targetHeight) {
					hi = size;
				} else {
					lo = size;
				}
			}

			this.setTextSize(TypedValue.COMPLEX_UNIT_PX, lo);
		}
	}

	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 + 0.5
	 * = 5.
	 */
	public int dpToPx(float dp) {
		return (int) ((dp * density) + 0.5f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);

		fitText(getText().toString(), width, height);
		// Re-applies the width and height that super.onMeasure already measured.
		setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldW, int oldH) {
		if (w != oldW || h != oldH)
			fitText(getText().toString(), w, h);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before,
			int after) {
		fitText(text.toString(), this.getWidth(), this.getHeight());
	}

}
