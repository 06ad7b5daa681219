package start;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zenvivel.hgame.MicroClientDriver;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts program 1 (MainActivity, the launcher activity) under Robolectric with the stand-in server up, prints the
 * status titles the screen showed and the activity and URL it reached, and writes target/micro-client.png.
 * Not part of the test run: mvn -B test -Dtest=StartMicroClient -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMicroClient {

    @Test
    public void start() throws Exception {
        MicroClientDriver.serverUp();
        MicroClientDriver run = new MicroClientDriver();
        // Runs until an activity start is recorded; that intent gives the class and URL printed
        // below.
        run.runUntil(() -> MicroClientDriver.startedActivity() != null);
        Intent reached = MicroClientDriver.startedActivity();

        View screen = run.activity.getWindow().getDecorView();
        // The decor view must have been laid out; createBitmap throws for a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/micro-client.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so Bitmap.compress ignores the quality of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("status titles shown: " + run.titles);
        System.out.println("activity reached:    " + reached.getComponent().getClassName());
        System.out.println("URL:                 " + reached.getStringExtra("args_url"));
        System.out.println("screen:              " + png.getAbsolutePath());
    }
}
