/* Part of the IM host stand-in: an iFix, known by its id, and the offerings it applies to. */
package imhost;

import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.internal.FixApplicableOffering;

import java.util.ArrayList;
import java.util.List;

public class Fix implements IFix, IIdentity {
	private final String id;

	private final List<FixApplicableOffering> applicableOfferings = new ArrayList<FixApplicableOffering>();

	public Fix(String id, List<String> offeringIds) {
		this.id = id;
		for (String offeringId : offeringIds)
			applicableOfferings.add(new FixApplicableOffering(() -> offeringId));
	}

	public IIdentity getIdentity() {
		return this;
	}

	public String getId() {
		return id;
	}

	public List<FixApplicableOffering> getApplicableOfferings() {
		return applicableOfferings;
	}

	public String toString() {
		return id;
	}
}
