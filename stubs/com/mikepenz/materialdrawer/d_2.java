// Stand-in for the materialdrawer library's drawer builder, under the short name the callers use
// (WifiToolbarPresenter.initDrawer): new d_2().c(width px).a(activity).a(header height holder)
// .a(saved state Bundle).d(selected identifier, -1 = none).b(background colour).a(items...)
// .a(drawer listener).a(long-click listener).e() builds the drawer (c_2).
package com.mikepenz.materialdrawer;

import android.app.Activity;
import android.os.Bundle;

import com.mikepenz.materialdrawer.model.e_2;

public class d_2 {
    Activity activity;
    int widthPx;
    int headerPx;
    Bundle savedState;
    long selection = -1;
    int backgroundColor = 0xFFFFFFFF;
    e_2[] items = new e_2[0];
    c_2.c_3 drawerListener;
    c_2.b_2 longClickListener;

    public d_2 c(int widthPx) {
        this.widthPx = widthPx;
        return this;
    }

    public d_2 a(Activity activity) {
        this.activity = activity;
        return this;
    }

    public d_2 a(com.mikepenz.materialdrawer.a.c_2 headerHeight) {
        this.headerPx = headerHeight.pixels;
        return this;
    }

    public d_2 a(Bundle savedState) {
        this.savedState = savedState;
        return this;
    }

    public d_2 d(int selection) {
        this.selection = selection;
        return this;
    }

    public d_2 b(int color) {
        this.backgroundColor = color;
        return this;
    }

    public d_2 a(e_2... items) {
        this.items = items;
        return this;
    }

    public d_2 a(c_2.c_3 listener) {
        this.drawerListener = listener;
        return this;
    }

    public d_2 a(c_2.b_2 listener) {
        this.longClickListener = listener;
        return this;
    }

    public c_2 e() {
        return new c_2(this);
    }
}
