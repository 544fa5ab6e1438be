/*
 * Draws a themed panel with a shadow, inset 8dp from the edges, and writes the current time string
 * inside it. onDraw fills the whole view with the shared background colour first. It then draws a
 * rounded panel and a path from MTXTable.buildTrianglePath on the same inset area, and the text
 * last. setTime is the only way to change the string, and it schedules a redraw.
 */
package belmenex.main.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.belmenex.android.globalMenkul.theme.ThemeManager;

public class RectView extends View {

	Rect clipBounds= new Rect();
	private int textSizeDp= 15;
	private String time=" ";
	private Rect contentBounds;
	private Path path;
	private int[][] pathPoints;
	private Paint paint;
	private float density;
	private int padding;
	private RectF roundRect;
	private int panelColor;
	private int timeColor;

	/**
	 * A static field, so it is read once when the class initialises and shared by every instance.
	 */
	public static int defaultBackground= ThemeManager.getInstance().getBackgroundColor();

	public RectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		contentBounds= new Rect();
		path= new Path();
		pathPoints= new int[3][2];
		paint= new Paint();
		roundRect= new RectF();
		panelColor= ThemeManager.getInstance().getPanelColor();
		timeColor= ThemeManager.getInstance().getPanelTextColor();

		init();
	}

	private void init() {
		// Replaces the Paint created in the constructor; all drawing uses this one.
		paint= new Paint();
		density= getContext().getResources().getDisplayMetrics().density;
		paint.setTypeface(Typeface.MONOSPACE);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setColor(Color.rgb(255, 255, 47));
		// A 15dp size; at density 2 that is 30 px.
		paint.setTextSize(textSizeDp* density);
		padding= dpToPx(8);
	}

	int dpToPx(float dp) {
		return (int) ((dp * density) + 0.5f);
	}

	public void layoutContent(Rect rect) {
		rect.left= padding;
		rect.right= getWidth()- padding;
		rect.top= padding;
		rect.bottom= getHeight()- padding;
	}

	@Override
	public void onDraw(Canvas canvas) {
		paint.setColor(defaultBackground);
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);

		paint.setColor(panelColor);
		layoutContent(contentBounds);
		roundRect.set(contentBounds);
		paint.setShadowLayer(3.0f, 3.0f, 3.0f, Color.BLACK);
		// Corner radii scale with the view: a 200 x 80 view gets radii 20 and 8.
		canvas.drawRoundRect(roundRect, getWidth()/10, getHeight()/10, paint);

		MTXTable.buildTrianglePath(contentBounds, path, pathPoints, 5, 1);
		canvas.drawPath(path, paint);
		// A zero radius removes the shadow layer, so the time text is drawn without one.
		paint.setShadowLayer(0.0f, 0.0f, 0.0f, 0);

		// Recomputes the padded area so the text is placed in the same box as the panel.
		layoutContent(contentBounds);
		paint.setColor(timeColor);
		MTXTable.drawAlignedText(canvas, time, contentBounds, paint, 4, clipBounds, -1, -1);
	}

	public void setTime(String time) {
		this.time= time;
		this.invalidate();
	}

}
