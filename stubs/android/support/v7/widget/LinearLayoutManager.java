// Stand-in for android.support.v7.widget.LinearLayoutManager (recyclerview-v7): tells the stand-in RecyclerView to stack
// its items in one vertical column.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int VERTICAL = 1;

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
    }
}
