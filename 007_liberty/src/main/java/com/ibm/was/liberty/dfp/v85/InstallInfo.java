/*
 * Keeps install state as string user data on an IProfile under fixed keys, so the values live on
 * the profile and this class holds no per-install state. initialize gives every key a starting
 * value. reset clears only the feature-related keys and keeps the version and offering id. Each
 * getter and setter reads or writes one key. debug logs every key with the profile id. All methods
 * are static, and each one needs a non-null profile because it calls the profile directly.
 */
package com.ibm.was.liberty.dfp.v85;

import com.ibm.cic.agent.core.api.IProfile;

public class InstallInfo {

	/**
	 * These fields are private and static but not final. Each one names a single profile user data
	 * entry that the methods below read or write.
	 */
	private static String key_version = "user.dfp.version";
    private static String key_OfferingId = "user.dfp.offeringid";
    private static String key_installfeature = "user.dfp.installfeature";
    private static String key_totalinstallsize = "user.dfp.totalinstallsize";
    private static String key_featurelist = "user.dfp.featurelist";
    private static String key_featurenamelist = "user.dfp.featurenamelist";
    private static String key_sizelist = "user.dfp.sizelist";

    public static void debug(IProfile profile){
    	// Each line logs the class name, the profile id, a label and the stored value. The label
    	// is a literal copy of the field name, not the key string, so changing a key does not
    	// change what the log shows.
    	Constants.logger.debug(InstallInfo.class.getName() + " - Profile : " + profile.getProfileId() + " ; " + "USERDATA_FEATURES" + " : " + profile.getUserData(Constants.USERDATA_FEATURES));
    	Constants.logger.debug(InstallInfo.class.getName() + " - Profile : " + profile.getProfileId() + " ; " + "USERDATA_ACCEPT_LICENSE" + " : " + profile.getUserData(Constants.USERDATA_ACCEPT_LICENSE));
    	Constants.logger.debug(InstallInfo.class.getName() + " - Profile : " + profile.getProfileId() + " ; " + "key_OfferingId" + " : " + profile.getUserData(key_OfferingId));
    	Constants.logger.debug(InstallInfo.class.getName() + " - Profile : " + profile.getProfileId() + " ; " + "key_version" + " : " + profile.getUserData(key_version));
    	Constants.logger.debug(InstallInfo.class.getName() + " - Profile : " + profile.getProfileId() + " ; " + "key_installfeature" + " : " + profile.getUserData(key_installfeature));
    	Constants.logger.debug(InstallInfo.class.getName() + " - Profile : " + profile.getProfileId() + " ; " + "key_totalinstallsize" + " : " + profile.getUserData(key_totalinstallsize));
    	Constants.logger.debug(InstallInfo.class.getName() + " - Profile : " + profile.getProfileId() + " ; " + "key_featurelist" + " : " + profile.getUserData(key_featurelist));
    	Constants.logger.debug(InstallInfo.class.getName() + " - Profile : " + profile.getProfileId() + " ; " + "key_featurenamelist" + " : " + profile.getUserData(key_featurenamelist));
    	Constants.logger.debug(InstallInfo.class.getName() + " - Profile : " + profile.getProfileId() + " ; " + "key_sizelist" + " : " + profile.getUserData(key_sizelist));
    }

    /**
     * Clears the license, features, version and offering id to empty strings and sets the install
     * flag to "true". The size and list keys get a seven-space string instead.
     */
    public static void initialize(IProfile profile){
    	profile.setUserData(Constants.USERDATA_FEATURES,"");
    	profile.setUserData(Constants.USERDATA_ACCEPT_LICENSE, "");
    	profile.setUserData(key_version, "");
    	profile.setUserData(key_OfferingId, "");
        profile.setUserData(key_installfeature, "true");
        // The seven-space placeholder is also written by reset. Code that reads these four keys
        // before they are set gets whitespace back, not an empty string.
        profile.setUserData(key_totalinstallsize, "       ");
        profile.setUserData(key_featurelist, "       ");
        profile.setUserData(key_featurenamelist, "       ");
        profile.setUserData(key_sizelist, "       ");
    }
    
    /**
     * Unlike initialize, this sets the install flag to "false" and leaves the version and offering
     * id unchanged.
     */
    public static void reset(IProfile profile){
    	profile.setUserData(key_installfeature, "false");
    	profile.setUserData(key_totalinstallsize, "       ");
    	profile.setUserData(key_featurelist, "       ");
    	profile.setUserData(key_featurenamelist, "       ");
    	profile.setUserData(key_sizelist, "       ");
    	profile.setUserData(Constants.USERDATA_FEATURES,"");
    	profile.setUserData(Constants.USERDATA_ACCEPT_LICENSE, "");
    }
    
    public static String getVersion(IProfile profile){
    	return profile.getUserData(key_version);
    }

    public static void setVersion(IProfile profile, String version){
    	profile.setUserData(key_version, version);
    }

    public static String getOfferingId(IProfile profile){
    	return profile.getUserData(key_OfferingId);
    }
    
    public static void setOfferingId(IProfile profile, String offeringId){
    	profile.setUserData(key_OfferingId, offeringId);
    }

    /**
     * Returns the stored string, not a boolean. After initialize, reset or setInstallfeature it is
     * "true" or "false", so callers must parse it.
     */
    public static String isInstallfeature(IProfile profile){
        return profile.getUserData(key_installfeature);
    }

    public static void setInstallfeature(IProfile profile, boolean installfeature){
        // Boolean.toString writes "true" or "false", the same form that initialize and reset
        // store.
        profile.setUserData(key_installfeature, Boolean.toString(installfeature));
    }

    /**
     * Returns the last stored string unchanged. After initialize or reset this is seven spaces,
     * not a number.
     */
    public static String getTotalinstallsize(IProfile profile){
            return profile.getUserData(key_totalinstallsize);
    }

    public static void setTotalinstallsize(IProfile profile, String installsize){
        profile.setUserData(key_totalinstallsize, installsize);
    }

    public static String getFeaturelist(IProfile profile){
        return profile.getUserData(key_featurelist);
    }

    /**
     * Like the other setters, this stores the argument as given, with no check or formatting.
     */
    public static void setFeaturelist(IProfile profile, String featurelist){
        profile.setUserData(key_featurelist, featurelist);
    }

    public static String getFeaturenamelist(IProfile profile){
        return profile.getUserData(key_featurenamelist);
    }

    public static void setFeaturenamelist(IProfile profile, String featurenamelist){
        profile.setUserData(key_featurenamelist, featurenamelist);
    }

    public static String getSizelist(IProfile profile){
        return profile.getUserData(key_sizelist);
    }

    public static void setSizelist(IProfile profile, String sizelist){
        profile.setUserData(key_sizelist, sizelist);
    }

}
