/* Stand-in for IBM Installation Manager's file to download (com.ibm.cic.common.core.internal.downloads.FileContentInfo). */
package com.ibm.cic.common.core.internal.downloads;

import com.ibm.cic.common.core.repository.ICicLocation;
import com.ibm.cic.common.downloads.IFileContentInfo;

public class FileContentInfo implements IFileContentInfo {
	private final ICicLocation location;

	public FileContentInfo(ICicLocation location) {
		this.location = location;
	}

	public ICicLocation getLocation() {
		return location;
	}
}
