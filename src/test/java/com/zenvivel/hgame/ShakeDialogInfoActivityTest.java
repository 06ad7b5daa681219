/*
 * Builds ShakeDialogInfoActivity and checks its dismiss view is shown and that clicking it
 * finishes the activity.
 */
package com.zenvivel.hgame;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenvivel.strong.sdk.ShakeDialogInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShakeDialogInfoActivityTest {

    @Test
    public void showsItsDialogAndClosesOnTheDismissView() {
        ShakeDialogInfoActivity activity = Robolectric.buildActivity(ShakeDialogInfoActivity.class).setup().get();
        // The view ID comes from the SDK's R class, not the app's.
        android.view.View dismiss = activity.findViewById(com.zenvivel.hgame.sdk.R.id.dismiss_dialog);
        assertTrue(dismiss.isShown());
        assertFalse(activity.isFinishing());
        dismiss.performClick();
        assertTrue(activity.isFinishing());
    }
}
