/*
 * Part of the IM host stand-in: starts the Eclipse runtime (Equinox) that IM runs its plug-ins in. Every jar or directory
 * on the class path that is a bundle (a manifest with a Bundle-SymbolicName: the runtime's jars, and each part's jar
 * under its plug-in id) is installed by reference and started, org.eclipse.equinox.common first. The classes stay
 * those of the class path (boot delegation), and BundleOfClass tells the runtime whose bundle each is.
 */
package imhost;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;

public class EclipseRuntime {
	static String location(File file) {
		return "reference:" + file.getAbsoluteFile().toURI();
	}

	/** Starts the runtime once per process. */
	public static synchronized void start() throws Exception {
		if (BundleOfClass.context != null)
			return;
		Map<String, String> properties = new HashMap<String, String>();
		properties.put("osgi.parentClassloader", "app");
		properties.put("org.osgi.framework.bootdelegation", "*");
		properties.put("osgi.configuration.area", configuration().toURI().toString());
		properties.put("osgi.instance.area", "@none");
		properties.put("osgi.noShutdown", "true");
		properties.put("eclipse.ignoreApp", "true");
		properties.put("osgi.framework.activeThreadType", "daemon");
		// no Declarative Services here; the runtime's bundles that require it resolve all the same
		properties.put("org.osgi.framework.system.capabilities.extra", "osgi.extender;osgi.extender=\"osgi.component\";version:Version=\"1.4\"");
		EclipseStarter.setInitialProperties(properties);
		BundleContext context = EclipseStarter.startup(new String[0], null);
		BundleOfClass.context = context;
		List<Bundle> bundles = new ArrayList<Bundle>();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			File file = new File(entry);
			if (!file.exists() || file.getName().startsWith("org.eclipse.osgi-"))
				continue;
			try {
				Bundle bundle = context.installBundle(location(file));
				if (bundle.getSymbolicName() == null)
					bundle.uninstall();
				else if (bundle.getSymbolicName().equals("org.eclipse.equinox.common"))
					bundles.add(0, bundle);
				else
					bundles.add(bundle);
			} catch (BundleException e) {
				// not a bundle, or one already installed from elsewhere
			}
		}
		for (Bundle bundle : bundles)
			try {
				if (bundle.getHeaders().get(Constants.FRAGMENT_HOST) == null)
					bundle.start();
			} catch (BundleException e) {
				// a bundle whose requirements are not all here (SWT, JFace) stays unresolved; the plug-ins do not ask for it
			}
	}

	private static File configuration() throws IOException {
		File dir = Files.createTempDirectory("imhost-osgi").toFile();
		dir.deleteOnExit();
		return dir;
	}
}
