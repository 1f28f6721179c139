// Stand-in for android.support.v7.app.AppCompatActivity (appcompat-v7): a framework Activity whose support fragment manager
// wraps the framework one.
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

public class AppCompatActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }
}
