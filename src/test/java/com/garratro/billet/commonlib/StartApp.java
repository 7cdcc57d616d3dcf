package com.garratro.billet.commonlib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * The README's start command (not a test: surefire runs it only when named, mvn test -Dtest=StartApp):
 * the app (App, then the launcher activity) under Robolectric with the server stand-in started
 * and the override-host setting pointed at it. It leaves target/start/screen.png (the screen
 * shown, native graphics) and target/start/app.log (the app's log). With -Dstart.user and
 * -Dstart.password it signs in through the app's own screens (and sets the PIN -Dstart.pin,
 * 1379 unless given) before taking the picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @After
    public void stop() {
        SignInScreens.stop();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        ShadowLog.stream = null;
        Class<? extends BaseActivity> launcher = (Class<? extends BaseActivity>) Class.forName(
                System.getProperty("start.activity", "com.garratro.billet.clientv2.ActivitySplash"));
        SignInScreens app = SignInScreens.start(launcher);
        String user = System.getProperty("start.user");
        if (user != null)
            app.signInAndSetPin(user, System.getProperty("start.password"), System.getProperty("start.pin", "1379"));
        app.idle();

        File dir = new File("target/start");
        dir.mkdirs();
        View root = app.activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrintWriter log = new PrintWriter(new File(dir, "app.log"), "UTF-8")) {
            for (ShadowLog.LogItem item : ShadowLog.getLogs())
                log.println(item.type + " " + item.tag + ": " + item.msg + (item.throwable == null ? "" : " " + item.throwable));
            log.println("screen: " + app.activity.currentFragment);
        }
        System.out.println("START screen: " + app.activity.currentFragment + ", picture: " + new File(dir, "screen.png").getAbsolutePath());
    }
}
