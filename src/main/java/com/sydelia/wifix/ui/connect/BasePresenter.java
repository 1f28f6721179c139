/*
 * Base for presenters that keep the activity they drive; initView returns null unless a subclass
 * overrides it.
 */
package com.sydelia.wifix.ui.connect;

import android.app.Activity;
import android.view.View;

public abstract class BasePresenter {
	protected Activity activity;
	public BasePresenter(Activity activity) {
		this.activity = activity;
	}

	public View initView() {
		return null;
	}
}
