/*
 * Holds the Installation Manager logger shared by the Liberty asset selection code, plus the
 * accepted spellings of the silent, console and update-all command-line arguments.
 */
package com.ibm.was.liberty.asset.selection;

import com.ibm.cic.agent.core.api.ILogger;
import com.ibm.cic.agent.core.api.IMLogger;

public class Constants {

    // ------ IBM Installation Manager Logger ------
    public static final ILogger logger = IMLogger.getLogger("WASInstallLogger");

    // Valid console arguments
    public static final String[] S_SILENT_ARGs = {"-silent", "-s"};
    public static final String[] S_CONSOLE_ARGs = {"-consoleMode", "-c"};
    public static final String[] S_UPDATE_ALL_ARGs = {"updateAll", "-updateAll"};
}
