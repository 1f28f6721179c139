// Stand-in for android.support.design.widget.Snackbar (design): a dark bar with the message (and an optional action button)
// added at the bottom of the nearest CoordinatorLayout, or else of the window's content FrameLayout. It is removed again
// after its duration (never for LENGTH_INDEFINITE), on dismiss() or after its action is clicked, and then tells its
// Callback why.
package android.support.design.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Snackbar {
    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;

    private final ViewGroup parent;
    private final SnackbarLayout view;
    private final TextView messageView;
    private final Button actionView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            dispatchDismiss(Callback.DISMISS_EVENT_TIMEOUT);
        }
    };
    private int duration;
    private Callback callback;

    public static abstract class Callback {
        public static final int DISMISS_EVENT_ACTION = 1;
        public static final int DISMISS_EVENT_TIMEOUT = 2;
        public static final int DISMISS_EVENT_MANUAL = 3;

        public void onDismissed(Snackbar snackbar, int event) {
        }
    }

    /** The bar itself: the message on the left, the action button on the right. */
    public static class SnackbarLayout extends LinearLayout {

        public SnackbarLayout(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            setBackgroundColor(0xFF323232);
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            setPadding(padding, padding, padding, padding);
        }
    }

    private Snackbar(ViewGroup parent) {
        this.parent = parent;
        Context context = parent.getContext();
        view = new SnackbarLayout(context);
        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        view.addView(messageView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        actionView = new Button(context);
        actionView.setTextColor(0xFF80CBC4);
        actionView.setBackgroundColor(Color.TRANSPARENT);
        actionView.setVisibility(View.GONE);
        view.addView(actionView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
        Snackbar snackbar = new Snackbar(findSuitableParent(view));
        snackbar.messageView.setText(text);
        snackbar.duration = duration;
        return snackbar;
    }

    /** The first CoordinatorLayout up from the view, else the window's content view, else the outermost FrameLayout. */
    private static ViewGroup findSuitableParent(View view) {
        ViewGroup fallback = null;
        while (view != null) {
            if (view instanceof CoordinatorLayout) {
                return (ViewGroup) view;
            }
            if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    return (ViewGroup) view;
                }
                fallback = (ViewGroup) view;
            }
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return fallback;
    }

    /**
     * The real Snackbar hides the button when the text is empty or the listener is null; this stub
     * always shows it.
     */
    public Snackbar setAction(CharSequence text, final View.OnClickListener listener) {
        actionView.setText(text);
        actionView.setVisibility(View.VISIBLE);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dispatchDismiss(Callback.DISMISS_EVENT_ACTION);
            }
        });
        return this;
    }

    public Snackbar setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Unlike the real Snackbar, there is no queue and no slide-in: a second snackbar shows
     * alongside this one instead of dismissing it with DISMISS_EVENT_CONSECUTIVE.
     */
    public void show() {
        if (view.getParent() == null) {
            parent.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        handler.removeCallbacks(timeout);
        if (duration != LENGTH_INDEFINITE) {
            handler.postDelayed(timeout, duration == LENGTH_SHORT ? 1500 : 2750);
        }
    }

    public void dismiss() {
        dispatchDismiss(Callback.DISMISS_EVENT_MANUAL);
    }

    private void dispatchDismiss(int event) {
        handler.removeCallbacks(timeout);
        if (view.getParent() == null) {
            return;
        }
        parent.removeView(view);
        if (callback != null) {
            callback.onDismissed(this, event);
        }
    }
}
