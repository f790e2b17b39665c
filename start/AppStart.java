/*
 * Runs MainActivity through its full start-up in Robolectric, walks the view tree of the activity
 * window and then of any dialog still showing to print their texts, and renders both into one
 * bitmap. The screen is measured and drawn at full size first. A dialog is then drawn over it with
 * a dark scrim and an offset, and the bitmap is written as a PNG.
 */
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvonia.insight.p3rform.gui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as the launcher does (MainActivity through the manifest's Application) in
 * Robolectric, prints the texts on the screen and any dialog over it, and saves
 * target/screenshot.png. Run with: mvn -q -Pstart test
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // setup() drives create, start, postCreate, resume and visible, so the views are attached
        // before their texts are read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName());
        printTexts(screen);

        // 720x1280 px is the configured 360x640 dp at xhdpi, where one dp is two pixels.
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(screen, canvas, 720, View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));

        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            System.out.println("== Dialog");
            printTexts(dialogView);
            // Covers the screen drawn so far with black at alpha 0x99 (153 of 255, about 60%
            // opacity).
            canvas.drawARGB(0x99, 0, 0, 0);
            canvas.save();
            // Width 640 at x 40 leaves 40 px on each side of 720. AT_MOST 880 below y 400 lets the
            // dialog be shorter, but it never passes the bitmap's bottom at 1280.
            canvas.translate(40, 400);
            draw(dialogView, canvas, 640, View.MeasureSpec.makeMeasureSpec(880, View.MeasureSpec.AT_MOST));
            canvas.restore();
        }
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Screenshot: " + file.getAbsolutePath());
    }

    private static void draw(View view, Canvas canvas, int width, int heightSpec) {
        // The view is laid out at the origin with its measured size, and the caller's canvas
        // translation places the result.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(canvas);
    }

    private static void printTexts(View view) {
        // An INVISIBLE or GONE view hides its whole subtree, so none of its texts are printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
