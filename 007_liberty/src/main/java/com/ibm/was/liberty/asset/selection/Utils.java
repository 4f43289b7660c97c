/*
 * Static helpers that an asset-selection step of an installer agent calls to inspect the current
 * job and its environment. They read the launch command line and system properties, classify
 * offerings and jobs, and locate repositories, manifests and repository.config content. They also
 * download or unzip single files and check disk space before assets are installed. Several methods
 * share cached static state: m_sEclipseCmd holds the eclipse.commands property once read,
 * libClassPaths holds the jar list built by setInvokeLIBPaths, and agent must be set through
 * setAgent before is8553EPMInstalled can return true. Repository lookups walk the agent's
 * repository group and descend recursively into composite repositories.
 */
package com.ibm.was.liberty.asset.selection;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.SpaceInfoUtils;
import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.agent.internal.core.InstallRegistry;
import com.ibm.cic.common.core.downloads.DefaultDownloader;
import com.ibm.cic.common.core.internal.downloads.FileContentInfo;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.utils.OfferingProperty;
import com.ibm.cic.common.core.repository.CicFileLocation;
import com.ibm.cic.common.core.repository.CompositeRepository;
import com.ibm.cic.common.core.repository.ICicLocation;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.repository.UpdateOfferingUtils;
import com.ibm.cic.common.core.utils.PlatformUtils;
import com.ibm.cic.common.downloads.FormatUtil;
import com.ibm.cic.common.downloads.IFileContentInfo;
import com.ibm.was.liberty.asset.selection.model.DataProvider;
import com.ibm.was.liberty.asset.selection.model.asset.Asset;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

public class Utils {
    /**
     * Prefix put in front of the debug messages so log lines can be traced to this class.
     */
    private static String className = Utils.class.getName();
    /**
     * Cached value of the eclipse.commands system property, filled on first use by isIMCL or
     * checkCommandLineArg and then shared by both, so later changes to the property are not seen.
     */
    private static String m_sEclipseCmd = null;
    /**
     * Agent handle shared by all callers; it stays null until setAgent is called, and
     * is8553EPMInstalled returns false while it is null.
     */
    private static IAgent agent = null;
    /**
     * Semicolon-separated jar list built by setInvokeLIBPaths; a non-empty value means the list
     * was already built and is reused.
     */
    private static String libClassPaths = "";

    public static IAgent getAgent() {
        Constants.logger.debug(className + " - getAgent()");
        return agent;
    }

    public static void setAgent(IAgent agent) {
        Constants.logger.debug(className + " - setAgent(IAgent agent)");
        Utils.agent = agent;
    }

    /**
     * Read the input stream as UTF-16 text.
     * 
     * @param is : InputStream
     */
    public static String getStringFromInputStream(InputStream is) {
        Constants.logger.debug(className + " - getStringFromInputStream(InputStream is)");
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            // Decoding as UTF-16 lets a byte-order mark decide the byte order. Each line is
            // re-terminated with the platform line separator, so Windows and Unix line endings in
            // the input come out the same, and a separator is appended after the last line too. On
            // an IOException the text read so far is returned.
            br = new BufferedReader(new InputStreamReader(is, "UTF-16"));
            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append(System.getProperty("line.separator"));
            }
        } catch (IOException e) {
            Constants.logger.debug(className + " - IOException");
            Constants.logger.debug(e.getStackTrace().toString());
        } finally {
            // Closing the reader also closes the caller's stream, so the stream cannot be read
            // again after this call.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    Constants.logger.debug(className + " - IOException");
                    Constants.logger.debug(e.getStackTrace().toString());
                }
            }
        }
        return sb.toString();
    }

    /**
     * Get human readable feature size in bytes format.
     * 
     * @param bytes long
     * @return human readable feature size.
     */
    public static String getReadableFeatureSize(long bytes) {
        Constants.logger.debug(className + " - getReadableFeatureSize(long bytes)");
        final int kb = 1024;
        // Sizes below 1024 bytes are shown as raw bytes, for example 500 gives 500B, except zero,
        // which is shown as 0.0 MB.
        if (bytes < kb) {
            if (bytes == 0)
                return "0.0 MB";
            else
                return String.valueOf(bytes) + "B";
        } else {
            // The exponent is the whole number of 1024 steps in the size. 1536 bytes gives
            // log(1536)/log(1024) of about 1.06, so exp is 1, the prefix is K and the result is "
            // 1.5 KB" with a leading space. 3145728 bytes gives exp 2 and " 3.0 MB".
            final int exp = (int) (Math.log(bytes) / Math.log(kb));
            final char unitPrefix = "KMGTPE".charAt(exp - 1);
            return String.format(" %.1f %cB", bytes / Math.pow(kb, exp), unitPrefix);
        }
    }

    public static IAgentJob getLibertyOfferingJob(IAgentJob[] jobs) {
        Constants.logger.debug(className + " - getLibertyOfferingJob(IAgentJob[] jobs)");
        // Returns the first job, in array order, whose offering passes isLibertyOffering; jobs
        // with no offering are skipped, and null is returned when none matches.
        for (IAgentJob job : jobs) {
            Constants.logger.debug(className + " - getLibertyOfferingJob(IAgentJob[] jobs) : Offering id = "
                    + (job.getOffering() != null ? job.getOffering().getIdentity().getId() : null));
            if (job.getOffering()!= null && isLibertyOffering(job.getOffering())) {
                return job;
            }
        }
        return null;
    }
    
    public static boolean isLibertyOffering(IOffering offering) {
        Constants.logger.debug(Utils.class.getName() + " - isLibertyOffering(IOffering offering");
        if (offering == null) {
            Constants.logger.debug(Utils.class.getName() + " - isLibertyOffering(IOffering offering : offering is null.");
            return false;
        }

        String offeringid = offering.getIdentity().getId();
        Constants.logger.debug(Utils.class.getName() + " - isLibertyOffering(IOffering offering) : offering id = "+ offeringid);
        // Identifiers under the IBMJAVA prefix are excluded even when they end in v85. Any other
        // identifier must both start with the com.ibm.websphere.liberty. prefix and end with v85
        // to count, so com.ibm.websphere.liberty.ND.v85 passes while the same prefix ending in v90
        // does not.
        if (!offeringid.startsWith("com.ibm.websphere.liberty.IBMJAVA")) {
            if (offeringid.startsWith("com.ibm.websphere.liberty.") && offeringid.endsWith("v85")) {
                Constants.logger.debug(className + " - getLibertyOfferingJob(IAgentJob[] jobs) : It is liberty offering.");
                return true;
            }
        }
        return false;
    }
  
    public static boolean isUpdateAllCmd() {
        Constants.logger.debug(className + " - isUpdateAllCmd()");
        return checkCommandLineArg(Constants.S_UPDATE_ALL_ARGs);
    }

    /**
     * Check if it is imcl cmd.
     * 
     * @return boolean
     */
    public static boolean isIMCL() {
        Constants.logger.debug(className + " - isIMCL()");

        // The command line is split on single whitespace characters, so consecutive blanks yield
        // empty tokens that simply fail to match. The result is true only when a token equal to
        // -name, ignoring case, is followed directly by a token equal to Imcl, ignoring case; for
        // example the property text "-name\nimcl" gives true.
        if (m_sEclipseCmd == null) {
            Properties sysProp = System.getProperties();
            m_sEclipseCmd = sysProp.getProperty("eclipse.commands");
        }
        String[] eargs = m_sEclipseCmd.split("[ \t\n\r]");
        for (int i = 0; i < eargs.length; i++) {
            if ("-name".equalsIgnoreCase(eargs[i].trim())) {
                if (eargs[i + 1].trim().equalsIgnoreCase("Imcl")) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isSilent() {
        Constants.logger.debug(className + " - isSilent()");
        return checkCommandLineArg(Constants.S_SILENT_ARGs);
    }

    public static boolean isConsole() {
        Constants.logger.debug(className + " - isConsole()");
        return checkCommandLineArg(Constants.S_CONSOLE_ARGs);
    }

    /**
     * A superseding install is reported by isUpdateRollback instead of isStandardInstall, so it is
     * handled like an update rather than a fresh install.
     */
    public static boolean isStandardInstall(IAgentJob job) {
        return job.isInstall() && !isSupercedes(job);
    }

    public static boolean isUpdateRollback(IAgentJob job) {
        return job.isUpdate() || job.isRollback() || isSupercedes(job);
    }

    /**
     * Check if any of the given arguments is on the command line.
     * 
     * @param args arguments to look for
     * @return boolean
     */
    public static boolean checkCommandLineArg(String[] args) {
        Constants.logger.debug(className + " - checkCommandLineArg(String[] args)");
        // Shares the cached command line with isIMCL. Each whitespace-separated token is trimmed
        // and compared, ignoring case, with every wanted argument. One match anywhere is enough,
        // so a wanted value also matches when it appears as the value of another option.
        if (m_sEclipseCmd == null) {
            Properties sysProp = System.getProperties();
            m_sEclipseCmd = sysProp.getProperty("eclipse.commands");
        }
        String[] eargs = m_sEclipseCmd.split("[ \t\n\r]");
        for (String earg : eargs) {
            for (String sarg : args) {
                if (sarg.equalsIgnoreCase(earg.trim())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Check if the provide feature is in the runtime feature set.
     * 
     * @param offeringRuntimeFeatures
     * @param provideFeature
     * @return boolean
     */
    public static boolean isOfferingRuntimeFeature(String[] offeringRuntimeFeatures, String provideFeature) {
        Constants.logger.debug(className + " - isOfferingRuntimeFeature(String[] offeringRuntimeFeatures, String provideFeature) : provideFeature = " + provideFeature);
        // Each runtime feature entry is trimmed and matches either the exact provided name or that
        // name with the com.ibm.websphere.appserver. prefix. For example, the entry " servlet-3.0
        // " matches both servlet-3.0 and com.ibm.websphere.appserver.servlet-3.0. An empty array
        // gives false.
        for (String offeringRuntimeFeature : offeringRuntimeFeatures) {
            Constants.logger.debug(className + 
                    " - isOfferingRuntimeFeature(String[] offeringRuntimeFeatures, String provideFeature) : Compare with " 
                    + offeringRuntimeFeature);
            if (provideFeature.equals(offeringRuntimeFeature.trim()) 
                    || provideFeature.equals("com.ibm.websphere.appserver." + offeringRuntimeFeature.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * check if a file URL.
     * 
     * @param path
     * @return boolean
     */
    public static boolean isFileURL(String path) {
        Constants.logger.debug(className + " - isFileURL(String path)");
        if (path.startsWith("file://")) {
            return true;
        }
        return false;
    }

    public static boolean skipAssetSelection() {
        Constants.logger.debug(className + " - skipAssetSelection()");
        // Boolean.valueOf yields true only for the text true in any letter case; an unset property
        // or any other value keeps asset selection enabled.
        String skipProperty = System.getProperty("was.install.disable.asset.selection");
        Constants.logger.debug(className + " - skipAssetSelection() : System.getProperty(\"" + "was.install.disable.asset.selection" +"\"): "+skipProperty);
        return Boolean.valueOf(skipProperty);
    }

    public static String getLocalAssetLocation() {
        Constants.logger.debug(className + " - getLocalAssetLocation() : " + "was.install.local.asset.repository" + " = " + System.getProperty("was.install.local.asset.repository"));

        // Only was.install.local.asset.repository is honored; setting the location property just
        // produces a warning. The returned value is null when the repository property is unset.
        if (System.getProperty("was.install.local.asset.location") != null) {
            Constants.logger.warning("was.install.local.asset.location" + " is ignored.");
        }

        return System.getProperty("was.install.local.asset.repository");
    }

    /**
     * Finds the location of one plugin in the installations plugin directory, and returns the path to that bundle. Returns null if the location cannot be resolved.
     * 
     * @param pluginID
     *            the ID of the plugin to search for
     * @return the path to the bundle, where the root of the bundle is the jar itself if it is packaged.
     */
    public static String getPluginLocation(String pluginID) {
        Constants.logger.debug(className + " - getPluginLocation(String pluginID)");
        String pluginPath = null;
        // FileLocator.find resolves the bundle's root entry, and toFileURL turns it into a local
        // file URL whose path is converted to the platform's separator form. Null is returned when
        // the root cannot be found and also when the file URL conversion fails.
        URL fragmentURL = FileLocator.find(Platform.getBundle(pluginID), new Path(File.separator), null);
        if (fragmentURL != null) {
            try {
                URL localURL =  FileLocator.toFileURL(fragmentURL);
                IPath fragmentPath = new Path(localURL.getPath());
                pluginPath = fragmentPath.toOSString();
            } catch (IOException e) {
                Constants.logger.debug(className + " - getPluginLocation(String pluginID) - IOException");
                Constants.logger.error(e);
            }
        }
        Constants.logger.debug(className + " - getPluginLocation(String pluginID) : " +pluginPath);
        return pluginPath;
    }

    /**
     * Method to prepare and set the liberty feature jars to be used for launching the invoke bundles
     */
    public static void setInvokeLIBPaths() {
        Constants.logger.debug(className + " - setInvokeLIBPaths()");
        // Once the cached list is non-empty the method returns at once, because the property was
        // already set when the list was built. If the lib directory held no jars, the list stays
        // empty and the scan is repeated on the next call.
        if (!libClassPaths.equals("")) {
            Constants.logger.debug(className + " - setInvokeLIBPaths() : return. Lib class paths are defined: "+ libClassPaths);
            return;
        }
        // The lib directory lives inside this plugin's own resolved location, so this step depends
        // on getPluginLocation finding the bundle by its identifier.
        File lib = new File(Utils.getPluginLocation("com.ibm.was.liberty.asset.selection"), "lib");
        Constants.logger.debug(className + " - setInvokeLIBPaths() : Local plugin location = " + lib.getAbsolutePath());

        // Only regular files ending in .jar are kept, in the order listFiles returns them, joined
        // with semicolons. With a.jar, b.jar and notes.txt in lib, the value becomes
        // lib/a.jar;lib/b.jar with full paths.
        for (final File fn : lib.listFiles()) {
            if (!fn.isFile() || !fn.getName().endsWith(".jar"))
                continue;
            libClassPaths += (libClassPaths.length() == 0 ? "" : ";") + fn;
        }
        Constants.logger.debug(className + " - setInvokeLIBPaths() : Lib class paths = " + libClassPaths);
        // Publishing the list as a system property makes it visible to any code in the same
        // process that reads this property key.
        System.getProperties().setProperty("com.ibm.websphere.liberty.offering.invoke.bundle.classpath",
                libClassPaths);
    }
    
    /*
     * Check if 8.5.5.3 Extended Programming Models feature is already installed. 
     */
    public static boolean is8553EPMInstalled(IProfile profile, IOffering installedOffering) {
        Constants.logger.debug(className + " - is8553EPMInstalled(IAgent agent)");
        // Uses the shared agent rather than a parameter, so it yields false until setAgent has
        // been called, and also when the profile or the offering is missing.
        if (agent == null || profile == null || installedOffering == null) {
            Constants.logger.debug(className + " - is8553EPMInstalled(IAgent agent) : agent or profile or installedOffering is null.");
            return false;                    
        }
               
        IFeature[] installedFeatures = agent.getInstalledFeatures(profile, installedOffering);
        
        if (installedFeatures != null) {
            // The check succeeds as soon as any installed feature of the offering in that profile
            // has the identifier extprogmodels; no feature version is compared.
            for (IFeature installedFeature : installedFeatures) {
                String feature = installedFeature.getIdentity().getId();
                if (feature.equals("extprogmodels")) {
                    Constants.logger.debug(className + " - is8553EPMInstalled(IAgent agent) : Find IM feature : " + "extprogmodels");
                    return true;
                }
            }
        }

        return false;
    }
    
    public static String getOfferingRepositoryLocationFromListedRepositories(IOffering offering) {
        Constants.logger.debug(className + " - getOfferingRepositoryLocationFromIMRepositories(IOffering offering)");

        String repo = null;
        // Repositories are tried in the order the agent's group returns them, and the first one
        // that yields a location wins. Because getOfferingRepositoryLocation returns the local
        // override property first when it is set, the first repository ends the loop in that case,
        // provided the group holds at least one repository.
        Collection<IRepository> agentRepositories = getIMRepositories();

        if (agentRepositories != null) {
            for (IRepository agentRepository : agentRepositories) {
                Constants.logger.debug(className + " - getOfferingRepositoryLocationFromIMRepositories(IOffering offering) : agentRepository " + agentRepository);
                repo = Utils.getOfferingRepositoryLocation(offering, agentRepository);
                if (repo != null) {
                    break;
                }
            }
        }
        Constants.logger.debug(className + " - getOfferingRepositoryLocationFromIMRepositories(IOffering offering) : return " + repo);
        return repo;
    }

    private static Collection<IRepository> getIMRepositories() {
        // Reads the repository group of the agent singleton, not the handle stored by setAgent, so
        // this works even before setAgent is called.
        IRepositoryGroup group = Agent.getInstance().getRepositoryGroup();
        return group.getRepositories();
    }

    /**
     * Retrieve the location of the repository that contains the offering. Return null if the offering is not found in the offering's repository.
     * 
     * @param offering
     */
    public static String getOfferingRepositoryLocation(IOffering offering) {
        // Searches starting from the repository recorded on the offering itself, using the same
        // rules as the two-argument form.
        return getOfferingRepositoryLocation(offering, offering.getRepository());
    }

    public static String getOfferingRepositoryLocation(IOffering offering, IRepository root) {
        Constants.logger.debug(className + " - getOfferingRepositoryLocation(IOffering offering, IRepository root) : root: " + root);

        // If the user defined the repository then use the following.
        String userSpecifiedRepo = getLocalAssetLocation();
        // An empty override is ignored, so only a non-empty value short-circuits the search, and
        // it is returned even if the offering is not in that repository.
        if (userSpecifiedRepo != null && !userSpecifiedRepo.isEmpty()) {
            Constants.logger.debug(className + " - getOfferingRepositoryLocation(IOffering offering, IRepository root) : Overrided by : "+"was.install.local.asset.repository");
            return userSpecifiedRepo;
        }

        // Composite repositories are searched depth first through their nested group, and the
        // first nested location that holds the offering is returned; the composite's own location
        // is never returned.
        if ("CompositeRepository".equals(root.getType())) {
            CompositeRepository compositeRepository = root.getAdapter(CompositeRepository.class);
            IRepositoryGroup group = compositeRepository.getGroup();
            if (group != null) {
                Collection<IRepository> nestedRepositories = group.getRepositories();
                if (nestedRepositories != null) {
                    for (IRepository nestedRepository : nestedRepositories) {
                        Constants.logger.debug(className + " - getOfferingRepositoryLocation(IOffering offering, IRepository root) : nestedRepository: " + nestedRepository);
                        String nestedLocation = getOfferingRepositoryLocation(offering, nestedRepository);
                        if (nestedLocation != null) {
                            return nestedLocation;
                        }
                    }
                }
            }
        } else {
            boolean found = false;
            // Update offerings are looked up as updates first and as base offerings second, and
            // other offerings in the reverse order, so either kind is still found when a
            // repository lists it under the other lookup.
            if (UpdateOfferingUtils.isUpdate(offering)) {
                found = findUpdate(offering, root);
                if (!found) {
                    found = findOffering(offering, root);
                }
            } else {
                found = findOffering(offering, root);
                if (!found) {
                    found = findUpdate(offering, root);
                }
            }

            if (found) {
                Constants.logger.debug(className + " - getOfferingRepositoryLocation(IOffering offering, IRepository root) : return: "+root.getLocationStr());
                // The result is the leaf repository's own location string, not the offering's path
                // inside it.
                return root.getLocationStr();
            }
        }

        Constants.logger.debug(className + " - getOfferingRepositoryLocation(IOffering offering, IRepository root) : return null");
        return null;
    }

    private static boolean findOffering(IOffering offering, IRepository root) {
        Constants.logger.debug(className + " - findOffering(IOffering offering, IRepository root) : looking for base offering");
        // A base-offering lookup by identity and version; a null result means this repository does
        // not provide it.
        return root.findOffering(offering.getIdentity(), offering.getVersion(), null) != null;
    }

    private static boolean findUpdate(IOffering offering, IRepository root) {
        Constants.logger.debug(className + " - findUpdate(IOffering offering, IRepository root) : looking for update offering");
        // The same lookup as findOffering, but through the repository's update search.
        return root.findUpdate(offering.getIdentity(), offering.getVersion(), null) != null;
    }

    /**
     * Get unique repositories list from IM
     * 
     * @return list of repositories configured in IM.
     */
  
    public static List<String> getRepositories() {
        Constants.logger.debug(className + " - getRepositories()");

        // A LinkedHashSet keeps the first-seen order and drops locations equal to one already
        // added, so a repository reachable both at top level and inside a composite appears once,
        // at its first position.
        Set<ICicLocation> repositoriesSet = new LinkedHashSet<ICicLocation>();
        Collection<IRepository> agentRepositories = getIMRepositories();

        if (agentRepositories != null) {
            for (IRepository repository : agentRepositories) {
                Constants.logger.debug(className + " - getRepositories() : top level repository " + repository.getLocationStr());
                addAllRepositories(repositoriesSet, repository);
            }
        }

        // Each location is turned back into text with toString in the set's order, so the list
        // starts with the first top-level repository followed by its nested repositories.
        List<String> repositoriesList = new ArrayList<String>(repositoriesSet.size());
        for (ICicLocation repo : repositoriesSet) {
            String location = repo.toString();
            Constants.logger.debug(className + " - getRepositories() : set has repository " + location);
            repositoriesList.add(location);
        }
        Constants.logger.debug(className + " - getRepositories() : return size " + repositoriesList.size());

        return repositoriesList;
    }

    private static void addAllRepositories(Set<ICicLocation> set, IRepository root) {
        Constants.logger.debug(className + " - addAllRepositories(Set<String> set, IRepository root) : adding repository " + root.getLocationStr());
        // Existing local paths are stored in canonical form, so different spellings of the same
        // directory resolve to one path. Remote or missing locations, and paths whose canonical
        // form cannot be resolved, are stored as given.
        File f = new File(root.getLocationStr());
        if (f.exists()) {
            try {
                set.add(new CicFileLocation(f.getCanonicalPath()));
            } catch (IOException e) {
                Constants.logger.debug(e);
                // if the canonical path cannot be resolved, add the location as given
                set.add(new CicFileLocation(root.getLocationStr()));
            }
        } else {
            set.add(new CicFileLocation(root.getLocationStr()));
        }

        // Nested repositories of a composite are added after the composite itself, recursively,
        // giving a depth-first, parent-first order.
        if ("CompositeRepository".equals(root.getType())) {
            CompositeRepository compositeRepository = root.getAdapter(CompositeRepository.class);
            IRepositoryGroup group = compositeRepository.getGroup();
            if (group != null) {
                Collection<IRepository> nestedRepositories = group.getRepositories();
                if (nestedRepositories != null) {
                    for (IRepository nestedRepository : nestedRepositories) {
                        addAllRepositories(set, nestedRepository);
                    }
                }
            }
        }
    }
  
    /**
     * Download file from specific URL.
     * 
     * @param source The address of the file.
     * @param target The fully destination of the file.
     */
    public static void download(String source, File target) {
        Constants.logger.debug(className + " - download(String source, File target)");
        // A null source does nothing, but target must be non-null because its path is logged
        // first. The source text is wrapped as a file location and fetched with the shared
        // downloader without progress reporting.
        DefaultDownloader defaultDownloader = DefaultDownloader.getINSTANCE();
        
        Constants.logger.debug(className + " - download(String source, File target) : source = "+source+" target = "+target.getAbsolutePath());
        if (source != null) {
            ICicLocation loc = new CicFileLocation(source);
            IFileContentInfo sourceContentInfo = new FileContentInfo(loc);
            defaultDownloader.downloadToFile(sourceContentInfo, target, new NullProgressMonitor());
        }
    }

    public static String getOfferingManifestFileName(String offeringId, String version) {
        Constants.logger.debug(className + " - getOfferingManifestFileName(String offeringId, String version)");
        // For offering id com.example.offering and version 1.0.0 this gives
        // com.example.offering_1.0.0.manifest.
        return offeringId + "_" + version + ".manifest";
    }  

    public static String getOfferingManifest(String repo, String profileId, String offeringId, String version) {
        Constants.logger.debug(className + " - getOfferingManifest(String repo, String profileId, String offeringId, String version)");
        String manifestFileName = Utils.getOfferingManifestFileName(offeringId, version);
        File repoDir = new File(repo);
        String manifest = null;
        // For a local repository directory, the manifest is looked for at its root, then in its
        // files subdirectory, and is finally placed in the profile's shared files directory
        // without checking that it exists there. Null results only when neither local file exists
        // and the profile is unknown. A repository that is not a local directory, such as a remote
        // URL, gets repo/files/name built with forward slashes and no check.
        if (repoDir.isDirectory()) {
            if (new File(repoDir, manifestFileName).exists()) {
                manifest = new File(repoDir, manifestFileName).getAbsolutePath();
            } else if (new File(new File(repoDir, "files"), manifestFileName).exists()) {
                manifest = new File(new File(repoDir, "files"), manifestFileName).getAbsolutePath();
            } else {
                File imShared = getIMSharedFiles(profileId);
                if (imShared != null) {
                    manifest = new File(getIMSharedFiles(profileId), manifestFileName).getAbsolutePath();
                }
            }
        } else {
            manifest = repo + "/" + "files" + "/" + manifestFileName;
        }

        Constants.logger.debug(className + " - getOfferingManifest(String repo, String profileId, String offeringId, String version) : Calculated manifest = "+ manifest);
        return manifest;
     }
  
     /*
      * Get repository.config file content
      */
     public static String getRepositoryConfigFile(String repo) throws Exception {
         Constants.logger.debug(className + " - getRepositoryConfigFile(String repo)");
         File repoDir = new File(repo);
         // A local directory returns its repository.config text when present; a directory without
         // that file falls through to the empty result.
         if (repoDir.isDirectory()) {
             if (new File(repoDir, "repository.config").exists()) {
                 Constants.logger.debug(className + " - getRepositoryConfigFile(String repo) : The repository.config exists : "+new File(repoDir, "repository.config").getAbsolutePath());
                 return Utils.fileToString(new File(repoDir, "repository.config").getAbsolutePath());
             }
         } else {
             // Any non-directory location is treated as remote. The file is downloaded into a
             // temporary file that is removed at JVM exit, and only a non-empty download is read,
             // so an empty download also yields the empty string.
             File repoConfig = File.createTempFile("repository", ".config");
             repoConfig.deleteOnExit();
             Constants.logger.debug(className + " : getRepositoryConfigFile(String repo) - Download repository.config to :"+ repoConfig.getAbsolutePath());
             download(repo + "/" + "repository.config", repoConfig);
             if (repoConfig.length() > 0) {
                 Constants.logger.debug(className + " - getRepositoryConfigFile(String repo) : Downloaded the repository.config successfully.");
                 return Utils.fileToString(repoConfig.getAbsolutePath());
             }
         }
     
         return "";
     }
  
     public static File getIMSharedFiles(String profileId) {
         Constants.logger.debug(className + " - getIMSharedFiles(String profileId)");

         // The shared files directory is the files subdirectory of the profile's cache location.
         // Null is returned for an unknown profile id, and the directory's existence is not
         // checked.
         Profile pf = Agent.getInstance().getProfile(profileId);
         if (pf != null) {
             File cacheLocation = new File(pf.getCacheLocation());
             Constants.logger.debug(className + " - getIMSharedFiles(String profileId) : IMShared = "+cacheLocation.getAbsolutePath());
             return new File(cacheLocation, "files");
         }
         return null;
     }
  
     /**
      * Check if a file is a zip file.
      * 
      * @param File file file to be checked.
      * @return boolean
      */
     public static boolean isZipFile(File file) {
         Constants.logger.debug(className + " - isZipFile(File file) : " + file.getAbsolutePath());
         try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
             // readInt reads the first four bytes as one big-endian int. Files shorter than four
             // bytes, missing files and unreadable files all end in the catch block and count as
             // not zip.
             long n = raf.readInt();
             // "PK\3\4" local file header signature, read big-endian
             if (n != 0x504B0304) {
                 return false;
             }
             Constants.logger.debug(className + " - isZipFile(File file) : [" + file.getAbsolutePath() + "] is a zip file.");
             return true;
         } catch (Exception e) {
             Constants.logger.debug(className + " - isZipFile(File file) - Exception");
             Constants.logger.debug(e.getMessage());
             Constants.logger.debug(className + " - isZipFile(File file) : Problem to access " + file.getAbsolutePath());
             return false;
         }
     }
  
     public static boolean containESA(File repo) {
         Constants.logger.debug(className + " - containESA(File repo) : repo " + repo);
  
         // Only direct children are examined, by the path suffix .esa, with no recursion and no
         // content check; a missing or non-directory path gives a null list and false.
         File[] files = repo.listFiles();
  
         if (files != null && files.length > 0) {
             for (File f : files) {
                 Constants.logger.debug(className + " - containESA(File repo) : checking file " + f);
                 if (f.getAbsolutePath().endsWith(".esa")) {
                     return true;
                 }
             }
         }
         return false;
     }
  
     /**
      * Check if the IAgentJob is performing a supercede.
      * 
      * @param job
      */
     public static boolean isSupercedes(IAgentJob job) {
         // A job supersedes only when it is an install, its profile already has at least one
         // installed offering, and the new offering's supersedes list contains the identity of one
         // of those installed offerings.
         if (!job.isInstall()) {
             return false;
         }

         IProfile profile = job.getAssociatedProfile();
         IOffering offering = job.getOffering();

         IOffering[] installedOfferings = profile.getInstalledOfferings();
         if (installedOfferings.length < 1) {
             return false;
         }

         List supercedes = OfferingProperty.getSupercedes(offering);
         if (supercedes.size() < 1) {
             return false;
         }

         for (IOffering off : installedOfferings) {
             if (supercedes.contains(off.getIdentity())) {
                 return true;
             }
         }

         return false;
     }
  
     /**
      * Get the exception stack as String.
      * 
      * @param e
      */
     public static String getExceptionStackTrace(Exception e) {
         // Prints the full stack trace, including causes, into an in-memory writer so that it can
         // be logged as a single string.
         StringWriter sw = new StringWriter();
         e.printStackTrace(new PrintWriter(sw));
         return sw.toString();
     }
 
     /**
      * Read the content of a file to a string.
      * 
      * @param filename
      * @throws Exception
      */
     public static String fileToString(String filename) throws Exception {
         Constants.logger.debug(className + " - FileToString(String filename)");
         RandomAccessFile rafile = null;
         byte[] s = null;
         File file = new File(filename);
         // The whole file is read into one byte array sized from its length and decoded with the
         // platform default charset. A missing file gives null rather than an exception, while
         // read errors propagate to the caller.
         if (file.exists()) {
             rafile = new RandomAccessFile(file, "r");
             s = new byte[(int) file.length()];
             rafile.readFully(s);
             rafile.close();
             return new String(s);
         }
         return null;
     }
  
     public static String getString(Collection<String> strings, String separator) {
         // The separator goes only between elements, tracked by counting against the collection
         // size. [a, b, c] with ", " gives "a, b, c", one element gives that element alone, and an
         // empty collection gives an empty string.
         StringBuilder output = new StringBuilder("");
         int counter = 0;
         for (String string : strings) {
             counter += 1;
             output.append(string);
             if (counter < strings.size()) {
                output.append(separator);
             }
         }
         return output.toString();
     }
  
     public static String getURL(String path) {
         Constants.logger.debug(className + " - getUrl(String path)");
         // An existing local path becomes a file URL; for example, the directory /tmp/repo becomes
         // file:/tmp/repo/ because File.toURI adds a slash for directories. Anything else must
         // already parse as a URL, and a malformed value gives the empty string.
         File file = new File(path);
         try {
             if (file.exists()) {
                 return file.toURI().toURL().toString();
             }
             return new URL(path).toString();
         } catch (Exception e) {
             Constants.logger.debug(className + getExceptionStackTrace(e));
             return "";
         }
     }
  
     public static boolean isSelectedNewAsset(DataProvider data, IAgentJob job) {
         // True when at least one selected applicable asset is not among the assets already
         // installed to usr for this job. With nothing selected the result is false, and with
         // nothing installed to usr any selection counts as new. Membership is decided by the
         // asset's equals.
         List<Asset> selected = data.getApplicableAssets(job, Asset.STATE.SELECTED, Asset.TYPE.ALL);
         if (selected == null || selected.isEmpty()) {
             return false;
         }
         List<Asset> installedUsr = data.getInstalledApplicableAssets(job, Asset.INSTALLEDTO.USR, Asset.TYPE.ALL);
         if (installedUsr == null || installedUsr.isEmpty()) {
             return true;
         }
         boolean bNewAsset = false;
         for (Asset a : selected) {
             if (!installedUsr.contains(a)) {
                 bNewAsset = true;
                 break;
             }
         }
         return bNewAsset;
     }
  
     public static void unzip(String zipFile, String extractFileName, File target) throws IOException {
         Constants.logger.debug(className + " - unzip(String zipFile, String extractFileName, File target)");
         // If the directory does not exist, create it
         if (!target.getParentFile().mkdirs()) {
             Constants.logger.debug(className + " - unzip(String zipFile, String extractFileName, File target) : Cannot create directory - " + target.getParentFile().getAbsolutePath());
         }
  
         ZipInputStream zipIn = new ZipInputStream(new FileInputStream(zipFile));
         ZipEntry entry = zipIn.getNextEntry();
         boolean found = false;
         // Entries are scanned in archive order, and only the first whose name ends with
         // extractFileName is written. Suffix matching means foo.jar matches lib/foo.jar but would
         // also match lib/barfoo.jar. When nothing matches, no target file is written.
         while (!found && entry != null) {
             if (entry.getName().endsWith(extractFileName)) {
                 Constants.logger.debug(className + " - unzip(String zipFile, String extractFileName, File target) : extract " + entry.getName() + " to " + target.getAbsolutePath());
                 extractFile(zipIn, target);
                 found = true;
             }
             zipIn.closeEntry();
             entry = zipIn.getNextEntry();
         }
         zipIn.close();
     }
  
    private static void extractFile(ZipInputStream zipIn, File file) throws IOException {
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
        byte[] bytesIn = new byte[4096];
        int read = 0;
        // read returns -1 at the end of the current entry, so only that entry's bytes are copied,
        // in 4096-byte chunks.
        while ((read = zipIn.read(bytesIn)) != -1) {
            bos.write(bytesIn, 0, read);
        }
        bos.close();
    }
  
    /**
     * Check if the OS is mac.
     */
    public static boolean isMac() {
        // Any os.name that contains mac once lower-cased counts, so both Mac OS X and macOS match.
        String os = System.getProperty("os.name").toLowerCase();
        return (os.indexOf("mac") >= 0);
    }
  
    /**
     * Check if there is enough space for installing required features.
     * 
     * @param assetsSize the total size of the selected assets.
     * @return A error message if there's no enough space; null otherwise.
     */
    public static String checkAvailableSpace(IAgentJob job, long assetsSize) {
        Constants.logger.debug(className + " - checkAvailableSpace() - assetsSize=" + assetsSize);
        
        // A zero asset size or the disable property skips the check entirely and reports enough
        // space.
        if (assetsSize == 0 || Utils.skipDiskSpaceChecking()) {
        	Constants.logger.debug(className + " - checkAvailableSpace() - skipped");
        	return null;
        }
        
        // Required bytes are summed per drive, so locations on one drive add up. With the shared
        // cache, the install location and the temp directory all on C:, a shared size of 200, a
        // product size of 500 and an asset size of 100 require 200 + (500 + 100) + 100 = 900 on
        // C:.
        Map<String, Long> requiredSpacePerDrive = new HashMap<String, Long>();
        
        // determine shared dir's drive and size
        List<AgentJob> jobs = new ArrayList<AgentJob>(1);
        // The space helpers take a list of jobs, so the job is wrapped in a one-element list; the
        // cast requires the job to be an AgentJob.
        jobs.add((AgentJob) job);
        String sharedDir = InstallRegistry.getInstance().getCacheLocation();
        Constants.logger.debug(className + " - checkAvailableSpace() - shared dir: " + sharedDir);
        
        if (sharedDir != null) {
        	String sharedDirDrive = PlatformUtils.getLocationDevice(sharedDir);
        	// On Windows the drive name is upper-cased so that c: and C: land on the same map key.
        	if ("win32".equals(Platform.getOS())) {
                sharedDirDrive = sharedDirDrive.toUpperCase();
            }
            Constants.logger.debug(className + " - checkAvailableSpace() - shared dir drive: " + sharedDirDrive);
            // The shared cache contribution is the element at index 2 of the list returned for
            // this job.
            Long sharedDirSize = SpaceInfoUtils.getEclipseCacheLocationSizeListMap(jobs, null).get(2);
            Constants.logger.debug(className + " - checkAvailableSpace() - shared dir size: " + sharedDirSize);
        
            appendRequiredSpace(requiredSpacePerDrive, sharedDirDrive, sharedDirSize);
        }
        
        // determine install dir's drive and size
        String installDir = job.getAssociatedProfile().getInstallLocation();
        Constants.logger.debug(className + " - checkAvailableSpace() - install dir: " + installDir);
        String installDrive = PlatformUtils.getLocationDevice(installDir);
        if ("win32".equals(Platform.getOS())) {
            installDrive = installDrive.toUpperCase();
        }
        Constants.logger.debug(className + " - checkAvailableSpace() - install dir drive: " + installDrive);
        Map<String, List<Long>> sizeMap = SpaceInfoUtils.getInstallLocationDriveSizeListMap(jobs, null);
        // The product size is the element at index 2 of the size list stored for the install
        // drive, and the selected assets are added on the same drive.
        Long productSize = sizeMap.get(installDrive).get(2);
        Constants.logger.debug(className + " - checkAvailableSpace() - install dir product size: " + productSize);
        Constants.logger.debug(className + " - checkAvailableSpace() - install dir assets size: " + assetsSize);
        
        appendRequiredSpace(requiredSpacePerDrive, installDrive, productSize + assetsSize);
        
        // determine temp dir's drive(tempDirDrive) and downloaded assets size(assetSize)
        String tempDir = new File(System.getProperty("java.io.tmpdir")).getAbsolutePath();
        Constants.logger.debug(className + " - checkAvailableSpace() - temp dir: " + tempDir);
        String tempDirDrive = PlatformUtils.getLocationDevice(tempDir);
        if ("win32".equals(Platform.getOS())) {
            tempDirDrive = tempDirDrive.toUpperCase();
        }
        Constants.logger.debug(className + " - checkAvailableSpace() - temp dir drive: " + tempDirDrive);
        Constants.logger.debug(className + " - checkAvailableSpace() - temp dir assets size: " + assetsSize);

       
        appendRequiredSpace(requiredSpacePerDrive, tempDirDrive, assetsSize);
        
        // check required space per drive
        Iterator<Map.Entry<String, Long>> itr = requiredSpacePerDrive.entrySet().iterator();
        // Each drive's total is compared with the free space reported for it. The first drive that
        // is short produces a formatted message naming the drive and the required and available
        // bytes. HashMap iteration order is unspecified, so when several drives are short, which
        // one is reported is not fixed.
        while (itr.hasNext()) {
            Map.Entry<String, Long> entry = itr.next();
            String drive = entry.getKey();
            Long requiredSpace = entry.getValue();
            Long availableSpace = SpaceInfoUtils.getAvailableSpaceInLong(drive);

            Constants.logger.debug(className + " - checkAvailableSpace() : checking drive=" + drive + ", requiredSpace=" + requiredSpace + ", availableSpace=" + availableSpace);
            
            if (requiredSpace > availableSpace) {
                String message = Messages.bind(Messages.ASSET_WP_ERROR_INSUFFICIENT_SPACE, new String[] { drive, FormatUtil.formatBytes(requiredSpace), FormatUtil.formatBytes(availableSpace) });
                Constants.logger.debug(className + " - checkAvailableSpace() : return with message: " + message);
                return message;
            }
        }
       
        Constants.logger.debug(className + " - checkAvailableSpace() - return null");
        return null;
    }

	private static void appendRequiredSpace(Map<String, Long> requiredSpacePerDrive, String drive, Long appendSpace) {
		// Adds to an existing total for the drive or starts a new one; a drive seen for the first
		// time gets the appended value as is.
		Long currentRequiredSpace = requiredSpacePerDrive.get(drive);
		requiredSpacePerDrive.put(drive, currentRequiredSpace == null ? appendSpace : currentRequiredSpace + appendSpace);
	}
    
    /**
     * Check if disk space validation for installing required features is disabled.
     * 
     */
    public static boolean skipDiskSpaceChecking() {
        Constants.logger.debug(className + " - skipDiskSpaceChecking()");
        // As with skipAssetSelection, only the text true in any letter case disables the check.
        String skipProperty = System.getProperty("was.install.disable.disk.space.validation");
        Constants.logger.debug(className + " - skipDiskSpaceChecking() : System.getProperty(\"" + "was.install.disable.disk.space.validation" +"\"): "+skipProperty);
        return Boolean.valueOf(skipProperty);
    }
}
