/*
 * Checks the 'user.wasjava' value for silent modify jobs. shouldSkipValidation runs first and
 * caches the adaptable, agent, jobs and offering job in fields. validateUserData reads that cached
 * job, so it depends on shouldSkipValidation having returned false first. Validation always
 * returns OK: when the stored previous value is java6 or java8 and a non-blank value was passed,
 * it writes the stored value back instead of the passed one.
 */
package com.ibm.was.java.option.panel.silent;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.common.core.model.UserDataValidator;
import com.ibm.was.java.option.panel.Constants;
import com.ibm.was.java.option.panel.Utils;
import com.ibm.was.java.option.panel.internal.Messages;

import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ValidateWASJava extends UserDataValidator {

	private IAgent agent;
	private IAdaptable adaptable;
	private IAgentJob[] jobs;
	private IAgentJob job;

	public IStatus validateUserData(Map properties) {
		// properties must contain a 'user.wasjava' entry, because its value is converted with
		// toString.
		String wasJavaPassedValue = properties.get("user.wasjava").toString();
		Constants.logger.debug(ValidateWASJava.class.getName() + " - shouldSkipValidation() : passed or existing 'user.wasjava' is : " + wasJavaPassedValue);
		String wasJavaInternalValue = job.getAssociatedProfile().getUserData("user.internal.use.only.prev.wasjava");
		 //compare internal wasjava property with java version in install location
	    if(Utils.isUpdateRollback(job)){
	    	// Same reconciliation as the prerequisite check: on update or rollback, a detected
	    	// installed Java that differs from the stored value replaces it.
	    	String installedJavaVersion = Utils.getInstalledJavaVersion(job.getAssociatedProfile().getInstallLocation()); 
	    	if(wasJavaInternalValue != null && !installedJavaVersion.isEmpty() && !installedJavaVersion.equals(wasJavaInternalValue)){
	    		Constants.logger.debug(ValidateWASJava.class.getName() + " - validateUserData() : interal user.wasjava does not match with installed java version."
	    					+ "Overwrite internal user.wasjava=" + installedJavaVersion);
	    		wasJavaInternalValue = installedJavaVersion;
	    	}
	    }
		Constants.logger.debug(ValidateWASJava.class.getName() + " - validateUserData() : internal wasjava property=" + wasJavaInternalValue);
		
		//a known internal wasjava value overrides the passed user.wasjava value
		if((wasJavaInternalValue != null) && (wasJavaPassedValue != null) && ((wasJavaInternalValue.equals("java6")) || wasJavaInternalValue.equals("java8"))){
			// A blank passed value leaves the profile untouched. For example, stored java8 with
			// passed "java6" logs the passed value as ignored and writes java8 back.
			if(!wasJavaPassedValue.trim().isEmpty()){
				Constants.logger.info(ValidateWASJava.class.getName() + " - " + Messages.MSG_INFO_IGNORED_WASJAVA + " " + wasJavaPassedValue);
				Utils.setUserData(job, wasJavaInternalValue);
			}
			return Status.OK_STATUS;
		}
		return Status.OK_STATUS;
	}

	public boolean shouldSkipValidation(Map properties) {
		Constants.logger.debug(ValidateWASJava.class.getName() + " - shouldSkipValidation() begins");
		 // Get the current agent
		adaptable = getAdaptable();
		agent = adaptable.getAdapter(IAgent.class);
        // With no agent, or an agent that skips the install, there is nothing to validate.
        if (agent == null || agent.isSkipInstall()) {
        	return true;
        }
        // Only silent command-line runs go on past this point.
        if(Utils.isConsole() || Utils.isGUI()){
        	Constants.logger.debug(ValidateWASJava.class.getName() + " - shouldSkipValidation() : Skipped if not imcl mode");
        	return true;
        }
        jobs = adaptable.getAdapter(IAgentJob[].class);
	    if (jobs != null && jobs.length > 0) {
	    	// Validation stays on only when the offering job found among the agent's jobs is a
	    	// modify job. That job is kept in the field that validateUserData reads.
	    	job = Utils.getOfferingJob(jobs);
		    if (job != null && job.isModify()) {
		    	return false;
		    }
	    	Constants.logger.debug(ValidateWASJava.class.getName() + " - shouldSkipValidation() : Skipped if not modify flow");
	    	return true;
	    }
		return true;
	}

}
