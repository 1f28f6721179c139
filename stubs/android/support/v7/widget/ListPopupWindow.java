// Stand-in for android.support.v7.widget.ListPopupWindow (appcompat-v7): the framework android.widget.ListPopupWindow does
// the work.
package android.support.v7.widget;

import android.content.Context;

public class ListPopupWindow extends android.widget.ListPopupWindow {

    public ListPopupWindow(Context context) {
        super(context);
    }
}
