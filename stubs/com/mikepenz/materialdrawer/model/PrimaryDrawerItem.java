// Stand-in for the materialdrawer library's PrimaryDrawerItem (WifiToolbarPresenter.initDrawer):
// new PrimaryDrawerItem().withName(name string res).withIcon(icon drawable res)
// .withIdentifier(long identifier).withOnDrawerItemClickListener(click listener). The Drawer
// reads the public fields.
package com.mikepenz.materialdrawer.model;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

public class PrimaryDrawerItem implements IDrawerItem {
    public int name;
    public int icon;
    public long identifier = -1;
    public Drawer.OnDrawerItemClickListener listener;

    public PrimaryDrawerItem withName(int nameRes) {
        this.name = nameRes;
        return this;
    }

    public PrimaryDrawerItem withIcon(int iconRes) {
        this.icon = iconRes;
        return this;
    }

    public PrimaryDrawerItem withIdentifier(long identifier) {
        this.identifier = identifier;
        return this;
    }

    public PrimaryDrawerItem withOnDrawerItemClickListener(Drawer.OnDrawerItemClickListener listener) {
        this.listener = listener;
        return this;
    }
}
