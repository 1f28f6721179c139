package app.ads;

import android.content.Context;

import com.manco.net.wrapper.HttpCallback;

import util.DLog;

/**
 * Adapts HttpCallback into typed results. A successful response body goes through the subclass's
 * parse. Both outcomes are then wrapped with the HTTP code and the shared extra object and handed
 * to the matching deliver overload. Redirects are only logged and reach neither deliver.
 */
public abstract class ResponseCallback<E> implements HttpCallback {

    /**
     * Copied into every Success and Failure, so a caller can attach its own value to the results.
     */
    protected Object extra;

    protected ResponseCallback() {
    }

    protected abstract E parse(String result);

    public abstract void deliver(Failure errorResult);

    public abstract void deliver(Success successResult);

    @Override
    public void onResponseSuccess(Context ctx, int code, String result) {

        // A success with a null body delivers nothing, so the callback receives neither Success
        // nor Failure.
        if (result != null) {
            E data = parse(result);

            Success success = new Success();
            success.code = code;
            success.data = data;
            success.extra = extra;
            deliver(success);
        }
    }

    @Override
    public void onResponseRedirect(Context ctx, int code, String result) {
        DLog.info("onResponseRedirect code=" + code + " ; result=" + result);
    }

    @Override
    public void onResponseFailure(Context ctx, int code, String errorDesc,
                                  Throwable throwable) {

        // The throwable is not passed on; only the code and the description reach the Failure.
        Failure failure = new Failure();
        failure.code = code;
        failure.message = errorDesc;
        failure.extra = extra;
        deliver(failure);
    }


    /**
     * Inner and not static, so each instance is tied to the callback that created it.
     */
    public class Success {
        public int code;

        public E data;

        public Object extra;

    }

    public class Failure {

        public int code;

        public String message;

        public Object extra;
    }
}
