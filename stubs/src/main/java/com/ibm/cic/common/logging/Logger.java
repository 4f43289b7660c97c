/*
 * Stand-in for IBM Installation Manager's common logger (com.ibm.cic.common.logging.Logger). It writes to
 * java.util.logging at FINE, so it stays quiet on standard output.
 */
package com.ibm.cic.common.logging;

import java.util.logging.Level;

public class Logger {
	private static final Logger GLOBAL = new Logger();

	private final java.util.logging.Logger logger = java.util.logging.Logger.getLogger("com.ibm.cic.common");

	public static Logger getGlobalLogger() {
		return GLOBAL;
	}

	public void debug(String message) {
		logger.log(Level.FINE, message);
	}

	public void warning(String message) {
		logger.log(Level.FINE, message);
	}

	public void error(String message) {
		logger.log(Level.FINE, message);
	}
}
