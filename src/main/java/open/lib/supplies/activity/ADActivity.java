/*
 * Gives the activity a title-less, full-screen window during creation. The static adUrl and adInfo
 * fields are public, so other code in the process can set or read them whether or not an instance
 * exists.
 */
package open.lib.supplies.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import util.DLog;

import open.lib.supplies.bean.ADInfo;

public class ADActivity extends Activity {
    private WebView webView;
    public static String adUrl = "";
    public static ADInfo.AD adInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DLog.error("ADActivity   onCreate");
        super.onCreate(savedInstanceState);
        // A window feature must be requested before any content view is set, so this call stays
        // ahead of any later setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void setupViews() {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
