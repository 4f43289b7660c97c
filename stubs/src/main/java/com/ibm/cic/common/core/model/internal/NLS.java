/* Stand-in for IBM Installation Manager's internal NLS helper: Eclipse's NLS binding, with a 3-argument bind. */
package com.ibm.cic.common.core.model.internal;

public class NLS extends org.eclipse.osgi.util.NLS {
	/** Binds {0}, {1} and {2} of the message. */
	public static String bind(String message, Object binding1, Object binding2, Object binding3) {
		return bind(message, new Object[] { binding1, binding2, binding3 });
	}
}
