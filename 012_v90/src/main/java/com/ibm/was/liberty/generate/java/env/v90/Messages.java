/*
 * Holds localized messages in static String fields, which NLS fills from the resource bundle by
 * matching each field name to a key when the class loads.
 */
package com.ibm.was.liberty.generate.java.env.v90;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.ibm.was.liberty.generate.java.env.v90.messages";//$NON-NLS-1$
    public static String MSG_MISSING_REQUIRED_PARAMS;
    /**
     * Bound with three values when the java.env file cannot be created: the java.env file name,
     * the server env path and the java folder path.
     */
    public static String WARNING_JAVA_ENV_FILE_NOT_CREATED;
    
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
}
