/*
 * Robolectric test of the skin chooser: it opens the screen through the home-screen intent, clicks
 * a paid row and then a free row, and reads the private preference file that a chosen skin is
 * written to. ShiftScreens.reset clears shared state before each test, and destroyAll tears the
 * screens down after it.
 */
package cn.belvalin.daoban.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.recyclerview.widget.RecyclerView;

import cn.belvalin.daoban.R;

import com.common.tang.activity.VipUpdateActivity2;

import org.junit.After;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The skins; the first two are free, the others send a non-member to the VIP page. */
@RunWith(RobolectricTestRunner.class)
public class TypeCokorActivityTest {

    @Before
    public void setUp() throws Exception {
        ShiftScreens.reset();
    }

    @After
    public void tearDown() {
        ShiftScreens.destroyAll();
    }

    @Test
    public void aFreeSkinIsStoredAndAVipSkinIsNot() throws Exception {
        Intent intent = ShiftScreens.fromHome(R.id.mcb_my, R.id.style_color);
        TypeCokorActivity activity = ShiftScreens.start(TypeCokorActivity.class, intent);
        RecyclerView list = activity.findViewById(R.id.type_color);
        SharedPreferences preferences = activity.getSharedPreferences("my_preferences_back_color", Context.MODE_PRIVATE);
        assertEquals(8, list.getAdapter().getItemCount());

        // Row 3 is past the two free skins, so with no member signed in the click opens
        // VipUpdateActivity2, writes no backKey and leaves the chooser open.
        ShiftScreens.clickRow(list, 3);
        assertEquals(VipUpdateActivity2.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(preferences.contains("backKey"));
        assertFalse(activity.isFinishing());

        // Row 1 is free: its index is stored as backKey and the chooser finishes.
        ShiftScreens.clickRow(list, 1);
        assertEquals(1, preferences.getInt("backKey", 0));
        assertTrue(activity.isFinishing());
    }
}
