// Stand-in for the materialdrawer library's DimenHolder: WifiToolbarPresenter makes one with
// DimenHolder.fromPixel(pixels) and gives it to the DrawerBuilder as the height of the drawer's
// header.
package com.mikepenz.materialdrawer.holder;

public class DimenHolder {
    public int pixels;

    public static DimenHolder fromPixel(int pixels) {
        DimenHolder holder = new DimenHolder();
        holder.pixels = pixels;
        return holder;
    }
}
