/*
 * A horizontally scrolling ticker of items. Each item has a name, an up or down icon, a second
 * text and a separator. setItemCount allocates per-item arrays and starts a runnable that moves
 * scrollOffset 2 px every 33 ms and invalidates. setItem fills one item, measures its texts and
 * reruns layoutItems, which lines items up left to right starting at the view's right edge.
 * onSizeChanged computes the vertical positions and clip areas. onDraw shifts the canvas left by
 * scrollOffset and draws every item.
 */
package belmenex.main.View;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.activities.BaseActivity;

public class TickerView extends View {

    public int viewWidth;

    private Drawable background;
    private Paint paint;

    private String[][] itemTexts;
    /**
     * Per item: [0] is the name width and [1] is the width of the second text.
     */
    private int[][] textWidths;
    private int[][] itemTrends;
    /**
     * Six x-edges per item: name start, icon left, icon right, second text start, separator left
     * and separator right.
     */
    private int[][] itemLocations;
    /**
     * Vertical positions filled by onSizeChanged: icon top and bottom, separator top and bottom,
     * and the text y.
     */
    private int[] rowYs;

    private int upIconWidth;
    private int iconHeight;
    private int separatorHeight;
    private int separatorWidth;
    private int iconGap;
    private int itemGap;

    private Drawable upIcon;
    private Drawable downIcon;
    private Drawable separatorIcon;

    private int fontHeight;
    private float density;

    public int totalWidth;
    private int itemCount=0;
    /**
     * Plain pixels with no dp conversion; this is the gap after each item's separator.
     */
    private int itemSpacing= 10;
    /**
     * Created without a Looper argument, so it posts to the thread that built the view.
     */
    public Handler handler= new Handler();

    public TickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    int dpToPx(float dp) {
        return (int) ((dp * density) + 0.5f);
    }

    public void init() {
        density= getContext().getResources().getDisplayMetrics().density;

        paint= new Paint();
        paint.setTypeface(Typeface.MONOSPACE);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setTextSize(16*density);
        paint.setColor(Color.rgb(255, 255, 255));

        // Stored once from the 16dp paint and used only to centre the text in onSizeChanged.
        fontHeight= (int) (paint.getFontMetrics().top + paint.getFontMetrics().bottom);

        Resources res= getResources();
        background= res.getDrawable(R.drawable.page_title_background);
        upIcon= res.getDrawable(R.drawable.ticker_up);
        downIcon= res.getDrawable(R.drawable.ticker_down);

        upIconWidth= upIcon.getIntrinsicWidth();
        iconHeight= upIcon.getIntrinsicHeight();

        separatorIcon= res.getDrawable(R.drawable.seperator);
        separatorHeight= separatorIcon.getIntrinsicHeight();
        separatorWidth= separatorIcon.getIntrinsicWidth();
        iconGap= dpToPx(10);
        itemGap= dpToPx(10);

    }

    public void setItemCount(int count) {
        // Removes any pending run first, so repeated calls do not start a second scroll loop.
        stopScroll();
        totalWidth=0;
        itemCount= count;
        itemTexts = new String[count][2];
        textWidths= new int[count][2];
        itemTrends=new int[count][2];
        itemLocations= new int[count][6];
        for (int i = 0; i < count; i++) {
            // Placeholders, so that onDraw has text for items that setItem has not filled yet.
            itemTexts[i][0]=" ";
            itemTexts[i][1]=" ";
        }
        // About 30 steps a second, which moves the items 60 px per second.
        handler.postDelayed(scrollRunnable, 33);
    }

    public int scrollOffset = 0;

    public Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                scrollOffset+=2;
                // Wraps once the offset passes every item width plus the view width. Items start
                // at the right edge, so by then the last one has left on the left.
                if((totalWidth+viewWidth)<scrollOffset)
                    scrollOffset=0;

                invalidate();
                handler.postDelayed(scrollRunnable, 33);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public void layoutItems() {
        // Items begin just past the right edge and scroll in from there, so this must rerun
        // whenever the width changes.
        int previousItemRight= getWidth();
        int l0;
        int l1;
        int l2;
        int l3;
        int l4;
        int l5;

        int[][] litemLocation= itemLocations;
        int[][] ltextWidth= textWidths;
        int litemCount= itemCount;
        int litemSpacing= itemSpacing;
        int litemGap= itemGap;
        int liconGap= iconGap;


        int lupIconWidth= upIconWidth;

        int lseparatorWidth= separatorWidth;

        for (int i = 0; i < litemCount; i++) {
            l0= previousItemRight;
            l1= l0 + ltextWidth[i][0] + litemGap;
            l2= l1 + lupIconWidth;
            l3= l2 + litemGap;
            l4= l3 + ltextWidth[i][1] + liconGap;
            l5= l4 + lseparatorWidth;

            litemLocation[i][0]=l0;
            litemLocation[i][1]=l1;
            litemLocation[i][2]=l2;
            litemLocation[i][3]=l3;
            litemLocation[i][4]=l4;
            litemLocation[i][5]=l5;

            // The next item starts itemSpacing after this item's separator.
            previousItemRight= l5 + litemSpacing;

        }

        totalWidth=getTotalItemWidht();
    }

    public void setItem(String[] items, int[] itemIds) {

        try {
            Rect lRect=textBounds;
            // itemIds[0] is the item index; itemIds[1] picks the icon in onDraw.
            int index= itemIds[0];

            // Index 0 shows only its name: the second text is emptied and the trend codes are
            // cleared, so no icon is drawn.
            if(itemIds[0]==0) {
                itemTexts[0][1]="";
                itemTrends[0][0]=0;
                itemTrends[0][1]=0;

                itemTexts[0][0]=items[0];

            } else {

                itemTexts[index][1]= items[1]+ "  "+ items[2];

                itemTrends[index][0]=itemIds[1];
                itemTrends[index][1]=itemIds[2];

                itemTexts[index][0]= items[0];

                paint.getTextBounds(itemTexts[index][1], 0, itemTexts[index][1].length(), lRect);
                textWidths[index][1]= lRect.width();
            }

            paint.getTextBounds(items[0], 0, items[0].length(), lRect);
            textWidths[index][0]= lRect.width();
            layoutItems();
        } catch (Exception e) {
            BaseActivity.logError(e);
        }

    }

    public String[] getTickerItems(){
        return null;
    }

    public void stopScroll() {
        handler.removeCallbacks(scrollRunnable);
        this.removeCallbacks(scrollRunnable);
    }
    /**
     * Matches the span layoutItems gives each item: both text widths plus 2*itemGap + icon +
     * iconGap + separator + itemSpacing. With widths 50 and 80, gaps 10, icon 12, iconGap 10,
     * separator 2 and spacing 10, one item takes 184.
     */
    public int getTotalItemWidht(){
        int[][] ltextWidth=textWidths;
        int totalItemWidht = 0;
        for (int[] lFarray: ltextWidth) {
            totalItemWidht+=lFarray[0]+lFarray[1];
        }
        return totalItemWidht+(ltextWidth.length*((itemGap*2)+ upIconWidth + iconGap + separatorWidth + itemSpacing));
    }

    @Override
    public void onDraw(Canvas canvas) {
        Drawable lUpIcon=upIcon;
        Drawable lDownIcon=downIcon;
        Drawable lSeparatorIcon=separatorIcon;
        Paint lPaint=paint;

        // The background is drawn across the whole view before narrowing the clip.
        canvas.clipRect(fullBounds);
        background.setBounds(fullBounds);
        background.draw(canvas);

	    // The second clip excludes the left and right padding, so scrolled items never draw over
	    // it.
	    canvas.clipRect(clipBounds);

        int[] litemLocationY= rowYs;
        int[][] litemLocation= itemLocations;
        int litemCount= itemCount;
        String[][] ltexts= itemTexts;
        int[][] ltrends= itemTrends;
        // The locations stay fixed; scrolling only shifts the canvas.
        canvas.translate(scrollOffset*-1, 0);
        for (int i = 0; i < litemCount; i++) {
            try {
                canvas.drawText(ltexts[i][0], litemLocation[i][0], litemLocationY[4], lPaint);
                // Codes 51 and 52 draw the up icon and codes 49 and 50 draw the down icon. Any
                // other code leaves the icon space empty.
                if (ltrends[i][0] == 52 || ltrends[i][0] == 51) {
                    lUpIcon.setBounds(litemLocation[i][1], litemLocationY[0], litemLocation[i][2], litemLocationY[1]);
                    lUpIcon.draw(canvas);
                } else if (ltrends[i][0] == 49 || ltrends[i][0] == 50) {
                    lDownIcon.setBounds(litemLocation[i][1], litemLocationY[0], litemLocation[i][2], litemLocationY[1]);
                    lDownIcon.draw(canvas);
                }
                canvas.drawText(ltexts[i][1], litemLocation[i][3], litemLocationY[4], lPaint);
                lSeparatorIcon.setBounds(litemLocation[i][4], litemLocationY[2], litemLocation[i][5], litemLocationY[3]);
                lSeparatorIcon.draw(canvas);
            }catch (Exception e){
                BaseActivity.logError(e);
                BaseActivity.logDebug("---------------------------------------------");
                BaseActivity.logDebug("Ticker exception: itemCount =" + litemCount + " | litemLocationY=" + litemLocationY.toString() + " | litemLocation==" + litemLocation.toString() + " | " + lPaint.toString());
                for (int j = 0; j <litemLocation.length ; j++)
                    BaseActivity.logDebug("itemLocation["+j+"] lenght="+litemLocation[j].length);
                for (int j = 0; j <ltexts.length; j++)
                    BaseActivity.logDebug(ltexts[j][0]+" | "+ltexts[j][1]);
                BaseActivity.logDebug("---------------------------------------------");
		        // After the state is logged, the remaining items are skipped for this frame.
		        break;
            }
        }

    }

    Rect textBounds= new Rect();
    Rect fullBounds= new Rect();
    Rect clipBounds= new Rect();

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        // Each element is centred vertically and clamped to 0 when it is taller than the view.
        // With h 40 and an icon height of 24, the icon spans 8 to 32.
        int iconTop= (h- iconHeight)/ 2;
        if (iconTop< 0)
            iconTop= 0;

        int separatorTop= (h- separatorHeight)/ 2;
        if (separatorTop< 0)
            separatorTop= 0;

        int textTop= (h- fontHeight)/ 2;
        if (textTop< 0)
            textTop= 0;

        rowYs= new int[] {
            iconTop,
            iconTop+ iconHeight,
            separatorTop,
            separatorTop+ separatorHeight,
            textTop
        };

        // Item x positions depend on the new width, so they are recomputed here.
        layoutItems();

	    fullBounds.set(0, 0, w, h);
	    clipBounds.set(this.getPaddingLeft(), 0, w- this.getPaddingRight(), h);
    }


}
