/*
 * Writes Android log messages for one proxy connection under a fixed tag. Each message is prefixed
 * with the connection's state, a tunneling marker and its channel. Every level method forwards to
 * a private dispatch with a numeric level code. The dispatch builds the prefix, fills in a single
 * parameter, and drops the message if its level is below the shared sLogLevel threshold.
 */
package com.pelsavio.tmmsproxy.impl;

import android.util.Log;

class ProxyConnectionLogger {
	private final ProxyConnection connection;
	private final LogDispatch dispatch;
	private final String fqcn = this.getClass().getCanonicalName();

	/**
	 * Shared by all connection loggers. With the default INFO, debug messages are dropped.
	 */
	public static int sLogLevel = Log.INFO;
    private static final String TAG = "TrendProxy";

	// Level codes passed to doLog: 0 debug, 10 info, 20 warn, 30 error

	protected void debug(String message, Object... params) {
		dispatch.doLog(0,
				message,
				params,
				null);
	}

	protected void error(String message, Object... params) {
		dispatch.doLog(30,
				message,
				params,
				null);
	}

	protected void info(String message, Object... params) {
		dispatch.doLog(10,
				message,
				params,
				null);
	}

	/**
	 * The level must be one of the internal codes (0, 10, 20 or 30), not an android.util.Log
	 * constant. Any other value matches no case and writes nothing.
	 */
	protected void log(int level, String message, Object... params) {
		dispatch.doLog(level,
				message,
				params,
				null);
	}

	protected void warn(String message, Object... params) {
		dispatch.doLog(20,
				message,
				params,
				null);
	}

	protected void debug(String message, Throwable t) {
		dispatch.doLog(0,
				message,
				null,
				t);
	}

	protected void error(String message, Throwable t) {
		dispatch.doLog(30,
				message,
				null,
				t);
	}

	protected void info(String message, Throwable t) {
		dispatch.doLog(10,
				message,
				null,
				t);
	}

	protected void log(int level, String message, Throwable t) {
		dispatch.doLog(level,
				message,
				null,
				t);
	}

	protected void warn(String message, Throwable t) {
		dispatch.doLog(20,
				message,
				null,
				t);
	}

	public ProxyConnectionLogger(ProxyConnection connection) {
		this.connection = connection;
		this.dispatch = new LoggerDispatch();
	}

	/**
	 * For state S while tunneling, with a channel set, the result is "(S {tunneling}) <channel>:
	 * message".
	 */
	private String fullMessage(String message) {
		String state = connection.getCurrentState().toString();
		if (connection.isTunneling()) {
			state = state + " {tunneling}";
		}
		state = "(" + state + ")";
		if (connection.channel != null) {
			state = state + " " + connection.channel;
		}
		return state + ": " + message;
	}

	private class LoggerDispatch implements LogDispatch {
		@Override
		public void doLog(int level, String message, Object[] params, Throwable throwable) {
			String msg = fullMessage(message);
			// Only a one-parameter call is substituted, and every "{}" takes that value. With zero
			// or several parameters, the placeholders stay as written.
			if (params != null && params.length == 1) {
				msg = msg.replace("{}", params[0] + "");
			}
			switch (level) {
				case 0:
                    if(sLogLevel <= Log.DEBUG)
					    Log.d(TAG, msg, throwable);
					break;
				case 10:
                    if(sLogLevel <= Log.INFO)
					    Log.i(TAG, msg, throwable);
					break;
				case 20:
                    if(sLogLevel <= Log.WARN)
					    Log.w(TAG, msg, throwable);
					break;
				case 30:
                    if(sLogLevel <= Log.ERROR)
					    Log.e(TAG, msg, throwable);
					break;
			}
		}
	}

	private interface LogDispatch {
		void doLog(int logLevel, String message, Object[] params, Throwable throwable);
	}
}
