package com.ibm.was.bundled.sdk.detection;

import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.ISelectionExpression;

import java.lang.reflect.Method;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class DetectBundledSDKSelector implements ISelectionExpression {

	private static final String className = "com.ibm.was.bundled.sdk.detection.DetectBundledSDKSelector";
	
	
	public IStatus evaluate(EvaluationContext context) {

		IStatus status = Status.OK_STATUS;

		if (Utils.skipChecking()) {
			BundledSDKContants.logger.debug( className + " evaluate - user specified to skip checking for bundled sdk detection, return OK status");
			return status;
		}
		
		// First make sure this is tWAS offering 8.5.5.11 or greater (and only one offering)
		IProfile profile = Utils.getProfile(context);
		boolean isTWASOffering8_5_5_11up = Utils.isTWASOffering8_5_5_11up(profile);

		if (!isTWASOffering8_5_5_11up) {
			BundledSDKContants.logger.debug( className + " evaluate - not tWAS offering or version is lower than 8.5.5.10, return OK status");
			return status;
		}

		IAgentJob ijob = ((IAdaptable) context).getAdapter(IAgentJob.class);
	    // A missing job counts as an install, but the next condition still requires a job.
	    boolean isInstall = (ijob == null || !ijob.isUninstall());
	    
	    // A job with no offering is treated as a fix job.
	    if (isInstall && profile != null && ijob != null && ijob.getOffering() == null) {
			try {
				// getFix is looked up on the job's runtime class; if it is absent, getMethod
				// throws and the catch below leads to OK.
				Method method = ijob.getClass().getMethod("getFix", new Class[0]);
				if (method != null) {
					String prevUserWASJavaVersion = Utils.getUserWasJavaProp(profile);
					IFix fix = (IFix) method.invoke(ijob);
				    String iFixJavaVersion = Utils.getThisJDKIFixBundledJavaVersion(fix.getIdentity().getId());
				    
				    // Example: a recorded java6 with an iFix id containing -WASBundledSDK8 gives
				    // java8, so the case-insensitive mismatch fails; a null on either side passes.
				    if (iFixJavaVersion != null && prevUserWASJavaVersion != null && !iFixJavaVersion.equalsIgnoreCase(prevUserWASJavaVersion)) {
				    
			    	    StringBuffer s = new StringBuffer();
			    	    
						// A space separates the parts in silent mode and a blank line otherwise;
						// bind then puts the fix id into the text.
						s.append(BundledSDKContants.JAVA_SDK_ID_MAP.get(prevUserWASJavaVersion)).append(Utils.isSilent() ? " " : "\n\n").append(Messages.SDK_IFix_Version_Match_action.trim());					    
						String message = Messages.bind(s.toString(), (fix.getIdentity().getId()));
						BundledSDKContants.logger.debug( className + " evaluate - Messages.bind returns " + message);
						return new Status(IStatus.ERROR, BundledSDKContants.PLUGIN_ID, 0, message, null);
				    }
				}
			} catch (Exception e) {
				BundledSDKContants.logger.debug( className + " evaluate - exception caught " + e.getMessage());
			}
	    }
    
	    BundledSDKContants.logger.debug( className + " evaluate - no invalid bundled JDK iFixes, return OK status");
	    return status;
    }

}
