/*
 * Stand-in for Liberty's repository connection (com.ibm.ws.repository.connections.RepositoryConnection): a
 * repository is a directory holding ESA files (searched in its subdirectories too), a zip holding them, or a single
 * ESA file; given as a path or a file: URL, or an http(s): URL of such a zip.
 */
package com.ibm.ws.repository.connections;

import com.ibm.ws.install.internal.Esa;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Serves every location kind from one abstract class, which checks the location's prefix on each
 * call; in Liberty, RepositoryConnection is an interface, with a separate implementing class for
 * each repository kind, such as RestRepositoryConnection for the REST service.
 */
public abstract class RepositoryConnection {
	private final String location;
	private RestRepositoryConnectionProxy proxy;

	protected RepositoryConnection(String location) {
		this.location = location;
	}

	public String getRepositoryLocation() {
		return location;
	}

	public void setProxy(RestRepositoryConnectionProxy proxy) {
		this.proxy = proxy;
	}

	public RestRepositoryConnectionProxy getProxy() {
		return proxy;
	}

	/** Whether the repository can be read. */
	public boolean isRepositoryAvailable() {
		if (location == null) {
			return false;
		}
		if (isRemote()) {
			try {
				URLConnection c = open();
				return !(c instanceof HttpURLConnection) || ((HttpURLConnection) c).getResponseCode() == 200;
			} catch (IOException e) {
				return false;
			}
		}
		return file().exists();
	}

	/** The features the repository holds. */
	public List<Esa> readEsas() throws IOException {
		List<Esa> esas = new ArrayList<Esa>();
		if (location == null) {
			throw new IOException("The repository has no location.");
		}
		if (isRemote()) {
			try (InputStream in = open().getInputStream()) {
				readZip(new ByteArrayInputStream(in.readAllBytes()), location, esas);
			}
			return esas;
		}
		File f = file();
		if (f.isDirectory()) {
			try (Stream<Path> paths = Files.walk(f.toPath())) {
				for (Path p : (Iterable<Path>) paths.sorted()::iterator) {
					if (p.toString().toLowerCase().endsWith(".esa") && Files.isRegularFile(p)) {
						try (InputStream in = Files.newInputStream(p)) {
							esas.add(Esa.readEsa(in, p.toString()));
						}
					}
				}
			}
		} else if (f.getName().toLowerCase().endsWith(".esa")) {
			try (InputStream in = new FileInputStream(f)) {
				esas.add(Esa.readEsa(in, f.getPath()));
			}
		} else {
			try (InputStream in = new FileInputStream(f)) {
				readZip(in, f.getPath(), esas);
			}
		}
		return esas;
	}

	private static void readZip(InputStream in, String where, List<Esa> esas) throws IOException {
		try (ZipInputStream zip = new ZipInputStream(in)) {
			for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
				if (e.getName().toLowerCase().endsWith(".esa")) {
					esas.add(Esa.readEsa(zip, where + "!/" + e.getName()));
				}
			}
		}
	}

	private boolean isRemote() {
		return location.startsWith("http://") || location.startsWith("https://");
	}

	private File file() {
		return location.startsWith("file:") ? new File(URI.create(location)) : new File(location);
	}

	private URLConnection open() throws IOException {
		URL url = URI.create(location).toURL();
		URLConnection c;
		if (proxy != null && proxy.getProxyURL() != null) {
			URL p = proxy.getProxyURL();
			c = url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(p.getHost(), p.getPort())));
		} else {
			c = url.openConnection();
		}
		c.setConnectTimeout(5000);
		c.setReadTimeout(20000);
		return c;
	}

	@Override
	public String toString() {
		return String.valueOf(location);
	}
}
