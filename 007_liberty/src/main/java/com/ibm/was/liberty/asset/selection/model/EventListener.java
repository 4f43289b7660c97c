package com.ibm.was.liberty.asset.selection.model;

/**
 * Told when the selection of a job's assets has changed (the asset wizard was finished).
 */
public interface EventListener {
	/**
	 * Carries no details; the listener reads the new selection back from the data model.
	 */
	void fireEvent();
}
