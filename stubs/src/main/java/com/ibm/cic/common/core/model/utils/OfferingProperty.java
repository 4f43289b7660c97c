/*
 * Stand-in for IBM Installation Manager's reader of offering properties. The offerings an offering supersedes are
 * its property "supersedes": offering ids separated by commas.
 */
package com.ibm.cic.common.core.model.utils;

import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;

import java.util.ArrayList;
import java.util.List;

public class OfferingProperty {
	public static final String SUPERSEDES = "supersedes";

	/** The identities of the offerings the offering supersedes; as in IM, identities with the same id are equal. */
	public static List<IIdentity> getSupercedes(IOffering offering) {
		List<IIdentity> result = new ArrayList<IIdentity>() {
			private static final long serialVersionUID = 1L;

			@Override
			public int indexOf(Object o) {
				for (int i = 0; i < size(); i++)
					if (o instanceof IIdentity && get(i).getId().equals(((IIdentity) o).getId()))
						return i;
				return -1;
			}
		};
		String ids = offering == null ? null : offering.getProperty(SUPERSEDES);
		if (ids != null)
			for (final String id : ids.split(","))
				if (id.trim().length() > 0)
					result.add(new IIdentity() {
						public String getId() {
							return id.trim();
						}
					});
		return result;
	}
}
