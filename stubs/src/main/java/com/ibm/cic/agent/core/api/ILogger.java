/* Stand-in for IBM Installation Manager's logger interface (com.ibm.cic.agent.core.api.ILogger). */
package com.ibm.cic.agent.core.api;

public interface ILogger {
	void debug(String message);

	void debug(String message, Object detail);

	void debug(Throwable error);

	void info(String message);

	void warning(String message);

	void error(String message);

	void error(Throwable error);

	boolean isDebugLoggable();

	boolean isWarningLoggable();

	boolean isErrorLoggable();
}
