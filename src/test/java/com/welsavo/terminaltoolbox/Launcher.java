/*
 * Launches the app the way a home screen would and records what it shows. start() resolves the
 * MAIN/LAUNCHER activity through the package manager and builds it through Robolectric's
 * lifecycle. It then passes the activity's decor view to draw() for a PNG and to print() for a
 * text listing. If an AlertDialog is still showing, it gets the same treatment after the window.
 * NATIVE graphics mode makes Canvas drawing produce real pixels.
 */
package com.welsavo.terminaltoolbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): Robolectric hosts the app as a device's launcher would. It opens the activity
 * of the manifest's MAIN/LAUNCHER entry, draws the window and any dialog to target/*.png and prints
 * the texts that show.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        // Limiting the query to the app's own package means only its manifest's launcher entry can
        // match.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // If no activity matches, get(0) throws and the test fails before anything is drawn.
        ResolveInfo entry = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0);
        // Naming the class makes the intent explicit, so the activity receives the same intent a
        // launcher would deliver.
        launch.setClassName(entry.activityInfo.packageName, entry.activityInfo.name);
        Activity activity = Robolectric.buildActivity(
                Class.forName(entry.activityInfo.name).asSubclass(Activity.class), launch).setup().get();

        View window = activity.getWindow().getDecorView();
        // EXACTLY makes the window fill the full screen height.
        draw(window, View.MeasureSpec.EXACTLY, "target/window.png");
        System.out.println("Title: " + activity.getTitle());
        print(window);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            // AT_MOST lets the dialog take only the height its content needs, capped at the screen
            // height.
            draw(dialog.getWindow().getDecorView(), View.MeasureSpec.AT_MOST, "target/dialog.png");
            System.out.println("Dialog: " + shadowOf(dialog).getTitle() + "\n" + shadowOf(dialog).getMessage());
        }
    }

    private static void draw(View view, int heightMode, String file) throws Exception {
        int width = view.getResources().getDisplayMetrics().widthPixels;
        int height = view.getResources().getDisplayMetrics().heightPixels;
        // The width is always exact. Only the height mode differs between the window and the
        // dialog.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, heightMode));
        // Layout must follow measure before draw. Otherwise the children keep zero bounds and the
        // bitmap comes out blank.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws. try-with-resources
        // closes the file even if compression fails.
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Drew " + file);
    }

    /** Prints the text of each shown TextView (buttons and the toolbar's title among them). */
    private static void print(View view) {
        // Hidden and gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextView subclasses, so their labels print too. A TextView with empty text
        // falls through the else-if and prints nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            // Walks depth-first in child order, so lines appear in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
