// Stand-in for android.support.v7.widget.GridLayoutManager (recyclerview-v7): tells the stand-in RecyclerView to lay its
// items out in rows of spanCount equal cells.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {
    private final int spanCount;

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        this.spanCount = spanCount;
    }

    @Override
    int getSpans() {
        return spanCount;
    }
}
