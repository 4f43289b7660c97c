/* Part of the IM host stand-in: an offering as IM hands it to plug-ins. */
package imhost;

import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IInformation;
import com.ibm.cic.common.core.model.IOffering;

import java.util.HashMap;
import java.util.Map;

import org.osgi.framework.Version;

public class Offering implements IOffering, IIdentity {
	private final String id;

	private final Version version;

	private final String displayedVersion;

	private final Map<String, String> properties = new HashMap<String, String>();

	/** @param version IM's internal version; @param displayedVersion the displayed one (null: the internal one). */
	public Offering(String id, String version, String displayedVersion) {
		this.id = id;
		this.version = new Version(version);
		this.displayedVersion = displayedVersion == null ? version : displayedVersion;
	}

	public IIdentity getIdentity() {
		return this;
	}

	public String getId() {
		return id;
	}

	public Version getVersion() {
		return version;
	}

	public IInformation getInformation() {
		return new IInformation() {
			public String getVersion() {
				return displayedVersion;
			}
		};
	}

	public String getProperty(String key) {
		return properties.get(key);
	}

	public void setProperty(String key, String value) {
		properties.put(key, value);
	}

	private IRepository repository;

	public IRepository getRepository() {
		return repository;
	}

	public Offering setRepository(IRepository repository) {
		this.repository = repository;
		return this;
	}

	/** Equal to an identity of the same id, as IM's identities are. */
	public boolean equals(Object o) {
		return o instanceof IIdentity && id.equals(((IIdentity) o).getId());
	}

	public int hashCode() {
		return id.hashCode();
	}

	public String toString() {
		return id + "_" + version;
	}
}
