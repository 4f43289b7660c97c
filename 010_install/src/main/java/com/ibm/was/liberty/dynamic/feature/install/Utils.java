/*
 * Chooses the text of the Liberty server.xml template that an install should leave in its default
 * server template, writes that text over the existing template file, and checks an installation
 * profile for an offering whose id ends in ".v85". determineServerXMLContent does the choosing: it
 * splits comma-separated offering bundle names or asset names and tests them against name lists
 * held in AssetInstallConstants through assetsContainFeature, in a fixed priority order, and
 * returns the first matching template. A null result means no template was chosen.
 * overwriteServerXMLTemplate writes given text to the template under an install location, but only
 * if that file already exists. All logging goes through AssetInstallConstants.logger.
 */
package com.ibm.was.liberty.dynamic.feature.install;

import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.IOffering;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

/**
 * Holds no state: every member is static, and each call depends only on its arguments and the
 * lists and logger in AssetInstallConstants.
 */
public class Utils {

	/**
	 * Returns true when at least one element of assets equals at least one entry of the list, and
	 * false otherwise, including when either is empty. A null element in assets throws a
	 * NullPointerException at the startsWith call. Names are compared exactly as given, without
	 * trimming, so " webProfile-7.0" with a leading space never matches "webProfile-7.0".
	 */
	private static boolean assetsContainFeature(String[] assets, List<String> assetsSupportFeatueList) {
		AssetInstallConstants.logger.debug("Utils.assetsContainFeature()");
		// The list is the outer loop, so the entry named in the debug message is the first list
		// entry that appears among the assets. It is not the first matching asset. The true or
		// false result does not depend on this order.
		for (String assetSupportFeatue : assetsSupportFeatueList) {
			for (String asset : assets) {
                // Names starting with "com.ibm" must match exactly, including case. Any other name
                // matches regardless of case. For example, "JavaEE-7.0" matches a list entry
                // "javaee-7.0", but "com.ibm.Foo" does not match "com.ibm.foo". The prefix test
                // itself is case-sensitive, so "COM.IBM.Foo" falls into the case-insensitive
                // branch.
                if (asset.startsWith("com.ibm")) {
                		if (asset.equals(assetSupportFeatue)) {
                				AssetInstallConstants.logger.debug("Utils.assetsContainFeature() : assets contains " + assetSupportFeatue);
                				return true;
                		}
                } else {
                		if (asset.equalsIgnoreCase(assetSupportFeatue)) {
                				AssetInstallConstants.logger.debug("Utils.assetsContainFeature() : assets contains " + assetSupportFeatue);
                				return true;
                		}
                }
			}
		}
		// Reached only after every list entry has been compared with every asset without a match.
		AssetInstallConstants.logger.debug("Utils.assetsContainFeature() : assets do not support feature.");
		return false;
	}

	/**
	 * Returns complete server.xml text for the first matching rule, or null. A non-blank
	 * offeringBundles always takes precedence, and in that case items is never read. items is
	 * consulted only when offeringBundles is blank. bV85 picks the jsp-2.2 template as a fallback
	 * on both paths. A null offeringBundles, or a null items when offeringBundles is blank, throws
	 * a NullPointerException at trim. The only way to get null back is the bundle path with no
	 * matching bundle and bV85 false.
	 */
	public static String determineServerXMLContent(String offeringBundles, String items, boolean bV85) {
		AssetInstallConstants.logger.debug("Utils.determineServerXMLContent() - CD offerings to overwrite server.xml template\n"
				+ "offeringBundles: " + offeringBundles
				+ "\nitems: " + items);
		
		// The test uses trim, so a string of only spaces, such as "   ", counts as blank and sends
		// control to the items path.
		if (offeringBundles.trim().isEmpty()) {
			
			// With no bundles and no items, the result depends only on bV85: the jsp-2.2 template
			// when it is set, otherwise the kernel template. The result is never null here.
			if (items.trim().isEmpty()) {
				if (bV85) {
		            AssetInstallConstants.logger.debug("Utils.determineServerXMLContent() - install no asset for v85 offering - overwrite server.xml template to jsp.");
		            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
		                    + "<server description=\"new server\">\n"
		                    + "\n"
		                    + "    <!-- Enable features -->\n"
		                    + "    <featureManager>\n"
		                    + "        <feature>jsp-2.2</feature>\n"
		                    + "    </featureManager>\n"
		                    + "\n"
		                    + "    <!-- To access this server from a remote client add a host attribute to the following element, e.g. host=\"*\" -->\n"
		                    + "    <httpEndpoint id=\"defaultHttpEndpoint\"\n"
		                    + "            httpPort=\"9080\"\n"
		                    + "            httpsPort=\"9443\" />\n"
		                    + "\n"
		                    + "    <!-- Automatically expand WAR files and EAR files -->\n"
		                    + "    <applicationManager autoExpand=\"true\"/>\n"
		                    + "</server>";					
				}
				
				// The kernel template's featureManager holds only a commented-out feature element,
				// so the server it describes enables no features and defines no HTTP endpoint.
				AssetInstallConstants.logger.debug("Utils.determineServerXMLContent() - install no asset - overwrite server.xml template to kernel.");
				return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
						+ "<server description=\"new server\">\n"
						+ "\n"
						+ "    <!-- Enable features -->\n"
						+ "    <featureManager>\n"
						+ "        <!-- <feature></feature> -->\n"
						+ "    </featureManager>\n"
						+ "\n"
						+ "</server>";
			} else {
				// split drops trailing empty strings but keeps leading and inner ones. For
				// example, "a,b," gives ["a","b"], and ",a" gives ["","a"]. Spaces after commas
				// are kept, so "a, b" gives ["a"," b"], and the " b" element cannot match any list
				// entry in assetsContainFeature.
				String[] assets = items.trim().split(",");
				
				// The checks run from here in a fixed order, and the first hit wins: edition,
				// javaee7, webProfile7, javaeeClient7, javaee8, webProfile8, javaeeClient8,
				// jakartaee11, webProfile11, jakartaeeClient11. For example, items that contain
				// both a webProfile8 feature and a javaee7 feature give the javaee-7.0 template.
				// Items that contain an edition bundle give jsp-2.3 whatever else they contain.
				// Reordering these blocks changes which template wins.
				if (assetsContainFeature(assets, AssetInstallConstants.editionBundlesList)) {
					AssetInstallConstants.logger.debug("Utils.determineServerXMLContent() - install edition bundle - overwrite server.xml template to jsp-2.3.");
		            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
		            		+ "<server description=\"new server\">\n"
		            		+ "\n"
		            		+ "    <!-- Enable features -->\n"
		            		+ "    <featureManager>\n"
		            		+ "        <feature>jsp-2.3</feature>\n"
		            		+ "    </featureManager>\n"
		            		+ "\n"
		            		+ "    <!-- To access this server from a remote client add a host attribute to the following element, e.g. host=\"*\" -->\n"
		            		+ "    <httpEndpoint id=\"defaultHttpEndpoint\"\n"
		            		+ "                  httpPort=\"9080\"\n"
		            		+ "                  httpsPort=\"9443\" />\n"
		            		+ "\n"
		            		+ "    <!-- Automatically expand WAR files and EAR files -->\n"
		            		+ "    <applicationManager autoExpand=\"true\"/>\n"
		            		+ "\n"
		            		+ "</server>";
		        }

				// Each platform level here checks both a bundle list and a feature list, and a hit
				// in either one selects the same template.
				if (assetsContainFeature(assets, AssetInstallConstants.bundlesSupportJavaee7List)
						|| assetsContainFeature(assets, AssetInstallConstants.featuresSupportJavaee7List)) {
					AssetInstallConstants.logger.debug("Utils.determineServerXMLContent() - install javaee7 bundle or feature - overwrite server.xml template to javaee7.");
					// The keyStore and user elements sit inside XML comments, so the written file
					// parses and starts without any password. The empty basicRegistry element
					// stays active.
					return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
							+ "<server description=\"new server\">\n"
							+ "\n"
							+ "    <!-- Enable features -->\n"
							+ "    <featureManager>\n"
							+ "        <feature>javaee-7.0</feature>\n"
							+ "    </featureManager>\n"
							+ "\n"
							+ "    <!-- This template enables security. To get the full use of all the capabilities, a keystore and user registry are required. -->\n"
							+ "\n"
							+ "    <!-- For the keystore, default keys are generated and stored in a keystore. To provide the keystore password, generate an\n "
							+ "        encoded password using bin/securityUtility encode and add it below in the password attribute of the keyStore element. \n"
							+ "         Then uncomment the keyStore element. -->\n"
							+ "    <!--\n"
							+ "    <keyStore password=\"\"/>\n"
							+ "    -->\n"
							+ "\n"
							+ "    <!--For a user registry configuration, configure your user registry. For example, configure a basic user registry using the\n"
							+ "        basicRegistry element. Specify your own user name below in the name attribute of the user element. For the password, \n"
							+ "        generate an encoded password using bin/securityUtility encode and add it in the password attribute of the user element.\n"
							+ "        Then uncomment the user element. -->\n"
							+ "    <basicRegistry id=\"basic\" realm=\"BasicRealm\">\n"
							+ "        <!-- <user name=\"yourUserName\" password=\"\" />  -->\n"
							+ "    </basicRegistry>\n"
							+ "\n"
							+ "    <!-- To access this server from a remote client add a host attribute to the following element, e.g. host=\"*\" -->\n"
							+ "    <httpEndpoint id=\"defaultHttpEndpoint\"\n"
							+ "                  httpPort=\"9080\"\n"
							+ "                  httpsPort=\"9443\" />\n"
							+ "\n"
							+ "    <!-- Automatically expand WAR files and EAR files -->\n"
							+ "    <applicationManager autoExpand=\"true\"/>\n"
							+ "\n"
							+ "</server>";
				}

				// Checked only after the javaee7 lists have failed, so webProfile-7.0 is chosen
				// only when no javaee7 bundle or feature is present.
				if (assetsContainFeature(assets, AssetInstallConstants.bundlesSupportWebProfile7List)
						|| assetsContainFeature(assets, AssetInstallConstants.featuresSupportWebProfile7List)) {
					AssetInstallConstants.logger.debug("Utils.determineServerXMLContent() - install webProfile7 bundle or feature - overwrite server.xml template to webProfile7.");
					return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
							+ "<server description=\"new server\">\n"
							+ "\n"
							+ "    <!-- Enable features -->\n"
							+ "    <featureManager>\n"
							+ "        <feature>webProfile-7.0</feature>\n"
							+ "    </featureManager>\n"
							+ "\n"
							+ "    <!-- To access this server from a remote client add a host attribute to the following element, e.g. host=\"*\" -->\n"
							+ "    <httpEndpoint id=\"defaultHttpEndpoint\"\n"
							+ "                  httpPort=\"9080\"\n"
							+ "                  httpsPort=\"9443\" />\n"
							+ "\n"
							+ "    <!-- Automatically expand WAR files and EAR files -->\n"
							+ "    <applicationManager autoExpand=\"true\"/>\n"
							+ "\n"
							+ "</server>";
				}

				// The client templates contain only a featureManager, with no httpEndpoint or
				// applicationManager element. Only a feature list is consulted for them, not a
				// bundle list.
				if (assetsContainFeature(assets, AssetInstallConstants.featuresSupportJavaeeClient7List)) {
					AssetInstallConstants.logger.debug("Utils.determineServerXMLContent() - install javaeeClient7 feature - overwrite server.xml template to javaeeClient7.");
					return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
							+ "<server description=\"new server\">\n"
							+ "\n"
							+ "    <!-- Enable features -->\n"
							+ "    <featureManager>\n"
							+ "        <feature>javaeeClient-7.0</feature>\n"
							+ "    </featureManager>\n"
							+ "\n"
							+ "</server>";
				}

				// The level-8 checks come after all the level-7 ones, so any level-7 match takes
				// precedence over a level-8 match.
				if (assetsContainFeature(assets, AssetInstallConstants.bundlesSupportJavaee8List)
						|| assetsContainFeature(assets, AssetInstallConstants.featuresSupportJavaee8List)) {
					AssetInstallConstants.logger.debug("Utils.determineServerXMLContent() - install javaee8 bundle or feature - overwrite server.xml template to javaee8.");
					return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
							+ "<server description=\"new server\">\n"
							+ "\n"
							+ "    <!-- Enable features -->\n"
							+ "    <featureManager>\n"
							+ "        <feature>javaee-8.0</feature>\n"
							+ "    </featureManager>\n"
							+ "\n"
							+ "    <!-- This template enables security. To get the full use of all the capabilities, a keystore and user registry are required. -->\n"
							+ "\n"
							+ "    <!-- For the keystore, default keys are generated and stored in a keystore. To provide the keystore password, generate an\n "
							+ "        encoded password using bin/securityUtility encode and add it below in the password attribute of the keyStore element. \n"
							+ "         Then uncomment the keyStore element. -->\n"
							+ "    <!--\n"
							+ "    <keyStore password=\"\"/>\n"
							+ "    -->\n"
							+ "\n"
							+ "    <!--For a user registry configuration, configure your user registry. For example, configure a basic user registry using the\n"
							+ "        basicRegistry element. Specify your own user name below in the name attribute of the user element. For the password, \n"
							+ "        generate an encoded password using bin/securityUtility encode and add it in the password attribute of the user element.\n"
							+ "        Then uncomment the user element. -->\n"
							+ "    <basicRegistry id=\"basic\" realm=\"BasicRealm\">\n"
							+ "        <!-- <user name=\"yourUserName\" password=\"\" />  -->\n"
							+ "    </basicRegistry>\n"
							+ "\n"
							+ "    <!-- To access this server from a remote client add a host attribute to the following element, e.g. host=\"*\" -->\n"
							+ "    <httpEndpoint id=\"defaultHttpEndpoint\"\n"
							+ "                  httpPort=\"9080\"\n"
							+ "                  httpsPort=\"9443\" />\n"
							+ "\n"
							+ "    <!-- Automatically expand WAR files and EAR files -->\n"
							+ "    <applicationManager autoExpand=\"true\"/>\n"
							+ "\n"
							+ "</server>";
				}

				// Reached only when no edition, level-7 or javaee8 name matched.
				if (assetsContainFeature(assets, AssetInstallConstants.bundlesSupportWebProfile8List)
						|| assetsContainFeature(assets, AssetInstallConstants.featuresSupportWebProfile8List)) {
					AssetInstallConstants.logger.debug("Utils.determineServerXMLContent() - install webProfile8 bundle or feature - overwrite server.xml template to webProfile8.");
					return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
							+ "<server description=\"new server\">\n"
							+ "\n"
							+ "    <!-- Enable features -->\n"
							+ "    <featureManager>\n"
							+ "        <feature>webProfile-8.0</feature>\n"
							+ "    </featureManager>\n"
							+ "\n"
							+ "    <!-- To access this server from a remote client add a host attribute to the following element, e.g. host=\"*\" -->\n"
							+ "    <httpEndpoint id=\"defaultHttpEndpoint\"\n"
							+ "                  httpPort=\"9080\"\n"
							+ "                  httpsPort=\"9443\" />\n"
							+ "\n"
							+ "    <!-- Automatically expand WAR files and EAR files -->\n"
							+ "    <applicationManager autoExpand=\"true\"/>\n"
							+ "\n"
							+ "</server>";
				}

				// As with the level-7 client, only the feature list is checked and the template
				// enables just the client feature.
				if (assetsContainFeature(assets, AssetInstallConstants.featuresSupportJavaeeClient8List)) {
					AssetInstallConstants.logger.debug("Utils.determineServerXMLContent() - install javaeeClient8 feature - overwrite server.xml template to javaeeClient8.");
					return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
							+ "<server description=\"new server\">\n"
							+ "\n"
							+ "    <!-- Enable features -->\n"
							+ "    <featureManager>\n"
							+ "        <feature>javaeeClient-8.0</feature>\n"
							+ "    </featureManager>\n"
							+ "\n"
							+ "</server>";
				}

				// The level-11 checks run last among the lists, so a level-11 name is used only if
				// no edition, level-7 or level-8 name is present.
				if (assetsContainFeature(assets, AssetInstallConstants.bundlesSupportJakartaee11List)
						|| assetsContainFeature(assets, AssetInstallConstants.featuresSupportJakartaee11List)) {
					AssetInstallConstants.logger.debug("Utils.determineServerXMLContent() - install jakartaee11 bundle or feature - overwrite server.xml template to jakartaee11.");
					return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
							+ "<server description=\"new server\">\n"
							+ "\n"
							+ "    <!-- Enable features -->\n"
							+ "    <featureManager>\n"
							+ "        <feature>jakartaee-11.0</feature>\n"
							+ "    </featureManager>\n"
							+ "\n"
							+ "    <!-- This template enables security. To get the full use of all the capabilities, a keystore and user registry are required. -->\n"
							+ "\n"
							+ "    <!-- For the keystore, default keys are generated and stored in a keystore. To provide the keystore password, generate an\n "
							+ "        encoded password using bin/securityUtility encode and add it below in the password attribute of the keyStore element. \n"
							+ "         Then uncomment the keyStore element. -->\n"
							+ "    <!--\n"
							+ "    <keyStore password=\"\"/>\n"
							+ "    -->\n"
							+ "\n"
							+ "    <!--For a user registry configuration, configure your user registry. For example, configure a basic user registry using the\n"
							+ "        basicRegistry element. Specify your own user name below in the name attribute of the user element. For the password, \n"
							+ "        generate an encoded password using bin/securityUtility encode and add it in the password attribute of the user element.\n"
							+ "        Then uncomment the user element. -->\n"
							+ "    <basicRegistry id=\"basic\" realm=\"BasicRealm\">\n"
							+ "        <!-- <user name=\"yourUserName\" password=\"\" />  -->\n"
							+ "    </basicRegistry>\n"
							+ "\n"
							+ "    <!-- To access this server from a remote client add a host attribute to the following element, e.g. host=\"*\" -->\n"
							+ "    <httpEndpoint id=\"defaultHttpEndpoint\"\n"
							+ "                  httpPort=\"9080\"\n"
							+ "                  httpsPort=\"9443\" />\n"
							+ "\n"
							+ "    <!-- Automatically expand WAR files and EAR files -->\n"
							+ "    <applicationManager autoExpand=\"true\"/>\n"
							+ "\n"
							+ "</server>";
				}

				// Reached only when no jakartaee11 bundle or feature matched.
				if (assetsContainFeature(assets, AssetInstallConstants.bundlesSupportWebProfile11List)
						|| assetsContainFeature(assets, AssetInstallConstants.featuresSupportWebProfile11List)) {
					AssetInstallConstants.logger.debug("Utils.determineServerXMLContent() - install webProfile11 bundle or feature - overwrite server.xml template to webProfile11.");
					return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
							+ "<server description=\"new server\">\n"
							+ "\n"
							+ "    <!-- Enable features -->\n"
							+ "    <featureManager>\n"
							+ "        <feature>webProfile-11.0</feature>\n"
							+ "    </featureManager>\n"
							+ "\n"
							+ "    <!-- To access this server from a remote client add a host attribute to the following element, e.g. host=\"*\" -->\n"
							+ "    <httpEndpoint id=\"defaultHttpEndpoint\"\n"
							+ "                  httpPort=\"9080\"\n"
							+ "                  httpsPort=\"9443\" />\n"
							+ "\n"
							+ "    <!-- Automatically expand WAR files and EAR files -->\n"
							+ "    <applicationManager autoExpand=\"true\"/>\n"
							+ "\n"
							+ "</server>";
				}

				// This is the last list check on the items path. If it fails, only the bV85
				// fallback remains.
				if (assetsContainFeature(assets, AssetInstallConstants.featuresSupportJakartaeeClient11List)) {
					AssetInstallConstants.logger.debug("Utils.determineServerXMLContent() - install jakartaeeClient11 feature - overwrite server.xml template to jakartaeeClient11.");
					return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
							+ "<server description=\"new server\">\n"
							+ "\n"
							+ "    <!-- Enable features -->\n"
							+ "    <featureManager>\n"
							+ "        <feature>jakartaeeClient-11.0</feature>\n"
							+ "    </featureManager>\n"
							+ "\n"
							+ "</server>";
				}
				
				// Reached when items is non-blank but no name matched any list. This gives the
				// same outcome as blank items, so unrecognised items never produce null on this
				// path.
				if (bV85) {
					AssetInstallConstants.logger.debug("Utils.determineServerXMLContent() - install no asset for v85 offering - overwrite server.xml template to jsp.");
					return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
							+ "<server description=\"new server\">\n"
							+ "\n"
							+ "    <!-- Enable features -->\n"
							+ "    <featureManager>\n"
							+ "        <feature>jsp-2.2</feature>\n"
							+ "    </featureManager>\n"
							+ "\n"
							+ "    <!-- To access this server from a remote client add a host attribute to the following element, e.g. host=\"*\" -->\n"
							+ "    <httpEndpoint id=\"defaultHttpEndpoint\"\n"
							+ "            httpPort=\"9080\"\n"
							+ "            httpsPort=\"9443\" />\n"
							+ "\n"
							+ "    <!-- Automatically expand WAR files and EAR files -->\n"
							+ "    <applicationManager autoExpand=\"true\"/>\n"
							+ "</server>";					
				}

				// The kernel template is the final fallback for items that matched nothing when
				// bV85 is false, which also makes null impossible on the items path.
				AssetInstallConstants.logger.debug("Utils.determineServerXMLContent() - install no asset - overwrite server.xml template to kernel.");
				return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
						+ "<server description=\"new server\">\n"
						+ "\n"
						+ "    <!-- Enable features -->\n"
						+ "    <featureManager>\n"
						+ "        <!-- <feature></feature> -->\n"
						+ "    </featureManager>\n"
						+ "\n"
						+ "</server>";
			}
		}

		// On the bundle path only three lists are consulted, in this order: edition bundles,
		// javaee7 bundles and webProfile7 bundles. Names found only in feature lists or in the
		// level-8 or level-11 lists fall through to the bV85 fallback or to null. The split rules
		// noted for items apply here as well: spaces after commas are kept and trailing empty
		// names are dropped.
		String[] bundles = offeringBundles.trim().split(",");
		
        // The edition check runs first, so a bundle string that names both an edition bundle and a
        // javaee7 bundle gives jsp-2.3.
        if (assetsContainFeature(bundles, AssetInstallConstants.editionBundlesList)) {
				AssetInstallConstants.logger.debug("Utils.determineServerXMLContent() - install edition bundle - overwrite server.xml template to jsp-2.3.");
	            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
	            		+ "<server description=\"new server\">\n"
	            		+ "\n"
	            		+ "    <!-- Enable features -->\n"
	            		+ "    <featureManager>\n"
	            		+ "        <feature>jsp-2.3</feature>\n"
	            		+ "    </featureManager>\n"
	            		+ "\n"
	            		+ "    <!-- To access this server from a remote client add a host attribute to the following element, e.g. host=\"*\" -->\n"
	            		+ "    <httpEndpoint id=\"defaultHttpEndpoint\"\n"
	            		+ "                  httpPort=\"9080\"\n"
	            		+ "                  httpsPort=\"9443\" />\n"
	            		+ "\n"
	            		+ "    <!-- Automatically expand WAR files and EAR files -->\n"
	            		+ "    <applicationManager autoExpand=\"true\"/>\n"
	            		+ "\n"
	            		+ "</server>";
	        }
		
		// Only the javaee7 bundle list is checked here, not the javaee7 feature list used on the
		// items path.
		if (assetsContainFeature(bundles, AssetInstallConstants.bundlesSupportJavaee7List)) {
			AssetInstallConstants.logger.debug("Utils.determineServerXMLContent() - install offering default bundle - overwrite server.xml template to javaee7.");
			return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            		+ "<server description=\"new server\">\n"
            		+ "\n"
            		+ "    <!-- Enable features -->\n"
            		+ "    <featureManager>\n"
            		+ "        <feature>javaee-7.0</feature>\n"
            		+ "    </featureManager>\n"
            		+ "\n"
            		+ "    <!-- This template enables security. To get the full use of all the capabilities, a keystore and user registry are required. -->\n"
            		+ "\n"
            		+ "    <!-- For the keystore, default keys are generated and stored in a keystore. To provide the keystore password, generate an\n "
            		+ "        encoded password using bin/securityUtility encode and add it below in the password attribute of the keyStore element. \n"
            		+ "         Then uncomment the keyStore element. -->\n"
            		+ "    <!--\n"
            		+ "    <keyStore password=\"\"/>\n"
            		+ "    -->\n"
            		+ "\n"
            		+ "    <!--For a user registry configuration, configure your user registry. For example, configure a basic user registry using the\n"
            		+ "        basicRegistry element. Specify your own user name below in the name attribute of the user element. For the password, \n"
            		+ "        generate an encoded password using bin/securityUtility encode and add it in the password attribute of the user element.\n"
            		+ "        Then uncomment the user element. -->\n"
            		+ "    <basicRegistry id=\"basic\" realm=\"BasicRealm\">\n"
            		+ "        <!-- <user name=\"yourUserName\" password=\"\" />  -->\n"
            		+ "    </basicRegistry>\n"
            		+ "\n"
            		+ "    <!-- To access this server from a remote client add a host attribute to the following element, e.g. host=\"*\" -->\n"
            		+ "    <httpEndpoint id=\"defaultHttpEndpoint\"\n"
            		+ "                  httpPort=\"9080\"\n"
            		+ "                  httpsPort=\"9443\" />\n"
            		+ "\n"
            		+ "    <!-- Automatically expand WAR files and EAR files -->\n"
            		+ "    <applicationManager autoExpand=\"true\"/>\n"
            		+ "\n"
            		+ "</server>";
		}

		// Reached only when neither an edition bundle nor a javaee7 bundle matched.
		if (assetsContainFeature(bundles, AssetInstallConstants.bundlesSupportWebProfile7List)) {
			AssetInstallConstants.logger.debug("Utils.determineServerXMLContent() - install offering default bundle - overwrite server.xml template to webProfile7.");
			return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            		+ "<server description=\"new server\">\n"
            		+ "\n"
            		+ "    <!-- Enable features -->\n"
            		+ "    <featureManager>\n"
            		+ "        <feature>webProfile-7.0</feature>\n"
            		+ "    </featureManager>\n"
            		+ "\n"
            		+ "    <!-- To access this server from a remote client add a host attribute to the following element, e.g. host=\"*\" -->\n"
            		+ "    <httpEndpoint id=\"defaultHttpEndpoint\"\n"
            		+ "                  httpPort=\"9080\"\n"
            		+ "                  httpsPort=\"9443\" />\n"
            		+ "\n"
            		+ "    <!-- Automatically expand WAR files and EAR files -->\n"
            		+ "    <applicationManager autoExpand=\"true\"/>\n"
            		+ "\n"
            		+ "</server>";
		}

		// With non-blank bundles that match none of the three lists, bV85 still gives the jsp-2.2
		// template. Without it, control reaches the null return.
		if (bV85) {
			AssetInstallConstants.logger.debug("Utils.determineServerXMLContent() - install no asset for v85 offering - overwrite server.xml template to jsp.");
			return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<server description=\"new server\">\n"
                    + "\n"
                    + "    <!-- Enable features -->\n"
                    + "    <featureManager>\n"
                    + "        <feature>jsp-2.2</feature>\n"
                    + "    </featureManager>\n"
                    + "\n"
                    + "    <!-- To access this server from a remote client add a host attribute to the following element, e.g. host=\"*\" -->\n"
                    + "    <httpEndpoint id=\"defaultHttpEndpoint\"\n"
                    + "            httpPort=\"9080\"\n"
                    + "            httpsPort=\"9443\" />\n"
                    + "\n"
                    + "    <!-- Automatically expand WAR files and EAR files -->\n"
                    + "    <applicationManager autoExpand=\"true\"/>\n"
                    + "</server>";					
		}

		// null means the existing server.xml template is left unchanged
		AssetInstallConstants.logger.debug("Utils.determineServerXMLContent() - install not match offering default bundle - not to overwrite server.xml template");
		return null;
	}
	
	/**
	 * Writes contents to templates/servers/defaultServer/server.xml under installLocation. The
	 * path is built by plain concatenation, so an installLocation ending in "/" produces a doubled
	 * separator. java.io.File accepts "/" as a separator on Windows too. The method never creates
	 * the file or its directories.
	 */
	protected static void overwriteServerXMLTemplate(String contents, String installLocation) throws IOException {
		String fileLocation = installLocation + "/templates/servers/defaultServer/server.xml";
		
		File serverXMLFile = new File(fileLocation);
		// A missing template is only logged. The method then returns normally, so the caller gets
		// no sign that nothing was written.
		if (serverXMLFile.exists()) {
			AssetInstallConstants.logger.debug("Utils.overwriteServerXMLTemplate() : server.xml exists.");
			// Passing false opens the file for overwrite rather than append, which truncates the
			// old template before the new text is written. try-with-resources closes the writer
			// even if write fails.
			try (FileWriter fWriter = new FileWriter(serverXMLFile, false)) {
		    	fWriter.write(contents);
			} catch (IOException e) {
				// The exception is logged and then rethrown unchanged, so the caller still sees
				// the IOException.
				AssetInstallConstants.logger.debug(e);
				throw e;
			}
		} else {
			AssetInstallConstants.logger.debug("Utils.overwriteServerXMLTemplate() : server.xml does not exist, cannot overwrite.");
		}
	}
	
	/**
	 * Returns true as soon as one installed offering's identity id ends with ".v85". The match is
	 * case-sensitive, so "x.v85" counts but "x.V85" does not. Returns false for a null or empty
	 * offerings array.
	 */
	protected static boolean hasOfferingV85(IProfile p) {

		IOffering[] installedOfferings = p.getInstalledOfferings();
		// The null check lets a profile with no offerings array report false instead of throwing.
		if (installedOfferings != null) {
			for (IOffering offering : installedOfferings) {
				String offeringId = offering.getIdentity().getId();
				// Only the suffix is tested, so any id that ends in ".v85" counts, whatever comes
				// before it.
				if (offeringId.endsWith(".v85")) {
					AssetInstallConstants.logger.debug("Utils.hasOfferingV85() return true.");
					return true;
				}
			}
		}
		AssetInstallConstants.logger.debug("Utils.hasOfferingV85() return false.");
		return false;
	}

}
