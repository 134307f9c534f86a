/*
 * Draws a gradient frame of fixed thickness along the four edges of a linear layout, on top of its
 * children. The colors and thickness are plain fields read on each draw, so values passed to the
 * setters show up the next time the view is drawn.
 */
package com.garrobex.widget.callout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.LinearLayout;

class GradientBorderLayout extends LinearLayout {

    private boolean drawBorder = true;
    private int startColor = getResources().getColor(ResourceIds.Colors.minion_yellow_900);
    private int endColor = getResources().getColor(ResourceIds.Colors.saffron_orange_600);
    private int borderWidth = 7;

    public GradientBorderLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public GradientBorderLayout(final Context context) {
        this(context, null);
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    public void setGradientColors(int start, int end) {
        this.startColor = start;
        this.endColor = end;
    }


    @Override
    public void draw(Canvas canvas) {
        // Children are painted first so the border strips overlay them along the edges.
        super.draw(canvas);

        if (drawBorder) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();

            Paint p = new Paint();
            // The gradient runs horizontally from x=0 to the measured width, so the left strip is
            // painted in the start color, the right strip in the end color, and the top and bottom
            // strips carry the full blend.
            p.setShader(new LinearGradient(0, 0, width, 0, startColor, endColor, Shader.TileMode.MIRROR));
            final Rect rect = new Rect();

            // Draw left side of border
            rect.set(0, 0, borderWidth, height);
            canvas.drawRect(rect, p);

            // Draw top and top corners
            rect.set(0, 0, width, borderWidth);
            canvas.drawRect(rect, p);

            // Draw right side of border
            rect.set(width - borderWidth, 0, width, height);
            canvas.drawRect(rect, p);

            // Draw bottom and bottom corners
            rect.set(0, height - borderWidth, width, height);
            canvas.drawRect(rect, p);
        }
    }
}
