// Stand-in for the h5lib status bar helper (not the real library): lays the content out behind a
// transparent status bar and picks dark or light status bar text.
package cn.sqcat.h5lib.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;

public class StatusBarUtils {
    private final Window window;

    private StatusBarUtils(Window window) {
        this.window = window;
    }

    public static StatusBarUtils setFullView(Activity activity) {
        Window window = activity.getWindow();
        window.setStatusBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        return new StatusBarUtils(window);
    }

    public StatusBarUtils setTextBlack(boolean black) {
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(black ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        return this;
    }
}
