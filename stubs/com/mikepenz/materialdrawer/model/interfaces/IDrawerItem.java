// Stand-in for the materialdrawer library's IDrawerItem: WifiToolbarPresenter's click and
// long-click listeners receive the tapped item as an IDrawerItem.
package com.mikepenz.materialdrawer.model.interfaces;

public interface IDrawerItem {
}
