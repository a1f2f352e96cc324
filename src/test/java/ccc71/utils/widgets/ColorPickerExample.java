/*
 * Wires a wheel, a shade slider, an alpha slider and a swatch so that each change flows only
 * downstream: the wheel feeds the other three, the shade slider feeds alpha and the swatch, and
 * alpha feeds only the swatch. The row is shown in a Robolectric Activity, and all three pickers
 * are seeded with one color. After layout runs, a fixed series of touches is replayed, ending with
 * a tap on the wheel centre. The whole window is then rendered to a PNG. Touches go through
 * ColorWidgetsTest.touch, so events reach each view the same way they do in the unit tests.
 */
package ccc71.utils.widgets;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static ccc71.utils.widgets.ColorWidgetsTest.touch;
import static org.robolectric.Shadows.shadowOf;

/**
 * The four widgets joined as a color dialog would join them, with Robolectric as the host. Run it with
 * mvn -B test -Dtest=ColorPickerExample: it prints each color reported and saves the window as
 * target/color-picker.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorPickerExample {

    @Test
    public void run() throws IOException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ccc71_color_view wheel = new ccc71_color_view(activity);
        ccc71_color_gradient shade = new ccc71_color_gradient(activity);
        ccc71_color_alpha alpha = new ccc71_color_alpha(activity);
        ccc71_gradient_view swatch = new ccc71_gradient_view(activity);

        // Downstream widgets are re-seeded with setInitialColor, which the unit tests show reports
        // nothing back, so updates never loop between widgets.
        wheel.setOnColorChangeUpdater(color -> {
            System.out.printf("wheel changed %08x%n", color);
            shade.setInitialColor(color);
            alpha.setInitialColor(color);
            swatch.setColor(color);
        });
        wheel.setOnColorSelectedListener(color -> System.out.printf("wheel confirmed %08x%n", color));
        shade.setOnColorChangeUpdater(color -> {
            System.out.printf("shade changed %08x%n", color);
            alpha.setInitialColor(color);
            swatch.setColor(color);
        });
        alpha.setOnColorChangeUpdater(color -> {
            System.out.printf("alpha changed %08x%n", color);
            swatch.setColor(color);
        });

        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.addView(wheel);
        row.addView(shade);
        row.addView(alpha);
        row.addView(swatch, new LinearLayout.LayoutParams(48, 160));
        activity.setContentView(row);
        wheel.setInitialColor(0xFF33B5E5);
        shade.setInitialColor(0xFF33B5E5);
        alpha.setInitialColor(0xFF33B5E5);
        // Runs pending layout so every view has a size before the touches land and before the
        // window is drawn.
        shadowOf(Looper.getMainLooper()).idle();

        touch(wheel, MotionEvent.ACTION_DOWN, 120, 120);
        touch(shade, MotionEvent.ACTION_DOWN, 24, 60);
        touch(alpha, MotionEvent.ACTION_DOWN, 24, 40);
        // A down and an up at the same point in the disc confirm the current color through the
        // selected listener rather than the change updater.
        touch(wheel, MotionEvent.ACTION_DOWN, 80, 80);
        touch(wheel, MotionEvent.ACTION_UP, 80, 80);

        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/color-picker.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/color-picker.png");
    }
}
