/*
 * Base for screen controllers: it holds the host Activity for subclasses to use.
 */
package com.sydelia.wifix.ui.home;

import android.app.Activity;

public abstract class BaseController {
    protected Activity activity;

    public BaseController(Activity activity) {
        this.activity = activity;
    }
}
