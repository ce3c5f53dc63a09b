/*
 * Checks the permission flow's separate explanatory dialog. PermissionsManager is given a text,
 * the CAMERA permission and a hook, and request starts PermissionsActivity, whose intent the test
 * pops from the application's shadow and sets up by hand. The hook receives the dialog's buttons,
 * title and content, so the texts it sets appear in the dialog. Clicking tvBreak must deliver one
 * false to the request callback and finish the activity.
 */
package cn.torretia.permissions.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;

import cn.torretia.permissions.R;
import cn.torretia.permissions.manager.PermissionsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionsActivityTest {

    /** The separate dialog asks before the system does; its hook gets the buttons as named; refusing answers false. */
    @Test
    public void theSeparateDialogAsksFirstAndItsHookRelabelsTheButtons() {
        Application app = RuntimeEnvironment.getApplication();
        List<Boolean> answers = new ArrayList<>();
        PermissionsManager.INSTANCE.init()
                .setPermissionsData("相机权限：用于拍照打卡。", Collections.singletonList(Manifest.permission.CAMERA))
                .setSeparateData(true, (cancelButton, confirmButton, title, content) -> {
                    cancelButton.setText("以后再说");
                    confirmButton.setText("去开启");
                    // The Kotlin lambdas return Unit, so each Java lambda ends with Unit.INSTANCE.
                    return Unit.INSTANCE;
                })
                .request(app, granted -> {
                    answers.add(granted);
                    return Unit.INSTANCE;
                });
        // request is given the application, so the started intent is recorded on the application's
        // shadow rather than an activity's.
        PermissionsActivity activity = Robolectric.buildActivity(PermissionsActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("以后再说", ((TextView) dialog.findViewById(R.id.tvBreak)).getText().toString());
        assertEquals("去开启", ((TextView) dialog.findViewById(R.id.tvOk)).getText().toString());
        assertEquals("权限使用提示", ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());

        dialog.findViewById(R.id.tvBreak).performClick();
        assertEquals(Collections.singletonList(false), answers);
        assertTrue(activity.isFinishing());
    }
}
