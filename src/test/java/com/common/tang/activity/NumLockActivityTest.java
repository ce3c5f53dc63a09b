/*
 * Drives the number lock through setting a code, a mismatched confirmation, locking when a screen
 * returns after the display went dark, a wrong code and the unlock. Digits are entered by
 * searching the lock panel's view tree for a Button whose text is the digit and clicking it. The
 * stored code and the lock switch are read back through PreferenceConfig and MyUtils, and the
 * lock's Intent is taken from the screen that was paused while PowerManager reported a
 * non-interactive display.
 */
package com.common.tang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import cn.suoqingning.db.R;

import com.dorbefen.commonframe.config.PreferenceConfig;
import com.tang.project.utils.MyUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NumLockActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
    }

    /**
     * Presses each digit in order, then idles once so the result of the last press shows before
     * the caller asserts.
     */
    private static void type(View view, String code) {
        for (char c : code.toCharArray()) {
            press(view, String.valueOf(c));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that clicks the first Button whose text equals key and stops there, so a
     * later button with the same label is never pressed; a key with no button is skipped silently,
     * e.g. "12a4" presses only 1, 2 and 4.
     */
    private static boolean press(View view, String key) {
        if (view instanceof Button && key.contentEquals(((Button) view).getText())) {
            view.performClick();
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (press(((ViewGroup) view).getChildAt(i), key)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void setCodeThenLockAsksForItOnReturn() {
        NumLockActivity setting = Robolectric.buildActivity(NumLockActivity.class,
                new Intent(app, NumLockActivity.class).putExtra("isSetting", true)).setup().get();
        View panel = setting.findViewById(R.id.num_lock);
        // The first four digits are the new code and the next four its confirmation; 5678 does not
        // match 1234.
        type(panel, "1234");
        type(panel, "5678");
        assertEquals("密码设置不一致！", ((TextView) setting.findViewById(R.id.tv_input_state)).getText().toString());
        assertFalse(setting.isFinishing());
        // After the mismatch, entering the first code again completes the setting, stores it and
        // turns the lock on.
        type(panel, "1234");
        assertEquals("1234", PreferenceConfig.getKeyValue("cipher_number", String.class));
        assertTrue(MyUtils.isOpenNumLockWindow());
        assertTrue(setting.isFinishing());

        // The screen goes dark while a screen is open; on its return the lock comes up.
        ActivityController<PersonInfoSetting> screen = Robolectric.buildActivity(PersonInfoSetting.class).setup();
        // The display reads as off while the screen pauses and stops, and on again before it
        // restarts.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        screen.pause().stop();
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(true);
        screen.restart().start().resume();
        // The lock must be started by the returning screen itself.
        Intent lock = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(NumLockActivity.class.getName(), lock.getComponent().getClassName());

        NumLockActivity unlock = Robolectric.buildActivity(NumLockActivity.class, lock).setup().get();
        View unlockPanel = unlock.findViewById(R.id.num_lock);
        type(unlockPanel, "4321");
        assertEquals("你的密码输入不正确，请重试！", ((TextView) unlock.findViewById(R.id.tv_input_state)).getText().toString());
        // Back on the unlock screen does not finish it, so the only way out is the right code.
        unlock.onBackPressed();
        assertFalse(unlock.isFinishing());
        type(unlockPanel, "1234");
        assertTrue(unlock.isFinishing());
        // Destroys the screen built for this test so it does not linger into later tests.
        screen.destroy();
    }
}
