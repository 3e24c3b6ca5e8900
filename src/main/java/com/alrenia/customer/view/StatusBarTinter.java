/*
 * Colors the status bar area by laying a plain View across the top of the window's decor view,
 * sized to the system status bar height. setColor creates the view on its first call and paints
 * it. It shows the view only if setTranslucent(true) came earlier. setDarkMode toggles the
 * light-status-bar flag on the decor view.
 */
package com.alrenia.customer.view;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

/**
 * 状态栏着色：在透明状态栏下面铺一条有颜色的View
 */
public class StatusBarTinter {
    private final Activity activity;
    private final Window window;
    private View tintView;
    /**
     * Read only inside setColor, so a change takes effect the next time setColor runs.
     */
    private boolean translucent = false;

    public StatusBarTinter(Activity activity) {
        this.activity = activity;
        this.window = activity.getWindow();
    }

    /**
     * true: 显示着色条（透明状态栏由调用方设置）
     */
    public void setTranslucent(boolean on) {
        translucent = on;
    }

    /**
     * true: 状态栏图标用深色
     */
    public void setDarkMode(boolean dark) {
        // Reading the current flags and changing one bit keeps any other system UI flags as they
        // were.
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    public void setColor(int color) {
        // The view is created once and reused, so its height is fixed by the first call.
        if (tintView == null) {
            Resources res = activity.getResources();
            // Looked up by name among the framework resources; if the name is not found the id is
            // 0 and the bar gets height 0.
            int id = res.getIdentifier("status_bar_height", "dimen", "android");
            int height = id > 0 ? res.getDimensionPixelSize(id) : 0;
            tintView = new View(activity);
            ((ViewGroup) window.getDecorView()).addView(tintView,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
        }
        tintView.setBackgroundColor(color);
        // When not translucent, GONE hides the view entirely, so only the color is stored.
        tintView.setVisibility(translucent ? View.VISIBLE : View.GONE);
    }
}
