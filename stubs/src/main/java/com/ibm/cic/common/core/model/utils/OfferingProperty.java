/* Stand-in for IBM Installation Manager's offering properties (com.ibm.cic.common.core.model.utils.OfferingProperty). */
package com.ibm.cic.common.core.model.utils;

import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;

import java.util.ArrayList;
import java.util.List;

public class OfferingProperty {
	/** The identities of the offerings the offering supersedes: its property "supersedes", comma-separated ids. */
	public static List<IIdentity> getSupercedes(IOffering offering) {
		List<IIdentity> ids = new ArrayList<IIdentity>();
		String supersedes = offering.getProperty("supersedes");
		if (supersedes != null)
			for (String id : supersedes.split(","))
				if (!id.trim().isEmpty())
					ids.add(new imhost.Offering(id.trim(), "0.0.0", null));
		return ids;
	}
}
