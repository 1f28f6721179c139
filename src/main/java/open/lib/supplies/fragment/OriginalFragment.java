package open.lib.supplies.fragment;

/**
 * The lock screen before an ad has arrived: an empty page.
 */
public class OriginalFragment extends BaseFragment {
}
