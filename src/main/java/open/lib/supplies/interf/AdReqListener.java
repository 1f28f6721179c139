package open.lib.supplies.interf;

import java.util.List;

/**
 * Answers one ad request: the loaded ads, or an error code.
 */
public interface AdReqListener {
    void onAdLoaded(List<Ad> ads);

    void onAdError(int errorCode);
}
