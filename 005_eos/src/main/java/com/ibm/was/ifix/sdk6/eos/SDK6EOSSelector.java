/*
 * Decides whether installing a fix should raise a Java SDK 6 end-of-support warning. evaluate
 * first honors a system-property opt-out, then adapts the context to an agent job and profile.
 * Only an install job with a profile and no offering goes on to fetch its fix by reflection and
 * test the fix ID against the SDK6 iFix pattern. A match returns a WARNING status built from three
 * localized messages; every other path, including an exception, returns OK.
 */
package com.ibm.was.ifix.sdk6.eos;

import static com.ibm.was.ifix.sdk6.eos.SDK6EOSContants.INSTALL_JAVA_KC_URL;
import static com.ibm.was.ifix.sdk6.eos.SDK6EOSContants.LINE_SEPARATOR;
import static com.ibm.was.ifix.sdk6.eos.SDK6EOSContants.PLUGIN_ID;
import static com.ibm.was.ifix.sdk6.eos.SDK6EOSContants.S_DISABLE_DETECT_BUNDLED_SDK_DETECTION;
import static com.ibm.was.ifix.sdk6.eos.SDK6EOSContants.S_JDK_IFIX6_KEY;
import static com.ibm.was.ifix.sdk6.eos.SDK6EOSContants.logger;

import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.was.ifix.sdk6.eos.was.WASMessages;

import java.lang.reflect.Method;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class SDK6EOSSelector implements ISelectionExpression{
	
	private static final String className = "com.ibm.was.ifix.sdk6.eos.SDK6EOSSelector";
	
	/* (non-Javadoc)
	 * @see com.ibm.cic.common.core.model.ISelectionExpression#evaluate(com.ibm.cic.common.core.model.ISelectionExpression.EvaluationContext)
	 */
	@Override
	public IStatus evaluate(EvaluationContext context) {
		if (skipChecking()) {
			logger.debug(className + " evaluate - " + "user specified to skip checking for sdk6 eos bundle, return OK status");
			return Status.OK_STATUS;
		}

		IProfile profile = getProfile(context);
		boolean isInstallAction = true;
		IAgentJob job = ((IAdaptable) context).getAdapter(IAgentJob.class);
		if ((job != null) && (job.isUninstall()))
			isInstallAction = false;
		// Uninstalls, a missing profile or job, and jobs that carry an offering all skip the fix
		// lookup and return OK.
		if ((isInstallAction) && (profile != null) && (job != null) && (job.getOffering() == null)) {
			//iFix java fix id use IFix#getIdentity()#getId()
			try{
				// getFix is looked up on the job's runtime class; a class without it makes
				// getMethod throw, which is caught below.
				Method getFixMethod = job.getClass().getMethod("getFix", null);
				if(getFixMethod != null){
					String fixId = ((IFix)getFixMethod.invoke(job)).getIdentity().getId();
					if(fixId.matches(S_JDK_IFIX6_KEY)){
						String msg = WASMessages.LBL_JAVA_EOS_MSG.trim() + LINE_SEPARATOR + LINE_SEPARATOR
								+ WASMessages.LBL_INSTALL_JAVA_EOS_DESCRIPTION.trim() + LINE_SEPARATOR + LINE_SEPARATOR
								+ Messages.bind(Messages.LBL_INSTALL_JAVA_EOS_3, INSTALL_JAVA_KC_URL).trim();	
						return new Status(Status.WARNING, PLUGIN_ID, msg);
					}
				}
				
			}catch(Exception e){
			// A null fix or identity, or a reflection failure, is only logged, and the result is
			// OK.
			logger.debug(className + " evaluate - " + "exception caught "+ e.getMessage());	
			}
		}

		logger.debug(className + " evaluate - " + "not show SDK6 EOS message, return OK status");
		return Status.OK_STATUS;
	}
	
	/**
	 * Boolean.getBoolean is true only when the property is set to "true", ignoring case.
	 */
	public static boolean skipChecking(){
		logger.debug(className + " - " + "skipChecking()");
		
		/*
		 * check if we need skip checking sdk6 eos bundle via was.install.disable.ifix.sdk6.eos 
		 */
	    boolean skipSDK6FixPackEOSChecking =Boolean.getBoolean(S_DISABLE_DETECT_BUNDLED_SDK_DETECTION);
	    logger.debug(className + " skipChecking - " + "Boolean value of java system property was.install.disable.ifix.sdk6.eos is '" + skipSDK6FixPackEOSChecking +"'");
	    
	    return skipSDK6FixPackEOSChecking;
	}
	
	/**
	 * Returns null when the context isn't adaptable or gives no IProfile.
	 */
	public static IProfile getProfile(EvaluationContext context) {
		if (!(context instanceof IAdaptable))
			return null;
		Object profile = ((IAdaptable) context).getAdapter(IProfile.class);
		if (!(profile instanceof IProfile))
			return null;
		return (IProfile) profile;
	}

}
