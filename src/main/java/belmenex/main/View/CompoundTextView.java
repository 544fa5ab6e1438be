/*
 * Draws a themed header bar: a background drawable stretched over the view, an optional left and
 * right drawable chosen by resource id, and text laid out by MTXTable.drawAlignedText. onMeasure
 * fixes the width to the screen width and the height to the background's intrinsic height. It also
 * measures the left drawable and reserves a tenth of the screen width for the right one; onDraw
 * positions everything from those widths. init reloads the theme resources at construction and on
 * each size change.
 */
package belmenex.main.View;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.belmenex.android.globalMenkul.NetworkUtils;
import com.belmenex.android.globalMenkul.theme.ThemeManager;

public class CompoundTextView extends View {
	Resources resources;
	public String text = "";
	public int leftDrawableId = 0;
	public int rightDrawableId = 0;
	public int padding = 5;
	public int leftDrawableWidth;
	public int rightDrawableWidth;

	Rect textBounds = new Rect();
	Paint textPaint;

	Drawable backgroundDrawable;
	Context context;
	private float density;
	
	public CompoundTextView(Context context){
		super(context);
		this.context = context;
		init();
	}
	
	/**
	 * Rounds to the nearest pixel.
	 */
	int dpToPx(float dp)
	{
		return (int)(dp * density + 0.5f);
	}
	
	public void init(){
		density = getContext().getResources().getDisplayMetrics().density;
		resources = getResources();
		padding = dpToPx(5);
		backgroundDrawable = resources.getDrawable(ThemeManager.getInstance().getBackgroundDrawableId());
		
		textPaint = new Paint();
		textPaint.setColor(ThemeManager.getInstance().getHeaderTextColor());
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextSize(16 * density);
		textPaint.setAntiAlias(true);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		backgroundDrawable.setBounds(0, 0, getWidth(), getHeight());
		backgroundDrawable.draw(canvas);
		
		
		
		// Each drawable is centred in a full-height slot inset by padding from its own edge.
		if(leftDrawableId != 0){
			Drawable leftDrawable = resources.getDrawable(leftDrawableId);
			Rect leftDrawableRect = new Rect(padding,  0, padding  + leftDrawableWidth, getHeight());
			MTXTable.drawCentered(leftDrawableRect, leftDrawable, canvas, false);
		}
		
		if(rightDrawableId != 0){
			Drawable rightDrawable = resources.getDrawable(rightDrawableId);
			Rect rightDrawableRect = new Rect(getWidth() - rightDrawableWidth - padding ,  0, getWidth() - padding , getHeight());
			MTXTable.drawCentered(rightDrawableRect, rightDrawable, canvas, false);
		}
		
		// Without drawables, the text spans the full width minus padding on both sides. Otherwise
		// it runs from the left drawable's width to the start of the right slot.
		if(leftDrawableId == 0 && rightDrawableId == 0){
			Rect textWriteArea = new Rect();
			textWriteArea.left = padding;
			textWriteArea.right = getWidth() - padding;
			textWriteArea.top = 0;
			textWriteArea.bottom = getHeight();
			
			MTXTable.drawAlignedText(canvas, text.toString(), textWriteArea, textPaint, 4, textBounds, -1, -1);
			
		}else{
			
			Rect textWriteArea = new Rect();
			textWriteArea.left = leftDrawableWidth ;
			textWriteArea.right = getWidth() - rightDrawableWidth - padding ;
			textWriteArea.top = 0;
			textWriteArea.bottom = getHeight();
			
			MTXTable.drawAlignedText(canvas, text.toString(),textWriteArea , textPaint, 4, textBounds, -1, -1);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The incoming measure specs are not consulted; the size comes from the screen size and
		// the background drawable.
		int[] screenSizeArray = NetworkUtils.getScreenSize(context);
		
		// leftDrawableWidth only changes when a left id is set; rightDrawableWidth is always a
		// tenth of the screen width.
		if(this.leftDrawableId != 0){
			Drawable d = getResources().getDrawable(leftDrawableId);
			leftDrawableWidth = d.getIntrinsicWidth();
		}
			
		//calculate height, width
		setMeasuredDimension(screenSizeArray[0] , backgroundDrawable.getIntrinsicHeight());
		rightDrawableWidth = screenSizeArray[0] / 10;
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		init();
	}

	public void setLeftDrawable(int leftDrawableId) {
		this.leftDrawableId = leftDrawableId;
	}

	public void setRightDrawable(int rightDrawableId) {
		this.rightDrawableId = rightDrawableId;
	}

	/**
	 * The setters only store the value; nothing here requests a redraw.
	 */
	public void setText(String text) {
		this.text = text;
	}
}
