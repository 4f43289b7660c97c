/*
 * Stand-in for IBM Installation Manager's repositories (the IRepository implementations). A repository is a directory
 * (or a path that does not exist, which holds nothing); it holds an offering <id> at internal version <v> when it has a
 * file Offerings/<id>_<v>.<ext>. Its repository.config with the line LayoutPolicy=Composite makes it a composite
 * repository grouping the repositories of its lines repository.url.<n>=<location> (relative to it, or absolute).
 */
package com.ibm.cic.common.core.repository;

import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;
import imhost.Offering;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.osgi.framework.Version;

public class RepositoryStandIn implements IRepository {
	private final String location;
	private final Properties config = new Properties();

	public RepositoryStandIn(String location) {
		File dir = new File(location);
		String path = location;
		try {
			if (dir.exists())
				path = dir.getCanonicalPath();
		} catch (IOException e) {
			// keep the location as given
		}
		this.location = path;
		File file = new File(dir, "repository.config");
		if (file.isFile())
			try (InputStream in = new FileInputStream(file)) {
				config.load(in);
			} catch (IOException e) {
				// an unreadable repository.config says nothing
			}
	}

	public String getType() {
		return "Composite".equalsIgnoreCase(config.getProperty("LayoutPolicy", "").trim()) ? "CompositeRepository" : "SimpleRepository";
	}

	public String getLocationStr() {
		return location;
	}

	public IOffering findOffering(IIdentity id, Version version, IProgressMonitor monitor) {
		File[] files = new File(location, "Offerings").listFiles();
		if (files != null)
			for (File f : files)
				if (f.getName().startsWith(id.getId() + "_" + version + "."))
					return new Offering(id.getId(), version.toString(), null).setRepository(this);
		return null;
	}

	public IOffering findUpdate(IIdentity id, Version version, IProgressMonitor monitor) {
		// update offerings are stored like the others
		return findOffering(id, version, monitor);
	}

	public <T> T getAdapter(Class<T> type) {
		if (type != CompositeRepository.class || !getType().equals("CompositeRepository"))
			return null;
		final List<IRepository> nested = new ArrayList<IRepository>();
		for (String url : new TreeMap<Object, Object>(config).entrySet().stream()
				.filter(e -> e.getKey().toString().startsWith("repository.url.")).map(e -> e.getValue().toString().trim()).toList()) {
			File f = new File(url);
			nested.add(new RepositoryStandIn(f.isAbsolute() || url.contains("://") ? url : new File(location, url).getPath()));
		}
		return type.cast(new CompositeRepository(new IRepositoryGroup() {
			public Collection<IRepository> getRepositories() {
				return nested;
			}
		}));
	}

	public String toString() {
		return location;
	}
}
