/*
 * Adds the server host-and-port and the chained proxy to the client-side flow context. Both values
 * are read from the server connection once, when the context is built.
 */
package com.pelsavio.tmmsproxy.core;

import com.pelsavio.tmmsproxy.impl.ClientToProxyConnection;
import com.pelsavio.tmmsproxy.impl.ProxyToServerConnection;

public class FullFlowContext extends FlowContext {

    private final String serverHostAndPort;
    private final ChainedProxy chainedProxy;

    public FullFlowContext(ClientToProxyConnection clientConnection, ProxyToServerConnection serverConnection) {
        super(clientConnection);
        // The string is stored at construction, so a later change on the server connection is not
        // seen here.
        this.serverHostAndPort = serverConnection.getServerHostAndPort();
        this.chainedProxy = serverConnection.getChainedProxy();
    }

    public ChainedProxy getChainedProxy() {
        return chainedProxy;
    }

    public String getServerHostAndPort() {
        return serverHostAndPort;
    }

}
