package com.lenovo.smbedgeserver;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start command (README, Start): runs the app from its start with the stand-ins up, prints
 * each screen it reaches with the texts it shows, and saves a picture of the last one in
 * target/start.png (drawn with -Drobolectric.graphicsMode=NATIVE, blank without). Its name keeps
 * it out of the test run; it runs alone, in a JVM of its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Rule
    public final AppRun app = new AppRun();

    @Test
    public void start() throws Exception {
        app.log = System.out;
        View screen = app.start().get().getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File file = new File("target/start.png");
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The last screen: " + file.getAbsolutePath());
    }
}
