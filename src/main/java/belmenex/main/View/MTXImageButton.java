/*
 * An ImageButton that hands each new width and height to a listener. The listener must be set
 * through setOnSizeChangedListener before the first layout, because onSizeChanged calls it
 * unconditionally.
 */
package belmenex.main.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.belmenex.android.globalMenkul.listener.IntPairListener;

public class MTXImageButton extends ImageButton {

	IntPairListener sizeChangedListener;

	public MTXImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Only the new size is passed on; the old width and height are dropped.
		sizeChangedListener.onSizeChanged(w, h);
	}

	public void setOnSizeChangedListener(IntPairListener sizeChangedListener) {
		this.sizeChangedListener= sizeChangedListener;
	}
}
