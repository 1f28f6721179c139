// Stand-in for the materialdrawer library's DrawerBuilder (WifiToolbarPresenter.initDrawer):
// new DrawerBuilder().withDrawerWidthPx(width px).withActivity(activity)
// .withHeaderHeight(header height holder).withSavedInstance(saved state Bundle)
// .withSelectedItem(selected identifier, -1 = none).withSliderBackgroundColor(background colour)
// .addDrawerItems(items...).withOnDrawerListener(drawer listener)
// .withOnDrawerItemLongClickListener(long-click listener).build() builds the Drawer.
package com.mikepenz.materialdrawer;

import android.app.Activity;
import android.os.Bundle;

import com.mikepenz.materialdrawer.holder.DimenHolder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;

public class DrawerBuilder {
    Activity activity;
    int widthPx;
    int headerPx;
    Bundle savedState;
    long selection = -1;
    int backgroundColor = 0xFFFFFFFF;
    PrimaryDrawerItem[] items = new PrimaryDrawerItem[0];
    Drawer.OnDrawerListener drawerListener;
    Drawer.OnDrawerItemLongClickListener longClickListener;

    public DrawerBuilder withDrawerWidthPx(int widthPx) {
        this.widthPx = widthPx;
        return this;
    }

    public DrawerBuilder withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public DrawerBuilder withHeaderHeight(DimenHolder headerHeight) {
        this.headerPx = headerHeight.pixels;
        return this;
    }

    public DrawerBuilder withSavedInstance(Bundle savedState) {
        this.savedState = savedState;
        return this;
    }

    public DrawerBuilder withSelectedItem(long selection) {
        this.selection = selection;
        return this;
    }

    public DrawerBuilder withSliderBackgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    public DrawerBuilder addDrawerItems(PrimaryDrawerItem... items) {
        this.items = items;
        return this;
    }

    public DrawerBuilder withOnDrawerListener(Drawer.OnDrawerListener listener) {
        this.drawerListener = listener;
        return this;
    }

    public DrawerBuilder withOnDrawerItemLongClickListener(Drawer.OnDrawerItemLongClickListener listener) {
        this.longClickListener = listener;
        return this;
    }

    public Drawer build() {
        return new Drawer(this);
    }
}
