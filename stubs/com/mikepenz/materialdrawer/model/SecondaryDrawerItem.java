// Stand-in for the materialdrawer library's SecondaryDrawerItem: WifiToolbarPresenter's
// long-click listener only tests a tapped item with instanceof SecondaryDrawerItem.
package com.mikepenz.materialdrawer.model;

import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

public class SecondaryDrawerItem implements IDrawerItem {
}
