/*
 * Draws a horizontal usage bar. The filled length is the view width times usedBytes over
 * totalBytes, split into colored segments sized by each IndexedSize length. setUsage and setData
 * store their values and request a redraw.
 */
package com.dalteno.sambaplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.List;

public class UsageBarView extends AppCompatImageView
{
    Paint paint;
    long usedBytes, totalBytes;
    List<IndexedSize> segments;
    public UsageBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUsage(long usedB, long totalB) {
        totalBytes = totalB;
        usedBytes = usedB;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas){
        // Clamping keeps the bar inside the view; with a total of 0, used becomes 0 and nothing is
        // drawn.
        if(usedBytes > totalBytes) {
            usedBytes = totalBytes;
        }
        if(usedBytes > 0 && segments != null) {
            int height = getMeasuredHeight();
            float width = (float) getMeasuredWidth() * usedBytes / totalBytes;
            if(paint == null) {
                paint = new Paint();
            }
            float left = 0;
            for (IndexedSize indexedSize : segments) {
                // With width 400 and 50 of 100 bytes used, the bar is 200 px, and a segment of
                // length 25 fills 100 px of it.
                float segmentWidth = indexedSize.length * width / usedBytes;
                paint.setColor(indexedSize.color);
                canvas.drawRect(left, 0, left + segmentWidth, height, paint);
                left += segmentWidth;
            }
        }
    }

    public void setData(List<IndexedSize> list) {
        segments = list;
        invalidate();
    }
}
