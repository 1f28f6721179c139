package com.sydelia.wifix.network;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * ARP spoofing check of the current Wi-Fi. Each startCheck reads the kernel ARP table and looks
 * up the MAC address that answers for the gateway. The check fails when the gateway has shown
 * more than one MAC address since the addresses were last cleared (on each Wi-Fi state change),
 * or when another host in the table uses the gateway's MAC address.
 */
public class WifiMonitor {

    public interface WifiListener {
        /** Another host of the network uses the gateway's MAC address. */
        void onArpSpoof();

        /** The gateway answered with more than one MAC address; see getAddresses. */
        void onMultipleAddresses();
    }

    /** Result code of a passed check; it is also the check's share of the security score. */
    private static final int RESULT_SAFE = 35;
    private static final int RESULT_SPOOFED = 0;

    private static final String ARP_TABLE = "/proc/net/arp";

    private static WifiMonitor instance;

    private final WifiManager wifiManager;
    /**
     * Insertion-ordered and kept across startCheck calls, so a MAC address seen in an earlier
     * check still counts.
     */
    private final Set<String> addresses = new LinkedHashSet<>();
    private WifiListener listener;
    private int resultCode = RESULT_SAFE;

    private WifiMonitor(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static synchronized WifiMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new WifiMonitor(context);
        }
        return instance;
    }

    public void setListener(WifiListener listener) {
        this.listener = listener;
    }

    /** The MAC addresses seen for the gateway. */
    public Collection<String> getAddresses() {
        // The live set itself, not a copy.
        return addresses;
    }

    public int getResultCode() {
        return resultCode;
    }

    public synchronized void startCheck() {
        // Reset first, so every early return below leaves a pass.
        resultCode = RESULT_SAFE;
        DhcpInfo dhcp = wifiManager.getDhcpInfo();
        // gateway is 0 when there is no DHCP lease, for example when Wi-Fi is not connected.
        if (dhcp == null || dhcp.gateway == 0) {
            return;
        }
        String gateway = DeviceUtils.ipToString(dhcp.gateway);
        Map<String, String> table = readArpTable();
        String gatewayMac = table.get(gateway);
        // A gateway missing from the table proves nothing, so the check passes.
        if (gatewayMac == null) {
            return;
        }
        addresses.add(gatewayMac);
        // A second distinct MAC address fails this check and every later one until the set is
        // cleared.
        if (addresses.size() > 1) {
            resultCode = RESULT_SPOOFED;
            if (listener != null) listener.onMultipleAddresses();
        }
        // Stops at the first host sharing the gateway's MAC address, so onArpSpoof fires at most
        // once per check.
        for (Map.Entry<String, String> entry : table.entrySet()) {
            if (!entry.getKey().equals(gateway) && entry.getValue().equals(gatewayMac)) {
                resultCode = RESULT_SPOOFED;
                if (listener != null) listener.onArpSpoof();
                break;
            }
        }
    }

    /** IP address to MAC address, for the complete entries of the ARP table. */
    private Map<String, String> readArpTable() {
        Map<String, String> table = new HashMap<>();
        try {
            BufferedReader reader = new BufferedReader(new FileReader(ARP_TABLE));
            String line;
            while ((line = reader.readLine()) != null) {
                // Columns of the table: IP address, HW type, Flags, HW address, Mask, Device. The
                // header splits so that column 3 is "type", which fails the MAC pattern and is
                // skipped.
                String[] columns = line.trim().split(" +");
                if (columns.length >= 4 && columns[3].matches("..:..:..:..:..:..")
                        && !"00:00:00:00:00:00".equals(columns[3])) {
                    // Lower-cased so the same address written in a different case counts once.
                    table.put(columns[0], columns[3].toLowerCase());
                }
            }
            reader.close();
        } catch (Exception e) {
            // A read failure returns the entries gathered so far; an empty table lets the check
            // pass.
            AppLog.error("read arp table", e);
        }
        return table;
    }
}
