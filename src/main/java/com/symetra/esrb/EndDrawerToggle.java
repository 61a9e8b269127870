package com.symetra.esrb;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Drawer button at the end side of the toolbar. It opens the drawer at Gravity.END, or closes it
 * when open, and its icon turns from the menu bars into an arrow as the drawer slides open. The
 * toolbar's navigation icon is left to the activity.
 */
public class EndDrawerToggle implements DrawerLayout.DrawerListener {

    private final DrawerLayout drawerLayout;
    private final DrawerArrowDrawable arrowDrawable;
    private final String openDrawerContentDesc;
    private final String closeDrawerContentDesc;
    public final ImageButton toggleButton;

    public EndDrawerToggle(DrawerLayout drawerLayout, Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        this.drawerLayout = drawerLayout;
        this.openDrawerContentDesc = toolbar.getContext().getString(openDrawerContentDescRes);
        this.closeDrawerContentDesc = toolbar.getContext().getString(closeDrawerContentDescRes);

        arrowDrawable = new DrawerArrowDrawable(toolbar.getContext());
        arrowDrawable.setDirection(DrawerArrowDrawable.ARROW_DIRECTION_END);

        toggleButton = new ImageButton(toolbar.getContext(), null, R.attr.toolbarNavigationButtonStyle);
        toggleButton.setImageDrawable(arrowDrawable);
        toolbar.addView(toggleButton, new Toolbar.LayoutParams(Gravity.END));
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (EndDrawerToggle.this.drawerLayout.isDrawerOpen(Gravity.END)) {
                    EndDrawerToggle.this.drawerLayout.closeDrawer(Gravity.END);
                } else {
                    EndDrawerToggle.this.drawerLayout.openDrawer(Gravity.END);
                }
            }
        });
    }

    public void syncState() {
        setPosition(drawerLayout.isDrawerOpen(Gravity.END) ? 1f : 0f);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        setPosition(Math.min(1f, Math.max(0f, slideOffset)));
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        setPosition(1f);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        setPosition(0f);
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    /**
     * 0 shows the menu bars and "open" as the description, 1 the arrow and "close".
     */
    private void setPosition(float position) {
        arrowDrawable.setProgress(position);
        toggleButton.setContentDescription(position == 1f ? closeDrawerContentDesc : openDrawerContentDesc);
    }
}
