// Stand-in for android.support.v4.app.ActivityCompat (support-v4): hands the permission check on to the framework Context.
package android.support.v4.app;

import android.content.Context;

public class ActivityCompat {

    public static int checkSelfPermission(Context context, String permission) {
        // Context.checkSelfPermission needs API 23; the real call also works below that.
        return context.checkSelfPermission(permission);
    }
}
