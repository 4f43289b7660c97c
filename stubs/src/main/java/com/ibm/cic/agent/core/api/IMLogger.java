/*
 * Stand-in for IBM Installation Manager's logger factory. It writes to java.util.logging
 * below INFO for debug messages, so it stays quiet on standard output.
 */
package com.ibm.cic.agent.core.api;

import java.util.logging.Level;
import java.util.logging.Logger;

public class IMLogger implements ILogger {
	private static final IMLogger GLOBAL = new IMLogger("com.ibm.cic");

	private final Logger logger;

	private IMLogger(String name) {
		logger = Logger.getLogger(name);
	}

	public static ILogger getLogger(String name) {
		return new IMLogger(name);
	}

	public static ILogger getGlobalLogger() {
		return GLOBAL;
	}

	public void debug(String message) {
		logger.log(Level.FINE, message);
	}

	public void debug(String message, Object detail) {
		logger.log(Level.FINE, message + " " + detail);
	}

	public void debug(Throwable error) {
		logger.log(Level.FINE, String.valueOf(error), error);
	}

	public void info(String message) {
		logger.log(Level.FINE, message);
	}

	public void warning(String message) {
		logger.log(Level.FINE, message);
	}

	public void error(String message) {
		logger.log(Level.FINE, message);
	}

	public void error(Throwable error) {
		logger.log(Level.FINE, String.valueOf(error), error);
	}

	public boolean isDebugLoggable() {
		return logger.isLoggable(Level.FINE);
	}

	public boolean isWarningLoggable() {
		return logger.isLoggable(Level.WARNING);
	}

	public boolean isErrorLoggable() {
		return logger.isLoggable(Level.SEVERE);
	}
}
