package com.ibm.was.bundled.sdk.detection;

import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.ws.pak.internal.utils.VersionUtils;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IAdaptable;

public class Utils {
		
	private static final String className = "com.ibm.was.bundled.sdk.detection.Utils";
	 
	/**
	 * get bundle Java Version of this JDK iFix
	 * @param iFixId
	 * @return
	 */

	public static String getThisJDKIFixBundledJavaVersion(String iFixId) {
		 // Match jdk iFix
		String regex = BundledSDKContants.S_JDK_IFIX_KEY;
		String jdkIfixKey = regex.toLowerCase();
		Pattern p = Pattern.compile(jdkIfixKey);
		// Lowercasing both the pattern and the ID makes the match case-insensitive.
		Matcher m = p.matcher(iFixId.toLowerCase());
		if (m.matches()) {
			BundledSDKContants.logger.debug( className+" getThisJDKIFixBundledJavaVersion - matched ifix matcher.group(2): " + m.group(2) + " matcher.group(4)" + m.group(4));
			// Returns null when the ID does not match; group 2 is checked first.
			if ( m.group(2) != null ) return BundledSDKContants.S_USER_WASJAVA_JAVA8;
			else
			if ( m.group(4) != null ) return BundledSDKContants.S_USER_WASJAVA_JAVA6;
		}
		BundledSDKContants.logger.debug( className+" getThisJDKIFixBundledJavaVersion - not matched ifix " + iFixId);
			
		return null;
	}	
	
	private static String m_sEclipseCmd = null;

	/**
	 * Check jvm property was.install.disable.bundled.sdk.detection to see if we should disable bundled sdk detection
	 * 
	 * @return
	 */
	static public boolean skipChecking() {
		// No caching here, so a property change takes effect on the next call.
		BundledSDKContants.logger.debug(className + " - skipChecking()");     
		String key = BundledSDKContants.S_DISABLE_DETECT_BUNDLED_SDK_DETECTION;
		boolean ret = Boolean.getBoolean(key);
		BundledSDKContants.logger.debug(className + " skipChecking - Boolean value of java system property " + key + " is '" + ret + "'");
		return ret;
	}
	
    static public String getUserWasJavaProp(IProfile currentProfile) {
		// The profile must not be null. The result is null if no Java ID was ever stored.
		String prevUserWasJava = currentProfile.getUserData(BundledSDKContants.S_KEY_USER_WASJAVA);
		BundledSDKContants.logger.debug(className + " - getUserProp() : " + BundledSDKContants.S_KEY_USER_WASJAVA + " = " + prevUserWasJava);
		
    	return prevUserWasJava;
    }

	private static final String S_ECLIPSE_COMMANDS = "eclipse.commands";
	private static final String[] S_SILENT_ARGs = { "-silent", "-s" };

	/**
	 * Determine if this is a silent install
	 * 
	 * @return
	 */
	static public boolean isSilent() {
		// The first non-null value is cached. While the property is absent, it is re-read on every
		// call.
		if (null == m_sEclipseCmd) {
			m_sEclipseCmd = System.getProperties().getProperty(S_ECLIPSE_COMMANDS);
		}
		// no launcher command line available, so not a silent install
		if (null == m_sEclipseCmd) {
			return false;
		}
		// Only an exact whitespace-separated token "-silent" or "-s" (any case) counts; "-silentX"
		// does not.
		String[] args = m_sEclipseCmd.split("[ \t\n\r]");
		for (String arg : args) {
			for (String silentArg : S_SILENT_ARGs) {
				if (silentArg.equalsIgnoreCase(arg.trim())) {
					return true;
				}
			}
		}
		return false;
	}


	/**
	 * Gets the IProfile (but answers null if the context does not have an
	 * IProfile).
	 * 
	 * @param context
	 * @return
	 */
	static public IProfile getProfile(ISelectionExpression.EvaluationContext context) {
		// Returns null when the context cannot adapt to a profile.
		if (!(context instanceof IAdaptable)) {
			return null;
		}
		Object o = ((IAdaptable) context).getAdapter(IProfile.class);
		if (!(o instanceof IProfile)) {
			return null;
		}
		return (IProfile) o;
	}

	static public boolean isTWASOffering(String offeringId) {
		for (String x : BundledSDKContants.tWAS_OFFERINGs ) {
			// Case-sensitive prefix test; a null ID throws.
			if (offeringId.startsWith(x)) {
				return true;
			}
		}
		return false;
	}
	
    /**
     * Determines whether the profile has exactly one installed tWAS offering 
     * with version >= BundledSDKContants.S_OFFERING_VERSION_SUPPORT_BUNDLED_JAVA8.
     *
     * @return
     */
	
    public static boolean isTWASOffering8_5_5_11up(IProfile profile) {
    	// Counts installed tWAS offerings at or above the Java 8 version. An offering whose data
    	// throws is logged and not counted.
    	int ret = 0;
    	
    	if (profile != null && profile.getInstalledOfferings() != null && profile.getInstalledOfferings().length > 0) {
	    	IOffering[] installOfferings = profile.getInstalledOfferings();
	    	
	    	for (IOffering io : installOfferings) {
	    		try {
	    			if (isTWASOffering(io.getIdentity().getId())) {
	    		        String version = io.getInformation().getVersion();
	    		        if (VersionUtils.compareVersions(version, BundledSDKContants.S_OFFERING_VERSION_SUPPORT_BUNDLED_JAVA8) >= 0) {
	    		        	ret++;
	    		        }
	    		        }
	    		       } catch (Exception e) {
	    		    	   BundledSDKContants.logger.debug( className + " isTWASOffering8_5_5_11up - exception caught " + e.getMessage());	    		    	   
	    		       } 
	    		}
    	}
    	// If there is one and only one offering returned, we want to fail...
    	if (ret == 1) {
    		return true;
    	}
    	return false;
    }
    
    /**
     * check if offering type is upgradeable for modify
     * @param io1 - the offering to install
     * @param io2 - the installed offering
     * @return
     */
    public static boolean isOfferingTypeUpgradeableModify(final IOffering io1, final IOffering io2) {
        boolean isUpgradeable = false;
        String id1 = io1.getIdentity().getId();
        String id2 = io2.getIdentity().getId();
        BundledSDKContants.logger.debug( className + " isOfferingTypeUpgradeableModify - com.ibm.was.bundled.sdk.detection Offering name is: " + id1 + " - " + id2);
        // check if they are the same offering type
        if (id1.equalsIgnoreCase(id2)) {
            isUpgradeable = true;
        } else {
            for (int i=0; i<BundledSDKContants.SUPERCEDE_OFFERING_MATCH.length; i++) {
                // Starts at 1 because element 0 is the new offering's prefix, not a target.
                for (int j=1; j<BundledSDKContants.SUPERCEDE_OFFERING_MATCH[i].length; j++) {
                    if (id1.startsWith(BundledSDKContants.SUPERCEDE_OFFERING_MATCH[i][0])) {
                        if (id2.startsWith(BundledSDKContants.SUPERCEDE_OFFERING_MATCH[i][j])) {
                            isUpgradeable = true;
                            break;
                        }
                    }
                    if (isUpgradeable)
                        break;
                }
            }
        }
        if (isUpgradeable) {
            BundledSDKContants.logger.debug( className + " isOfferingTypeUpgradeableModify - com.ibm.was.bundled.sdk.detection isUpgrade = TRUE ");	
        } else {
            BundledSDKContants.logger.debug( className + " isOfferingTypeUpgradeableModify - com.ibm.was.bundled.sdk.detection isUpgrade = FALSE ");
        }
        return isUpgradeable;
    }
    
    /**
     * check if profile is upgrade/modify of the the offering 
     * @param currentProfile
     * @param newOffering
     * @return
     */
    static public boolean isUpgradeModify(IProfile currentProfile, IOffering newOffering) {
        String installLocationName = currentProfile.getInstallLocation();
        // if the profile is used to be WAS offering, but it's dir has been removed, means not detect profile upgrade/modify
        if (installLocationName != null && !new File(installLocationName).exists()) {
            return false;
        }
        // check if all offerings in this profile. 
        IOffering[] installedOfferings = currentProfile.getInstalledOfferings();
        // A profile with no offering list is never an upgrade.
        if (installedOfferings != null) {
            for (int i=0; i<installedOfferings.length; i++) {
                BundledSDKContants.logger.debug( className + " isUpgradeModify - Installed offering: " + installedOfferings[i].getIdentity().getId() + ", version: " + installedOfferings[i].getInformation().getVersion());
                // check if the offering type if it's upgradeable
                if (isOfferingTypeUpgradeableModify(newOffering, installedOfferings[i])) {
                    BundledSDKContants.logger.debug( "com.ibm.was.bundled.sdk.detection isUpgradeable");
                    return true;
                }
            }
        } else {
            return false;
        }
        return false;
    }

	
}
