package app.ads;

import android.content.Context;

import com.manco.net.wrapper.HttpCallback;

import util.DLog;

public abstract class ResponseCallback<E> implements HttpCallback {

    protected Object extra;

    protected ResponseCallback() {
    }

    protected abstract E parse(String result);

    public abstract void deliver(Failure errorResult);

    public abstract void deliver(Success successResult);

    @Override
    public void onResponseSuccess(Context ctx, int code, String result) {

        if (result != null) {
            E data = parse(result);

            Success sr = new Success();
            sr.code = code;
            sr.data = data;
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

        Failure er = new Failure();
        er.code = code;
        er.message = errorDesc;
        er.extra = extra;
        deliver(er);
    }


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
