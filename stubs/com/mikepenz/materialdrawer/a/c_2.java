// Stand-in for the materialdrawer library's size holder, under the short name the callers use:
// WifiToolbarPresenter makes one with new a.c_2().a(pixels) and gives it to the drawer builder
// (d_2) as the height of the drawer's header.
package com.mikepenz.materialdrawer.a;

public class c_2 {
    public int pixels;

    public c_2 a(int pixels) {
        this.pixels = pixels;
        return this;
    }
}
