/*
 * Runs the launcher entry of the game-centre app once under Robolectric and prints what happened
 * instead of asserting it. It starts the server through GameCentreSteps, finds the launcher alias
 * by asking the package manager, and builds the alias's target class from the launcher intent. It
 * then prints the pictures and texts on screen and the activity and URL the launcher went on to
 * start, and saves a PNG of the window. describe walks the view tree depth first to build the
 * printed line.
 */
package start;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvivel.hgame.GameCentreSteps;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts program 2 (the launcher entry .login.LogoActivity, an alias of LauncherActivity) under Robolectric with the
 * stand-in server up, prints what the screen showed and the activity and URL it reached, and writes
 * target/game-centre.png. Not part of the test run: mvn -B test -Dtest=StartGameCentre -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGameCentre {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        GameCentreSteps.server();
        // the entry the home screen lists
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.zenvivel.hgame");
        ActivityInfo entry = null;
        // If several entries end in .login.LogoActivity the last one wins; if none does, entry
        // stays null and setClassName below throws NullPointerException.
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)) {
            if (info.activityInfo.name.endsWith(".login.LogoActivity")) {
                entry = info.activityInfo;
            }
        }
        main.setClassName(entry.packageName, entry.name);
        // An alias has no class of its own, so the activity is built from targetActivity while the
        // intent still names the alias.
        Activity launcher = Robolectric.buildActivity((Class<Activity>) Class.forName(entry.targetActivity), main).setup().get();
        System.out.println("[program 2] started " + entry.name + " -> " + launcher.getClass().getName());
        View screen = launcher.getWindow().getDecorView();
        System.out.println("[program 2] screen shows:" + describe(screen));

        Intent reached = GameCentreSteps.nextStarted(launcher);
        System.out.println("[program 2] reached " + reached.getComponent().getClassName() + " with URL " + reached.getStringExtra("args_url"));

        // This needs a laid-out window: a width or height of 0 makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/game-centre.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality argument is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[program 2] screen written to " + png.getAbsolutePath());
    }

    /**
     * Parts come in depth-first order; an ImageView with a drawable or a TextView with text ends
     * the walk down that branch, and other views that are not groups add nothing.
     */
    private static String describe(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            ImageView image = (ImageView) view;
            // getResourceEntryName throws for a view without a resource id, so every image shown
            // must carry one; the first size is the drawable's own and the second the view's, so
            // 512x512 drawn on 200x200 means scaled down.
            out.append(" image ").append(view.getResources().getResourceEntryName(view.getId())).append(" (")
                    .append(image.getDrawable().getIntrinsicWidth()).append('x').append(image.getDrawable().getIntrinsicHeight())
                    .append(" drawn on ").append(image.getWidth()).append('x').append(image.getHeight()).append(')');
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" text \"").append(((TextView) view).getText()).append('"');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(describe(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
