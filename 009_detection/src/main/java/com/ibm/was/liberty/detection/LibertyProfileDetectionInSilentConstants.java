/*
 * Holds two static lookup tables keyed by the same ten offering ids ending in ".v85". One gives
 * the localized display name of the matching standalone Liberty offering from Messages, and the
 * other gives that offering's id. Both are filled once in the static initializer and are only read
 * afterwards, through the two getters.
 */
package com.ibm.was.liberty.detection;

import java.util.HashMap;

public class LibertyProfileDetectionInSilentConstants {

    /**
     * The detection class passes this as the third message argument when it finds an installed
     * Liberty feature.
     */
    public static final String S_STANDALONE_LIBERTY_INSTALL_MORE_INFO_URL = "http://docs.example/webapp/redirect?topic=twlp_migrating_liberty";
    /**
     * Keys are matched exactly and case-sensitively by HashMap.get.
     */
    private static HashMap<String, String> LibertyOfferingNameTable = new HashMap<String, String>();
    private static HashMap<String, String> LibertyOfferingIDTable = new HashMap<String, String>();

    static
    {
    // Reading a Messages field here first initializes Messages, so the bundle is already loaded
    // when each value is stored.
    LibertyOfferingNameTable.put("com.ibm.websphere.BASE.v85", Messages.standalone_liberty_offering_name_base);
    LibertyOfferingNameTable.put("com.ibm.websphere.ND.v85", Messages.standalone_liberty_offering_name_nd);
    LibertyOfferingNameTable.put("com.ibm.websphere.BASETRIAL.v85", Messages.standalone_liberty_offering_name_basetrial);
    LibertyOfferingNameTable.put("com.ibm.websphere.DEVELOPERS.v85", Messages.standalone_liberty_offering_name_developers);
    LibertyOfferingNameTable.put("com.ibm.websphere.DEVELOPERSILAN.v85", Messages.standalone_liberty_offering_name_developersilan);
    LibertyOfferingNameTable.put("com.ibm.websphere.EXPRESS.v85", Messages.standalone_liberty_offering_name_express);
    LibertyOfferingNameTable.put("com.ibm.websphere.EXPRESSTRIAL.v85", Messages.standalone_liberty_offering_name_expresstrial);
    LibertyOfferingNameTable.put("com.ibm.websphere.NDTRIAL.v85", Messages.standalone_liberty_offering_name_ndtrial);
    LibertyOfferingNameTable.put("com.ibm.websphere.WEBENAB.v85", Messages.standalone_liberty_offering_name_webenab);
    LibertyOfferingNameTable.put("com.ibm.websphere.zOS.v85", Messages.standalone_liberty_offering_name_zos);

    // Each value puts "liberty." after the common prefix, e.g. "com.ibm.websphere.ND.v85" maps to
    // "com.ibm.websphere.liberty.ND.v85".
    LibertyOfferingIDTable.put("com.ibm.websphere.BASE.v85", "com.ibm.websphere.liberty.BASE.v85");
    LibertyOfferingIDTable.put("com.ibm.websphere.ND.v85", "com.ibm.websphere.liberty.ND.v85");
    LibertyOfferingIDTable.put("com.ibm.websphere.BASETRIAL.v85", "com.ibm.websphere.liberty.BASETRIAL.v85");
    LibertyOfferingIDTable.put("com.ibm.websphere.DEVELOPERS.v85", "com.ibm.websphere.liberty.DEVELOPERS.v85");
    LibertyOfferingIDTable.put("com.ibm.websphere.DEVELOPERSILAN.v85", "com.ibm.websphere.liberty.DEVELOPERSILAN.v85");
    LibertyOfferingIDTable.put("com.ibm.websphere.EXPRESS.v85", "com.ibm.websphere.liberty.EXPRESS.v85");
    LibertyOfferingIDTable.put("com.ibm.websphere.EXPRESSTRIAL.v85", "com.ibm.websphere.liberty.EXPRESSTRIAL.v85");
    LibertyOfferingIDTable.put("com.ibm.websphere.NDTRIAL.v85", "com.ibm.websphere.liberty.NDTRIAL.v85");
    LibertyOfferingIDTable.put("com.ibm.websphere.WEBENAB.v85", "com.ibm.websphere.liberty.WEBENAB.v85");
    LibertyOfferingIDTable.put("com.ibm.websphere.zOS.v85", "com.ibm.websphere.liberty.zOS.v85");
    }

    /**
     * Returns null for any id not in the table, including one that differs only in letter case.
     */
    public static String getLibertyOfferingName (String offeringID)
    {
        return LibertyOfferingNameTable.get(offeringID);
    }

    public static String getLibertyOfferingID (String offeringID)
    {
        return LibertyOfferingIDTable.get(offeringID);
    }

}
