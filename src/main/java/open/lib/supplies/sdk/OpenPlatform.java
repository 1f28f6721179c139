package open.lib.supplies.sdk;

/**
 * Holds the SDK's public callback types.
 */
public class OpenPlatform {

    /**
     * Told when the server schedule config request has ended.
     */
    public interface InitListener {
        void onSuccess();

        void onFailed(int errorCode);
    }
}
