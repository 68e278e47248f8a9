package com.pelsavio.mobile.IDProtection;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelsavio.trendvpn.core.ContentShieldService;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;

/**
 * Plays the packet engine libtmvpn, whose stand-in reads no packets: what an app sends through the
 * tunnel becomes the engine's up-calls into the running ContentShieldService, made from an engine
 * thread as the native engine makes them through JNI.
 */
public class PacketEngine {
    /** The uid of an app on the device whose traffic goes through the tunnel. */
    public static final int APP_UID = 10123;
    private static final int TCP = 6;
    private static int sockets;

    /** The app looks up the name: whether the engine blocks the DNS query. */
    public static boolean dns(String name) throws Exception {
        return (Boolean) upCall("checkDNSQuery", name);
    }

    /** The app connects to ip:port for the domain: whether the engine refuses the connection. */
    public static boolean connect(String ip, int port, String domain) throws Exception {
        upCall("onTryConnect", APP_UID, domain, port, ip, TCP);
        return (Boolean) upCall("checkConnection", APP_UID, ip, port, domain, TCP);
    }

    /** The app sends GET url to ip: the response the engine answers in the server's place, or null. */
    public static byte[] http(String ip, String url) throws Exception {
        URI uri = URI.create(url);
        int port = uri.getPort() < 0 ? 80 : uri.getPort(), socket = ++sockets;
        upCall("onHttpRequest", APP_UID, socket, "GET", uri.getHost(), uri.getRawPath(), ip, port);
        return (byte[]) upCall("checkHttpBlockPage", APP_UID, socket, ip, port);
    }

    private static Object upCall(String name, Object... args) throws Exception {
        ContentShieldService service = ContentShieldService.Companion.getInstance();
        Method method = null;
        for (Method candidate : ContentShieldService.class.getDeclaredMethods()) {
            if (candidate.getName().equals(name)) {
                method = candidate;
            }
        }
        method.setAccessible(true);
        Method upCall = method;
        Object[] result = new Object[1];
        Exception[] failed = new Exception[1];
        Thread engine = new Thread(() -> {
            try {
                result[0] = upCall.invoke(service, args);
            } catch (InvocationTargetException e) {
                failed[0] = (Exception) e.getCause();
            } catch (Exception e) {
                failed[0] = e;
            }
        }, "tmvpn");
        engine.start();
        while (engine.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            engine.join(10);
        }
        if (failed[0] != null) {
            throw failed[0];
        }
        return result[0];
    }
}
