package com.ibm.was.liberty.asset.selection.model;

/**
 * Hands out the one data model that the panels and validators share.
 */
public class DataProviderFactory {
	private static DataProvider instance = null;

	/**
	 * Created on first use; synchronized so that concurrent first calls still share one instance.
	 */
	public static synchronized DataProvider getInstance() {
		if (instance == null)
			instance = new DataProviderImpl();
		return instance;
	}
}
