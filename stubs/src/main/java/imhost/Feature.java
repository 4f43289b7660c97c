/* Part of the IM host stand-in: an offering feature, known by its id. */
package imhost;

import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IIdentity;

public class Feature implements IFeature, IIdentity {
	private final String id;

	public Feature(String id) {
		this.id = id;
	}

	public IIdentity getIdentity() {
		return this;
	}

	public String getId() {
		return id;
	}

	public String toString() {
		return id;
	}
}
