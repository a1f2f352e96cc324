/*
 * Draws a vertical ramp from white at the top, through the stored color at the middle, to black at
 * the bottom, and maps a touch's height to the matching shade for the change listener.
 * setInitialColor builds the shader, and onMeasure resizes both it and the half-height split to
 * the laid-out size. onTouchEvent computes the shade arithmetically with the same split, so it
 * matches what is drawn.
 */
package ccc71.utils.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import ccc71.at.dialogs.ccc71_color_dialog;
import ccc71.at.icons.BuildConfig;

public class ccc71_color_gradient extends View {
	private ccc71_color_dialog.OnColorChangedListener mUpdated;
	private Paint mPaint;
	private int current_color;
	private int WIDTH = DEFAULT_WIDTH;
	private int HEIGHT = DEFAULT_HEIGHT;
	private int HALF_HEIGHT = DEFAULT_HEIGHT / 2;
    private static final int DEFAULT_WIDTH = 48;
    private static final int DEFAULT_HEIGHT = 160;
	private Shader background_gradient;
	private Rect mRect;
	
	public ccc71_color_gradient(Context context) {
		this(context, null);
	}
	
	public ccc71_color_gradient(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		WIDTH = (int)(DEFAULT_WIDTH * getContext().getResources().getDisplayMetrics().density);
		HEIGHT = (int)(DEFAULT_HEIGHT * getContext().getResources().getDisplayMetrics().density);
		// The touch mapping splits the view at HALF_HEIGHT, which onMeasure keeps at half of HEIGHT.
		HALF_HEIGHT = HEIGHT/2;
		mRect = new Rect(0, 0, WIDTH, HEIGHT);		
		if (isInEditMode()) {
		    setInitialColor(Color.BLUE);
		}
	}

	public void setOnColorChangeUpdater(ccc71_color_dialog.OnColorChangedListener listener) {
        mUpdated = listener;
    }
	
	public void setInitialColor(int color) {
        // Repeating the stored color, including 0 before any call, leaves the shader and view
        // unchanged.
        if (current_color != color) {
            current_color = color;
            // With no positions given, the three stops are spaced evenly, which places the stored
            // color exactly at HALF_HEIGHT.
            background_gradient = new LinearGradient(0, 0, 0, HEIGHT, new int[] { Color.WHITE, current_color, Color.BLACK }, null, Shader.TileMode.CLAMP);
            mRect = new Rect(0, 0, WIDTH, HEIGHT);
    		invalidate();
        }
	}
	
	@Override 
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPaint.setShader(background_gradient);
		mPaint.setStyle(Paint.Style.STROKE);
		// A stroke as wide as the view, centred on each edge of mRect, covers the whole rectangle.
		mPaint.setStrokeWidth(WIDTH);
		if (canvas != null)
		    canvas.drawRect(mRect, mPaint);
	}
   	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    int width  = MeasureSpec.getSize(widthMeasureSpec);
	    int height = MeasureSpec.getSize(heightMeasureSpec);

	    switch (MeasureSpec.getMode(widthMeasureSpec)) {
	    case MeasureSpec.UNSPECIFIED:
	        width = WIDTH;
	        break;
	    case MeasureSpec.AT_MOST:
	        if (width >= WIDTH) {
	            width = WIDTH;
	        }
	    }

	    switch (MeasureSpec.getMode(heightMeasureSpec)) {
	    case MeasureSpec.UNSPECIFIED:
	        height = HEIGHT;
	        break;
	    case MeasureSpec.AT_MOST:
	        if (height >= HEIGHT) {
	            height = HEIGHT;
	        }
	    }
	    mRect.right = (WIDTH = width);
	    mRect.bottom = (HEIGHT = height);
	    HALF_HEIGHT = HEIGHT/2;
	    // Rebuilt only after a color is set, stretching the three stops over the measured height.
	    if (background_gradient != null)
	        background_gradient = new LinearGradient(0, 0, 0, HEIGHT, new int[] { Color.WHITE, current_color, Color.BLACK }, null, Shader.TileMode.CLAMP);
	    setMeasuredDimension(width, height);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    float y = event.getY();
        int color;
        // Clamping keeps the shade between white and black when a drag leaves the view.
        if (y > HEIGHT)
            y = HEIGHT;
        else if (y < 0)
            y = 0;
        if (y > HALF_HEIGHT) {
            // lower half: fade the color towards black
            int r = ((current_color >> 16) & 0xFF);
            int g = ((current_color >> 8) & 0xFF);
            int b = (current_color & 0xFF);
            int a = ((current_color >> 24) & 0xFF);
            float ratio = HEIGHT - y;
            // Each channel scales linearly from its full value at HALF_HEIGHT to 0 at the bottom;
            // with HEIGHT 320, red 200 and y 240, 80*200/160 gives 100.
            r = (int)(ratio * r) / (HEIGHT - HALF_HEIGHT);
            g = (int)(ratio * g) / (HEIGHT - HALF_HEIGHT);
            b = (int)(ratio * b) / (HEIGHT - HALF_HEIGHT);
            // Alpha is carried over from the stored color unchanged, here and in the upper half.
            color = Color.argb(a, r, g, b);
        } else {
            // upper half: blend the color with white
            int r = ((current_color >> 16) & 0xFF);
            int g = ((current_color >> 8) & 0xFF);
            int b = (current_color & 0xFF);
            int a = ((current_color >> 24) & 0xFF);
            // Each channel moves linearly from 255 at the top to its own value at HALF_HEIGHT;
            // with HALF_HEIGHT 160, red 100 and y 40, (120*255 + 40*100)/160 gives 216.
            r = (int)(((HALF_HEIGHT - y) * 255 + y * r) / HALF_HEIGHT);
            g = (int)(((HALF_HEIGHT - y) * 255 + y * g) / HALF_HEIGHT);
            b = (int)(((HALF_HEIGHT - y) * 255 + y * b) / HALF_HEIGHT);
            color = Color.argb(a, r, g, b);
        }
        // Logged only in debug builds.
        if (BuildConfig.DEBUG)
            Log.d("at_icons", "Color gradient " + String.format("%x", color) + " current " + " " + String.format("%x", current_color));
        // All three actions report the same shade, and returning true keeps the rest of the
        // gesture coming here.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (mUpdated != null) {
                mUpdated.colorChanged(color);
            }
            break;
        case MotionEvent.ACTION_UP:
            if (mUpdated != null)
                mUpdated.colorChanged(color);
            break;
        case MotionEvent.ACTION_MOVE:
            if (mUpdated != null)
                mUpdated.colorChanged(color);
            break;
        }
        return true;    
	}
}
