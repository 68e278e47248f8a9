package com.pelsavio.tmmsproxy.impl;

import io.netty.util.concurrent.Future;

/**
 * A single step in the flow for creating a new connection.
 */
abstract class ConnectionFlowStep {
    private final ProxyConnectionLogger LOG;

    private final ProxyConnection connection;
    private final ConnectionState state;

    /**
     * The logger is taken from the connection at construction, so connection must not be null.
     */
    ConnectionFlowStep(ProxyConnection connection, ConnectionState state) {
        this.connection = connection;
        this.state = state;
        this.LOG = connection.getLogger();
    }

    /**
     * Get the ProxyConnection that is processing this step of the flow.
     *
     * @return connection
     */
    ProxyConnection getConnection() {
        return connection;
    }

    /**
     * Get the ConnectionState that this step represents.
     *
     * @return the ConnectionState for this step of the connection flow
     */
    ConnectionState getState() {
        return state;
    }

    /**
     * Proceed with the next step in the flow.
     *
     * @param flow the {@link ConnectionFlow} that this step is a part of
     */
    void proceed(ConnectionFlow flow) {
        // By default the flow advances straight to the next step. Steps that must wait override
        // this.
        flow.advance();
    }

    /**
     * <p>
     *     Method to call when messages are received while in the middle of connecting to a server.
     * </p>
     *
     * <p>
     *     These are logged at debug level.
     * </p>
     *
     * @param flow the ConnectionFlow that this ConnectionFlowStep belongs to
     * @param msg item that was received by the connection
     */
    void onMessageWhileConnecting(ConnectionFlow flow, Object msg) {
        // The default only logs the message; it is not handled any further here.
        LOG.debug("Received message while in the middle of connecting: {}", msg);
    }

    /**
     * Indicates whether the step is blocking.
     *
     * @return true by default
     */
    boolean isBlocking() {
        return true;
    }

    /**
     * Executes this step of the connection flow.
     *
     * @return A {@link Future} which is notified once the operation completes.
     */
    protected abstract Future execute();

    /**
     * Determines whether this flow step is final.
     *
     * @return true if this ConnectionFlowStep is the final step in the current connection flow, or false if there are additional steps
     */
    boolean isFinal() {
        // The last step of a flow must override this to return true.
        return false;
    }

    @Override
    public String toString() {
        // A step prints as its state, which keeps log output showing the state name.
        return this.state.toString();
    }

}
