package com.brirevio.flowerframes;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.brirevio.flowerframes.activities.Activity_Frames;
import com.brirevio.flowerframes.activities.GetPermission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import catalogue.CatalogueServer;

/**
 * The README's start command: the host's part of starting the app as a phone does. It serves the
 * sample catalogue, launches the app, allows the permissions a user is asked for, and follows the
 * app to the frames grid, printing each screen and writing a picture of it to target/screens/
 * (real pixels with -Drobolectric.graphicsMode=NATIVE, which Robolectric has on x86_64 only).
 * Not part of the test run: its name does not end in Test.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws IOException {
        CatalogueServer server = TestSupport.startCatalogue();
        try {
            Activity activity = TestSupport.launch();
            while (activity != null) {
                System.out.println("screen: " + activity.getClass().getSimpleName());
                if (activity instanceof Activity_Frames) {
                    TestSupport.idleUntil(() -> false, 3000);
                    screenshot(activity);
                    return;
                }
                screenshot(activity);
                if (activity instanceof GetPermission) {
                    activity.findViewById(R.id.tv_allow_permission).performClick();
                    while (TestSupport.allowLastRequest(activity) != -1) {
                        TestSupport.idleUntil(() -> false, 200);
                    }
                }
                activity = TestSupport.startNext(60000);
            }
            throw new AssertionError("the app did not reach the frames grid");
        } finally {
            server.stop();
        }
    }

    private static void screenshot(Activity activity) throws IOException {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file.getPath());
    }
}
