/* Stand-in for IBM Installation Manager's description of a file to download (com.ibm.cic.common.downloads.IFileContentInfo). */
package com.ibm.cic.common.downloads;

import com.ibm.cic.common.core.repository.ICicLocation;

public interface IFileContentInfo {
	ICicLocation getLocation();
}
