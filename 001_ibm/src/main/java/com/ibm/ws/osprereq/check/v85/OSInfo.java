/*
 * Holds one OS requirement and its patch requirements as Hashtables keyed by name, version,
 * vendor, releaseinfofile and description. Alongside them it keeps per-patch results that the
 * checkers write. Each patch slot starts as passing with an empty detected version. A checker sets
 * the flag false and stores what it found, and callers read the outcome back by index.
 */
package com.ibm.ws.osprereq.check.v85;

import java.util.Hashtable;

public class OSInfo {
	
	private static final String VENDOR = "vendor";
	private static final String RELEASEINFOFILE = "releaseinfofile";
	private static final String NAME = "name";
	private static final String DESCRIPTION = "description";
	private static final String VERSION = "version";
	private static final String EMPTY = "";
	
	private Hashtable osTable = null;
	private Hashtable[] patchTable = null;
	private boolean[] patchFlags = null;
	private String[] detectedPatchVersions = null;
	
	/**
	 * patchTable must not be null, since its length sizes both result arrays; every index used
	 * later must be below that length.
	 */
	public OSInfo(Hashtable osTable, Hashtable[] patchTable) {
		this.osTable = osTable;
		this.patchTable = patchTable;
		initPatchArrays(getPatchSize());
	}
	
	/**
	 * Except in getOSName, these getters call toString on the table value, so the key must be
	 * present.
	 */
	protected String getOSVersion() {
		return osTable.get(VERSION).toString();
	}
	
	protected String getOSName() {
		if(osTable.get(NAME)==null) return null;
		return osTable.get(NAME).toString();
	}
	
	protected String getOSVendor() {
		return osTable.get(VENDOR).toString();
	}
	
	protected String getOSReleaseInfoPath() {
		return osTable.get(RELEASEINFOFILE).toString();
	}
	
	public int getPatchSize() {
		return patchTable.length;
	}
	
	 public String getOSPatchName(int ind)  {
		return patchTable[ind].get(NAME).toString();	
	}
	
	protected String getOSPatchVersion(int ind)  {
          return patchTable[ind].get(VERSION).toString();
	}
	
	 public String getOSPatchDescription(int ind)  {
             return patchTable[ind].get(DESCRIPTION).toString();
	}
	

	protected void initPatchArrays(int arraySize) {
		patchFlags = new boolean[arraySize];
		detectedPatchVersions = new String[arraySize];
		for(int i=0;i<arraySize;i++) {
			patchFlags[i] = true;
			detectedPatchVersions[i] = EMPTY;
		}
	}
	
	protected void setPatchFlags(int ind, boolean flag) {
		patchFlags[ind] = flag;
	}
	
	public boolean getPatchFlag(int ind) {
		return patchFlags[ind];
	}
	
	protected void setDetectedPatchVersion(int ind, String value) {
		detectedPatchVersions[ind] = value;
	}
	
	public String getDetectedPatchVersion(int ind) {
		return detectedPatchVersions[ind];
	}
	
}
