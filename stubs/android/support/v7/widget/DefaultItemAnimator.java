// Stand-in for android.support.v7.widget.DefaultItemAnimator (recyclerview-v7): the stand-in RecyclerView shows changes
// at once, so this animator only marks the choice.
package android.support.v7.widget;

public class DefaultItemAnimator extends RecyclerView.ItemAnimator {
}
