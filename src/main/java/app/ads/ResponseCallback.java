package app.ads;

import android.content.Context;

import com.manco.net.wrapper.HttpCallback;

import util.DLog;

public abstract class ResponseCallback<E> implements HttpCallback {

    protected Object extra;

    protected ResponseCallback() {
    }

    protected abstract E parse(String result);

    public abstract void deliver(FailureResult errorResult);

    public abstract void deliver(SuccessResult successResult);

    @Override
    public void onResponseSuccess(Context ctx, int code, String result) {

        if (result != null) {
            E data = parse(result);

            SuccessResult sr = new SuccessResult();
            sr.code = code;
            sr.result = data;
            sr.extra = extra;
            deliver(sr);
        }
    }

    @Override
    public void onResponseRedirect(Context ctx, int code, String result) {
        DLog.info("onResponseRedirect code=" + code + " ; result=" + result);
    }

    @Override
    public void onResponseFailure(Context ctx, int code, String errorDesc,
                                  Throwable throwable) {

        FailureResult er = new FailureResult();
        er.code = code;
        er.message = errorDesc;
        er.extra = extra;
        deliver(er);
    }


    public class SuccessResult {
        public int code;

        public E result;

        public Object extra;

    }

    public class FailureResult {

        public int code;

        public String message;

        public Object extra;
    }
}
