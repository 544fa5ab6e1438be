/*
 * Draws a pie chart whose slice angles are each value's share of a total summed once in the
 * constructor, with colors matched to values by index. Slices start at angle 0 and advance
 * clockwise, and a 10 px outline circle is drawn over them. Each draw appends every slice's start
 * and end angle to the public lists, which are not cleared.
 */
package belmenex.main.View;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class PieChartDrawable extends Drawable {

	private int size;
	private ArrayList<Double> values;
	private ArrayList<Integer> colors;
	private double total = 0;
	public ArrayList<Double> startAngles;
	public ArrayList<Double> endAngles;
	

	public PieChartDrawable(ArrayList<Double> values, ArrayList<Integer> colors, int size) {
		this.values = values;
		this.colors = colors;
		this.size = size;
		startAngles = new ArrayList<Double>();
		endAngles = new ArrayList<Double>();
		
		// The total is fixed here, so changes to the values list after construction are not
		// reflected in it.
		for (Double value: values) {
			total += value;
		}
	}

	private Paint createFillPaint(int color) {
		Paint p = new Paint();
		p.setColor(color);
		p.setStyle(Paint.Style.FILL);
		p.setAntiAlias(true);

		return p;
	}

	private Paint createStrokePaint() {
		Paint p = new Paint();
		p.setColor(Color.rgb(14,35,22));
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(10f);
		p.setAntiAlias(true);

		return p;
	}

	@Override
	public void draw(Canvas canvas) {
		 
        // A 10 px inset keeps the pie inside the size x size square.
        RectF rect = new RectF(10, 
        					  10, 
        					  size -  10, 
        					  size - 10); 
        double startAngle = 0;
        

        for (int i = 0; i< values.size(); i++) {
        	Double value = values.get(i);
            Integer color = colors.get(i);
            
            // For example, values 1 and 3 give a total of 4 and sweeps of 90 and 270 degrees.
            Double sweepAngle = (value/total)*360.0;//360 lik (full) açýnýn value larýn toplamýna göre scale edilmesi
            canvas.drawArc (rect, (float) startAngle, sweepAngle.floatValue(), true, createFillPaint(color));//sweepAngle saat yönünde çizilir.
            
            startAngles.add(startAngle);
            startAngle += sweepAngle;
            endAngles.add(startAngle);
            
        } 
        canvas.drawArc (rect, 0, 360, true, createStrokePaint());
        setBounds(0,0,size,size);
        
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
