// Stand-in for android.support.v4.view.animation.FastOutSlowInInterpolator (support-v4): the material fast-out-slow-in curve
// as a framework PathInterpolator.
package android.support.v4.view.animation;

import android.view.animation.PathInterpolator;

public class FastOutSlowInInterpolator extends PathInterpolator {

    public FastOutSlowInInterpolator() {
        super(0.4f, 0f, 0.2f, 1f);
    }
}
