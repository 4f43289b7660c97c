/* Stand-in for Liberty's install kernel factory (com.ibm.ws.install.InstallKernelFactory). */
package com.ibm.ws.install;

import java.io.File;

public class InstallKernelFactory {
	/** A kernel for the Liberty directory; it reads the directory's state from disk at each call. */
	public static InstallKernel getInstance(File libertyHome) {
		return new InstallKernel(libertyHome);
	}
}
