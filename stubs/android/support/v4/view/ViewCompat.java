// Stand-in for android.support.v4.view.ViewCompat (support-v4): hands on to the framework View's own methods.
package android.support.v4.view;

import android.view.View;

public class ViewCompat {

    public static float getTranslationY(View view) {
        return view.getTranslationY();
    }

    public static void setTranslationY(View view, float value) {
        view.setTranslationY(value);
    }
}
