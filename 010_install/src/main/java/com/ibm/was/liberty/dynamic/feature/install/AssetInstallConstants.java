/*
 * Holds the shared constants for installing assets: a logger, property keys, server.xml templates,
 * lists of bundle and feature names, and keys for user data. It also has two helpers. One decides
 * whether a given IM version is older than a threshold. The other maps the shared logger's enabled
 * levels onto java.util.logging. All members are static and final or stateless, so callers read
 * them directly and need no set-up, and no call order applies. The name lists are wrapped as
 * unmodifiable, so adding to or removing from them throws UnsupportedOperationException instead of
 * changing state for other callers.
 */
package com.ibm.was.liberty.dynamic.feature.install;

import com.ibm.cic.agent.core.api.ILogger;
import com.ibm.cic.agent.core.api.IMLogger;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import org.osgi.framework.Version;

/**
 * Every member is static, so code uses the class name and never needs an instance; instances would
 * carry no state.
 */
public class AssetInstallConstants {
    
    /**
     * Created once when the class loads and shared by every caller; getLoggerLevel reads its
     * enabled levels, so changing which logger name is fetched here also changes what that method
     * returns.
     */
    public final static ILogger logger = IMLogger.getLogger("WASInstallLogger");

	public final static String S_INVOKE_CLASSPATH = "com.ibm.websphere.liberty.offering.invoke.bundle.classpath";
	public final static String S_8559_INVOKE_CLASSPATH = "com.ibm.websphere.liberty.offering.8559.invoke.bundle.classpath";
	public final static String COMMA_DELIMITER = ",";
	public final static String PLUGIN_ID = "com.ibm.was.liberty.dynamic.feature.install";
	public final static String TO_EXTENSION_CORE = "core";
	public final static String TO_EXTENSION_USR = "usr";

	/**
	 * A minimal server.xml whose featureManager has only a commented-out feature element, so the
	 * server it describes enables no feature; unlike most templates below, it has no httpEndpoint
	 * or applicationManager element.
	 */
	public static final String kernelServerXMLTemplate = 
			"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + 
					"<server description=\"new server\">\n" + 
					"\n" + 
					"    <!-- Enable features -->\n" + 
					"    <featureManager>\n" + 
					"        <!-- <feature></feature> -->\n" + 
					"    </featureManager>\n" + 
					"\n" + 
					"</server>";

	/**
	 * Enables jsp-2.2 and sets the default HTTP endpoint to ports 9080 and 9443 with autoExpand
	 * on; only the indentation of the port attributes differs from the later web templates, and
	 * that whitespace does not change the XML content.
	 */
	public static final String v85ServerXMLTemplate = 
			"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + 
					"<server description=\"new server\">\n" + 
					"\n" + 
					"    <!-- Enable features -->\n" + 
					"    <featureManager>\n" + 
					"        <feature>jsp-2.2</feature>\n" + 
					"    </featureManager>\n" + 
					"\n" + 
					"    <!-- To access this server from a remote client add a host attribute to the following element, e.g. host=\"*\" -->\n" + 
					"    <httpEndpoint id=\"defaultHttpEndpoint\"\n" + 
					"            httpPort=\"9080\"\n" + 
					"            httpsPort=\"9443\" />\n" + 
					"\n" + 
					"    <!-- Automatically expand WAR files and EAR files -->\n" + 
					"    <applicationManager autoExpand=\"true\"/>\n" + 
					"</server>";

	/**
	 * Same layout as the webProfile-8.0 and webProfile-11.0 templates below; the three differ only
	 * in the single feature element, so an edit to shared parts such as the ports must be repeated
	 * in each.
	 */
	public static final String webProfile7ServerXMLTemplate = 
			"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
					"<server description=\"new server\">\n" +
					"\n" +
					"    <!-- Enable features -->\n" +
					"    <featureManager>\n" +
					"        <feature>webProfile-7.0</feature>\n" +
					"    </featureManager>\n" +
					"\n" +
					"    <!-- To access this server from a remote client add a host attribute to the following element, e.g. host=\"*\" -->\n" +
					"    <httpEndpoint id=\"defaultHttpEndpoint\"\n" +
					"                  httpPort=\"9080\"\n" +
					"                  httpsPort=\"9443\" />\n" +
					"\n" +
					"    <!-- Automatically expand WAR files and EAR files -->\n" +
					"    <applicationManager autoExpand=\"true\"/>\n" + 
					"\n" +
					"</server>";

	/**
	 * Identical to the webProfile-7.0 template except that the feature element names
	 * webProfile-8.0.
	 */
	public static final String webProfile8ServerXMLTemplate = 
			"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
					"<server description=\"new server\">\n" +
					"\n" +
					"    <!-- Enable features -->\n" +
					"    <featureManager>\n" +
					"        <feature>webProfile-8.0</feature>\n" +
					"    </featureManager>\n" +
					"\n" +
					"    <!-- To access this server from a remote client add a host attribute to the following element, e.g. host=\"*\" -->\n" +
					"    <httpEndpoint id=\"defaultHttpEndpoint\"\n" +
					"                  httpPort=\"9080\"\n" +
					"                  httpsPort=\"9443\" />\n" +
					"\n" +
					"    <!-- Automatically expand WAR files and EAR files -->\n" +
					"    <applicationManager autoExpand=\"true\"/>\n" + 
					"\n" +
					"</server>";

	/**
	 * Identical to the other web profile templates except that it names webProfile-11.0; its
	 * string lines are indented differently in the source, but the resulting text has the same
	 * layout.
	 */
	public static final String webProfile11ServerXMLTemplate = 
			"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
			"<server description=\"new server\">\n" +
			"\n" +
			"    <!-- Enable features -->\n" +
			"    <featureManager>\n" +
			"        <feature>webProfile-11.0</feature>\n" +
			"    </featureManager>\n" +
			"\n" +
			"    <!-- To access this server from a remote client add a host attribute to the following element, e.g. host=\"*\" -->\n" +
			"    <httpEndpoint id=\"defaultHttpEndpoint\"\n" +
			"                  httpPort=\"9080\"\n" +
			"                  httpsPort=\"9443\" />\n" +
			"\n" +
			"    <!-- Automatically expand WAR files and EAR files -->\n" +
			"    <applicationManager autoExpand=\"true\"/>\n" + 
			"\n" +
			"</server>";

	/**
	 * A template that adds security guidance to the endpoint and autoExpand settings: the keyStore
	 * element sits inside an XML comment, so it stays inactive, while basicRegistry is active but
	 * holds no user until someone uncomments and fills in the user element.
	 */
	public static final String javaee7ServerXMLTemplate = 
			"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
					"<server description=\"new server\">\n" +
					"\n" +
					"    <!-- Enable features -->\n" +
					"    <featureManager>\n" +
					"        <feature>javaee-7.0</feature>\n" +
					"    </featureManager>\n" +
					"\n" +
					"    <!-- This template enables security. To get the full use of all the capabilities, a keystore and user registry are required. -->\n" +
					"\n" +
					"    <!-- For the keystore, default keys are generated and stored in a keystore. To provide the keystore password, generate an\n" +
					"         encoded password using bin/securityUtility encode and add it below in the password attribute of the keyStore element. \n" +
					"         Then uncomment the keyStore element. -->\n" +
					"    <!--\n" +
					"    <keyStore password=\"\"/>\n" +
					"    -->\n" +
					"\n" +
					"    <!--For a user registry configuration, configure your user registry. For example, configure a basic user registry using the\n" +
					"        basicRegistry element. Specify your own user name below in the name attribute of the user element. For the password, \n" +
					"        generate an encoded password using bin/securityUtility encode and add it in the password attribute of the user element.\n" +
					"        Then uncomment the user element. -->\n" +
					"    <basicRegistry id=\"basic\" realm=\"BasicRealm\">\n" +
					"        <!-- <user name=\"yourUserName\" password=\"\" />  -->\n" +
					"    </basicRegistry>\n" +
					"\n" +
					"    <!-- To access this server from a remote client add a host attribute to the following element, e.g. host=\"*\" -->\n" +
					"    <httpEndpoint id=\"defaultHttpEndpoint\"\n" +
					"                  httpPort=\"9080\"\n" +
					"                  httpsPort=\"9443\" />\n" +
					"\n" +
					"    <!-- Automatically expand WAR files and EAR files -->\n" +
					"    <applicationManager autoExpand=\"true\"/>\n" +
					"\n" +
					"</server>";

	/**
	 * Same text as the javaee-7.0 template except that the feature element names javaee-8.0; the
	 * comment blocks and registry element must be kept in step across these templates by hand.
	 */
	public static final String javaee8ServerXMLTemplate = 
			"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
					"<server description=\"new server\">\n" +
					"\n" +
					"    <!-- Enable features -->\n" +
					"    <featureManager>\n" +
					"        <feature>javaee-8.0</feature>\n" +
					"    </featureManager>\n" +
					"\n" +
					"    <!-- This template enables security. To get the full use of all the capabilities, a keystore and user registry are required. -->\n" +
					"\n" +
					"    <!-- For the keystore, default keys are generated and stored in a keystore. To provide the keystore password, generate an\n" +
					"         encoded password using bin/securityUtility encode and add it below in the password attribute of the keyStore element. \n" +
					"         Then uncomment the keyStore element. -->\n" +
					"    <!--\n" +
					"    <keyStore password=\"\"/>\n" +
					"    -->\n" +
					"\n" +
					"    <!--For a user registry configuration, configure your user registry. For example, configure a basic user registry using the\n" +
					"        basicRegistry element. Specify your own user name below in the name attribute of the user element. For the password, \n" +
					"        generate an encoded password using bin/securityUtility encode and add it in the password attribute of the user element.\n" +
					"        Then uncomment the user element. -->\n" +
					"    <basicRegistry id=\"basic\" realm=\"BasicRealm\">\n" +
					"        <!-- <user name=\"yourUserName\" password=\"\" />  -->\n" +
					"    </basicRegistry>\n" +
					"\n" +
					"    <!-- To access this server from a remote client add a host attribute to the following element, e.g. host=\"*\" -->\n" +
					"    <httpEndpoint id=\"defaultHttpEndpoint\"\n" +
					"                  httpPort=\"9080\"\n" +
					"                  httpsPort=\"9443\" />\n" +
					"\n" +
					"    <!-- Automatically expand WAR files and EAR files -->\n" +
					"    <applicationManager autoExpand=\"true\"/>\n" +
					"\n" +
					"</server>";

	/**
	 * Follows the javaee-8.0 layout, but the feature element names jakartaee-9.1, not a 9.0 level,
	 * even though the field name only says 9.
	 */
	public static final String jakartaee9ServerXMLTemplate = 
			"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
					"<server description=\"new server\">\n" +
					"\n" +
					"    <!-- Enable features -->\n" +
					"    <featureManager>\n" +
					"        <feature>jakartaee-9.1</feature>\n" +
					"    </featureManager>\n" +
					"\n" +
					"    <!-- This template enables security. To get the full use of all the capabilities, a keystore and user registry are required. -->\n" +
					"\n" +
					"    <!-- For the keystore, default keys are generated and stored in a keystore. To provide the keystore password, generate an\n" +
					"         encoded password using bin/securityUtility encode and add it below in the password attribute of the keyStore element. \n" +
					"         Then uncomment the keyStore element. -->\n" +
					"    <!--\n" +
					"    <keyStore password=\"\"/>\n" +
					"    -->\n" +
					"\n" +
					"    <!--For a user registry configuration, configure your user registry. For example, configure a basic user registry using the\n" +
					"        basicRegistry element. Specify your own user name below in the name attribute of the user element. For the password, \n" +
					"        generate an encoded password using bin/securityUtility encode and add it in the password attribute of the user element.\n" +
					"        Then uncomment the user element. -->\n" +
					"    <basicRegistry id=\"basic\" realm=\"BasicRealm\">\n" +
					"        <!-- <user name=\"yourUserName\" password=\"\" />  -->\n" +
					"    </basicRegistry>\n" +
					"\n" +
					"    <!-- To access this server from a remote client add a host attribute to the following element, e.g. host=\"*\" -->\n" +
					"    <httpEndpoint id=\"defaultHttpEndpoint\"\n" +
					"                  httpPort=\"9080\"\n" +
					"                  httpsPort=\"9443\" />\n" +
					"\n" +
					"    <!-- Automatically expand WAR files and EAR files -->\n" +
					"    <applicationManager autoExpand=\"true\"/>\n" +
					"\n" +
					"</server>";

	/**
	 * Same text as the jakartaee-9.1 template except for the feature element, which names
	 * jakartaee-10.0.
	 */
	public static final String jakartaee10ServerXMLTemplate = 
			"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
			"<server description=\"new server\">\n" +
			"\n" +
			"    <!-- Enable features -->\n" +
			"    <featureManager>\n" +
			"        <feature>jakartaee-10.0</feature>\n" +
			"    </featureManager>\n" +
			"\n" +
			"    <!-- This template enables security. To get the full use of all the capabilities, a keystore and user registry are required. -->\n" +
			"\n" +
			"    <!-- For the keystore, default keys are generated and stored in a keystore. To provide the keystore password, generate an\n" +
			"         encoded password using bin/securityUtility encode and add it below in the password attribute of the keyStore element. \n" +
			"         Then uncomment the keyStore element. -->\n" +
			"    <!--\n" +
			"    <keyStore password=\"\"/>\n" +
			"    -->\n" +
			"\n" +
			"    <!--For a user registry configuration, configure your user registry. For example, configure a basic user registry using the\n" +
			"        basicRegistry element. Specify your own user name below in the name attribute of the user element. For the password, \n" +
			"        generate an encoded password using bin/securityUtility encode and add it in the password attribute of the user element.\n" +
			"        Then uncomment the user element. -->\n" +
			"    <basicRegistry id=\"basic\" realm=\"BasicRealm\">\n" +
			"        <!-- <user name=\"yourUserName\" password=\"\" />  -->\n" +
			"    </basicRegistry>\n" +
			"\n" +
			"    <!-- To access this server from a remote client add a host attribute to the following element, e.g. host=\"*\" -->\n" +
			"    <httpEndpoint id=\"defaultHttpEndpoint\"\n" +
			"                  httpPort=\"9080\"\n" +
			"                  httpsPort=\"9443\" />\n" +
			"\n" +
			"    <!-- Automatically expand WAR files and EAR files -->\n" +
			"    <applicationManager autoExpand=\"true\"/>\n" +
			"\n" +
			"</server>";

	/**
	 * Same text as the jakartaee-10.0 template except for the feature element, which names
	 * jakartaee-11.0.
	 */
	public static final String jakartaee11ServerXMLTemplate = 
			"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
			"<server description=\"new server\">\n" +
			"\n" +
			"    <!-- Enable features -->\n" +
			"    <featureManager>\n" +
			"        <feature>jakartaee-11.0</feature>\n" +
			"    </featureManager>\n" +
			"\n" +
			"    <!-- This template enables security. To get the full use of all the capabilities, a keystore and user registry are required. -->\n" +
			"\n" +
			"    <!-- For the keystore, default keys are generated and stored in a keystore. To provide the keystore password, generate an\n" +
			"         encoded password using bin/securityUtility encode and add it below in the password attribute of the keyStore element. \n" +
			"         Then uncomment the keyStore element. -->\n" +
			"    <!--\n" +
			"    <keyStore password=\"\"/>\n" +
			"    -->\n" +
			"\n" +
			"    <!--For a user registry configuration, configure your user registry. For example, configure a basic user registry using the\n" +
			"        basicRegistry element. Specify your own user name below in the name attribute of the user element. For the password, \n" +
			"        generate an encoded password using bin/securityUtility encode and add it in the password attribute of the user element.\n" +
			"        Then uncomment the user element. -->\n" +
			"    <basicRegistry id=\"basic\" realm=\"BasicRealm\">\n" +
			"        <!-- <user name=\"yourUserName\" password=\"\" />  -->\n" +
			"    </basicRegistry>\n" +
			"\n" +
			"    <!-- To access this server from a remote client add a host attribute to the following element, e.g. host=\"*\" -->\n" +
			"    <httpEndpoint id=\"defaultHttpEndpoint\"\n" +
			"                  httpPort=\"9080\"\n" +
			"                  httpsPort=\"9443\" />\n" +
			"\n" +
			"    <!-- Automatically expand WAR files and EAR files -->\n" +
			"    <applicationManager autoExpand=\"true\"/>\n" +
			"\n" +
			"</server>";

	/**
	 * Client templates like this one hold only a featureManager with one feature, so they set no
	 * HTTP endpoint, registry or autoExpand.
	 */
	public static final String javaeeClient7ServerXMLTemplate = 
			"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
					"<server description=\"new server\">\n" +
					"\n" +
					"    <!-- Enable features -->\n" +
					"    <featureManager>\n" +
					"        <feature>javaeeClient-7.0</feature>\n" +
					"    </featureManager>\n" +
					"\n" +
					"</server>";

	/**
	 * Same text as the javaeeClient-7.0 template except that the feature element names
	 * javaeeClient-8.0.
	 */
	public static final String javaeeClient8ServerXMLTemplate = 
			"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
					"<server description=\"new server\">\n" +
					"\n" +
					"    <!-- Enable features -->\n" +
					"    <featureManager>\n" +
					"        <feature>javaeeClient-8.0</feature>\n" +
					"    </featureManager>\n" +
					"\n" +
					"</server>";	
	
	/**
	 * Names jakartaeeClient-9.1, matching the 9.1 level that the jakartaee9 server template uses.
	 */
	public static final String jakartaeeClient9ServerXMLTemplate = 
			"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
					"<server description=\"new server\">\n" +
					"\n" +
					"    <!-- Enable features -->\n" +
					"    <featureManager>\n" +
					"        <feature>jakartaeeClient-9.1</feature>\n" +
					"    </featureManager>\n" +
					"\n" +
					"</server>";
	
	/**
	 * Same text as the other client templates except that the feature element names
	 * jakartaeeClient-10.0.
	 */
	public static final String jakartaeeClient10ServerXMLTemplate = 
			"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
			"<server description=\"new server\">\n" +
			"\n" +
			"    <!-- Enable features -->\n" +
			"    <featureManager>\n" +
			"        <feature>jakartaeeClient-10.0</feature>\n" +
			"    </featureManager>\n" +
			"\n" +
			"</server>";
	
	/**
	 * Same text as the other client templates except that the feature element names
	 * jakartaeeClient-11.0.
	 */
	public static final String jakartaeeClient11ServerXMLTemplate = 
			"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
			"<server description=\"new server\">\n" +
			"\n" +
			"    <!-- Enable features -->\n" +
			"    <featureManager>\n" +
			"        <feature>jakartaeeClient-11.0</feature>\n" +
			"    </featureManager>\n" +
			"\n" +
			"</server>";
	
	/**
	 * Each bundle appears twice, once bare and once with its package-qualified prefix, so an exact
	 * string match finds either spelling; Arrays.asList gives a fixed-size list, and the
	 * unmodifiable wrapper also blocks set().
	 */
	public final static List<String> bundlesSupportWebProfile7List = Collections.unmodifiableList(Arrays.asList(
			"libertyCoreBundle", "webProfile7Bundle",
			"com.ibm.websphere.appserver.libertyCoreBundle", "com.ibm.websphere.appserver.webProfile7Bundle"));

	/**
	 * Holds the bare and qualified spellings of the one web profile 7 feature, so an exact match
	 * works for either form.
	 */
	public final static List<String> featuresSupportWebProfile7List = Collections.unmodifiableList(Arrays.asList(
			"webProfile-7.0", "com.ibm.websphere.appserver.webProfile-7.0"));

	/**
	 * Holds four bundles in both spellings, eight entries in all; base, ndMember and zos also
	 * appear in editionBundlesList, so a change to those names must be made in both lists.
	 */
	public final static List<String> bundlesSupportJavaee7List = Collections.unmodifiableList(Arrays.asList("baseBundle",
			"ndMemberBundle", "zosBundle", "javaee7Bundle", "com.ibm.websphere.appserver.baseBundle",
			"com.ibm.websphere.appserver.ndMemberBundle", "com.ibm.websphere.appserver.zosBundle",
			"com.ibm.websphere.appserver.javaee7Bundle"));

	/**
	 * Holds the bare and qualified spellings of the javaee-7.0 feature, matching the feature that
	 * javaee7ServerXMLTemplate enables.
	 */
	public final static List<String> featuresSupportJavaee7List = Collections.unmodifiableList(Arrays.asList("javaee-7.0",
			"com.ibm.websphere.appserver.javaee-7.0"));

	/**
	 * Holds the bare and qualified spellings of the javaeeClient-7.0 feature.
	 */
	public final static List<String> featuresSupportJavaeeClient7List = Collections.unmodifiableList(Arrays.asList("javaeeClient-7.0",
            "com.ibm.websphere.appserver.javaeeClient-7.0"));

	/**
	 * Holds the bare and qualified spellings of the webProfile8 bundle.
	 */
	public final static List<String> bundlesSupportWebProfile8List = Collections.unmodifiableList(Arrays.asList("webProfile8Bundle",
            "com.ibm.websphere.appserver.webProfile8Bundle"));

	/**
	 * Holds the bare and qualified spellings of the webProfile-8.0 feature.
	 */
	public final static List<String> featuresSupportWebProfile8List = Collections.unmodifiableList(Arrays.asList("webProfile-8.0",
            "com.ibm.websphere.appserver.webProfile-8.0"));

	/**
	 * Holds only the qualified spelling, so an exact match on the bare name javaee8Bundle finds
	 * nothing in this list, unlike the seven-level lists above.
	 */
	public final static List<String> bundlesSupportJavaee8List = Collections.unmodifiableList(Arrays.asList("com.ibm.websphere.appserver.javaee8Bundle"));

	/**
	 * Holds the bare and qualified spellings of the javaee-8.0 feature.
	 */
	public final static List<String> featuresSupportJavaee8List = Collections.unmodifiableList(Arrays.asList("javaee-8.0",
            "com.ibm.websphere.appserver.javaee-8.0"));

	/**
	 * Holds the bare and qualified spellings of the javaeeClient-8.0 feature.
	 */
	public final static List<String> featuresSupportJavaeeClient8List = Collections.unmodifiableList(Arrays.asList("javaeeClient-8.0",
            "com.ibm.websphere.appserver.javaeeClient-8.0"));

	/**
	 * Holds the bare name and a com.ibm.websphere.appserver-prefixed name for the webProfile11
	 * bundle.
	 */
	public final static List<String> bundlesSupportWebProfile11List = Collections.unmodifiableList(Arrays.asList("webProfile11Bundle",
            "com.ibm.websphere.appserver.webProfile11Bundle"));

	/**
	 * The qualified feature name here starts with io.openliberty, while the matching bundle list
	 * uses the com.ibm.websphere.appserver prefix, so the two prefixes cannot be swapped for one
	 * another.
	 */
	public final static List<String> featuresSupportWebProfile11List = Collections.unmodifiableList(Arrays.asList("webProfile-11.0",
            "io.openliberty.webProfile-11.0"));

	/**
	 * Like the javaee8 bundle list, this one holds only the qualified spelling, so the bare name
	 * jakartaee11Bundle does not match.
	 */
	public final static List<String> bundlesSupportJakartaee11List = Collections.unmodifiableList(Arrays.asList("com.ibm.websphere.appserver.jakartaee11Bundle"));
	
	/**
	 * Holds the bare name and the io.openliberty-prefixed name of the jakartaee-11.0 feature.
	 */
	public final static List<String> featuresSupportJakartaee11List = Collections.unmodifiableList(Arrays.asList("jakartaee-11.0",
            "io.openliberty.jakartaee-11.0"));
	
	/**
	 * Holds the bare name and the io.openliberty-prefixed name of the jakartaeeClient-11.0
	 * feature.
	 */
	public final static List<String> featuresSupportJakartaeeClient11List = Collections.unmodifiableList(Arrays.asList("jakartaeeClient-11.0",
            "io.openliberty.jakartaeeClient-11.0"));

    // All user data for internal use will be prepended with this prefix
    public static final String INTERNAL_USE_PREFIX = "user.internal.use.only.wlp."; 

    /**
     * This key and several below are not prefixed, so they remain plain user keys, while the keys
     * built with INTERNAL_USE_PREFIX are the internal ones; moving a key between the two groups
     * changes the key string that is stored.
     */
    public static final String USER_DATA_FEATURE = "user.feature";	
    public static final String USER_DATA_ADDON = "user.addon";
    /**
     * Built by concatenation at class load, so its value is
     * user.internal.use.only.wlp.install.all.assets; the other prefixed keys are formed the same
     * way.
     */
    public static final String USER_INSTALL_ALL_ASSETS = INTERNAL_USE_PREFIX+"install.all.assets";
    public static final String USER_DATA_ASSETS_INSTALLED = INTERNAL_USE_PREFIX+"assets.installed";
    /**
     * Another unprefixed key, beside user.feature, user.addon, user.useLibertyRepository,
     * user.addAssets and user.removeAssets.
     */
    public static final String USER_DATA_ACCEPT_LICENSE = "user.accept.license";
    public static final String USER_DATA_REPOSITORY = INTERNAL_USE_PREFIX+"repository";
    public static final String USER_DATA_IMEMBED_ZIP_REPOSITORY = INTERNAL_USE_PREFIX+"imembed.zip.repository";
    public static final String USER_DATA_IMEMBED_NONCORE_ZIP_REPOSITORY = INTERNAL_USE_PREFIX+"imembed.noncore.zip.repository";
    public static final String USER_DATA_USE_LIBERTY_REPOSITORY = "user.useLibertyRepository";
    public static final String USER_DATA_FEATURES_TO_RECOVER = INTERNAL_USE_PREFIX+"featuresToRecover";
    public static final String USER_DATA_FEATURE_RECOVERY_MODE = INTERNAL_USE_PREFIX+"featureRecoveryMode";
    public static final String USER_DATA_CORE_FEATURES = INTERNAL_USE_PREFIX+"core.features";
    public static final String USER_DATA_ASSETS_LOADED = INTERNAL_USE_PREFIX+"assetsLoaded";
    public static final String USER_DATA_ADD_ASSETS = "user.addAssets";
    public static final String USER_DATA_REMOVE_ASSETS = "user.removeAssets";
    /**
     * The stored key ends in featuresNotInstallable, not assetsNotInstallable, so any code that
     * reads the raw string must use that spelling.
     */
    public static final String USER_DATA_ASSETS_NOT_INSTALLABLE = INTERNAL_USE_PREFIX+"featuresNotInstallable";
    /**
     * Resolves to user.internal.use.only.wlp.epm.warning.returned.
     */
    public static final String USER_DATA_EPM_WARNING_GIVEN = INTERNAL_USE_PREFIX+"epm.warning.returned";
    
    // Internal use only - a string standing in for a null value
    public static final String USER_DATA_VALUE_NULL = "#NULL";
    
	// Name of the folder used to download assets
	public final static String ASSET_DOWNLOAD_FOLDER = "files";
	
	public final static String IM_ASSET_INSTALL= "InstallationManager";
	
	// Url of the Liberty asset repository
	public static final String S_REPOSITORY_LIBERTY_URL = "https://asset-websphere.ibm.com/ma/v1";
	
	/**
	 * Holds only the core, base, ndMember and zos bundles in both spellings, ten entries; the
	 * webProfile7 and javaee7 bundles from the lists above are not included.
	 */
	public static final List<String> editionBundlesList = Collections.unmodifiableList(Arrays.asList(
			"libertyCoreBundle", "com.ibm.websphere.appserver.libertyCoreBundle",
			
			"baseBundle", "ndMemberBundle", "zosBundle",
			"com.ibm.websphere.appserver.baseBundle",
			"com.ibm.websphere.appserver.ndMemberBundle",
			"com.ibm.websphere.appserver.zosBundle"));

	/**
	 * Uses the same layout as the web profile templates but enables jsp-2.3; the v85 template
	 * enables jsp-2.2 instead.
	 */
	public static final String jsp23ServerXMLTemplate = 
			"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
					"<server description=\"new server\">\n" +
					"\n" +
					"    <!-- Enable features -->\n" +
					"    <featureManager>\n" +
					"        <feature>jsp-2.3</feature>\n" +
					"    </featureManager>\n" +
					"\n" +
					"    <!-- To access this server from a remote client add a host attribute to the following element, e.g. host=\"*\" -->\n" +
					"    <httpEndpoint id=\"defaultHttpEndpoint\"\n" +
					"                  httpPort=\"9080\"\n" +
					"                  httpsPort=\"9443\" />\n" +
					"\n" +
					"    <!-- Automatically expand WAR files and EAR files -->\n" +
					"    <applicationManager autoExpand=\"true\"/>\n" + 
					"\n" +
					"</server>";	
	
	/*
	 * Returns whether IM version is lower than 1.6.2
	 */
	public static boolean isIMUnder162(Version currentRunningIMVersion) {
		// A null version gives false. Otherwise major must be at most 1, so 0.x also counts, and
		// then minor below 6 or minor 6 with micro below 2000 is needed. Traces: 1.5.9 gives true;
		// 1.6.1999 gives true; 1.6.2000 gives false; 1.7.0 gives false; 2.0.0 gives false because
		// of the major test.
		if (currentRunningIMVersion != null && currentRunningIMVersion.getMajor() <= 1
				&& (currentRunningIMVersion.getMinor() < 6
						|| (currentRunningIMVersion.getMinor() == 6 && currentRunningIMVersion.getMicro() < 2000))) {
			return true;
		}
		return false;
	}

    /*
     * get the java.util.logging's logging level based on the logging level in IMLogger 
     */
    public static Level getLoggerLevel(){
        // Checks run from debug down to error and the first match wins, so a logger that reports
        // both debug and warning as loggable maps to ALL, not WARNING.
        if (logger.isDebugLoggable()) {
            return Level.ALL;
        } else if (logger.isWarningLoggable()) {
            return Level.WARNING;
        } else if (logger.isErrorLoggable()) {
            return Level.SEVERE;
        }                   
        // Reached only when none of the three checks passes; INFO is then returned even though it
        // is more verbose than the SEVERE returned for the error-only case.
        return Level.INFO;
    }    	
	
}
