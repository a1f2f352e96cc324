/*
 * Draws a vertical alpha ramp for the stored color, fully opaque at the top and transparent at the
 * bottom. A touch's height becomes that color with a matching alpha, which is sent to the change
 * listener. setInitialColor builds the shader, onMeasure rescales it to the laid-out size, and
 * onDraw paints it. Touches read the same HEIGHT, so the ramp and the picked alpha stay aligned.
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
import android.view.MotionEvent;
import android.view.View;

import ccc71.at.dialogs.ccc71_color_dialog;

public class ccc71_color_alpha extends View {
	private ccc71_color_dialog.OnColorChangedListener mUpdated;
	private Paint mPaint;
	private int current_color;
    private int WIDTH = DEFAULT_WIDTH;
	private int HEIGHT = DEFAULT_HEIGHT;
    private static final int DEFAULT_WIDTH = 48;
    private static final int DEFAULT_HEIGHT = 160;
	private Shader background_gradient;
	private Rect mRect;
	
	public ccc71_color_alpha(Context context) {
		this(context, null);
	}
	
	public ccc71_color_alpha(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The default 48x160 size is in dp, scaled by screen density into pixels; at density 2 it
        // becomes 96x320.
        WIDTH = (int)(DEFAULT_WIDTH * getContext().getResources().getDisplayMetrics().density);
		HEIGHT = (int)(DEFAULT_HEIGHT * getContext().getResources().getDisplayMetrics().density);
		mRect = new Rect(0, 0, WIDTH, HEIGHT);	
		if (isInEditMode()) {
		    setInitialColor(Color.BLUE);
		}
	}

	public void setOnColorChangeUpdater(ccc71_color_dialog.OnColorChangedListener listener) {
        mUpdated = listener;
    }
	
	public void setInitialColor(int color) {
        // A call with the color already stored, including 0 before any call, keeps the existing
        // shader and skips the redraw.
        if (current_color != color) {
            current_color = color;
            // The second stop keeps the RGB bits and clears the top alpha byte, so the ramp fades
            // to full transparency.
            background_gradient = new LinearGradient(0, 0, 0, HEIGHT, new int[] { current_color, current_color & 0x00FFFFFF }, null, Shader.TileMode.CLAMP);
            mRect = new Rect(0, 0, WIDTH, HEIGHT);
    		invalidate();
        }
	}
	
	@Override 
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPaint.setShader(background_gradient);
		mPaint.setStyle(Paint.Style.STROKE);
		// A stroke as wide as the view, centred on each edge of mRect, covers the whole rectangle,
		// so the ramp fills the view.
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
	    // The measured size replaces WIDTH and HEIGHT, so touches and the ramp map against the
	    // laid-out height.
	    mRect.right = (WIDTH = width);
	    mRect.bottom = (HEIGHT = height);
	    // Rebuilt only once a color has been set, so the ramp stretches over the new HEIGHT.
	    if (background_gradient != null)
	        background_gradient = new LinearGradient(0, 0, 0, HEIGHT, new int[] { current_color, current_color & 0x00FFFFFF }, null, Shader.TileMode.CLAMP);
	    setMeasuredDimension(width, height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    int alpha;
        float y = event.getY();
        if (y > HEIGHT)
            y = HEIGHT;
        else if (y < 0)
            y = 0;
	    // The top maps to 255 and the bottom to 0; with HEIGHT 320 and y 80, (240*255)/320 gives
	    // alpha 191.
	    alpha = (int)((HEIGHT - y) * 255) / HEIGHT;
	    int color = current_color & 0x00FFFFFF;
        color = (alpha << 24) | color;
        // Down, move and up all report the same color, and returning true keeps the later move and
        // up events coming to this view.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (mUpdated != null){
                mUpdated.colorChanged(color);           
            }
            break;
        case MotionEvent.ACTION_UP:
            if (mUpdated != null) {
                mUpdated.colorChanged(color);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (mUpdated != null) {
                mUpdated.colorChanged(color);
            }
            break;
        }
        return true;
	}
}
