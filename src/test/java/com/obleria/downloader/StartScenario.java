/*
 * Follows the launcher intent to whatever activity it names and waits in 500 ms steps of looper
 * time, at most 20 steps, until that activity starts MainActivity. MainActivity is then built from
 * the very intent the splash sent, so its extras arrive as on a device. After two more seconds of
 * looper time the decor view is walked by collect for the printed texts and drawn into a bitmap
 * for the PNG.
 */
package com.obleria.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Run by StartMain, not by surefire: starts the app as a device would (the manifest's
 * Application, the launcher activity, the splash handing over to MainActivity), prints the main
 * screen's visible texts and writes its picture to ${build.dir}/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScenario {

    @Test
    public void startToMainScreen() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        assertEquals(InsApplication.class, app.getClass());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher activity", launch);
        // The splash class is read from the manifest by name rather than fixed in code, so the
        // scenario follows whatever the launcher entry points to.
        Class<? extends Activity> splashClass =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(splashClass, launch).setup();
        Intent next = null;
        for (int i = 0; i < 20 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("the splash opened nothing", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Two seconds of looper time let posted and delayed tasks run before the screen is read
        // and drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        View decor = main.getWindow().getDecorView();
        StringBuilder sb = new StringBuilder("Main screen (" + main.getClass().getName() + "):\n");
        collect(decor, sb);
        System.out.println(sb);

        // The class's qualifiers fix a 360x640 dp screen at xhdpi, 2 px per dp, so a full-screen
        // decor gives a 720x1280 bitmap; native graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The start.png system property overrides the path; the default is relative to the working
        // directory.
        File out = new File(System.getProperty("start.png", "target/main-screen.png"));
        // getAbsoluteFile gives even a bare file name a parent directory to create.
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Picture: " + out.getAbsolutePath() + " (" + decor.getWidth() + "x"
                + decor.getHeight() + ")");
    }

    /** Visible texts and hints; of a ViewPager only the page on screen. */
    private static void collect(View view, StringBuilder sb) {
        // GONE and INVISIBLE views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // Text wins over hint, so an EditText shows its hint only while it is empty.
            if (!TextUtils.isEmpty(tv.getText())) {
                sb.append("  ").append(tv.getText()).append('\n');
            } else if (!TextUtils.isEmpty(tv.getHint())) {
                sb.append("  [hint] ").append(tv.getHint()).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // A ViewPager keeps neighbouring pages laid out beside the current one; only the
                // child whose left edge equals the pager's scroll offset is on screen, e.g. with
                // page 0 shown at scrollX 0 a neighbour at left 720 is skipped.
                if (group instanceof ViewPager && child.getLeft() != group.getScrollX()) {
                    continue;
                }
                collect(child, sb);
            }
        }
    }
}
