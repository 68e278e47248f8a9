package com.pelsavio.pacproxy.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetworkUtils {


    /**
     * Get allowed IP address by the given protocol family
     *
     * @param host  target host
     * @param protocolFamily  allowed IP protocol family (28 for IPv6, 1 for IPv4)
     *
     * @return allowed IP address
     */
    public static InetAddress getInetAddress(String host, int protocolFamily) {

        try {
            // Returns the first address of the requested family in resolver order. Returns null on
            // an unknown host, when no address matches, or for any family other than 28 or 1.
            for (InetAddress ia : InetAddress.getAllByName(host)) {

                if (protocolFamily == 28 && ia.getHostAddress().contains(":"))
                    return ia;

                if (protocolFamily == 1 && ia.getHostAddress().contains("."))
                    return ia;

            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        return null;
    }

}
