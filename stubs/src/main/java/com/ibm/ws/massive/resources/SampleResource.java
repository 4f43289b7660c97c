/* Stand-in for Liberty's older repository client sample resource (com.ibm.ws.massive.resources.SampleResource); the ESA repositories hold none. */
package com.ibm.ws.massive.resources;

public abstract class SampleResource extends MassiveResource {
	public abstract String getShortName();
}
