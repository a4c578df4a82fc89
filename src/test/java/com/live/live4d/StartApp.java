/*
 * Launches the app with AppRun and lets it run for the whole 3000 limit of runUntil, since its
 * condition never holds. It then prints the results server URL, the disclaimer flag, the draw date
 * and the 23 number texts from the results activity held in AppState. Last, it measures and lays
 * out the main window's decor view at exactly 480 by 800, draws it into an ARGB bitmap, writes it
 * as target/start/main.png and stops the server.
 */
package com.live.live4d;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command, mvn -B test -Dtest=StartApp: runs the app against the results server for a
 * while, prints what the results screen shows and saves the window as target/start/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity main = AppRun.start(false);
        AppRun.runUntil(() -> false, 3000);
        ResultActivity results = AppState.resultActivity;
        System.out.println("Results server: " + AppRun.server.url());
        System.out.println("Disclaimer pending: " + results.disclaimerPending);
        System.out.println("Draw date: " + results.dateText.getText());
        StringBuilder numbers = new StringBuilder();
        for (int i = 0; i < 23; i++) {
            // Newlines follow indices 2 and 12, so the 23 texts print as rows of 3, 10 and 10.
            numbers.append(results.numberTexts[i].getText()).append(i == 2 || i == 12 ? "\n" : " ");
        }
        System.out.println("Numbers:\n" + numbers);
        View window = main.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File dir = new File("target/start");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "main.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window saved as " + new File(dir, "main.png").getAbsolutePath());
        AppRun.server.stop();
    }
}
