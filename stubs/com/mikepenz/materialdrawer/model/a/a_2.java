// Stand-in for the materialdrawer library's drawer item type, under the short name the callers
// use: WifiToolbarPresenter's click and long-click listeners receive the tapped item as an a_2.
package com.mikepenz.materialdrawer.model.a;

public interface a_2 {
}
