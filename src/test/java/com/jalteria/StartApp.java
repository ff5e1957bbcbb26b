package com.jalteria;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: opens JalteRia in its host as a person opens the app, lets its setup run, prints
 * what the main screen shows and writes a picture of it to target/jalteria-main.png.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        JalteRia activity = Robolectric.buildActivity(JalteRia.class).setup().get();
        for (int i = 0; i < 100 && activity.findViewById(R.id.pager) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        ActionBar bar = activity.getActionBar();
        System.out.println("Title: " + activity.getTitle());
        for (int i = 0; i < bar.getTabCount(); i++) {
            System.out.println("Tab: " + bar.getTabAt(i).getText()
                    + (bar.getSelectedNavigationIndex() == i ? " (selected)" : ""));
        }
        for (int id : new int[] {R.id.button_ux_tests, R.id.button_media_tests, R.id.button_all_tests}) {
            System.out.println("Button: " + ((Button) activity.findViewById(id)).getText());
        }

        View root = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/jalteria-main.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/jalteria-main.png");
    }
}
