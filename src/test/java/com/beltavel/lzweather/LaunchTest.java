/*
 * Tests the launch screen. On first run a privacy dialog offers the privacy text and two choices:
 * agree opens the main screen and clears the first-run flag, exit closes without starting anything
 * and keeps the flag. Later runs skip the dialog and open the main screen after a 2000 ms splash.
 */
package com.beltavel.lzweather;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.beltavel.lzweather.activity.ApplicationActivity;
import com.beltavel.lzweather.activity.MainActivity;
import com.beltavel.lzweather.activity.UserPrivacyActivivy;
import com.beltavel.lzweather.frame.PreferenceUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class LaunchTest extends TestSupport {

    @Test
    public void firstRunAgreeOpensMainAndIsRemembered() {
        ApplicationActivity app = start(ApplicationActivity.class, new Intent());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The privacy link opens the privacy text while the dialog stays up for the choice below.
        click(dialog.findViewById(R.id.tv_user_privacy));
        UserPrivacyActivivy privacy = next(app, UserPrivacyActivivy.class);
        assertTrue(((TextView) privacy.findViewById(R.id.text_privacy)).getText().length() > 0);
        click(dialog.findViewById(R.id.tv_login));
        next(app, MainActivity.class);
        assertTrue(app.isFinishing());
        // The read's default is true, so false proves agreement wrote the flag.
        assertFalse(PreferenceUtils.readBoolean(app, "First", "isFirst", true));
    }

    @Test
    public void firstRunExitCloses() {
        ApplicationActivity app = start(ApplicationActivity.class, new Intent());
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(R.id.tv_loginout));
        assertFalse(dialog.isShowing());
        assertTrue(app.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Still the default true, so exiting wrote nothing.
        assertTrue(PreferenceUtils.readBoolean(app, "First", "isFirst", true));
    }

    @Test
    public void laterRunShowsSplashThenMain() {
        // Writing false beforehand makes this a run after an earlier agreement.
        PreferenceUtils.write(RuntimeEnvironment.getApplication(), "First", "isFirst", false);
        ApplicationActivity app = start(ApplicationActivity.class, new Intent());
        assertNull(ShadowDialog.getLatestDialog());
        // At 1900 ms nothing has started; 100 ms more reaches 2000 ms and opens the main screen.
        advance(1900);
        assertNull(shadowOf(app).peekNextStartedActivity());
        advance(100);
        next(app, MainActivity.class);
        assertTrue(app.isFinishing());
    }
}
