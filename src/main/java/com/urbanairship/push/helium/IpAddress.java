package com.urbanairship.push.helium;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;

/**
 * Finds this device's current IP address.
 */
public class IpAddress {

    /**
     * @return the first non-loopback IPv4 address; a loopback one when that is
     *         all there is (a host without a network, where the service is
     *         local); null when there is none.
     */
    public static String getCurrentIp() {
        String loopback = null;
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null) {
                return null;
            }
            for (NetworkInterface nif : Collections.list(interfaces)) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!(address instanceof Inet4Address)) {
                        continue;
                    }
                    if (!address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                    if (loopback == null) {
                        loopback = address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            return null;
        }
        return loopback;
    }
}
