package com.ibm.was.liberty.asset.selection.model.repository;

import com.ibm.was.liberty.asset.selection.Constants;
import com.ibm.was.liberty.asset.selection.Utils;
import com.ibm.was.liberty.asset.selection.model.DataProvider;
import com.ibm.was.liberty.im.utils.CredentialUtils;

import java.io.File;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The assets shipped with the offering in its IM repository: the offering's manifest, a zip of ESA files
 * (<offeringId>_<version>.manifest), or a directory of ESA files.
 */
public class IMEmbeddedRepository extends LibertyRepository {
	private String className = IMEmbeddedRepository.class.getName();

	public IMEmbeddedRepository(String path) {
		super(path, DataProvider.CONNECTIONTYPE.IMEMBEDDED);
	}

	/**
	 * Connects when the location holds ESA files.
	 * 
	 * @return true if the location is a zip or a directory of ESA files
	 */
	@Override
	public boolean connect() {
		Constants.logger.debug(className + " - connect() : " + getRepository());
		File location = new File(getRepository());
		boolean hasEsa = false;
		if (location.isDirectory()) {
			hasEsa = Utils.containESA(location);
		} else if (Utils.isZipFile(location)) {
			try (ZipFile zip = new ZipFile(location)) {
				// One entry ending in .esa is enough; the match is case-sensitive, so an entry
				// ending in .ESA does not count.
				for (ZipEntry entry : Collections.list(zip.entries()))
					hasEsa |= entry.getName().endsWith(".esa");
			} catch (Exception e) {
				// An unreadable or corrupt zip counts as holding no ESA, so connect returns false
				// instead of throwing.
				Constants.logger.debug(Utils.getExceptionStackTrace(e));
			}
		}
		// Login info is set only when ESA files are found; getRepositoryAssets refuses a
		// repository without it.
		if (hasEsa)
			setLoginInfo(CredentialUtils.getLoginInfo(Collections.singleton(location.getAbsolutePath())));
		Constants.logger.debug(className + " - connect() : return " + hasEsa);
		return hasEsa;
	}
}
