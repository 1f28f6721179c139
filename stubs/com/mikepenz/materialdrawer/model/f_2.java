// Stand-in for a materialdrawer item class, under the short name the callers use:
// WifiToolbarPresenter's long-click listener only tests a tapped item with instanceof f_2.
package com.mikepenz.materialdrawer.model;

import com.mikepenz.materialdrawer.model.a.a_2;

public class f_2 implements a_2 {
}
