/*
 * Switches the main toolbar between a normal look and a selection look. It recolors the toolbar
 * and tab bar and shows or hides the delete and share actions through the wrapped
 * converter.MenuController. expanded holds the current mode: toggle flips it, collapse forces it
 * off, and both apply the matching state.
 */
package com.music.free.musify.adapters;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.music.free.musify.R;
import com.music.free.musify.activities.MainActivity;

public class MenuController {

    private com.music.free.musify.converter.MenuController menuHolder;
    private TabLayout tabLayout;
    private Toolbar toolbar;
    private Context context;
    /**
     * Starts collapsed. Nothing is applied until toggle or collapse is called, so the bars keep
     * their layout colors until then.
     */
    private boolean expanded = false;

    public MenuController(com.music.free.musify.converter.MenuController menuHolder, Toolbar toolbar, TabLayout tabLayout, Context context) {
        this.menuHolder = menuHolder;
        this.tabLayout = tabLayout;
        this.context = context;
        this.toolbar = toolbar;
    }

    public MenuController(Menu menu, Toolbar toolbar, TabLayout tabLayout, MainActivity context) {
        // Wraps the raw menu, and the activity serves as the context for color lookups.
        this(new com.music.free.musify.converter.MenuController(menu), toolbar, tabLayout, context);
    }

    // 10 highlights the bars and shows the item actions, 11 restores the default look
    public void applyState(int state) {
        // Any state value other than these two is ignored.
        switch (state) {
            case 10:
                setBarColor(R.color.colorPrimaryLight);
                setActionVisible(R.id.action_delete, true);
                setActionVisible(R.id.action_share, true);
                break;
            case 11:
                setBarColor(R.color.colorPrimary);
                setActionVisible(R.id.action_delete, false);
                setActionVisible(R.id.action_share, false);
                break;
        }
    }

    public void toggle() {
        expanded = !expanded;
        applyState(expanded ? 10 : 11);
    }

    public void collapse() {
        expanded = false;
        applyState(11);
    }

    public boolean isExpanded() {
        return expanded;
    }

    private void setBarColor(int color) {
        // Both bars get the same color, and a bar that is null is skipped.
        if (tabLayout != null)
            tabLayout.setBackgroundColor(ContextCompat.getColor(context, color));
        if (toolbar != null)
            toolbar.setBackgroundColor(ContextCompat.getColor(context, color));
    }

    private void setActionVisible(int resId, boolean visible) {
        // When the wrapper is null, the actions are left as they are.
        if (menuHolder != null) {
            if (visible) {
                menuHolder.showItem(resId);
            } else {
                menuHolder.hideItem(resId);
            }
        }
    }
}
