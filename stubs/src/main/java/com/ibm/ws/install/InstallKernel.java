/*
 * Stand-in for Liberty's install kernel (com.ibm.ws.install.InstallKernel): installs features from repositories of
 * ESA files into the Liberty directory, uninstalls features and iFixes, and reads back what is installed. The layout
 * it works on is described in com.ibm.ws.install.internal.LibertyDirectory. It logs through the logger
 * "com.ibm.ws.install" below INFO.
 */
package com.ibm.ws.install;

import com.ibm.ws.install.InstallConstants.ExistsAction;
import com.ibm.ws.install.internal.Esa;
import com.ibm.ws.install.internal.LibertyDirectory;
import com.ibm.ws.install.internal.Resolver;
import com.ibm.ws.repository.connections.RepositoryConnection;
import com.ibm.ws.repository.connections.RepositoryConnectionList;
import com.ibm.ws.repository.connections.RestRepositoryConnection;
import com.ibm.ws.repository.connections.RestRepositoryConnectionProxy;
import com.ibm.ws.repository.connections.liberty.MainRepository;
import com.ibm.ws.repository.exceptions.RepositoryBackendIOException;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Logger;
import java.util.stream.Stream;

public class InstallKernel {
	private static final Logger logger = Logger.getLogger("com.ibm.ws.install");
	private static final String DEFAULT_PRODUCT = "com.ibm.websphere.appserver";

	private final LibertyDirectory wlp;

	InstallKernel(File libertyHome) {
		wlp = new LibertyDirectory(libertyHome);
	}

	/**
	 * Installs the features and those they require from the repositories of etc/repositories.properties and the
	 * online repository, into the extension toExtension ("usr" when null, or "core"; a feature whose manifest says
	 * IBM-InstallTo: core goes to core).
	 */
	public void installFeature(Collection<String> featureIds, String toExtension, boolean acceptLicense, ExistsAction existsAction, String userId, String password)
			throws InstallException {
		logger.fine("installFeature " + featureIds + " to " + toExtension + " " + existsAction);
		if (!acceptLicense) {
			throw new InstallException("The license agreement of the features " + featureIds + " was not accepted, so they were not installed.");
		}
		List<Esa> installed = installed();
		List<String> wanted = new ArrayList<String>();
		for (String feature : featureIds) {
			if (Resolver.find(installed, feature) != null && existsAction != ExistsAction.replace) {
				if (existsAction == ExistsAction.fail) {
					throw new InstallException("The feature " + feature + " is already installed.");
				}
				logger.fine("already installed, ignored: " + feature);
				continue;
			}
			wanted.add(feature);
		}
		RepositoryConnectionList connections = new RepositoryConnectionList();
		try {
			for (String location : wlp.repositories().values()) {
				connections.add(new RestRepositoryConnection(userId, password, null, location));
			}
			if (wlp.useDefaultRepository()) {
				connections.add(MainRepository.createConnection());
			}
		} catch (IOException | RepositoryBackendIOException e) {
			throw new InstallException("The repositories of " + wlp.home + " cannot be read: " + e.getMessage(), e);
		}
		install(wanted, existsAction == ExistsAction.replace, toExtension, connections, installed);
	}

	/** Installs the assets and those they require from the repositories, skipping those already installed. */
	public void installAsset(Collection<String> assetIds, File downloadDir, RepositoryConnectionList loginInfo, String proxyHost, String proxyPort, String proxyUser,
			String proxyPwd) throws InstallException {
		logger.fine("installAsset " + assetIds);
		if (proxyHost != null && !proxyHost.isEmpty()) {
			for (RepositoryConnection c : loginInfo) {
				try {
					if (c.getProxy() == null) {
						c.setProxy(new RestRepositoryConnectionProxy(new URL("http", proxyHost, Integer.parseInt(proxyPort), "")));
					}
				} catch (IOException | NumberFormatException e) {
					throw new InstallException("The proxy " + proxyHost + ":" + proxyPort + " is not valid.", e);
				}
			}
		}
		install(assetIds, false, null, loginInfo, installed());
	}

	private void install(Collection<String> features, boolean reinstall, String toExtension, List<RepositoryConnection> connections, List<Esa> installed)
			throws InstallException {
		if (features.isEmpty()) {
			return;
		}
		Properties product;
		List<Esa> available = new ArrayList<Esa>();
		List<String> read = new ArrayList<String>();
		try {
			product = wlp.product();
			for (RepositoryConnection c : connections) {
				if (!c.isRepositoryAvailable()) {
					logger.fine("repository not available: " + c);
					continue;
				}
				read.add(c.getRepositoryLocation());
				for (Esa esa : c.readEsas()) {
					if (esa.appliesTo(product.getProperty("com.ibm.websphere.productId"), product.getProperty("com.ibm.websphere.productVersion"),
							product.getProperty("com.ibm.websphere.productEdition"))) {
						available.add(esa);
					}
				}
			}
		} catch (IOException e) {
			throw new InstallException("The repositories cannot be read: " + e.getMessage(), e);
		}
		Resolver resolver = new Resolver(available, installed).resolve(features, reinstall);
		if (!resolver.missing.isEmpty()) {
			throw new InstallException("The following features were not found in the repositories " + read + " for the product at " + wlp.home + ": "
					+ resolver.describeMissing());
		}
		String extension = toExtension == null || toExtension.isEmpty() ? LibertyDirectory.USR : toExtension;
		if (!extension.equals(LibertyDirectory.USR) && !extension.equals(LibertyDirectory.CORE)) {
			throw new InstallException("The product extension " + toExtension + " does not exist.");
		}
		String productId = product.getProperty("com.ibm.websphere.productId", DEFAULT_PRODUCT);
		Map<File, byte[]> replaced = new LinkedHashMap<File, byte[]>();
		List<File> written = new ArrayList<File>();
		try {
			for (Esa esa : resolver.result) {
				Esa old = Resolver.find(installed, esa.symbolicName);
				if (old != null) {
					File f = new File(old.location);
					replaced.put(f, Files.readAllBytes(f.toPath()));
					Files.delete(f.toPath());
				}
				String to = LibertyDirectory.CORE.equals(esa.get("IBM-InstallTo")) ? LibertyDirectory.CORE : extension;
				// Only the feature manifest is written into the Liberty directory, unlike
				// Liberty's install kernel, which also unpacks the bundles and other files that
				// the ESA carries.
				written.add(wlp.install(esa, to, productId));
				logger.fine("installed " + esa.symbolicName + " from " + esa.location + " to " + to);
			}
		} catch (IOException e) {
			// leave no partial record
			for (File f : written) {
				f.delete();
			}
			for (Map.Entry<File, byte[]> r : replaced.entrySet()) {
				try {
					Files.write(r.getKey().toPath(), r.getValue());
				} catch (IOException e2) {
					logger.fine("cannot restore " + r.getKey() + ": " + e2);
				}
			}
			throw new InstallException("The features " + features + " cannot be installed into " + wlp.home + ": " + e, e);
		}
	}

	/** Uninstalls the installed features (by short or symbolic name). */
	public void uninstallFeature(Collection<String> featureIds) throws InstallException {
		logger.fine("uninstallFeature " + featureIds);
		for (Esa esa : find(featureIds)) {
			// Only the feature's manifest is deleted here, whereas Liberty also removes the
			// bundles and other files the feature installed.
			delete(new File(esa.location));
		}
	}

	/** Fails when an installed feature other than these requires one of them. */
	public void uninstallFeaturePrereqChecking(Collection<String> featureIds) throws InstallException {
		List<Esa> removed = find(featureIds);
		for (Esa other : installed()) {
			if (Resolver.find(removed, other.symbolicName) != null) {
				continue;
			}
			for (String required : other.requires) {
				Esa r = Resolver.find(removed, required);
				if (r != null) {
					throw new InstallException("The feature " + r.getName() + " cannot be uninstalled because the installed feature " + other.getName() + " requires it.");
				}
			}
		}
	}

	/** Uninstalls an iFix: its records under lib/fixes; fails with CWWKF1209E when it is not installed. */
	public void uninstallFix(String fixId) throws InstallException {
		logger.fine("uninstallFix " + fixId);
		List<File> files = wlp.fixFiles(fixId);
		if (files.isEmpty()) {
			throw new InstallException("CWWKF1209E: The fix " + fixId + " cannot be uninstalled because it is not installed.");
		}
		for (File f : files) {
			delete(f);
		}
	}

	/** Uninstalls the iFixes that are installed, skipping the others. */
	public void uninstallFix(Collection<String> fixIds) throws InstallException {
		for (String fixId : fixIds) {
			if (wlp.fixFiles(fixId).isEmpty()) {
				logger.fine("not installed, skipped: " + fixId);
			} else {
				uninstallFix(fixId);
			}
		}
	}

	/** The names of the features installed for the product. */
	public Set<String> getInstalledFeatures(String productName) throws InstallException {
		Set<String> names = new TreeSet<String>();
		for (Esa esa : installed()) {
			if (productName.equals(esa.get(Esa.PRODUCT_ID))) {
				names.add(esa.getName());
			}
		}
		return names;
	}

	/** The installed features (collections aside), by short name (symbolic name when they have none). */
	public Map<String, InstalledFeature> getInstalledFeatures() {
		Map<String, InstalledFeature> out = new TreeMap<String, InstalledFeature>();
		for (Esa esa : installedOrNone()) {
			if (!esa.collection) {
				out.put(esa.getName(), new InstalledFeature(esa, wlp.extensionOf(esa)));
			}
		}
		return out;
	}

	/** The installed feature collections, by symbolic name. */
	public Map<String, InstalledFeatureCollection> getInstalledFeatureCollections() {
		Map<String, InstalledFeatureCollection> out = new TreeMap<String, InstalledFeatureCollection>();
		for (Esa esa : installedOrNone()) {
			if (esa.collection) {
				out.put(esa.symbolicName, new InstalledFeatureCollection(esa, wlp.extensionOf(esa)));
			}
		}
		return out;
	}

	/** Uninstalls the features installed for the product, then deletes the files. */
	public void uninstallFeaturesByProductId(String productId, Collection<File> toBeDeleted) throws InstallException {
		logger.fine("uninstallFeaturesByProductId " + productId + " " + toBeDeleted);
		for (Esa esa : installed()) {
			if (productId.equals(esa.get(Esa.PRODUCT_ID))) {
				delete(new File(esa.location));
			}
		}
		for (File f : toBeDeleted) {
			delete(f);
		}
	}

	/** Uninstalls a product's features and deletes its files (as uninstallFeaturesByProductId). */
	public void uninstallProductFeatures(String productId, Collection<File> toBeDeleted) throws InstallException {
		uninstallFeaturesByProductId(productId, toBeDeleted);
	}

	private List<Esa> find(Collection<String> featureIds) throws InstallException {
		List<Esa> installed = installed();
		List<Esa> found = new ArrayList<Esa>();
		for (String feature : featureIds) {
			Esa esa = Resolver.find(installed, feature);
			if (esa == null) {
				throw new InstallException("The feature " + feature + " is not installed.");
			}
			found.add(esa);
		}
		return found;
	}

	private List<Esa> installed() throws InstallException {
		try {
			return wlp.installed();
		} catch (IOException e) {
			throw new InstallException("The installed features of " + wlp.home + " cannot be read: " + e.getMessage(), e);
		}
	}

	private List<Esa> installedOrNone() {
		try {
			return wlp.installed();
		} catch (IOException e) {
			logger.fine(e.toString());
			return new ArrayList<Esa>();
		}
	}

	private static void delete(File f) throws InstallException {
		if (!f.exists()) {
			return;
		}
		try (Stream<java.nio.file.Path> paths = Files.walk(f.toPath())) {
			for (java.nio.file.Path p : (Iterable<java.nio.file.Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
				Files.delete(p);
			}
		} catch (IOException e) {
			throw new InstallException("Cannot delete " + f + ": " + e, e);
		}
	}
}
