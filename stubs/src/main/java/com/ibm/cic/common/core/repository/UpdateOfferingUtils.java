/* Stand-in for IBM Installation Manager's update offering helper (com.ibm.cic.common.core.repository.UpdateOfferingUtils). */
package com.ibm.cic.common.core.repository;

import com.ibm.cic.common.core.model.IOffering;

public class UpdateOfferingUtils {
	/** Whether the offering is an update offering: its property offering.update is true. */
	public static boolean isUpdate(IOffering offering) {
		return Boolean.parseBoolean(offering.getProperty("offering.update"));
	}
}
