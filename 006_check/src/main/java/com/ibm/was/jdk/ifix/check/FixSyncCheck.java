package com.ibm.was.jdk.ifix.check;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.cic.common.core.model.internal.FixApplicableOffering;
import com.ibm.cic.common.logging.Logger;
import com.ibm.ws.pak.core.utils.api.IPakUtils;
import com.ibm.ws.pak.core.utils.api.PakUtils;
import com.ibm.ws.sync.core.api.IInstalledProduct;
import com.ibm.ws.sync.core.api.SyncFactory;

import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Selection expression that fails an iFix install when Java SDK iFixes recorded in the product
 * directory have no matching fix in the Installation Manager profile.
 */
public class FixSyncCheck implements ISelectionExpression {

	public static final String COPYRIGHT = "(c) Copyright IBM Corporation 2011."; //$NON-NLS-1$
	public static final String PLUGIN_ID = "com.ibm.was.jdk.ifix.check";


	private static final String DISABLE_JDK_IFIX_SYNC_CHECKING = "was.install.disable.jdk.ifix.sync.checking";
	private static final char NEWLINE = '\n';
	private static final String SEMI_COLON = ";";

	private IPakUtils pakUtils = new PakUtils();

    /*
     * (non-Javadoc)
     * @see
     * com.ibm.cic.common.core.model.ISelectionExpression#evaluate(com.ibm.cic
     * .common.core.model.ISelectionExpression.EvaluationContext)
     */
    public IStatus evaluate(ISelectionExpression.EvaluationContext context) {
    	// Every missing input below returns this OK status, so the check only blocks when it can
    	// compare both sides completely.
    	IStatus result = Status.OK_STATUS;

    	// The context must also be an IAdaptable; otherwise this cast throws ClassCastException.
    	IAdaptable adaptable = (IAdaptable)context;
    	IAgent agent = adaptable.getAdapter(IAgent.class);
    	if(agent==null){
    		Logger.getGlobalLogger().debug("There is no agent returned. It is null!!!");
    		return result;
    	}

    	IAgentJob job = adaptable.getAdapter(IAgentJob.class);
    	if(job==null){
    		Logger.getGlobalLogger().debug("There is no job returned. It is null!!!");
    		return result;
    	}

    	IFix currentIfix = adaptable.getAdapter(IFix.class);
    	if(currentIfix==null){
    		Logger.getGlobalLogger().debug("There is no ifix returned. It is null!!!");
    		return result;
    	}

        // Skipping is decided before any product or profile lookup, so a disabled check does no
        // file work.
        if (skipIFixSyncChecking(agent, job)) {
        	Logger.getGlobalLogger().debug("Installation is running with iFix Sync check disabled");
            return result;
        }

        /*
         * Obtain IProfile etc.
         */
        IProfile jProfile = job.getAssociatedProfile();
    	if(jProfile==null){
    		Logger.getGlobalLogger().debug("There is no profile returned. It is null!!!");
    		return result;
    	}

        String installLocation = jProfile.getInstallLocation();
    	if(installLocation==null){
    		Logger.getGlobalLogger().debug("There is no installLocation returned. It is null!!!");
    		return result;
    	}

        // The product chosen is the one whose offering the current iFix applies to, not simply the
        // first one in the location.
        IInstalledProduct installedProduct = getInstalledProduct(installLocation, currentIfix);
    	if(installedProduct==null){
    		Logger.getGlobalLogger().debug("There is no installedProduct returned. It is null!!!");
    		return result;
    	}

        String[] installedIfixes = installedProduct.getInstalledIfixes();
    	if(installedIfixes==null){
    		Logger.getGlobalLogger().debug("There is no installedIfixes returned. It is null!!!");
    		return result;
    	}

        IOffering[] installedOfferings = jProfile.getInstalledOfferings();
    	if(installedOfferings==null){
    		Logger.getGlobalLogger().debug("There is no installedOfferings returned. It is null!!!");
    		return result;
    	}

        Hashtable offeringMap = constructOfferingMap(installedOfferings);

        /* -----------------------------------------------------
         * Now find the correct offering and ifixes to check
         * -----------------------------------------------------
         */
        Vector nonImportedIMFixes = new Vector();
        // Returns null when the product's offering ID names no installed offering in the profile.
        IOffering installedOffering = getOfferingFromInstalledProduct(offeringMap, installedProduct);
        IFix[] installedIMFixes = jProfile.getInstalledFixes(installedOffering);
    	if(installedIMFixes==null){
    		Logger.getGlobalLogger().debug("There is no installedIMFixes returned. It is null!!!");
    		return result;
    	}

        /*  Find all Java SDK ifixes that are installed but not known to IM.  */
        Vector nonIMFixes = getNonIMJDKFixes(installLocation, installedIfixes, installedIMFixes);
        nonImportedIMFixes.addAll(nonIMFixes);


        StringBuffer statusDetails = new StringBuffer();
        // Message layout: summary line, detail line, then one iFix name per line, each ending in a
        // newline.
        if (nonImportedIMFixes.size() > 0) {
            /*
             * This is sent to CIC to indicate that java ifixes installed in the sdk directory are not part of IM
             */
            statusDetails.append(Messages.IFixCheck_notInSync + NEWLINE);
            statusDetails.append(Messages.IFixCheck_notInSyncDetail + NEWLINE);
            for (int i=0; i<nonImportedIMFixes.size(); i++) {
                statusDetails.append(nonImportedIMFixes.get(i).toString() + NEWLINE);
            }
            // ERROR is the only non-OK result this check produces.
            result = new Status(IStatus.ERROR, PLUGIN_ID, statusDetails.toString());
        }

		return result;
	}

	private IOffering getOfferingFromInstalledProduct(Hashtable offeringMap, IInstalledProduct installedProduct) {
		String offeringIdFromIMPropertyFile = installedProduct.getOfferingIdFromIMPropertyFile();
		return (IOffering)offeringMap.get(offeringIdFromIMPropertyFile);
	}

	/**
	 * Collects iFix names that Installation Manager does not know and that look like Java SDK
	 * fixes; null names are skipped.
	 */
	private Vector getNonIMJDKFixes(String installLocation, String[] installedIfixes, IFix[] installedIMFixes) {
		String maintName;
		Vector nonIMFixes = new Vector();

        /* Now go through each installed Java ifix and see if there is a matching
         * ifix in IM.
         */
    	for (int j=0; j < installedIfixes.length; j++) {
    		maintName = installedIfixes[j];
        	if(maintName==null){
        		Logger.getGlobalLogger().debug("There is no maintName found in the array. It is null!!!");
        		continue;
        	}

            /* If the ifix is not in IM list and it is a java sdk ifix,
             * then add it to the list to report back.
             */
    		Logger.getGlobalLogger().debug("FixSyncCheck.getInstalledProduct ifix : " + maintName);
    		boolean foundIt = isIMIfixFound(installLocation, maintName, installedIMFixes);
            if (!foundIt) {
            	/*  The WAS ifix is not imported.
            	 *  Check if it is a JDK ifix.
            	 *  The JDK maint names are WASJavaSDKxxx or WASSDKxxxxx installed in the SDK directory
            	 */
                if ((maintName.indexOf("WASJavaSDK") >= 0) || (maintName.indexOf("WASSDK") >= 0)) {
                	nonIMFixes.add(maintName);
                }
            }
        }
		return nonIMFixes;
	}

	/**
	 * Matches one product-side iFix name against the profile's fixes; stops at the first match.
	 */
	private boolean isIMIfixFound(String installLocation, String maintName, IFix[] installedIMFixes) {
		boolean foundIt = false;
        /*  Get the ifix id for the maintName */
		String installedPakNameForThisMaintenanceName = pakUtils.getInstalledPakNameForThisMaintenanceName(installLocation, maintName);
        String imFixID = pakUtils.getIMFixId(installLocation, installedPakNameForThisMaintenanceName);
		String fixIdfromIM = null;
		for (int k=0; k < installedIMFixes.length && !foundIt; k++) {
			fixIdfromIM = installedIMFixes[k].getIdentity().getId();
            // Without a recorded fix ID, the fallback is a prefix test: a name "X" matches any
            // profile fix whose ID starts with "X".
            if ((imFixID == null) || (imFixID.equals(""))) {
                /* This means we didnt find an IMii file for the maint name.  This could
                 * be a legacy ifix.  If this is true, fixIdfromIM should contain the maintName.
                 */
            	if (fixIdfromIM.startsWith(maintName)) {
            		foundIt = true;
                }
            }
            else {
				/* If there are shared fix ids, tokenize them.  We dont know which fix id was
				 * passed to the install manager.  If a match any of the shared fix ids are found,
				 * then we can assume proper fix level.
				 */
				StringTokenizer imFixIDTokenizer = new StringTokenizer(imFixID, SEMI_COLON);
				while (imFixIDTokenizer.hasMoreTokens() && !foundIt) {
					if (imFixIDTokenizer.nextToken().equals(fixIdfromIM)) {
	            		foundIt = true;
					}
				}
            }
		}
		return foundIt;
	}

	/**
	 * Maps offering ID to offering; with duplicate IDs the later offering replaces the earlier
	 * one.
	 */
	private Hashtable constructOfferingMap(IOffering[] installedOfferings) {
		Hashtable offeringMap = new Hashtable();
        for (int i=0; i < installedOfferings.length; i++) {
            IOffering offering = installedOfferings[i];
        	if(offering==null){
        		Logger.getGlobalLogger().debug("There is no offering in the array. It is null!!!");
        		continue;
        	}

            String offeringId =
                    offering.getIdentity().getId();
            // Hashtable rejects null keys, so an offering with a null ID throws
            // NullPointerException here.
            offeringMap.put(offeringId, offering);
        }
		return offeringMap;
	}

    /**
     * Skips when the system property is "true" in any letter case, or when the agent is not
     * checking prerequisites; an unset property counts as "false".
     */
    private boolean skipIFixSyncChecking(IAgent agent, IAgentJob currentJob) {
    	Logger.getGlobalLogger().debug(this.getClass().getName() + " - skipIFixSyncChecking()");
        String property = System.getProperty(DISABLE_JDK_IFIX_SYNC_CHECKING);
    	Logger.getGlobalLogger().debug("System.getProperty(\"was.install.disable.jdk.ifix.sync.checking\"): " + property);
    	if(property==null){
    		Logger.getGlobalLogger().debug("System.getProperty(\"was.install.disable.jdk.ifix.sync.checking\") is null!!!");
    		property = "false";
    	}
        boolean skipChecking = (Boolean.valueOf(property).booleanValue())||(!agent.isCheckingPrerequisites());
    	Logger.getGlobalLogger().debug("agent.isCheckingPrerequisites(): " + agent.isCheckingPrerequisites());
    	Logger.getGlobalLogger().debug("Boolean.valueOf(property).booleanValue() || !agent.isCheckingPrerequisites(): " + skipChecking);
        return skipChecking;
    }

    /**
     * Returns the first product in the location whose offering the iFix applies to, or null when
     * none does.
     */
    private IInstalledProduct getInstalledProduct(String installLocation, IFix currentIfix) {
    	Logger.getGlobalLogger().debug("FixSyncCheck.getInstalledProduct enter");
        String[] productIds = pakUtils.getProductIds(installLocation);
    	if(productIds==null){
    		Logger.getGlobalLogger().debug("There is no productIDs found in the install location. It is null!!!");
    		return null;
    	}

        for (int i=0; i<productIds.length; i++) {
        	String productID = productIds[i];
        	if(productID==null){
        		Logger.getGlobalLogger().debug("There is no productID found in array of productIDs. It is null!!!");
        		continue;
        	}
        	Logger.getGlobalLogger().debug("FixSyncCheck.getInstalledProduct product id: " + productID);

        	IInstalledProduct installedProduct = SyncFactory.getInstance().createInstalledProduct(installLocation, productID);
        	if(installedProduct==null){
        		Logger.getGlobalLogger().debug("There is no installedProduct returned from SyncFactory.getInstance().createInstalledProduct(installLocation, productID). It is null!!!");
        		continue;
        	}

        	// init() runs before the product's name, version and offering ID are read.
        	installedProduct.init();
        	Logger.getGlobalLogger().debug("FixSyncCheck.getInstalledProduct product name: " + installedProduct.getProductName());
        	Logger.getGlobalLogger().debug("FixSyncCheck.getInstalledProduct product version: " + installedProduct.getCurrentlyInstalledVersion());

            /* Verify if this is the correct one.  Since there may be more than one product installed in the
             * same installation, we have to confirm if this is the one we are looking for.
             */
        	String offeringId = installedProduct.getOfferingIdFromIMPropertyFile();
        	if(offeringId==null){
        		Logger.getGlobalLogger().debug("There is no offering ID  returned from installedProduct.getOfferingIdFromIMPropertyFile(). It is null!!!");
        		continue;
        	}
        	Logger.getGlobalLogger().debug("FixSyncCheck.getInstalledProduct product offering ID: " + offeringId);
            if (isApplicable(currentIfix, offeringId)) {
            	Logger.getGlobalLogger().debug("FixSyncCheck.getInstalledProduct exit returning installed product");
            	return installedProduct;
            }
        }
    	Logger.getGlobalLogger().debug("FixSyncCheck.getInstalledProduct exit returning null");
        return null;
    }

    /* Check if this offering is in the list of applicable offerings for the fix.  If it
     * is, it means that this is the offering that is being updated with the fix.
     */
    private boolean isApplicable(IFix currentIfix, String offeringId) {
		List applicableOfferings = currentIfix.getApplicableOfferings();
		for (int j=0; j<applicableOfferings.size(); j++) {
	    	FixApplicableOffering comparedOffering = (FixApplicableOffering)applicableOfferings.get(j);
	        if (offeringId.equals(comparedOffering.getIdentity().getId())) {
	        	return true;
	        }
		}
		return false;
    }

}
