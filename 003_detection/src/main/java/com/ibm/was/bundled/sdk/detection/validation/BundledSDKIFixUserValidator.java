/*
 * Checks, during an install or update, that each iFix being installed is built for the same
 * bundled Java SDK as the offering it applies to, and returns an error status naming the first
 * mismatched iFix. validateUserData first honours a global skip flag and an empty job list. It
 * then collects the iFix jobs (those with no offering) into a map from iFix id to bundled Java
 * version. Next it walks the offering jobs that Utils.isTWASOffering accepts and that are at or
 * above a minimum version, comparing each mapped version with the profile's configured Java.
 * shouldSkipValidation reads the same skip flag.
 */
package com.ibm.was.bundled.sdk.detection.validation;

import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.UserDataValidator;
import com.ibm.was.bundled.sdk.detection.BundledSDKContants;
import com.ibm.was.bundled.sdk.detection.Messages;
import com.ibm.was.bundled.sdk.detection.Utils;
import com.ibm.ws.pak.internal.utils.VersionUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Validator that the agent calls with the current jobs reachable through getAdaptable().
 */
public  class BundledSDKIFixUserValidator extends UserDataValidator {

	 /**
	  * Runtime class name, used only as a prefix for log messages.
	  */
	 private final String className = getClass().getName(); 
	

	/**
	 * @see com.ibm.cic.common.core.model.UserDataValidator#validateUserData(java.util.Map)
	 */
	public IStatus validateUserData(Map userData) {

		// 1. check admin skip checking flag
		if (Utils.skipChecking()) {
			BundledSDKContants.logger.debug(className + " - validateUserData() : Disable checking.");
			return  Status.OK_STATUS;
		}
								
		// 2. check jobs
		IAgentJob[] jobs = getAdaptable().getAdapter(IAgentJob[].class);
		// With no jobs there is nothing to compare, so validation passes.
		if (jobs == null || jobs.length == 0) {
			BundledSDKContants.logger.debug(className + " - " + "validateUserData() : Job is null or no job.");
			return  Status.OK_STATUS;
		}
		
		//check if the job is install or update, skip validateUserData check otherwise
        if (jobs[0].isInstall() || jobs[0].isUpdate()) {
    			
		// 3. map each iFix being installed to the Java version it is bundled for
		HashMap theIFixBundledJavaVersionMap = new HashMap();
		// Both variables are reused by the offering loop further down.
		String ifixBundledJavaVersion = null;
		String ifixName = null;

		//jobs is null or no job will return earlier
		BundledSDKContants.logger.debug(className + " - " + "validateUserData() - detecting ifixes being installed");	
		for (int i = 0; i < jobs.length; i++) {
			
			if (jobs[i] != null) {
                BundledSDKContants.logger.debug(className + " - validateUserData() - in all job loop : jobs[i] != null");	

                // A job with no offering is treated as an iFix job.
                if (jobs[i].getOffering() == null) {
                    BundledSDKContants.logger.debug(className + " - validateUserData() - offering is null -> means it is ifix");	

					try {
						// getFix is looked up by name on the job's runtime class. Any failure,
						// such as a missing method, a null fix or a failed cast, lands in the
						// catch below, and that job is skipped.
						ifixName = ((IFix) jobs[i].getClass().getMethod("getFix", new Class[0]).invoke(jobs[i])).getIdentity().getId();
						BundledSDKContants.logger.debug(className + " - validateUserData() - id = " + ifixName);	
						// iFixes for which no bundled Java version is found are never stored, so
						// they are never checked.
						ifixBundledJavaVersion = Utils.getThisJDKIFixBundledJavaVersion(ifixName);
						if (ifixBundledJavaVersion != null) {
							// A repeated iFix id replaces the earlier entry.
							theIFixBundledJavaVersionMap.put(ifixName, ifixBundledJavaVersion);
						}
					} catch (Exception ex) {
						BundledSDKContants.logger.debug(className + " - validateUserData() - exception caught " + ex.getMessage());
					}
				}
			}
		}
		

		// An empty map means no bundled-SDK iFix is present, so control falls through to the OK
		// status.
		if (!theIFixBundledJavaVersionMap.isEmpty()) {
			String offeringVersion = null;
			for (int i = 0; i < jobs.length; i++) {
				IOffering offer = jobs[i].getOffering();
				BundledSDKContants.logger.debug(className + " - validateUserData() - offer = " + offer);
				if (offer == null  //ifix
				) {
					continue;
				}
				if (!Utils.isTWASOffering(offer.getIdentity().getId())) {
					continue;
				}
				
				// A negative result from compareVersions means the offering is older than the
				// minimum, so the offering is not checked.
				offeringVersion = offer.getInformation().getVersion();
				// only offerings at 8.5.5.11 or later are checked
				if (VersionUtils.compareVersions(offeringVersion, BundledSDKContants.S_OFFERING_VERSION_SUPPORT_BUNDLED_JAVA8) < 0) {				
						continue;
				}
				BundledSDKContants.logger.debug(className + " - validateUserData() - offer id = " + offer.getIdentity().getId());
				IProfile p = jobs[i].getAssociatedProfile();
				String path = p.getInstallLocation();
				// An existing install location means this profile is already installed.
				if(path != null && (new File(path).exists())){
					//update flow
					if(!Utils.isUpgradeModify(p, offer)){
						BundledSDKContants.logger.debug(className + " - validateUserData() - " + "com.ibm.was.bundled.sdk.detection" + " update flow - return OK_STATUS");
						return Status.OK_STATUS;
					}
				}
				
				
				BundledSDKContants.logger.debug(className + " - validateUserData() - detecting offering bundled SDK...");
				// A null value means the profile does not define user.wasjava, which the branch
				// below treats as the default Java.
				String thisOfferingSupportJavaVersion = Utils.getUserWasJavaProp(p);
				BundledSDKContants.logger.debug(className + " - validateUserData() - offering supported bundled SDK " + thisOfferingSupportJavaVersion);	
				Set ifixName_set = theIFixBundledJavaVersionMap.keySet(); 
				Iterator ifixName_iter = ifixName_set.iterator();
				while (ifixName_iter.hasNext()) {
					ifixName = (String) ifixName_iter.next();
					BundledSDKContants.logger.debug(className + " - validateUserData() - ifix name = " + ifixName);
					ifixBundledJavaVersion = (String) theIFixBundledJavaVersionMap.get(ifixName);
					BundledSDKContants.logger.debug(className + " - validateUserData() - ifix supported bundled SDK " + ifixBundledJavaVersion);
					
					if (ifixBundledJavaVersion == null)//should not be null
					{
						continue;
					}
					
					// Example: an iFix mapped to "java8" with no property set gives an error built
					// from the "java6" SDK entry. Any other iFix version passes.
					if (thisOfferingSupportJavaVersion == null) {
						if (ifixBundledJavaVersion.equalsIgnoreCase("java8")) {
							// The separator between the SDK text and the action text is a space in
							// silent mode and a blank line otherwise. The iFix name is bound into
							// the message.
							String message = Messages.bind(BundledSDKContants.JAVA_SDK_ID_MAP.get("java6")+(Utils.isSilent() ? " " : "\n\n")+Messages.SDK_IFix_Version_Match_action.trim()
							, ifixName);
								
								BundledSDKContants.logger.debug(className + " validateUserData - Messages.bind returns " + message);
								BundledSDKContants.logger.debug(className + " validateUserData - IBM Internal Error. Should not be here. Something is wrong. ");
								return new Status(IStatus.ERROR, "com.ibm.was.bundled.sdk.detection" ,  0,  message, null);
						}
						BundledSDKContants.logger.debug(className + " validateUserData - property user.wasjava is not defined, ifix is for Java6 and default bundled java is Java6, return OK status");
						continue;
					}
					
					// The comparison ignores case, so "Java8" matches "java8", while "java7"
					// against "java8" returns an error built from the offering's SDK entry.
					if (!ifixBundledJavaVersion.equalsIgnoreCase(thisOfferingSupportJavaVersion)) {
						// the iFix is bundled for a different Java than the one the offering uses
						String message = Messages.bind(BundledSDKContants.JAVA_SDK_ID_MAP
								.get(thisOfferingSupportJavaVersion)+(Utils.isSilent() ? " " : "\n\n")+Messages.SDK_IFix_Version_Match_action.trim()
						, ifixName);
							
							BundledSDKContants.logger.debug(className + " validateUserData - Messages.bind returns " + message);
							return new Status(IStatus.ERROR, "com.ibm.was.bundled.sdk.detection" ,  0,  message, null);
					}
				}
			}
		}

		BundledSDKContants.logger.debug(className + " validateUserData - no invalid bundled JDK iFixes, return OK status");
		}
		// Jobs that are neither installs nor updates also end here with OK.
		return  Status.OK_STATUS;
	}
	
	
	
	@Override
	public boolean shouldSkipValidation(Map userData) {
		// This is the same flag that makes validateUserData return OK early.
		if (Utils.skipChecking()) {
			return true;
		}
		return false;
	}

}
