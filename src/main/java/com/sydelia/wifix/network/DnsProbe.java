package com.sydelia.wifix.network;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.UUID;

/**
 * DNS hijacking check of the current network, run on the caller's thread. Two lookups: a name
 * that cannot exist (the reserved ".invalid" domain) must not resolve, and a public name must not
 * resolve to a local address. A lookup that fails for lack of network proves nothing and passes.
 */
public class DnsProbe {

    public interface ProbeCallback {
        void onComplete();

        void onProgress(int position);
    }

    /** Result code of a passed check; it is also the check's share of the security score. */
    private static final int RESULT_SAFE = 35;
    private static final int RESULT_HIJACKED = 0;

    private static final String PUBLIC_NAME = "example.com";

    private static DnsProbe instance;

    /**
     * Starts as a pass, so reading the result before the first start reports safe.
     */
    private int resultCode = RESULT_SAFE;

    public static synchronized DnsProbe getInstance() {
        if (instance == null) {
            instance = new DnsProbe();
        }
        return instance;
    }

    public int getResultCode() {
        return resultCode;
    }

    /**
     * Blocks on two DNS lookups. Android throws NetworkOnMainThreadException if this runs on the
     * main thread.
     */
    public void start(ProbeCallback callback) {
        boolean hijacked = false;
        try {
            // A new random name on each run, so no earlier answer for it can be cached.
            InetAddress fake = InetAddress.getByName(UUID.randomUUID().toString().replace("-", "") + ".invalid");
            AppLog.error("dns answered a name that does not exist: " + fake);
            hijacked = true;
        } catch (UnknownHostException e) {
            // the expected answer
        }
        // Progress 0 after the first lookup and 1 after the second, then onComplete.
        callback.onProgress(0);
        try {
            for (InetAddress address : InetAddress.getAllByName(PUBLIC_NAME)) {
                // One local address is enough to mark the network hijacked, even if the others are
                // public.
                if (address.isLoopbackAddress() || address.isSiteLocalAddress()
                        || address.isLinkLocalAddress() || address.isAnyLocalAddress()) {
                    AppLog.error("dns answered a local address for " + PUBLIC_NAME + ": " + address);
                    hijacked = true;
                }
            }
        } catch (UnknownHostException e) {
            AppLog.debug("dns probe: no answer for " + PUBLIC_NAME);
        }
        callback.onProgress(1);
        // Set before onComplete, so the callback reads this run's result.
        resultCode = hijacked ? RESULT_HIJACKED : RESULT_SAFE;
        callback.onComplete();
    }
}
