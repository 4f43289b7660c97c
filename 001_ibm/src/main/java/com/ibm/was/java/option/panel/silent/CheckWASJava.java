/*
 * Decides which Java level the profile value 'user.wasjava' ends up holding during silent
 * command-line installs and updates, and reports a status for that choice. evaluate sends
 * prerequisite checks to performPrerequisiteCheck and every other evaluation to a check that
 * always passes. The prerequisite check skips uninstall, console and GUI runs. It reads the passed
 * value and the stored previous value, and on update or rollback it lines the stored value up with
 * the Java found on disk. It then branches on IBM i, standard install, supersedes, or
 * update/rollback, writes the choice through Utils.setUserData, and returns OK, a WARNING carrying
 * the Java 6 end-of-service summary, or an ERROR.
 */
package com.ibm.was.java.option.panel.silent;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.was.java.option.panel.Constants;
import com.ibm.was.java.option.panel.Utils;
import com.ibm.was.java.option.panel.internal.Messages;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class CheckWASJava implements ISelectionExpression {

  /**
   * The context must be an IAdaptable that can supply an IAgent, because both the cast and the
   * isCheckingPrerequisites call depend on it.
   */
  public IStatus evaluate(EvaluationContext context) {
    IStatus status = Status.OK_STATUS;
    IAdaptable adaptable = (IAdaptable) context;
    IAgent agent = adaptable.getAdapter(IAgent.class);

    if (agent.isCheckingPrerequisites()) {
      status = performPrerequisiteCheck(adaptable, agent);
    } else {
      status = performApplicabilityCheck(adaptable, agent);
    }
    
    return status;
  }
  
  /**
   * Applicability accepts every case; all decisions are made on the prerequisite path.
   */
  private IStatus performApplicabilityCheck(IAdaptable adaptable, IAgent agent) {
    return Status.OK_STATUS;
  }

  private IStatus performPrerequisiteCheck(IAdaptable adaptable, IAgent agent) {
    IStatus status = Status.OK_STATUS;
    Constants.logger.debug(CheckWASJava.class.getName() + " - performPrerequisiteCheck() begins");
    // For uninstall flow, skip validation.
    IAgentJob job = adaptable.getAdapter(IAgentJob.class);
    if(job.isUninstall()){
    	Constants.logger.debug(CheckWASJava.class.getName() + " - performPrerequisiteCheck() : Skipped for uninstall");
    	return status;
    }
    if(Utils.isConsole() || Utils.isGUI()){
    	Constants.logger.debug(CheckWASJava.class.getName() + " - performPrerequisiteCheck() : Skipped if not imcl mode");
    	return status; //Skip if not imcl mode. 
    }
    //check for user.wasjava property
    String wasJavaPassedValue = job.getAssociatedProfile().getUserData("user.wasjava");
    Constants.logger.debug(CheckWASJava.class.getName() + " - performPrerequisiteCheck() : passed or existing 'user.wasjava' is : " + wasJavaPassedValue);
    // Stored record of the previous Java choice, possibly null. In the supersedes branch null is
    // treated like java6, but in the update branch it is not.
    String wasJavaInternalValue = job.getAssociatedProfile().getUserData("user.internal.use.only.prev.wasjava");
    //compare internal wasjava property with java version in install location
    if(Utils.isUpdateRollback(job)){
    	// A detected installed Java replaces the stored value only when a stored value exists, the
    	// detected version is not empty, and the two differ. For example, stored 'java6' with
    	// 'java8' on disk makes java8 the value compared below.
    	String installedJavaVersion = Utils.getInstalledJavaVersion(job.getAssociatedProfile().getInstallLocation()); 
    	if(wasJavaInternalValue != null && !installedJavaVersion.isEmpty() && !installedJavaVersion.equals(wasJavaInternalValue)){
    		Constants.logger.debug(CheckWASJava.class.getName() + " - performPrerequisiteCheck() : interal user.wasjava does not match with installed java version."
    					+ "Overwrite internal user.wasjava=" + installedJavaVersion);
    		wasJavaInternalValue = installedJavaVersion;
    	}
    }
    Constants.logger.debug(CheckWASJava.class.getName() + " - performPrerequisiteCheck() : internal wasjava property=" + wasJavaInternalValue);

    // Shared start of the end-of-service message: the first description, a blank line, the second
    // paragraph, and the first bullet, ending in an open "- " for the next bullet.
    String java6SummaryDesc = Messages.LBL_UPDATE_JAVA_EOS_DESCRIPTION_1 + Constants.LINE_SEPARATOR  
			+ Constants.LINE_SEPARATOR + Messages.LBL_UPDATE_JAVA_EOS_DESCRIPTION_2 + Constants.LINE_SEPARATOR
			+ "-" + " " + Messages.LBL_UPDATE_JAVA_EOS_DESCRIPTION_2_1 + Constants.LINE_SEPARATOR + "-" + " "; 

	// Supplemental offerings close the bullet list with DESCRIPTION_2_3 alone. Other offerings add
	// DESCRIPTION_2_2 and DESCRIPTION_2_3 as two bullets and then the closing paragraph
	// DESCRIPTION_3. Each branch that warns uses this text as its WARNING message.
	String finalSummaryDesc = java6SummaryDesc +
			(Utils.isSupplementalOffering(job) ? Messages.LBL_UPDATE_JAVA_EOS_DESCRIPTION_2_3
			:
			//Below applies to standard or supersedes package.
			Messages.LBL_UPDATE_JAVA_EOS_DESCRIPTION_2_2 + Constants.LINE_SEPARATOR + "-" + " " 
			+ Messages.LBL_UPDATE_JAVA_EOS_DESCRIPTION_2_3 + Constants.LINE_SEPARATOR + Constants.LINE_SEPARATOR
			+ Messages.LBL_UPDATE_JAVA_EOS_DESCRIPTION_3);


    //For IBM i systems, ignore wasjava property specified. 
    if(Utils.isIBM_i(job)){ 
    	Constants.logger.info(CheckWASJava.class.getName() + " - performPrerequisiteCheck : " + Messages.MSG_INFO_IGNORED_WASJAVA + " " + wasJavaPassedValue);
    	// java6 is written and OK is returned with no warning, even when java8 was passed, and
    	// before any standard, supersedes or update logic runs.
    	Utils.setUserData(job, "java6");
		Constants.logger.info(CheckWASJava.class.getName() + Messages.LBL_INSTALL_JAVA_EOS_HEADER);
		return status;
    }
    //Standard package
    if(Utils.isStandardInstall(job)){
    	// For a standard install, an explicit value must be exactly "java6" or "java8". The match
    	// is case-sensitive with no trimming, so " java8" falls into the invalid-value branch.
    	if (wasJavaPassedValue != null) {
			if (wasJavaPassedValue.equals("java6")) {
				Utils.setUserData(job, "java6");
				Constants.logger.info(CheckWASJava.class.getName() + Messages.LBL_INSTALL_JAVA_EOS_HEADER);
				Constants.logger.debug(CheckWASJava.class.getName() + " - performPrerequisiteCheck() : specified 'user.wasjava' is " + wasJavaPassedValue);
				// java6 is accepted, but the result is a WARNING so the end-of-service summary
				// reaches the user.
				status = new Status(IStatus.WARNING, "com.ibm.was.java.option.panel", finalSummaryDesc);
				return status;
			} else if (wasJavaPassedValue.equals("java8")) {
				//check whether running JDK 8 is supported. 
				Constants.logger.debug(CheckWASJava.class.getName() + " - performPrerequisiteCheck() : specified 'user.wasjava' is " + wasJavaPassedValue);
				// java8 needs both an OK OS prerequisite status and isSupportJava8. If either
				// fails, the result is an ERROR and nothing is written.
				status =  Utils.checkOSPrereqForJava(job);
				if (!Utils.isSupportJava8(job) || !status.isOK()) {
					Constants.logger.debug(CheckWASJava.class.getName() + " - createPanelControls() " +
							"status is not OK, or your operating system does not meet the system requirements for Java SDK 8. ");
					// Error text: the not-supported message with the reference page, a blank line,
					// then the invalid-value hint.
					StringBuilder errorMsg = new StringBuilder(Messages.LBL_INSTALL_JAVA_NOT_SUPPORTED_1 + " "
							+ "http://www-01.ibm.com/support/docview.wss?uid=swg27045339" + Constants.LINE_SEPARATOR
							+ Constants.LINE_SEPARATOR);
					errorMsg.append(Messages.MSG_ERROR_INVALID_VALUE_2);
					return new Status(IStatus.ERROR, "com.ibm.was.java.option.panel", errorMsg.toString());
				} else {
					Utils.setUserData(job, "java8");
				}
				return Status.OK_STATUS;
			} else {
				Constants.logger.debug(CheckWASJava.class.getName() + " - performPrerequisiteCheck() : 'user.wasjava' is invalid : " + wasJavaPassedValue);
				// With a response file the ERROR holds only the short invalid-value text. On a
				// plain command line, the silent-install hint and the second invalid-value message
				// are appended, each after a blank line.
				if(Utils.isResponseFileUsed()){
					status = new Status(IStatus.ERROR, "com.ibm.was.java.option.panel",
							Messages.MSG_ERROR_INVALID_VALUE_1);
				} else {
					StringBuilder errorMsg = new StringBuilder(Messages.MSG_ERROR_INVALID_VALUE_1
							+ Constants.LINE_SEPARATOR + Constants.LINE_SEPARATOR);
					errorMsg.append(Messages.MSG_WARNING_SILENT_INSTALL_2 + Constants.LINE_SEPARATOR + Constants.LINE_SEPARATOR);
					errorMsg.append(Messages.MSG_ERROR_INVALID_VALUE_2);
					status = new Status(IStatus.ERROR, "com.ibm.was.java.option.panel",
							errorMsg.toString());
				}
				return status;
			}
		}else{	
			Constants.logger.debug(CheckWASJava.class.getName() + " - performPrerequisiteCheck() : 'user.wasjava' is null");
			//Check OS prerequisites and, if supported, set default user.wasjava=java8
			IStatus prereqStatus =  Utils.checkOSPrereqForJava(job);
			// The java8 default applies only to a supplemental offering whose OS check is OK and
			// that supports Java 8. Any other case, including a standard offering on a capable OS,
			// ends in the ERROR below.
			if(Utils.isSupplementalOffering(job) && prereqStatus.isOK() && Utils.isSupportJava8(job)){
				Constants.logger.debug(CheckWASJava.class.getName() + " - performPrerequisiteCheck() : 'user.wasjava' is not passed. Set default 'user.wasjava' : " + "java8");
				Utils.setUserData(job, "java8");
    		}else{
				status = new Status(IStatus.ERROR, "com.ibm.was.java.option.panel",
							Messages.LBL_JAVA_EOS_MSG+ Constants.LINE_SEPARATOR + Constants.LINE_SEPARATOR +						
							Messages.LBL_INSTALL_JAVA_EOS_DESCRIPTION + Constants.LINE_SEPARATOR + Constants.LINE_SEPARATOR +
							Messages.MSG_WARNING_SILENT_INSTALL_1 + Constants.LINE_SEPARATOR + Constants.LINE_SEPARATOR +
							Messages.MSG_WARNING_SILENT_INSTALL_2 + Constants.LINE_SEPARATOR + Constants.LINE_SEPARATOR +
							Messages.MSG_WARNING_SILENT_INSTALL_3);
	    		return status;
			}
		}
	}else if(Utils.isSupercedes(job)){
		// Supersedes: the stored value decides. With no passed value, a stored null or java6 gives
		// java6 plus a WARNING, and a stored java8 keeps java8. Any other stored value writes
		// nothing and returns OK.
		if(wasJavaPassedValue == null){
			if(wasJavaInternalValue == null || wasJavaInternalValue.equals("java6")){
				Constants.logger.info(CheckWASJava.class.getName() + Messages.LBL_INSTALL_JAVA_EOS_HEADER);
				Constants.logger.debug(CheckWASJava.class.getName() + " - performPrerequisiteCheck() : set 'user.wasjava' : " + "java6");
				Utils.setUserData(job, "java6");
				status = new Status(IStatus.WARNING, "com.ibm.was.java.option.panel",
						finalSummaryDesc);
			}else if(wasJavaInternalValue.equals("java8")){
				Constants.logger.debug(CheckWASJava.class.getName() + " - performPrerequisiteCheck() : set 'user.wasjava' : " + "java8");
				Utils.setUserData(job, "java8");
			}
		}else if(wasJavaPassedValue.equals("java6")){
			// A passed java6 only warns when the stored value is null or java6, and in that case
			// nothing new is written. A stored java8 overrides the passed value and is logged as
			// ignoring it.
			if(wasJavaInternalValue == null || wasJavaInternalValue.equals("java6")){
				status = new Status(IStatus.WARNING, "com.ibm.was.java.option.panel",
						finalSummaryDesc);
			}else if(wasJavaInternalValue.equals("java8")){
				Constants.logger.debug(CheckWASJava.class.getName() + " - performPrerequisiteCheck() : set 'user.wasjava' : " + "java8");
				Utils.setUserData(job, "java8");
				Constants.logger.info(CheckWASJava.class.getName() + " - " + Messages.MSG_INFO_IGNORED_WASJAVA + " " + wasJavaPassedValue);
			}
		}else if(wasJavaPassedValue.equals("java8")){
			// A passed java8 is turned into java6 with a WARNING when the stored value is null or
			// java6. When the stored value is java8, nothing is written and OK is returned.
			if(wasJavaInternalValue == null || wasJavaInternalValue.equals("java6")){
				Constants.logger.info(CheckWASJava.class.getName() + Messages.LBL_INSTALL_JAVA_EOS_HEADER);
				Constants.logger.debug(CheckWASJava.class.getName() + " - performPrerequisiteCheck() : set 'user.wasjava' : " + "java6");
				Utils.setUserData(job, "java6");
				Constants.logger.info(CheckWASJava.class.getName() + " - " + Messages.MSG_INFO_IGNORED_WASJAVA + " " + wasJavaPassedValue);
				status = new Status(IStatus.WARNING, "com.ibm.was.java.option.panel",
						finalSummaryDesc);
				return status;
			}
		}else{
			// Any other passed value is handled like no value, and is then logged as ignored. The
			// java6 path returns before that log line, so only the java8 and unmatched-stored
			// cases reach it.
			if(wasJavaInternalValue == null || wasJavaInternalValue.equals("java6")){
				Constants.logger.info(CheckWASJava.class.getName() + Messages.LBL_INSTALL_JAVA_EOS_HEADER);
				Constants.logger.debug(CheckWASJava.class.getName() + " - performPrerequisiteCheck() : set 'user.wasjava' : " + "java6");
				Utils.setUserData(job, "java6");
				status = new Status(IStatus.WARNING, "com.ibm.was.java.option.panel",
						finalSummaryDesc);
				return status;
			}else if(wasJavaInternalValue.equals("java8")){
				Constants.logger.debug(CheckWASJava.class.getName() + " - performPrerequisiteCheck() : set 'user.wasjava' : " + wasJavaInternalValue);
				Utils.setUserData(job, wasJavaInternalValue);
			}
			Constants.logger.info(CheckWASJava.class.getName() + " - " + Messages.MSG_INFO_IGNORED_WASJAVA + " " + wasJavaPassedValue.trim());
		}
		return status;
	}else if(job.isUpdate() || job.isRollback()){
		
		//determine installed offering, to compare
		IProfile profile = job.getAssociatedProfile();
		// Without an offering on the job, or an installed copy of it in the profile, nothing is
		// decided and OK is returned.
		IOffering offering = job.getOffering();
		if(offering == null){
			return status;
		}
		IOffering installedOffering = agent.findInstalledOffering(profile, offering.getIdentity());
		if(installedOffering == null){
			return status;
		}
		boolean shouldWarn = Utils.compareVersion(installedOffering,
				"8.5.5.10") <= 0 ? true : false;
		
		// With no passed value, either shouldWarn or a stored java6 leads to java6 with a WARNING.
		// Otherwise nothing is written and OK is returned.
		if(wasJavaPassedValue == null){
			if(shouldWarn || ((wasJavaInternalValue != null) && ("java6".equals(wasJavaInternalValue)))){
				Constants.logger.info(CheckWASJava.class.getName() + Messages.LBL_INSTALL_JAVA_EOS_HEADER);
				Constants.logger.debug(CheckWASJava.class.getName() + " - performPrerequisiteCheck() : set 'user.wasjava' : " + "java6");
				Utils.setUserData(job, "java6");
				status = new Status(IStatus.WARNING, "com.ibm.was.java.option.panel",
						finalSummaryDesc);			
			}
		} else if(wasJavaPassedValue.equals("java6")){
			// A passed java6 is kept with a WARNING under the same test. Failing that, a stored
			// java8 wins, and with no stored value nothing is written.
			if(shouldWarn || ((wasJavaInternalValue != null) && ("java6".equals(wasJavaInternalValue)))){
				Constants.logger.info(CheckWASJava.class.getName() + Messages.LBL_INSTALL_JAVA_EOS_HEADER);
				Constants.logger.debug(CheckWASJava.class.getName() + " - performPrerequisiteCheck() : set 'user.wasjava' : " + "java6");
				Utils.setUserData(job, "java6");
				status = new Status(IStatus.WARNING, "com.ibm.was.java.option.panel",
						finalSummaryDesc);
			}else if((wasJavaInternalValue != null) && (wasJavaInternalValue.equals("java8"))){
				//else fallback to jdk8
				Constants.logger.debug(CheckWASJava.class.getName() + " - performPrerequisiteCheck() : set 'user.wasjava' : " + "java8");
				Utils.setUserData(job, "java8");
				Constants.logger.info(CheckWASJava.class.getName() + " - " + Messages.MSG_INFO_IGNORED_WASJAVA + " " + "java8");
			}
		}else if(wasJavaPassedValue.equals("java8")){
			// A passed java8 is overridden to java6 with a WARNING whenever shouldWarn holds or
			// java6 is stored. Otherwise nothing is written.
			if(shouldWarn || ((wasJavaInternalValue != null) && wasJavaInternalValue.equals("java6"))){
				Constants.logger.info(CheckWASJava.class.getName() + Messages.LBL_INSTALL_JAVA_EOS_HEADER);
				Constants.logger.debug(CheckWASJava.class.getName() + " - performPrerequisiteCheck() : set 'user.wasjava' : " + "java6");
				Utils.setUserData(job, "java6");
				Constants.logger.info(CheckWASJava.class.getName() + " - " + Messages.MSG_INFO_IGNORED_WASJAVA + " " + "java8");
				status = new Status(IStatus.WARNING, "com.ibm.was.java.option.panel",
						finalSummaryDesc);
			}
		}else{
			// For an unrecognized passed value, a stored java6 or java8 is kept when shouldWarn is
			// false. shouldWarn or a null stored value forces java6, but this branch never sets a
			// WARNING.
			if(!shouldWarn && (wasJavaInternalValue != null)){
				if(wasJavaInternalValue.equals("java6") || wasJavaInternalValue.equals("java8")){
					if(wasJavaInternalValue.equals("java6")){
						Constants.logger.info(CheckWASJava.class.getName() + Messages.LBL_INSTALL_JAVA_EOS_HEADER);
					}
					Constants.logger.debug(CheckWASJava.class.getName() + " - performPrerequisiteCheck() : set 'user.wasjava' : " + wasJavaInternalValue);
					Utils.setUserData(job, wasJavaInternalValue);
				}
			}
			else{
				Constants.logger.info(CheckWASJava.class.getName() + Messages.LBL_INSTALL_JAVA_EOS_HEADER);
				Constants.logger.debug(CheckWASJava.class.getName() + " - performPrerequisiteCheck() : set 'user.wasjava' : " + "java6");
				Utils.setUserData(job, "java6");
			}
			Constants.logger.info(CheckWASJava.class.getName() + " - " + Messages.MSG_INFO_IGNORED_WASJAVA + " " + wasJavaPassedValue.trim());
		}
	}
    // Reached with OK or a WARNING from the branches above. It is also reached after the
    // supplemental java8 default, and when the job is none of the handled kinds.
    return status;
 }
}
