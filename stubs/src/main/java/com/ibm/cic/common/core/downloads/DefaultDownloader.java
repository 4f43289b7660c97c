/* Stand-in for IBM Installation Manager's downloader (com.ibm.cic.common.core.downloads.DefaultDownloader): copies a file given by path or URL. */
package com.ibm.cic.common.core.downloads;

import com.ibm.cic.common.downloads.IFileContentInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class DefaultDownloader {
	private static final DefaultDownloader INSTANCE = new DefaultDownloader();

	public static DefaultDownloader getINSTANCE() {
		return INSTANCE;
	}

	/** Copies the source to the target; an ERROR status, the target untouched, when the source cannot be read. */
	public IStatus downloadToFile(IFileContentInfo source, File target, IProgressMonitor monitor) {
		String location = source.getLocation().toString();
		try (InputStream in = location.contains("://") || location.startsWith("file:") ? URI.create(location).toURL().openStream()
				: Files.newInputStream(new File(location).toPath())) {
			Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return Status.OK_STATUS;
		} catch (IOException | IllegalArgumentException e) {
			return new Status(IStatus.ERROR, "com.ibm.cic.common.core", "Cannot download " + location + ": " + e, e);
		}
	}
}
