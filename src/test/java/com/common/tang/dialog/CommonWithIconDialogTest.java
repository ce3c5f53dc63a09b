/*
 * Shows the icon dialog over a bare FragmentActivity. It then checks, on the latest dialog
 * Robolectric recorded, that the title is visible with the given text and that the title image has
 * a drawable.
 */
package com.common.tang.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.suoqingning.db.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CommonWithIconDialogTest {

    @Test
    public void theTitleAndIconAreShown() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CommonWithIconDialog.newInstance("开通会员", R.mipmap.home_tab_icon_wode, "会员可去掉广告").show(host.getSupportFragmentManager());
        // DialogFragment.show commits a fragment transaction, so the dialog and its views exist
        // only after the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(R.id.dialog_title);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals("开通会员", title.getText().toString());
        assertNotNull(((ImageView) dialog.findViewById(R.id.imageview_title_image)).getDrawable());
    }
}
