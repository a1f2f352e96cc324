/*
 * Checks the four color widgets under Robolectric with native graphics. Each test builds a fresh
 * Activity, lays one widget out through show, feeds it touches through touch and reads its pixels
 * from draw. Listeners append to changed and selected, so assertions compare the whole ordered
 * sequence of reported colors. Listener values are compared exactly, while pixel checks go through
 * assertNear so that gradients and anti-aliased edges may differ by a few units per channel.
 */
package ccc71.utils.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/** Each view is laid out in an Activity at density 1, driven by MotionEvents and drawn into a Bitmap. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorWidgetsTest {
    private static final int WRAP = LayoutParams.WRAP_CONTENT;
    private Activity activity;
    /**
     * Collect every color the widget under test reports, in order; JUnit makes a new instance per
     * test, so both lists start empty each time.
     */
    private final List<Integer> changed = new ArrayList<>();
    private final List<Integer> selected = new ArrayList<>();

    @Before
    public void startActivity() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Sets the view as the whole content at the given size, then drains the main looper so measure
     * and layout finish and getWidth is valid. Calling it again on the same view lays it out anew
     * with the new parameters, as the wheel test does.
     */
    private <V extends View> V show(V view, int width, int height) {
        activity.setContentView(view, new LayoutParams(width, height));
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    /**
     * Package-private and static so ColorPickerExample can reuse it. The event has zero down and
     * event times and no meta state, and it is recycled once dispatch returns.
     */
    static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static Bitmap draw(View view) {
        // Sized from the laid-out view, so it must follow show; a view with zero width or height
        // makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Each ARGB channel of actual lies within tolerance of expected's. */
    private static void assertNear(int expected, int actual, int tolerance) {
        // Shifts of 0, 8, 16 and 24 take blue, green, red and alpha. The unsigned shift keeps
        // alpha from sign-extending, so 0xFF compares as 255. With tolerance 8, 0xFFFF00BF against
        // 0xFFF804C2 passes.
        for (int shift = 0; shift < 32; shift += 8) {
            int e = (expected >>> shift) & 0xFF, a = (actual >>> shift) & 0xFF;
            assertTrue(String.format("expected %08x, got %08x", expected, actual), Math.abs(e - a) <= tolerance);
        }
    }

    private ccc71_color_view wheel() {
        // Listeners are attached before setInitialColor, which is how a later check can show that
        // the seed color never reaches changed.
        ccc71_color_view wheel = show(new ccc71_color_view(activity), WRAP, WRAP);
        wheel.setOnColorChangeUpdater(changed::add);
        wheel.setOnColorSelectedListener(selected::add);
        wheel.setInitialColor(0xFF123456);
        return wheel;
    }

    // The wheel is 160 by 160: disc radius 32 about (80, 80), ring from 50 to 80 out, halo at 37.

    @Test
    public void wheelTouchOnRingReportsRingColourAndShowsItInDisc() {
        ccc71_color_view wheel = wheel();
        assertEquals(160, wheel.getWidth());
        assertNear(0xFF123456, draw(wheel).getPixel(80, 80), 0);

        // Down and right of the centre lies a quarter of the way from red to magenta.
        touch(wheel, MotionEvent.ACTION_DOWN, 120, 120);
        assertEquals(List.of(0xFFFF00BF), changed);
        Bitmap bitmap = draw(wheel);
        // The centre disc now shows the ring color exactly; the ring pixel itself needs tolerance
        // because the ring is a gradient.
        assertNear(0xFFFF00BF, bitmap.getPixel(80, 80), 0);
        assertNear(0xFFFF00BF, bitmap.getPixel(120, 120), 8);

        // Laid out wider than tall, the disc and ring are drawn about the centre that touches use.
        show(wheel, LayoutParams.MATCH_PARENT, WRAP);
        bitmap = draw(wheel);
        int middle = wheel.getWidth() / 2, centreY = wheel.getHeight() / 2;
        assertTrue(wheel.getHeight() < wheel.getWidth());
        assertNear(0xFFFF00BF, bitmap.getPixel(middle, centreY - 50), 0);
        assertNear(0xFFFF0021, bitmap.getPixel(middle * 2 - 15, centreY + 20), 8);
    }

    @Test
    public void ringColourAtTheSeamAndAboveTheCentre() {
        ccc71_color_view wheel = wheel();
        // Due east of the centre is pure red, 45 degrees up and right gives red with green at
        // 0xBF, and due west gives cyan, so hue advances counter-clockwise on screen. Each move
        // after a press on the ring reports again.
        touch(wheel, MotionEvent.ACTION_DOWN, 140, 80);
        touch(wheel, MotionEvent.ACTION_MOVE, 120, 40);
        touch(wheel, MotionEvent.ACTION_MOVE, 20, 80);
        assertEquals(List.of(0xFFFF0000, 0xFFFFBF00, 0xFF00FFFF), changed);
        Bitmap bitmap = draw(wheel);
        assertNear(0xFFFFBF00, bitmap.getPixel(120, 40), 8);
        assertNear(0xFF00FFFF, bitmap.getPixel(80, 80), 0);
    }

    @Test
    public void wheelTapInDiscConfirmsItsColourWithHaloWhileHeld() {
        ccc71_color_view wheel = wheel();
        // The pixel at x 117 on the centre row lies on the halo radius of 37; it is transparent
        // until a press starts in the disc.
        assertEquals(0, draw(wheel).getPixel(117, 80));
        touch(wheel, MotionEvent.ACTION_DOWN, 80, 80);
        assertNear(0xFF123456, draw(wheel).getPixel(117, 80), 0);
        // Releasing at (90, 75), still within the 32 radius, confirms the disc color, and a tap in
        // the disc adds nothing to changed.
        touch(wheel, MotionEvent.ACTION_UP, 90, 75);
        assertEquals(List.of(0xFF123456), selected);
        assertTrue(changed.isEmpty());
        assertEquals(0, draw(wheel).getPixel(117, 80));
    }

    @Test
    public void wheelConfirmsNothingWhenTouchLeavesDiscOrDragsOnRing() {
        ccc71_color_view wheel = wheel();
        touch(wheel, MotionEvent.ACTION_DOWN, 80, 80);
        // Dragging out of the disc keeps the halo, but at about half alpha, and releasing there
        // confirms nothing.
        touch(wheel, MotionEvent.ACTION_MOVE, 140, 80);
        assertNear(0x80123456, draw(wheel).getPixel(117, 80), 2);
        touch(wheel, MotionEvent.ACTION_UP, 140, 80);
        assertTrue(changed.isEmpty());

        // A press that starts on the ring reports the ring color and confirms nothing, even when
        // it is released inside the disc.
        touch(wheel, MotionEvent.ACTION_DOWN, 140, 80);
        touch(wheel, MotionEvent.ACTION_UP, 80, 80);
        assertEquals(List.of(0xFFFF0000), changed);
        assertTrue(selected.isEmpty());
    }

    @Test
    public void shadeSliderLaidOutTallerThanDefaultBlendsToWhiteAndFadesToBlack() {
        // At height 400, white is at the top, the seeded color at the middle and black at the
        // bottom; the end pixels are checked loosely.
        ccc71_color_gradient slider = show(new ccc71_color_gradient(activity), 48, 400);
        slider.setOnColorChangeUpdater(changed::add);
        slider.setInitialColor(0xFF6496C8);
        Bitmap bitmap = draw(slider);
        assertNear(0xFFFFFFFF, bitmap.getPixel(24, 1), 8);
        assertNear(0xFF6496C8, bitmap.getPixel(24, 200), 2);
        assertNear(0xFF000000, bitmap.getPixel(24, 398), 8);

        // At y 100 the color is halfway to white, so 0x64 becomes (100 + 255) / 2 = 177 after
        // truncation, or 0xB1. At y 300 it is halfway to black, which halves each channel to 0x32,
        // 0x4B and 0x64. At y 200 the seed comes back.
        touch(slider, MotionEvent.ACTION_DOWN, 24, 100);
        touch(slider, MotionEvent.ACTION_MOVE, 24, 200);
        touch(slider, MotionEvent.ACTION_UP, 24, 300);
        assertEquals(List.of(0xFFB1CAE3, 0xFF6496C8, 0xFF324B64), changed);
        // Each of the three touches logs once under at_icons, the last at debug level with the
        // reported color in lowercase hex.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("at_icons");
        assertEquals(3, logs.size());
        assertEquals(Log.DEBUG, logs.get(2).type);
        assertTrue(logs.get(2).msg.contains("ff324b64"));
    }

    @Test
    public void shadeSliderKeepsAlphaAndClampsTouchesAndChannelsAtAnOddHeight() {
        // Touches at y -20 and 500 clamp to the white and black ends, and alpha 0x80 is kept
        // throughout. At y 200.125 the color lands just on the black side of the seed, lowering
        // each channel by one, 0xFF to 0xFE included.
        ccc71_color_gradient slider = show(new ccc71_color_gradient(activity), 48, 401);
        slider.setOnColorChangeUpdater(changed::add);
        slider.setInitialColor(0x80FF96C8);
        touch(slider, MotionEvent.ACTION_DOWN, 24, -20);
        touch(slider, MotionEvent.ACTION_MOVE, 24, 500);
        touch(slider, MotionEvent.ACTION_MOVE, 24, 200.125f);
        assertEquals(List.of(0x80FFFFFF, 0x80000000, 0x80FE95C7), changed);
    }

    @Test
    public void alphaSliderFadesColourFromOpaqueAtTopToTransparentAtBottom() {
        ccc71_color_alpha slider = show(new ccc71_color_alpha(activity), WRAP, WRAP);
        slider.setOnColorChangeUpdater(changed::add);
        slider.setInitialColor(0xFF6496C8);
        assertEquals(160, slider.getHeight());
        Bitmap bitmap = draw(slider);
        assertTrue(Color.alpha(bitmap.getPixel(24, 0)) > 230);
        assertTrue(Color.alpha(bitmap.getPixel(24, 159)) < 25);

        // When wrapped, the slider takes a height of 160 at density 1, and alpha follows 1 - y /
        // 160. So y 40 gives 0.75 of 255, truncated to 0xBF. Touches above or below the slider
        // clamp to 0xFF and 0x00, and RGB stays untouched.
        touch(slider, MotionEvent.ACTION_DOWN, 24, 40);
        touch(slider, MotionEvent.ACTION_MOVE, 24, -20);
        touch(slider, MotionEvent.ACTION_UP, 24, 500);
        assertEquals(List.of(0xBF6496C8, 0xFF6496C8, 0x006496C8), changed);
    }

    @Test
    public void swatchFillsWithDefaultColourUntilSetColor() {
        ccc71_gradient_view swatch = show(new ccc71_gradient_view(activity), 40, 40);
        assertNear(0xFF33B5E5, draw(swatch).getPixel(20, 20), 0);
        swatch.setColor(0xFF00FF00);
        assertNear(0xFF00FF00, draw(swatch).getPixel(20, 20), 0);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void viewsMeasureFromDpDefaultsAndSpecs() {
        // xhdpi sets density 2, so the 160 dp default size measures 320 pixels and the 48 dp
        // slider width measures 96. An EXACTLY width of 200 forces a square 200 wheel, and an
        // AT_MOST width of 50 caps the shade slider below its default width.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int atMost = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST);
        View wheel = new ccc71_color_view(activity);
        wheel.measure(unspecified, unspecified);
        assertEquals(List.of(320, 320), List.of(wheel.getMeasuredWidth(), wheel.getMeasuredHeight()));
        wheel.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), atMost);
        assertEquals(List.of(200, 200), List.of(wheel.getMeasuredWidth(), wheel.getMeasuredHeight()));
        View alpha = new ccc71_color_alpha(activity);
        alpha.measure(atMost, unspecified);
        assertEquals(List.of(96, 320), List.of(alpha.getMeasuredWidth(), alpha.getMeasuredHeight()));
        View shade = new ccc71_color_gradient(activity);
        shade.measure(View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.AT_MOST), atMost);
        assertEquals(List.of(50, 320), List.of(shade.getMeasuredWidth(), shade.getMeasuredHeight()));
    }
}
