// Stand-in for android.support.v4.app.FragmentActivity (support-v4): a framework Activity. Nothing in the app extends it; it
// is here because Glide 3.7.0 has a with(FragmentActivity) overload that javac must see to pick with(Activity)/with(Context).
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
