package com.tordavan.common.lang;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Stand-in for the maker's common library SystemUtils (see README, "Stand-ins"): only the host
 * information of this machine, read once.
 */
public final class SystemUtils {

    private static final HostInfo HOST_INFO = new HostInfo();

    private SystemUtils() {
    }

    public static HostInfo getHostInfo() {
        return HOST_INFO;
    }

    /**
     * Host name and address of this machine; the loopback address when the host name does not
     * resolve.
     */
    public static final class HostInfo {

        private final String name;
        private final String address;

        private HostInfo() {
            InetAddress host;
            try {
                host = InetAddress.getLocalHost();
            } catch (UnknownHostException e) {
                host = InetAddress.getLoopbackAddress();
            }
            name = host.getHostName();
            address = host.getHostAddress();
        }

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }
    }
}
