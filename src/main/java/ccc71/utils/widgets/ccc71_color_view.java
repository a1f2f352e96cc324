/*
 * Draws a hue ring around a filled circle that shows the current color. Dragging on the ring maps
 * the touch angle to a hue, recolors the circle and reports each change to the change listener.
 * Pressing the circle and releasing inside it reports the circle's color to the selection
 * listener. Measuring, drawing and touch handling all share CENTER_X, CENTER_Y and CENTER_RADIUS,
 * so touches are tested against the drawn geometry.
 */
package ccc71.utils.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ccc71.at.dialogs.ccc71_color_dialog;

public class ccc71_color_view extends View {
    private ccc71_color_dialog.OnColorSelectedListener mListener;
    private ccc71_color_dialog.OnColorChangedListener mUpdated;
    private Paint mPaint;
    private Paint mCenterPaint;
    /**
     * These hue stops feed both the ring's shader and interpColor; the first and last are both
     * red, so the hue wraps around.
     */
    private final int[] mColors;
    private int CENTER_X = DEFAULT_CENTER_X;
    private int CENTER_Y = DEFAULT_CENTER_Y;
    private int CENTER_RADIUS = 30;
    private static final int DEFAULT_CENTER_X = 80;
    private static final int DEFAULT_CENTER_Y = 80;

    private boolean mTrackingCenter;
    private boolean mHighlightCenter;
    private RectF mRect;
    private static final float PI = 3.1415926f;
    
    public ccc71_color_view(Context context) {
        this(context, null);
    }
    
    public ccc71_color_view(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        mColors = new int[] { Color.RED, Color.MAGENTA, Color.BLUE,
                Color.CYAN, Color.GREEN, Color.YELLOW, Color.RED };
        // The shader is centred at the origin, so drawing after translating the canvas to the view
        // centre puts the sweep around it.
        Shader s = new SweepGradient(0, 0, mColors, null);      
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setShader(s); //add a shader to the paint object
        mPaint.setStyle(Paint.Style.STROKE); //set to stroke paint object not fill
        // The stroke width is fixed here at the initial 30 pixels; later changes to CENTER_RADIUS
        // do not alter it.
        mPaint.setStrokeWidth(CENTER_RADIUS); // set stroke width 

        CENTER_X = (int)(DEFAULT_CENTER_X * getContext().getResources().getDisplayMetrics().density);
        CENTER_Y = (int)(DEFAULT_CENTER_Y * getContext().getResources().getDisplayMetrics().density);
        CENTER_RADIUS = (int)((CENTER_X/2.5));
        
        // Subtracting half the stroke puts the ring's outer edge at CENTER_X; at density 2,
        // CENTER_X 160 gives r 145 and a ring from 130 to 160.
        float r = CENTER_X - mPaint.getStrokeWidth() * .5f;
        mRect = new RectF(-r, -r, r, r); // set RectF
    }

    public void setOnColorSelectedListener(ccc71_color_dialog.OnColorSelectedListener listener) {
        mListener = listener;
    }
    
    public void setOnColorChangeUpdater(ccc71_color_dialog.OnColorChangedListener listener) {
        mUpdated = listener;
    }
    
    public void setInitialColor(int color) {
        // A new fill paint each call holds the centre color that touches later recolor.
        mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCenterPaint.setColor(color);
        mCenterPaint.setStrokeWidth(5);
        invalidate();   
    }
    
   
    private void updateCenter() {
        CENTER_X = this.getWidth()/2;
        CENTER_Y = this.getHeight()/2;
        CENTER_RADIUS = (int)((CENTER_X/2.5));
        float r = CENTER_X - mPaint.getStrokeWidth() * .5f;

        if (mRect == null)
            mRect = new RectF(-r, -r, r, r);
        if (mRect.left != r) {
            mRect.left = mRect.top = -r;
            mRect.bottom = r;
            mRect.right = r;
        }
    }
    
    @Override 
    protected void onDraw(Canvas canvas) {
        updateCenter();
        canvas.translate(CENTER_X, CENTER_Y);
        canvas.drawOval(mRect, mPaint);
        if (mCenterPaint == null)
            mCenterPaint = mPaint;
        canvas.drawCircle(0, 0, CENTER_RADIUS, mCenterPaint);
        if (mTrackingCenter) {
            // The halo changes the paint's style and alpha, so the color is saved and restored
            // afterward to leave the centre fill unchanged.
            int c = mCenterPaint.getColor();
            mCenterPaint.setStyle(Paint.Style.STROKE);

            if (mHighlightCenter) {
                mCenterPaint.setAlpha(0xFF);
            } else {
                mCenterPaint.setAlpha(0x80);
            }
            canvas.drawCircle(0, 0, 
                    CENTER_RADIUS + mCenterPaint.getStrokeWidth(),
                    mCenterPaint);
          
            mCenterPaint.setStyle(Paint.Style.FILL);
            mCenterPaint.setColor(c);
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width  = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        switch (MeasureSpec.getMode(widthMeasureSpec)) {
        case MeasureSpec.UNSPECIFIED:
            width = 2 * CENTER_X;
            break;
        case MeasureSpec.AT_MOST:
            if (width >= (2 * CENTER_X)) {
                width = 2 * CENTER_X;
            }
            break;
        case MeasureSpec.EXACTLY:
            // An exact size on one axis is copied to the other to keep the view square, though the
            // height switch below can still change it.
            height = width;
        }

        switch (MeasureSpec.getMode(heightMeasureSpec)) {
        case MeasureSpec.UNSPECIFIED:
            height = 2 * CENTER_X;
            break;
        case MeasureSpec.AT_MOST:
            if (height >= (2 * CENTER_X)) {
                height = 2 * CENTER_X;
            }
            break;
        case MeasureSpec.EXACTLY:
            width = height;
        }
        // With CENTER_X 160, an exact width of 300 and a height of at most 500 give height 300,
        // and (300+300)>>2 makes CENTER_X 150.
        CENTER_X = (width + height) >> 2;
        CENTER_Y = (width + height) >> 2;
        CENTER_RADIUS = (int)((CENTER_X/2.5));
        setMeasuredDimension(width, height);
    }
    
    private int interpColor(int colors[], float unit) {
        if (unit <= 0) {
            return colors[0];
        }
        if (unit >= 1) {
            return colors[colors.length - 1];
        }
        
        // unit is spread over the colors.length-1 segments; with seven stops, unit 0.25 gives p
        // 1.5, so segment 1 at fraction 0.5, halfway from magenta to blue, giving argb(255, 128,
        // 0, 255).
        float p = unit * (colors.length - 1);
        int i = (int)p;
        p -= i;
        
        // now p is just the fractional part [0...1) and i is the index
        int c0 = colors[i];
        int c1 = colors[i+1];
        int a = ave(Color.alpha(c0), Color.alpha(c1), p);
        int r = ave(Color.red(c0), Color.red(c1), p);
        int g = ave(Color.green(c0), Color.green(c1), p);
        int b = ave(Color.blue(c0), Color.blue(c1), p);
        
        return Color.argb(a, r, g, b);
    }
   
    private int ave(int s, int d, float p) {
        return s + Math.round(p * (d - s));
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX() - CENTER_X;
        float y = event.getY() - CENTER_Y;
        boolean inCenter = Math.sqrt(x*x + y*y) <= CENTER_RADIUS;
        
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mTrackingCenter = inCenter;
            if (inCenter) {
                mHighlightCenter = true;
                invalidate();
                break;
            }
        // A press on the ring has no break and falls through to the move handling, so it picks a
        // hue at once.
        case MotionEvent.ACTION_MOVE:
            if (mTrackingCenter) {
                if (mHighlightCenter != inCenter) {
                    mHighlightCenter = inCenter;
                    invalidate();
                }
            } else {
                // atan2 on screen coordinates, where y grows downward, runs clockwise like the
                // sweep shader; a touch straight below the centre gives PI/2, which is unit 0.25.
                float angle = (float)Math.atan2(y, x);
                // need to turn angle [-PI ... PI] into unit [0....1]
                float unit = angle/(2*PI);
                if (unit < 0) {
                    unit += 1;
                }
                mCenterPaint.setColor(interpColor(mColors, unit));
                if (mUpdated != null) {
                    mUpdated.colorChanged(mCenterPaint.getColor());
                }
                invalidate();           
            }
            break;
        case MotionEvent.ACTION_UP:
            if (mTrackingCenter) {
                // Selection fires only when a press that began on the centre is released still
                // inside it; releasing outside just ends tracking.
                if (inCenter && mListener != null) {
                    mListener.colorChanged(mCenterPaint.getColor());
                }
                mTrackingCenter = false;    // so we draw w/o halo
                invalidate();
            }
            break;
        }                   
        return true;
    }
}
