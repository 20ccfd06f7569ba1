/*
 * Runs the app headless under Robolectric with native graphics. launch resolves the manifest's
 * launcher activity, starts it, then walks the comma-separated press list and follows each intent
 * the current screen starts. start builds each screen, prints its visible texts through printTexts
 * and renders its window into a PNG. It returns the activity that later presses act on.
 */
package com.dradato.tzfe;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of starting the app (README's start command; surefire's patterns skip it):
 * starts the manifest's launcher, lets the splash pass, shows each screen's texts and saves its
 * picture under target/. -Dpress=btnA,lvB:0 presses those buttons, or taps those list rows, in turn.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first activity matching MAIN and LAUNCHER in this package; with no match,
        // get(0) throws.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, PackageManager.MATCH_ALL).get(0);
        Activity activity = start(Class.forName(info.activityInfo.name), launcher, "launcher");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));

        int step = 0;
        // An unset property gives one empty entry, which is skipped below, so only the launcher's
        // next screen is followed.
        String[] presses = System.getProperty("press", "").split(",");
        // i starts at -1, so the first pass presses nothing and only picks up the screen the
        // launcher opened. Example: press=btnMainStage,lvStage:0 follows the splash to
        // MainActivity as screen1, presses btnMainStage, starts screen2 and taps row 0 of lvStage
        // there.
        for (int i = -1; i < presses.length; i++) {
            if (i >= 0 && !presses[i].isEmpty()) {
                // "lvStage:0" taps row 0 of that list; any other name presses that button.
                String[] press = presses[i].split(":");
                // Names resolve as id resources of this package; an unknown name gives 0.
                int id = activity.getResources().getIdentifier(press[0], "id", activity.getPackageName());
                // Searches the whole window, so the press can reach any view of the current
                // screen.
                View view = activity.getWindow().getDecorView().findViewById(id);
                System.out.println("== press " + presses[i]);
                if (press.length > 1) {
                    shadowOf((ListView) view).performItemClick(Integer.parseInt(press[1]));
                } else {
                    view.performClick();
                }
                shadowOf(Looper.getMainLooper()).idle();
            }
            // A press that starts nothing leaves the same activity for the next press.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                activity = start(Class.forName(next.getComponent().getClassName()), next, "screen" + (++step));
            }
        }
    }

    private Activity start(Class<?> screen, Intent intent, String name) throws Exception {
        Activity activity = (Activity) Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + screen.getSimpleName());
        printTexts(root);

        // Bitmap.createBitmap refuses a zero size, so an unmeasured root still gets a 1x1 picture.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the working directory, and the target folder must exist or FileOutputStream
        // throws. The step prefix keeps pictures of repeated screens apart.
        File file = new File("target", name + "-" + screen.getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + file.getAbsolutePath());
        return activity;
    }

    private void printTexts(View view) {
        // Skips INVISIBLE and GONE views together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Adds the id's resource entry name when the view has an id.
            String id = view.getId() == View.NO_ID ? "" : " [" + view.getResources().getResourceEntryName(view.getId()) + "]";
            System.out.println("   " + ((TextView) view).getText() + id);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
