// Stand-in for the materialdrawer library's primary drawer item, under the short name the
// callers use (WifiToolbarPresenter.initDrawer): new e_2().b(name string res).a(icon drawable
// res).a(long identifier).a(click listener). The drawer (c_2) reads the public fields.
package com.mikepenz.materialdrawer.model;

import com.mikepenz.materialdrawer.c_2;
import com.mikepenz.materialdrawer.model.a.a_2;

public class e_2 implements a_2 {
    public int name;
    public int icon;
    public long identifier = -1;
    public c_2.a_2 listener;

    public e_2 b(int nameRes) {
        this.name = nameRes;
        return this;
    }

    public e_2 a(int iconRes) {
        this.icon = iconRes;
        return this;
    }

    public e_2 a(long identifier) {
        this.identifier = identifier;
        return this;
    }

    public e_2 a(c_2.a_2 listener) {
        this.listener = listener;
        return this;
    }
}
