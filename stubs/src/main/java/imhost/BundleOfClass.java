/*
 * Part of the IM host stand-in: tells the Eclipse runtime which bundle a class on the class path belongs to (the bundle
 * the host installed from the same jar or directory), as IM's own class loading would, so that the runtime's
 * activators and the plug-ins see one Eclipse runtime (see EclipseRuntime).
 */
package imhost;

import java.io.File;
import java.security.CodeSource;
import java.util.Optional;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.connect.FrameworkUtilHelper;

public class BundleOfClass implements FrameworkUtilHelper {
	static volatile BundleContext context;

	@Override
	public Optional<Bundle> getBundle(Class<?> type) {
		CodeSource source = type.getProtectionDomain().getCodeSource();
		if (context == null || source == null || source.getLocation() == null)
			return Optional.empty();
		try {
			String location = EclipseRuntime.location(new File(source.getLocation().toURI()));
			for (Bundle bundle : context.getBundles())
				if (location.equals(bundle.getLocation()))
					return Optional.of(bundle);
		} catch (Exception e) {
			// not a file: no bundle
		}
		return Optional.empty();
	}
}
