/* Stand-in for Liberty's feature visibility (com.ibm.ws.kernel.feature.Visibility): the visibility:= directive of Subsystem-SymbolicName. */
package com.ibm.ws.kernel.feature;

public enum Visibility {
	PUBLIC, PRIVATE, PROTECTED, INSTALL
}
