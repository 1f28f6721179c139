/*
 * Passes a caller-set AdRequest into AsyncPostClient; getRequest returns whatever setRequest
 * stored.
 */
package app.ads;

import android.content.Context;

import com.manco.net.wrapper.AsyncPostClient;
import com.manco.net.wrapper.BaseHttpRequest;

public class AdClient extends AsyncPostClient {

	private AdRequest request;

	public AdClient(Context context) {
		super(context);
	}

	/**
	 * Returns null; AdLoader passes the URL to request on each call.
	 */
	@Override
	public String getURL() {

		return null;
	}

	public void setRequest(AdRequest request) {
		this.request = request;
	}

	@Override
	public BaseHttpRequest getRequest() {

		return request;
	}

}
