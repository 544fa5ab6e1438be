/*
 * Draws two adjacent 20 px high bars from x = 0: the first is values[0] pixels wide in colors[0],
 * and the second starts where the first ends and is values[1] pixels wide in colors[1]. Widths are
 * truncated to int, so {30.7, 50} gives 0..30 and 30..80. Only the first two entries of each array
 * are used.
 */
package belmenex.main.View;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class SplitBarDrawable extends Drawable {
	private double [] values;
	private int [] colors;
	public SplitBarDrawable(double [] values, int [] colors){
		this.values = values;
		this.colors = colors;
	}
	
	private Paint createFirstPaint() {
		Paint p = new Paint();
		p.setColor(colors[0]);
		p.setStyle(Paint.Style.FILL);
		p.setAntiAlias(true);

		return p;
	}
	
	private Paint createSecondPaint() {
		Paint p = new Paint();
		p.setColor(colors[1]);
		p.setStyle(Paint.Style.FILL);
		p.setAntiAlias(true);

		return p;
	}

	@Override
	public void draw(Canvas canvas) {
		int x = 0;
		Rect firstRect = new Rect( x, 0,  x + (int)values[0], 20);
		canvas.drawRect(firstRect, createFirstPaint());
		
		Rect secondRect = new Rect( x + firstRect.right, 0, x + (int)values[1] + firstRect.right, 20);
		canvas.drawRect(secondRect, createSecondPaint());
	}

	@Override
	public int getOpacity() {
		return PixelFormat.OPAQUE;
	}

	@Override
	public void setAlpha(int alpha) { }

	@Override
	public void setColorFilter(ColorFilter cf) { }
}
