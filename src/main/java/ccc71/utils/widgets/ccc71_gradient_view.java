/*
 * Shows a solid rectangle, painted as the view's background, in a color set at construction or by
 * setColor; each setColor call replaces the background drawable.
 */
package ccc71.utils.widgets;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.View;

public class ccc71_gradient_view extends View {

    public ccc71_gradient_view(Context context) {
        this(context, null);
    }
    
    public ccc71_gradient_view(Context context, AttributeSet attrs) {
        super(context, attrs);

        setColor(0xFF33B5E5);
    }
    
    public void setColor(int color) {
        ShapeDrawable rect = new ShapeDrawable(new RectShape());
        rect.getPaint().setColor(color);
        this.setBackground(rect);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The current laid-out size, 0 before the first layout, is resolved against each spec:
        // exact specs win, and at-most specs cap it.
        setMeasuredDimension(
            resolveSize(getWidth(), widthMeasureSpec),
            resolveSize(getHeight(), heightMeasureSpec)
            );
    }

}
