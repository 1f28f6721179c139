package open.lib.supplies.fragment;

import android.support.v4.app.Fragment;

import open.lib.supplies.view.display.Billboard;

/**
 * A page of the lock screen, showing what its Billboard loaded.
 */
public class BaseFragment extends Fragment {
    /**
     * This must be set before a subclass creates its view, since NativeFragment dereferences it in
     * onCreateView.
     */
    protected Billboard billboard;

    public void setBillboard(Billboard billboard) {
        this.billboard = billboard;
    }

    public void release() {
    }

    public void onDisplayTypeChanged(int displayType) {
    }
}
