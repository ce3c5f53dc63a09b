/*
 * Checks that the app's resources form one set: an id read through the R class of
 * cn.suoqingning.db equals the same id read through the permissions, project and daoban R classes,
 * and ids from those packages resolve to the expected string, colour and layout in the running
 * context.
 */
package cn.suoqingning.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourcePipelineTest {
    @Test
    public void appResourcesResolveThroughEveryRPackage() {
        assertEquals(R.layout.permanager_dialog_toast, cn.torretia.permissions.R.layout.permanager_dialog_toast);
        assertEquals(R.string.app_name, com.tang.project.R.string.app_name);
        assertEquals(R.color.colorPrimary, cn.belvalin.daoban.R.color.colorPrimary);

        Context context = ApplicationProvider.getApplicationContext();
        assertEquals("倒班日历", context.getString(com.tang.project.R.string.app_name));
        // getColor gives the colour as an ARGB int, compared here with the literal.
        assertEquals(0xFF3F7FE0, context.getColor(cn.belvalin.daoban.R.color.colorPrimary));
        View dialog = LayoutInflater.from(context).inflate(cn.torretia.permissions.R.layout.permanager_dialog_toast, null);
        // The layout is inflated by the permissions package's id but searched with this package's
        // id, so ids inside layouts must agree as well.
        assertNotNull(dialog.findViewById(R.id.tvOk));
    }
}
