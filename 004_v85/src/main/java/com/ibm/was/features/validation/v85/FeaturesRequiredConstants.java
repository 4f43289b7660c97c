/*
 * Classifies the offering jobs handled by the installer agent and, when an installed offering
 * below 8.5.5 is updated to 8.5.5 or later, moves the existing wlp folder aside as a backup.
 * Static tables filled once at class load map each offering id to a display name and to a partner
 * offering id, and prefix tables decide which jobs need checking and which installed offerings a
 * new one may supersede. isUpgradeOrUpdate is the central lookup: it returns the installed
 * offering that matches the job's offering, and getInstalledRequiredFeatures,
 * isUpdateFrom850To855, isUpdate and isInstall all build on it. createWlpBackupFile chains that
 * version test with a rename, a copy of the registry files and an edit of a properties file, in
 * that order.
 */
package com.ibm.was.features.validation.v85;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.ILogger;
import com.ibm.cic.agent.core.api.IMLogger;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.was.liberty.detection.Messages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

public class FeaturesRequiredConstants {
    private static final String className = "com.ibm.was.features.validation.v85.FeaturesRequiredConstants";
	public static final ILogger logger = IMLogger.getLogger("WASInstallLogger");
	/**
	 * These two ids make up AS_REQUIRED_FEATURE_IDS, and every check against them is an exact,
	 * case-sensitive string equality.
	 */
	public static final String S_FEATURE_ID_TWAS ="core.feature"; 
	public static final String S_FEATURE_ID_LIBERTY="liberty"; 
    public static final String S_PLUGIN_ID = "com.ibm.was.features.validation.v85"; 
    public static final String S_STANDALONE_LIBERTY_INSTALL_MORE_INFO_URL = "http://www14.software.ibm.com/webapp/wsbroker/redirect?version=phil&product=was-nd-mp&topic=twlp_migrating_liberty";//$NON-NLS-1$

	/**
	 * Filled only in the static block and only read afterwards; keys are full offering ids
	 * including the version suffix, so lookups need an exact match rather than the prefix match
	 * used by the arrays below.
	 */
	private static HashMap<String, String> LibertyOfferingNameTable = new HashMap<String, String>();
    // key is WAS offering id, value is Liberty offering id
    private static HashMap<String, String> LibertyOfferingIDTable = new HashMap<String, String>();
    /**
     * The short names are the file names written at the root of the backup folder; the relative
     * paths below are where those same files sit under the install location.
     */
    private static final String S_HISTORY_XML = "history.xml";                //$NON-NLS-1$
    private static final String S_INSTALLED_XML = "installed.xml";            //$NON-NLS-1$
    private static final String S_REL_HISTORY_XML = "properties/version/history.xml";        //$NON-NLS-1$
    private static final String S_REL_INSTALLED_XML = "properties/version/installed.xml";    //$NON-NLS-1$
    /**
     * Resolved against the backup folder, not the install location, so the properties edit changes
     * only the moved copy.
     */
    private static final String S_REL_WEBSPHEREAPPSERVER_PROP = "lib/versions/WebSphereApplicationServer.properties";   //$NON-NLS-1$
    private static final String S_WEBSPHEREAPPSERVER_PROP_INSTALL_TYPE_KEY = "com.ibm.websphere.productInstallType"; //$NON-NLS-1$
    private static final String S_WEBSPHEREAPPSERVER_PROP_INSTALL_TYPE_VAL = "Archive";                              //$NON-NLS-1$
	/**
	 * Read by skipChecking; only a value Boolean.valueOf accepts as true turns the check off.
	 */
	private static final String S_DISABLE_FEATURES_REQUIRED_CHECK = "was.install.disable.features.required.checking";

	static {
		// Both tables get the same ten keys, so any id that has a name also has a partner id.
		LibertyOfferingNameTable.put("com.ibm.websphere.BASE.v85", Messages.standalone_liberty_offering_name_base); //$NON-NLS-1$
		LibertyOfferingNameTable.put("com.ibm.websphere.ND.v85", Messages.standalone_liberty_offering_name_nd); //$NON-NLS-1$
		LibertyOfferingNameTable.put("com.ibm.websphere.BASETRIAL.v85", Messages.standalone_liberty_offering_name_basetrial); //$NON-NLS-1$
		LibertyOfferingNameTable.put("com.ibm.websphere.DEVELOPERS.v85", Messages.standalone_liberty_offering_name_developers); //$NON-NLS-1$
		LibertyOfferingNameTable.put("com.ibm.websphere.DEVELOPERSILAN.v85", Messages.standalone_liberty_offering_name_developersilan); //$NON-NLS-1$
		LibertyOfferingNameTable.put("com.ibm.websphere.EXPRESS.v85", Messages.standalone_liberty_offering_name_express); //$NON-NLS-1$
		LibertyOfferingNameTable.put("com.ibm.websphere.EXPRESSTRIAL.v85", Messages.standalone_liberty_offering_name_expresstrial); //$NON-NLS-1$
		LibertyOfferingNameTable.put("com.ibm.websphere.NDTRIAL.v85", Messages.standalone_liberty_offering_name_ndtrial); //$NON-NLS-1$
		LibertyOfferingNameTable.put("com.ibm.websphere.WEBENAB.v85", Messages.standalone_liberty_offering_name_webenab); //$NON-NLS-1$
		LibertyOfferingNameTable.put("com.ibm.websphere.zOS.v85", Messages.standalone_liberty_offering_name_zos); //$NON-NLS-1$

		LibertyOfferingIDTable.put("com.ibm.websphere.BASE.v85", "com.ibm.websphere.liberty.BASE.v85"); //$NON-NLS-1$ //$NON-NLS-2$
		LibertyOfferingIDTable.put("com.ibm.websphere.ND.v85", "com.ibm.websphere.liberty.ND.v85"); //$NON-NLS-1$ //$NON-NLS-2$
		LibertyOfferingIDTable.put("com.ibm.websphere.BASETRIAL.v85", "com.ibm.websphere.liberty.BASETRIAL.v85"); //$NON-NLS-1$ //$NON-NLS-2$
		LibertyOfferingIDTable.put("com.ibm.websphere.DEVELOPERS.v85", "com.ibm.websphere.liberty.DEVELOPERS.v85"); //$NON-NLS-1$ //$NON-NLS-2$
		LibertyOfferingIDTable.put("com.ibm.websphere.DEVELOPERSILAN.v85", "com.ibm.websphere.liberty.DEVELOPERSILAN.v85"); //$NON-NLS-1$ //$NON-NLS-2$
		LibertyOfferingIDTable.put("com.ibm.websphere.EXPRESS.v85", "com.ibm.websphere.liberty.EXPRESS.v85"); //$NON-NLS-1$ //$NON-NLS-2$
		LibertyOfferingIDTable.put("com.ibm.websphere.EXPRESSTRIAL.v85", "com.ibm.websphere.liberty.EXPRESSTRIAL.v85"); //$NON-NLS-1$ //$NON-NLS-2$
		LibertyOfferingIDTable.put("com.ibm.websphere.NDTRIAL.v85", "com.ibm.websphere.liberty.NDTRIAL.v85"); //$NON-NLS-1$ //$NON-NLS-2$
		LibertyOfferingIDTable.put("com.ibm.websphere.WEBENAB.v85", "com.ibm.websphere.liberty.WEBENAB.v85"); //$NON-NLS-1$ //$NON-NLS-2$
		LibertyOfferingIDTable.put("com.ibm.websphere.zOS.v85", "com.ibm.websphere.liberty.zOS.v85"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Returns null for any id not in the table, for example an id under the embedded. prefix,
	 * which is in S_REQUIRED_FEATURE_OFFERINGS but has no entry here.
	 */
	public static String getLibertyOfferingName(String asOfferingID) {
		return LibertyOfferingNameTable.get(asOfferingID);
	}

	/**
	 * Same exact-key lookup as getLibertyOfferingName, returning null for unknown ids.
	 */
	public static String getLibertyOfferingID(String asOfferingID) {
		return LibertyOfferingIDTable.get(asOfferingID);
	}


    /**
     * Matched with startsWith, so the trailing dot keeps BASE. from also matching BASETRIAL. ids,
     * and any version suffix is accepted.
     */
    private static final String[] S_REQUIRED_FEATURE_OFFERINGS = {
		"com.ibm.websphere.BASE.",         
		"com.ibm.websphere.BASETRIAL.",  
		"com.ibm.websphere.EXPRESS.", 
        "com.ibm.websphere.EXPRESSTRIAL.",
        "com.ibm.websphere.ND.",         
		"com.ibm.websphere.NDTRIAL.",        
		"com.ibm.websphere.DEVELOPERS.",  
		"com.ibm.websphere.DEVELOPERSILAN.", 
		"com.ibm.websphere.embedded.",
        "com.ibm.websphere.WEBENAB.",
		"com.ibm.websphere.zOS."
	};

	// first entry of each row is the installing offering prefix, the rest are installed offering prefixes it supersedes
	private static final String[][] SUPERCEDE_OFFERING_MATCH = {
	    {"com.ibm.websphere.BASE.",  "com.ibm.websphere.BASETRIAL.",  "com.ibm.websphere.EXPRESS."},  //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$ 
        {"com.ibm.websphere.EXPRESS.", "com.ibm.websphere.EXPRESSTRIAL."}, //$NON-NLS-1$  //$NON-NLS-2$
	    {"com.ibm.websphere.ND.",        "com.ibm.websphere.NDTRIAL."}     //$NON-NLS-1$  //$NON-NLS-2$

	};
	/**
	 * Feature ids required by the appserver offering.
	 */
	public static final String[] AS_REQUIRED_FEATURE_IDS = {S_FEATURE_ID_TWAS, S_FEATURE_ID_LIBERTY};
	
	/**
	 * Returns the first job whose offering id begins with one of S_REQUIRED_FEATURE_OFFERINGS, or
	 * null when none does; later matching jobs are ignored.
	 */
	public static IAgentJob getRequiredFeatureJob(IAgentJob[] allJobs) {
        logger.debug(className + " - getRequiredFeatureJob()");  //$NON-NLS-1$
		for (int i=0; i<allJobs.length; i++) {
			// Jobs without an offering are skipped rather than dereferenced, so a list holding
			// only such jobs yields null.
			if(allJobs[i].getOffering() != null){
				String offeringId = allJobs[i].getOffering().getIdentity().getId();
				for (int j=0; j<S_REQUIRED_FEATURE_OFFERINGS.length; j++) {
					if (offeringId.startsWith(S_REQUIRED_FEATURE_OFFERINGS[j])) {
						return allJobs[i];
					}
				}
			}
			else{ // this may be an ifix
	            logger.debug(className + " - getRequiredFeatureJob() : jobs[" + i + "] is ifix job."); //$NON-NLS-1$
			}
		}
		return null;
	}

	/**
	 * Compares only the ids, ignoring case; versions are not looked at, so an older and a newer
	 * build of the same offering count as the same.
	 */
	private static boolean doOfferingsHaveSameOfferingId(IOffering prerequisite, IOffering installedPreReqOffering) {
		logger.debug(className + " - doOfferingsHaveSameOfferingId()"); //$NON-NLS-1$

		String requiredPreReqOfferingName = prerequisite.getIdentity().getId();
		String installedOfferingName = installedPreReqOffering.getIdentity().getId();
		logger.debug(className + " - doOfferingsHaveSameOfferingId()" + " : " + "Offering name is: " + requiredPreReqOfferingName + " - " + installedOfferingName); //$NON-NLS-1$ //$NON-NLS-2$
		
		if (requiredPreReqOfferingName.equalsIgnoreCase(installedOfferingName)) {
			logger.debug(className + " - doOfferingsHaveSameOfferingId()" + " : " + "Offerings have the same offering id."); //$NON-NLS-1$  //$NON-NLS-2$
			return true;
		}
		
		return false;
	}

	
    /**
     * Walks each row of SUPERCEDE_OFFERING_MATCH, taking column 0 as the prefix the installing id
     * must have and every later column as a prefix the installed id may have.
     */
    private static boolean isOfferingTypeUpgradeable(IOffering prerequisite, IOffering installedPreReqOffering) {
        logger.debug(className + " - isOfferingTypeUpgradeable()"); //$NON-NLS-1$
        String sRequiredPreReqOfferingName = prerequisite.getIdentity().getId();
        String sInstalledOfferingName = installedPreReqOffering.getIdentity().getId();

		logger.debug(className + " - isOfferingTypeUpgradeable()" + " : " + "Offering name is: " + sRequiredPreReqOfferingName + " - " + sInstalledOfferingName); //$NON-NLS-1$ //$NON-NLS-2$
		
        //first , check to see if any of them match the superceding mapping
        boolean bUpgrade = false;
	    for( int i=0; i< SUPERCEDE_OFFERING_MATCH.length; i++)
	    {
	        // Starts at index 1 because index 0 is the installing-side prefix; e.g. installing
	        // BASE.v85 over EXPRESS.v85 matches row 0 at column 2 and returns true, while
	        // installing ND. over BASE. matches no row and returns false.
	        for (int j=1; j< SUPERCEDE_OFFERING_MATCH[i].length; j++)
	        {

                if(sRequiredPreReqOfferingName.startsWith(SUPERCEDE_OFFERING_MATCH[i][0])
                        && sInstalledOfferingName.startsWith(SUPERCEDE_OFFERING_MATCH[i][j]))
                {
                    bUpgrade = true;
                    // This break leaves only the inner loop; the bUpgrade test after it is what
                    // stops the outer loop too.
                    break;
                }
	        }
	        if (bUpgrade)
	            break;
	    }
	    
	    logger.debug(className + " - isOfferingTypeUpgradeable()" + " : " + "isUpgrade = " + (bUpgrade ? "TRUE" : "FALSE")); //$NON-NLS-1$
        return bUpgrade;
	}
	
	/**
	 * Returns the installed offering this job would update (same id) or upgrade (a superseded
	 * type), or null when there is none and the job is a fresh install.
	 */
	public static IOffering isUpgradeOrUpdate(IProfile profile, IOffering inOffering){
		  logger.debug(className + " - isUpgradeOrUpdate()");    //$NON-NLS-1$

		  
			// With -skipInstall the install-location checks are skipped and the decision rests
			// only on the profile's installed offerings.
			if(!isSkipInstall()){
				String installLoc = profile.getInstallLocation();
				if(installLoc == null){
					return null;
				}
				File fInstallLoc = new File(installLoc);
				
				// A missing, non-directory or empty install location means nothing is installed
				// there yet, so null is returned before the profile is consulted.
				if(fInstallLoc.exists()==false || !fInstallLoc.isDirectory() || fInstallLoc.listFiles()==null || fInstallLoc.listFiles().length == 0){
					return null;
				}
			}
		
		 logger.debug(className + " - isUpgradeOrUpdate() might be update");    //$NON-NLS-1$
		 IOffering installedOfferings[] = profile.getInstalledOfferings();
		 if(installedOfferings != null){
			 // Offerings are tried in profile order, and for each one the same-id test runs before
			 // the supersede test; the first offering passing either is returned.
			 for(int i=0;i<installedOfferings.length;i++){
				      logger.debug("Installed offering: " + installedOfferings[i].getIdentity().getId() + ", version: " + installedOfferings[i].getVersion()); //$NON-NLS-1$
				   if(doOfferingsHaveSameOfferingId(inOffering, installedOfferings[i])){
					   logger.debug(className + " - isUpgradeOrUpdate()" + " : " + "IsUpdate = true."); //$NON-NLS-1$
					   return installedOfferings[i];
				   }
				   else if(isOfferingTypeUpgradeable(inOffering, installedOfferings[i])){
					   logger.debug(className + " - isUpgradeOrUpdate()" + " : " + "IsUpgrade = true."); //$NON-NLS-1$
					   return installedOfferings[i];
				   }
			 }
		 }
		 
		 return null;
	}
	
	/**
	 * A missing property gives Boolean.valueOf(null), which is false, so checking stays on unless
	 * the property reads true in any letter case.
	 */
	public static boolean skipChecking(){
        logger.debug(className + " - skipChecking()");  //$NON-NLS-1$
        String strBypass = System.getProperty(S_DISABLE_FEATURES_REQUIRED_CHECK);
        boolean result =  Boolean.valueOf(strBypass).booleanValue();
        logger.debug("System.getProperty(\"" + S_DISABLE_FEATURES_REQUIRED_CHECK + "\"): " + strBypass); //$NON-NLS-1$
        logger.debug("Boolean.valueOf(property).booleanValue(): "  + result );   //$NON-NLS-1$
		return result;
	}
	
    /**
     *  get installed required features
     * @param agent
     * @param job
     * @return vector with installed required feature id
     */
    public static Vector<String> getInstalledRequiredFeatures(IAgent agent, IAgentJob job){
        logger.debug(className + " - getInstalledRequiredFeatures()"); //$NON-NLS-1$
        Vector<String> installedFeatures = new Vector<String>();
        
        // Using the matched installed offering means an upgrade reads the features installed under
        // the superseded offering's id, not under the new one.
        IOffering installingAppserverOffering = isUpgradeOrUpdate(job.getAssociatedProfile(), job.getOffering());
        
        // installing offering may be empty for install job
        if (installingAppserverOffering == null) {
            installingAppserverOffering = job.getOffering();
        }
        
        // The agent's full feature list is filtered so that only ids in AS_REQUIRED_FEATURE_IDS
        // reach the result; an empty Vector means none of them is installed.
        IFeature[] installedFeatureArray = agent.getInstalledFeatures(job.getAssociatedProfile(), installingAppserverOffering);
        for(int i =0; i < installedFeatureArray.length; i++){
            String strInstalledFeatureID = installedFeatureArray[i].getIdentity().getId();
            logger.debug(className + " - getInstalledRequiredFeatures() : " + "Installed feature : " + strInstalledFeatureID); //$NON-NLS-1$
            if (isRequiredfeatureId(strInstalledFeatureID)) {
                installedFeatures.add(strInstalledFeatureID);
            }
        }
        return installedFeatures;
    }
    
    /**
     * 
     * @param strInstalledFeatureID
     * @return true if current feature is required feature
     */
    public static boolean isRequiredfeatureId(String strInstalledFeatureID) {
        logger.debug(className + " - isRequiredfeatureId()"); //$NON-NLS-1$

        // A null argument returns false, since String.equals(null) is false.
        for (int i =0; i < AS_REQUIRED_FEATURE_IDS.length; i ++) {
            if (AS_REQUIRED_FEATURE_IDS[i].equals(strInstalledFeatureID)) {
                logger.debug(className + " - getInstallingRequiredFeatures()" + " : " + "Found installing required feature id : " + AS_REQUIRED_FEATURE_IDS[i]); //$NON-NLS-1$
                return true;
            }
        }
        return false;
    }
    
    /**
     * Check if offering version is 8.5.5 or later
     * 
     * @param offering
     * @return true: offering is 8.5.5 or later; false: offering is before 8.5.5
     */
    public static boolean isVersionAfter855(IOffering offering) {
        // Checks major, then minor, then micro: 9.0.0 returns true at major, 8.6 at minor, and for
        // 8.5 the micro decides, so 8.5.5000 returns true and 8.5.0 returns false.
        if (offering.getVersion().getMajor() > 8) {
            return true;
        }
        else if(offering.getVersion().getMajor() < 8) {
            return false;
        }
        // major is 8
        else if (offering.getVersion().getMinor() > 5){
            return true;
        }
        else if (offering.getVersion().getMinor() < 5){
            return false;
        }
        // version is 8.5
        else if (offering.getVersion().getMicro() >= 5000){
            return true;
        }
        // micro is < 5000, which is 8.5.0.x
        return false;
    }
    
    /**
     * Check if the job updates an installed offering older than 8.5.5 to 8.5.5 or later
     * 
     * @param job
     * @return true: installed offering is before 8.5.5 and installing offering is 8.5.5 or later
     */
    public static boolean isUpdateFrom850To855(IAgentJob job) {
        // A null match means a fresh install, and a fresh install never counts as crossing 8.5.5.
        IOffering installedOffering = isUpgradeOrUpdate(job.getAssociatedProfile(), job.getOffering());

        if (installedOffering == null) { // not update
            return false;
        }

        // True only when the two sides fall on opposite sides of 8.5.5; 8.5.0 to 8.5.5000 gives
        // true, while 8.5.5000 to 9.0 gives false.
        if( ! isVersionAfter855(installedOffering) && isVersionAfter855(job.getOffering())){
            return true;
        }
        return false;
    }
    
    /**
     * A null job is never an update.
     */
    public static boolean isUpdate(IAgentJob job) {
        if (job == null) {
            return false;
        }
        if (job.isUpdate() == true) { // it is update for sure
            return true;
        }
        // When the agent does not flag the job as an update, it is still treated as one if it
        // matches an installed offering and crosses 8.5.5, the same test as isUpdateFrom850To855.
        IOffering installedOffering = isUpgradeOrUpdate(job.getAssociatedProfile(), job.getOffering());

        if (installedOffering == null) { // not update
            return false;
        }
        
        if( ! isVersionAfter855(installedOffering) && isVersionAfter855(job.getOffering())){
            return true;
        }

        return false;
    }
    
    public static boolean isInstall(IAgentJob job) {
        if (job == null) {
            return false;
        }
        // Both conditions are needed: the agent must flag an install, and no installed offering
        // may match by id or by supersede rule.
        if (job.isInstall() == true && null == isUpgradeOrUpdate(job.getAssociatedProfile(), job.getOffering())) {
            return true;
        }
        return false;
    }
    
	public static boolean isLibertyFeatureExists(IAgentJob job) {
		if (job != null) {
			// Scans only the features selected on the job, not those already installed, and
			// returns on the first exact id match.
			for (IFeature feature : job.getFeaturesArray()) {
				if (feature.getIdentity().getId().equals(FeaturesRequiredConstants.S_FEATURE_ID_LIBERTY)) {
					return true;
				}
			}
		}
		return false;
	}
	
    public static IOffering getAppServerOffering(IAgentJob job) {
    	return ( job != null ? job.getOffering() : null );
    }
    
    /**
     * True when any one of the required ids is present, not when all are; an empty list returns
     * false.
     */
    public static boolean containsRequiredFeatures(ArrayList<IFeature> alFeatures ){
        for (String requiredFeatureId : AS_REQUIRED_FEATURE_IDS) {
            if (containsRequiredFeatures(alFeatures, requiredFeatureId)) {
                return true;
            }
        }
        return false;
    }
    
    public static boolean containsRequiredFeatures(ArrayList<IFeature> alFeatures, String requiredFeatureId) {
        logger.debug("FeaturesRequiredConstants - containRequiredFeatures().");    //$NON-NLS-1$
        // The size test only skips building an iterator; an empty list ends up false either way.
        if (alFeatures.size() > 0) {
            Iterator<IFeature> iterator = alFeatures.iterator();
            while (iterator.hasNext()) {
                IFeature feature = iterator.next();
                logger.debug("FeaturesRequiredConstants - containRequiredFeatures() : " + "feature id : " + feature.getIdentity().getId());//$NON-NLS-1$ //$NON-NLS-2$
                if (requiredFeatureId.equals(feature.getIdentity().getId())) {
                    logger.debug("FeaturesRequiredConstants - containRequiredFeatures() : " + "required feature : " + feature.getIdentity().getId());//$NON-NLS-1$ //$NON-NLS-2$
                    return true;
                }
            }
        }
        return false;
    }
    
    
    /**
     * If updating from before 8.5.5 to 8.5.5 or later, backup the wlp folder.
     * 
     * @param job
     * @throws IOException
     */
    public static void createWlpBackupFile(IAgentJob job) throws IOException {
        // Both paths are built from the profile's install location, so the backup folder is a
        // sibling of wlp inside the same directory.
        File wlpInMain = new File(job.getAssociatedProfile().getInstallLocation() + File.separator + "wlp"); //$NON-NLS-1$
        
        Date date = new Date();
        // The time is formatted as yyyy.MM.dd_HH.mm.ss with dots inside the date and time parts
        // and an underscore between them, giving each backup its own folder name down to the
        // second.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd'_'HH.mm.ss"); //$NON-NLS-1$
        // create a backup wlp folder.
        File wlpinBackup = new File(job.getAssociatedProfile().getInstallLocation() + File.separator + "wlp.bak_" + sdf.format(date)); //$NON-NLS-1$
        
        logger.debug("FeaturesRequiredConstants - createWlpBackupFile() : " + "wlp folder :" + wlpInMain.getAbsolutePath()); //$NON-NLS-1$ //$NON-NLS-2$
        // The timestamped name is built on every call, but nothing on disk changes unless the job
        // crosses 8.5.5 and a wlp folder is present.
        if (isUpdateFrom850To855(job) && wlpInMain.exists()) {
            logger.debug("FeaturesRequiredConstants - createWlpBackupFile() : " + "Backup the wlp folder to : " + wlpinBackup.getAbsolutePath()); //$NON-NLS-1$ //$NON-NLS-2$
            // File.renameTo reports failure through its return value rather than by throwing, so a
            // false result is turned into an IOException here.
            if (!renameTo(wlpInMain.getAbsolutePath(), wlpinBackup.getAbsolutePath())) {
                throw new IOException(Messages.bind(Messages.wlp_backup_failed, new Object[] { wlpInMain.getAbsolutePath(), wlpinBackup.getAbsolutePath() }));
            } else { // wlp rename succeeds
                // put back im registry files
                logger.debug("FeaturesRequiredConstants - createWlpBackupFile() : " + "Copy IM registry files."); //$NON-NLS-1$ //$NON-NLS-2$
                // Runs only after a successful rename, because the registry files are copied into
                // the folder that the rename has just created.
                copyInstallRegistryFiles(new File(job.getAssociatedProfile().getInstallLocation()), wlpinBackup);
                // change WebSphereApplicationServer.properties installType to archive 
                updateWebSphereApplicationServerProp(wlpinBackup.getAbsolutePath());
            }
        }
    }
    
    
    /**
     * Copies recursively: directories are created as needed and walked child by child, and each
     * file is streamed across; an existing destination file is overwritten.
     */
    private static void copy(File src, File dest) throws IOException {
        if (src.isDirectory()) {
            if (!dest.exists()) {
                // mkdir creates a single level, which is enough because each parent is created by
                // the enclosing call before its children are visited.
                dest.mkdir();
            }
            String files[] = src.list();
            for (String file : files) {
                File srcChild = new File(src, file);
                File destChild = new File(dest, file);
                copy(srcChild, destChild);
            }
        } else {
            // Try-with-resources closes both streams even when a read or write throws, and the
            // exception then propagates to the caller.
            try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
                byte[] buffer = new byte[1024];
                int len;
                // InputStream.read returns -1 at end of stream, which ends the loop; only the len
                // bytes actually read from the buffer are written.
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
            }
            logger.debug("FeaturesRequiredConstants - copyFolder() : " + "Copied file from :" + src + " to :" + dest); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }
    
    /**
     * Returns false instead of throwing when the move cannot be done; the caller decides what a
     * failure means.
     */
    private static boolean renameTo(String src, String dst) {
        File srcFile = new File(src);
        File dstFile = new File(dst);

        return srcFile.renameTo(dstFile);
    }
    
    /**
     * Copy IM registry files from the install folder to the wlp.bak_datetime folder.
     * 
     * Copy properties/version/history.xml and properties/version/installed.xml to
     * wlp.bak_datetime/history.xml and wlp.bak_datetime/installed.xml
     * 
     * @param installFolder install folder containing properties/version/history.xml and properties/version/installed.xml
     * @param wlpinBackup wlp.bak_datetime folder
     * @throws IOException 
     */
    private static void copyInstallRegistryFiles(File installFolder, File wlpinBackup) throws IOException {
        File imHistoryFile = new File(installFolder.getAbsolutePath() + File.separator + S_REL_HISTORY_XML);
        File imInstalledFile = new File(installFolder.getAbsolutePath() + File.separator + S_REL_INSTALLED_XML);

        // Both files must exist; if either is missing a warning is logged and neither is copied,
        // so the backup never holds only one of them.
        if (!imHistoryFile.exists() || !imInstalledFile.exists()) {
            IMLogger.getGlobalLogger().warning(Messages.wlp_cannot_locate_registry_files_warning);
        } else {
            copy(new File(installFolder.getAbsolutePath() + File.separator + S_REL_HISTORY_XML), new File(wlpinBackup.getAbsolutePath() + File.separator + S_HISTORY_XML));
            copy(new File(installFolder.getAbsolutePath() + File.separator + S_REL_INSTALLED_XML), new File(wlpinBackup.getAbsolutePath() + File.separator + S_INSTALLED_XML));
        }
    }
    
    /**
     * Returns false with a warning when the file is missing, and true after a rewrite; load and
     * store errors propagate as IOException.
     */
    private static boolean updateWebSphereApplicationServerProp(String propBase) throws IOException {
        File propFile = new File(propBase + File.separator + FeaturesRequiredConstants.S_REL_WEBSPHEREAPPSERVER_PROP);
        logger.debug("FeaturesRequiredConstants - updateWebSphereApplicationServerProp() : " + "WebSphereApplicationServer.properties : " + propFile.getAbsolutePath()); //$NON-NLS-1$  //$NON-NLS-2$
        
        if (!propFile.exists()) {
            IMLogger.getGlobalLogger().warning("WebSphereApplicationServer.properties does not exist :" + propFile.getAbsolutePath());  //$NON-NLS-1$
            return false;
        }

        Properties props = new Properties();
        try (FileInputStream fis = new FileInputStream(propFile)) {
            props.load(fis);
        }
        // Only this one key is set; every other loaded key is written back along with it.
        props.setProperty(S_WEBSPHEREAPPSERVER_PROP_INSTALL_TYPE_KEY, S_WEBSPHEREAPPSERVER_PROP_INSTALL_TYPE_VAL);

        try (FileOutputStream fos = new FileOutputStream(propFile)) {
            // Properties.store rewrites the whole file, adding its own comment and timestamp
            // header lines and writing entries in whatever order the table yields.
            props.store(fos, ""); //$NON-NLS-1$
        }

        return true;
    }


  /***
   * check -skipInstall flag from eclipse.commands system property
   * @return true if -skipInstall exist
   */
  private static boolean isSkipInstall()
  {
      // The eclipse.commands property holds the launch arguments as one string, one whitespace
      // character apart.
      String sEclipseCmdLine = System.getProperty("eclipse.commands");
      // The pattern splits on a single whitespace character, so runs of spaces produce empty
      // tokens; those never equal a flag and do no harm.
      String asEclipseCmds[] = sEclipseCmdLine.split("[ \t\n\r]");
      logger.debug(className + " m_sEclipseCmd== " + sEclipseCmdLine);
      String asSkipInstallFlags[] = {"-skipInstall", "-sI"};
      for(String sEclipseCmd : asEclipseCmds)
      {
          for(String sSkipInstallFlag : asSkipInstallFlags)
          {
              // Matching ignores case, so -SKIPINSTALL or -si also count, and the first match ends
              // the scan.
              if(sSkipInstallFlag.equalsIgnoreCase(sEclipseCmd.trim()))
              {
                  return true;
              }
          }

      }

      return false;
  }
	

    
}
