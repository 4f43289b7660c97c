package com.ibm.was.liberty.asset.selection;

import static com.ibm.was.liberty.asset.selection.Constants.S_CONSOLE_ARGs;
import static com.ibm.was.liberty.asset.selection.Constants.S_SILENT_ARGs;
import static com.ibm.was.liberty.asset.selection.Constants.S_UPDATE_ALL_ARGs;
import static com.ibm.was.liberty.asset.selection.Constants.logger;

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
import com.ibm.was.liberty.asset.selection.model.DataProvider.CONNECTIONTYPE;
import com.ibm.was.liberty.asset.selection.model.ProfileData;
import com.ibm.was.liberty.asset.selection.model.asset.Asset;
import com.ibm.was.liberty.asset.selection.model.asset.Asset.INSTALLEDTO;
import com.ibm.was.liberty.asset.selection.model.asset.Asset.STATE;
import com.ibm.was.liberty.asset.selection.model.asset.Asset.TYPE;
import com.ibm.was.liberty.asset.selection.model.repository.Repository;
import com.ibm.ws.kernel.feature.Visibility;
import com.ibm.ws.kernel.feature.internal.generator.ManifestFileProcessor;
import com.ibm.ws.kernel.feature.provisioning.ProvisioningFeatureDefinition;
import com.ibm.ws.kernel.productinfo.DuplicateProductInfoException;
import com.ibm.ws.kernel.productinfo.ProductInfo;
import com.ibm.ws.kernel.productinfo.ProductInfoParseException;
import com.ibm.ws.kernel.productinfo.ProductInfoReplaceException;
import com.ibm.ws.repository.connections.ProductDefinition;
import com.ibm.ws.repository.connections.RepositoryConnectionList;
import com.ibm.ws.repository.connections.SimpleProductDefinition;
import com.ibm.ws.repository.connections.liberty.ProductInfoProductDefinition;
import com.ibm.ws.repository.exceptions.RepositoryException;
import com.ibm.ws.repository.resolver.RepositoryResolutionException;
import com.ibm.ws.repository.resolver.RepositoryResolutionException.MissingRequirement;
import com.ibm.ws.repository.resolver.RepositoryResolver;

import java.io.BufferedInputStream;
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
import java.lang.module.ModuleDescriptor.Version;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;

/**
 * Static helpers for the asset selection step. State kept across calls: the agent set by setAgent,
 * the cached command line, and the manifest processor.
 */
@SuppressWarnings("restriction")
public class Utils {
  private static String className = Utils.class.getName();

  private static String m_sEclipseCmd = null;

  private static IAgent agent = null;

  private static ManifestFileProcessor m_ManifestFileProcessor = null;

  public static IAgent getAgent() {
    logger.debug(className + " - getAgent()");
    return agent;
  }

  public static void setAgent(IAgent agent) {
    logger.debug(className + " - setAgent(IAgent agent)");
    Utils.agent = agent;
  }

  public static String getStringFromInputStream(InputStream is) {
    logger.debug(className + " - getStringFromInputStream(InputStream is)");

    BufferedReader br = null;
    StringBuilder sb = new StringBuilder();

    try {
      // Decoded as UTF-16, unlike fileToString. Line breaks become the platform separator, with
      // one appended after every line including the last. On a read error the text read so far is
      // returned. The caller's stream is closed together with the reader.
      br = new BufferedReader(new InputStreamReader(is, "UTF-16"));
      String line;
      while ((line = br.readLine()) != null) {
        sb.append(line);
        sb.append(System.getProperty("line.separator"));
      }

    } catch (IOException e) {
      logger.debug(className + " - IOException");
      logger.debug(e.getStackTrace().toString());
    } finally {
      if (br != null) {
        try {
          br.close();
        } catch (IOException e) {
          logger.debug(className + " - IOException");
          logger.debug(e.getStackTrace().toString());
        }
      }
    }

    return sb.toString();

  }

  public static String getReadableFeatureSize(long bytes) {
    logger.debug(className + " - getReadableFeatureSize(long bytes)");

    int kb = 1024;
    // Below 1 KB the raw count is returned, e.g. "512B". Zero is reported as "0.0 MB".
    if (bytes < kb) {
      if (bytes == 0)
        return "0.0 MB";
      return bytes + "B";
    }

    // exp is the whole number of 1024 powers in bytes. For example, 1536 bytes gives exp 1 and "
    // 1.5 KB", and 5242880 gives exp 2 and " 5.0 MB". Results above 1 KB start with a space.
    int exp = (int) (Math.log(bytes) / Math.log(kb));
    // exp is at least 1 here because bytes is at least 1024. The largest long is below 1024^7, so
    // the index stays within "KMGTPE".
    char unitPrefix = "KMGTPE".charAt(exp - 1);

    return String.format(" %.1f %cB", bytes / Math.pow(kb, exp), unitPrefix);
  }

  /**
   * Get the liberty offering IAgentJob from the jobs
   * 
   * @param jobs
   *          The agent jobs to install
   * @return The liberty IAgentJob
   */
  public static IAgentJob getLibertyOfferingJob(IAgentJob[] jobs) {
    logger.debug(className + " - getLibertyOfferingJob(IAgentJob[] jobs)");

    // Returns the first job whose offering is a Liberty base offering. Jobs without an offering
    // are skipped, and null means none matched.
    for (IAgentJob job : jobs) {
      logger.debug(className + " - getLibertyOfferingJob(IAgentJob[] jobs) : Offering id = " +
          (job.getOffering() != null ? job.getOffering().getIdentity().getId() : null));

      if (job.getOffering() != null && isLibertyOffering(job.getOffering())) {
        return job;
      }
    }

    return null;
  }

  public static ManifestFileProcessor getManifestFileProcessor() {
    // Created on first use and reused for every later caller.
    if (m_ManifestFileProcessor == null) {
      m_ManifestFileProcessor = new ManifestFileProcessor();
    }
    return m_ManifestFileProcessor;
  }

  /**
   * Check if the target offering is liberty base offering. In order to differentiate with the liberty
   * update/fixpack, the check looks for the v85 id suffix and assumes that update/fixpack has another
   * suffix.
   * 
   * @param offering
   *          The target offering
   * @return The value if the target offering is liberty base offering
   */
  public static boolean isLibertyOffering(IOffering offering) {
    logger.debug(Utils.class.getName() + " - isLibertyOffering(IOffering offering");

    // A null offering is never a Liberty offering.
    if (offering == null) {
      logger.debug(Utils.class.getName() + " - isLibertyOffering(IOffering offering : offering is null.");
      return false;
    }

    String offeringid = offering.getIdentity().getId();
    logger.debug(Utils.class.getName() + " - isLibertyOffering(IOffering offering) : offering id = " +
        offeringid);

    // The IBMJAVA test must come first. Those ids share the "com.ibm.websphere.liberty." prefix
    // and would otherwise count as Liberty if they also ended in "v85".
    if (offeringid.startsWith("com.ibm.websphere.liberty.IBMJAVA")) {
      // IBM Java offerings are not liberty offerings
    } else if (offeringid.startsWith("com.ibm.websphere.liberty.") &&
        offeringid.endsWith("v85")) {
      logger.debug(className + " - getLibertyOfferingJob(IAgentJob[] jobs) : It is liberty offering.");
      return true;
    }

    return false;
  }

  /**
   * 
   * @return Return if update all command is triggered
   */
  public static boolean isUpdateAllCmd() {
    logger.debug(className + " - isUpdateAllCmd()");
    return checkCommandLineArg(S_UPDATE_ALL_ARGs);
  }

  /**
   * 
   * @return Return if it is run from IMCL rather than standalone mode
   */
  public static boolean isIMCL() {
    logger.debug(className + " - isIMCL()");

    // The command line is read once from the eclipse.commands property and cached in the field
    // that checkCommandLineArg also uses.
    if (m_sEclipseCmd == null) {
      Properties sysProp = System.getProperties();
      m_sEclipseCmd = sysProp.getProperty("eclipse.commands");
    }

    String[] eargs = m_sEclipseCmd.split("[ \t\n\r]");

    for (int i = 0; i < eargs.length; i++) {
      // IMCL mode is recognised by a "-name" token followed directly by "Imcl", both compared
      // ignoring case.
      if ("-name".equalsIgnoreCase(eargs[i].trim())) {
        if (eargs[i + 1].trim().equalsIgnoreCase("Imcl")) {
          return true;
        }
      }
    }

    return false;
  }

  public static boolean isSilent() {
    logger.debug(className + " - isSilent()");
    return checkCommandLineArg(S_SILENT_ARGs);
  }

  public static boolean isConsole() {
    logger.debug(className + " - isConsole()");
    return checkCommandLineArg(S_CONSOLE_ARGs);
  }

  public static boolean isStandardInstall(IAgentJob job) {
    // An install job that supersedes an installed offering is not standard; isUpdateRollback
    // treats it as an update instead.
    return job.isInstall() && !Utils.isSupercedes(job);
  }

  public static boolean isUpdateRollback(IAgentJob job) {
    return job.isUpdate() || job.isRollback() || Utils.isSupercedes(job);
  }

  /**
   * 
   * @param args
   *          The arguments to look for
   * @return Return if the command line arg is triggered
   */
  public static boolean checkCommandLineArg(String[] args) {
    logger.debug(className + " - checkCommandLineArg(String[] args)");

    if (m_sEclipseCmd == null) {
      Properties sysProp = System.getProperties();
      m_sEclipseCmd = sysProp.getProperty("eclipse.commands");
    }

    // Splitting on single whitespace characters yields empty tokens between repeated blanks. Those
    // tokens never equal a non-empty argument.
    String[] eargs = m_sEclipseCmd.split("[ \t\n\r]");

    for (String earg : eargs) {
      for (String sarg : args) {
        // Whole-token, case-insensitive match. A token that merely contains one of the arguments
        // does not count.
        if (sarg.equalsIgnoreCase(earg.trim())) {
          return true;
        }
      }
    }

    return false;
  }

  public static boolean isOfferingRuntimeFeature(String[] offeringRuntimeFeatures, String provideFeature) {
    logger.debug(className +
        " - isOfferingRuntimeFeature(String[] offeringRuntimeFeatures, String provideFeature) : provideFeature = " +
        provideFeature);

    for (String offeringRuntimeFeature : offeringRuntimeFeatures) {
      logger.debug(
          className +
              " - isOfferingRuntimeFeature(String[] offeringRuntimeFeatures, String provideFeature) : Compare with " +
              offeringRuntimeFeature);
      // Accepts either the bare name or the name prefixed with "com.ibm.websphere.appserver.". For
      // example, entry "servlet-3.1" matches both "servlet-3.1" and
      // "com.ibm.websphere.appserver.servlet-3.1". Only the list entries are trimmed, not
      // provideFeature.
      if (provideFeature.equals(offeringRuntimeFeature.trim()) ||
          provideFeature.equals("com.ibm.websphere.appserver." + offeringRuntimeFeature.trim()))
        return true;
     }

    return false;
  }

  /**
   * 
   * @param path
   *          is the url string
   * @return Return if the path is file:/ url
   */
  public static boolean isFileURL(String path) {
    logger.debug(className + " - isFileURL(String path)");
    return path.startsWith("file:/");
  }

  /**
   * Return whether the assets selection is skipped or not
   * 
   * @return
   */
  public static boolean skipAssetSelection() {
    logger.debug(className + " - skipAssetSelection()");
    String skipProperty = System.getProperty("was.install.disable.asset.selection");
    logger.debug(className + " - skipAssetSelection() : System.getProperty(\"" + "was.install.disable.asset.selection" + "\"): " + skipProperty);
    // Boolean.valueOf is true only for "true" in any case. An unset property gives false.
    return Boolean.valueOf(skipProperty);
  }

  public static String getLocalAssetLocation() {
    logger.debug(className + " - getLocalAssetLocation() : " + "was.install.local.asset.repository" + " = " + System.getProperty("was.install.local.asset.repository"));
    // The older property is only warned about; its value is never used.
    if (System.getProperty("was.install.local.asset.location") != null) {
      logger.warning("was.install.local.asset.location" + " is ignored.");
    }
    return System.getProperty("was.install.local.asset.repository");
  }

  /**
   * 
   * @param profile
   * @param installedOffering
   * @return Return whether the extprogmodels feature is installed for the offering in the profile
   */
  public static boolean is8553EPMInstalled(IProfile profile, IOffering installedOffering) {
    logger.debug(className + " - is8553EPMInstalled(IAgent agent)");

    // Depends on the agent set through setAgent. Without it, or with a null profile or offering,
    // the answer is false.
    if (agent != null && profile != null && installedOffering != null) {
      boolean b8553EPMInstalled = false;
      IFeature[] installedFeatures = agent.getInstalledFeatures(profile, installedOffering);

      if (installedFeatures != null) {
        for (IFeature installedFeature : installedFeatures) {
          String feature = installedFeature.getIdentity().getId();
          if (feature.equals("extprogmodels")) {
            logger.debug(className + " - is8553EPMInstalled(IAgent agent) : Find IM feature : " + feature);
            b8553EPMInstalled = true;
            break;
          }
        }
      }

      return b8553EPMInstalled;

    } else {
      logger.debug(className + " - is8553EPMInstalled(IAgent agent) : agent or profile or installedOffering is null.");
    }

    return false;
  }
  
  public static int compareVersion(IAgentJob job, String version) {
    Version currentVersion = Version.parse(job.getOffering().getInformation().getVersion().trim());
    Version targetVersion = Version.parse(version);

    return currentVersion.compareTo(targetVersion);
  }

  /**
   * Get the repository location path of the target offering from a listed repository
   * 
   * @param offering
   *          The target installing offering
   * @return The absolute path of the target offering
   */
  public static String getOfferingRepositoryLocationFromListedRepositories(IOffering offering) {
    logger.debug(className + " - getOfferingRepositoryLocationFromIMRepositories(IOffering offering)");

    String repo = null;
    // Repositories are tried in the order the agent's repository group returns them. The first one
    // that yields a location wins, and null means none did.
    Collection<IRepository> agentRepositories = getIMRepositories();

    if (agentRepositories != null) {
      // Loop to check out the offering is in which repository. Return the first repository which matches the condition.
      for (IRepository agentRepository : agentRepositories) {
        logger.debug(className +
            " - getOfferingRepositoryLocationFromIMRepositories(IOffering offering) : agentRepository " +
            agentRepository);
        repo = getOfferingRepositoryLocation(offering, agentRepository);

        // Stop once a location is found
        if (repo != null) {
          break;
        }
      }
    }

    logger.debug(className +
        " - getOfferingRepositoryLocationFromIMRepositories(IOffering offering) : return " + repo);
    return repo;
  }

  private static Collection<IRepository> getIMRepositories() {
    IRepositoryGroup group = Agent.getInstance().getRepositoryGroup();
    return group.getRepositories();
  }

  /**
   * Get the repository location path of the target offering from the offering's own repository
   * 
   * @param offering
   *          The target installing offering
   * @return The absolute path of the target offering
   */
  public static String getOfferingRepositoryLocation(IOffering offering) {
    return getOfferingRepositoryLocation(offering, offering.getRepository());
  }

  /**
   * Return the root repository that contains the offering, even if it's nested inside a composite repository
   * 
   * @param offering
   * @param root
   * @return
   */
  public static String getOfferingRepositoryLocation(IOffering offering, IRepository root) {
    logger.debug(className +
        " - getOfferingRepositoryLocation(IOffering offering, IRepository root) : root: " + root);

    // A non-empty local repository property overrides every lookup, even when the offering is in
    // none of the repositories.
    String userSpecifiedRepo = getLocalAssetLocation();
    if (userSpecifiedRepo != null && !userSpecifiedRepo.isEmpty()) {
      logger.debug(className +
          " - getOfferingRepositoryLocation(IOffering offering, IRepository root) : Overrided by : " +
          "was.install.local.asset.repository");
      return userSpecifiedRepo;
    }

    // If the root is composite repositroy, then find out the actual repository in which
    // it has the target offering
    if ("CompositeRepository".equals(root.getType())) {

      CompositeRepository compositeRepository = root.getAdapter(CompositeRepository.class);
      IRepositoryGroup group = compositeRepository.getGroup();

      if (group != null) {
        Collection<IRepository> nestedRepositories = group.getRepositories();
        // for loop each repository to get the location
        if (nestedRepositories != null) {
          for (IRepository nestedRepository : nestedRepositories) {
            logger.debug(className +
                " - getOfferingRepositoryLocation(IOffering offering, IRepository root) : nestedRepository: " +
                nestedRepository);
            String nestedLocation = getOfferingRepositoryLocation(offering, nestedRepository);
            if (nestedLocation != null) {
              return nestedLocation;
            }
          }
        }
      }

    } else {

      // We are looking in a regular repo. See if there is actually an update or feature pack available in this repo
      boolean found = false;
      // An update is looked up as an update first, and anything else as a base offering first. The
      // other kind is tried as a fallback.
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
        logger.debug(className +
            " - getOfferingRepositoryLocation(IOffering offering, IRepository root) : return: " + root.getLocationStr());
        return root.getLocationStr();
      }

    }

    logger.debug(className +
        " - getOfferingRepositoryLocation(IOffering offering, IRepository root) : return null");
    return null;
  }

  /**
   * Return true if the given root contains an offering with the same version as the specified IOffering. It doesn't
   * matter how the offering is installed, just as long as it's present in the repo.
   * 
   * @param offering
   * @param root
   * @return
   */
  private static boolean findOffering(IOffering offering, IRepository root) {
    logger.debug(className +
        " - findOffering(IOffering offering, IRepository root) : looking for base offering");
    return root.findOffering(offering.getIdentity(), offering.getVersion(), null) != null;
  }

  /**
   * Return true if the given root contains an update with the same version as the specified IOffering. It doesn't
   * matter how the offering is installed, just as long as it's present in the repo. The caller should determine
   * whether the iOffering is an Update.
   * 
   * @param offering
   * @param root
   * @return
   */
  private static boolean findUpdate(IOffering offering, IRepository root) {
    logger.debug(className +
        " - findUpdate(IOffering offering, IRepository root) : looking for update offering");
    return root.findUpdate(offering.getIdentity(), offering.getVersion(), null) != null;
  }

  /**
   * @return a List of String, one String for each Agent repository. If a repository is a CompositeRepository, then the string
   *         for the CompositeRepository is written first, then each child repository is added as a separate String. This nesting
   *         can be arbitrarily deep, eg if we have a CompositeRepository at the top level which contains another
   *         CompositeRepository which contains yet another CompositeRepository, then we would list the various repos
   *         top to bottom like this:
   * 
   *         Top-most composite, root (the composite at the top level) Second composite, parent1 (the composite which is
   *         a child of root) Third composite, parent2 (the composite which is a child of parent1) Regular repos, leaf1,
   *         leaf2, leaf3 (the repos contained by parent2)
   * 
   *         This method provides context to users about where each repo is, and where in the composite hierarchy each repo
   *         was found. If there are more than one root repositories (or more than one Agent repository), then this
   *         hierarchy might need to be repeated.
   * 
   *         The method removes duplicates, ie if the same repository appears multiple times in the hierarchy, only the first time
   *         it appears is recorded. Locations that exist on disk are canonicalized before recording them; other
   *         locations are recorded as they are.
   */
  public static List<String> getRepositories() {
    logger.debug(className + " - getRepositories()");

    // Use a set to remove duplicates
    Set<ICicLocation> repositoriesSet = new LinkedHashSet<ICicLocation>(); // linked to get predictable iteration

    Collection<IRepository> agentRepositories = getIMRepositories();
    if (agentRepositories != null) {
      for (IRepository repository : agentRepositories) {
        logger.debug(className + " - getRepositories() : top level repository " + repository.getLocationStr());
        addAllRepositories(repositoriesSet, repository);
      }
    }

    // Copy the set into a List to return to caller
    List<String> repositoriesList = new ArrayList<String>(repositoriesSet.size());
    for (ICicLocation repo : repositoriesSet) {
      String location = repo.toString();
      logger.debug(className + " - getRepositories() : set has repository " + location);
      repositoriesList.add(location);
    }

    logger.debug(className + " - getRepositories() : return size " + repositoriesList.size());
    return repositoriesList;
  }

  /**
   * 
   * @param set
   * @param root
   *          the root repository
   */
  private static void addAllRepositories(Set<ICicLocation> set, IRepository root) {
    logger.debug(className + " - addAllRepositories(Set<String> set, IRepository root) : adding repository " +
        root.getLocationStr());

    // Existing local paths are canonicalized so that different spellings of one directory collapse
    // into a single entry. Remote or missing locations are kept as given.
    File f = new File(root.getLocationStr());
    if (f.exists()) {
      try {
        String canonicalPath = f.getCanonicalPath();
        set.add(new CicFileLocation(canonicalPath));
      } catch (IOException e) {
        // use the location as-is
        logger.debug(e);
        set.add(new CicFileLocation(root.getLocationStr()));
      }
    } else {
      set.add(new CicFileLocation(root.getLocationStr()));
    }

    // If the root is composite repositroy, then add its nested repositories as well
    if ("CompositeRepository".equals(root.getType())) {

      CompositeRepository compositeRepository = root.getAdapter(CompositeRepository.class);
      IRepositoryGroup group = compositeRepository.getGroup();

      if (group != null) {
        Collection<IRepository> nestedRepositories = group.getRepositories();
        if (nestedRepositories != null) {
          // for loop each repository to get the location
          for (IRepository nestedRepository : nestedRepositories) {
            addAllRepositories(set, nestedRepository);
          }
        }
      }
    }

  }

  /**
   * Download a file from a the repository
   * 
   * @param source
   *          The source repository location
   * @param target
   *          The target location to download the file
   */
  public static void download(String source, File target) {
    logger.debug(className + " - download(String source, File target)");

    DefaultDownloader defaultDownloader = DefaultDownloader.getINSTANCE();

    logger.debug(className + " - download(String source, File target) : source = " + source +
        " target = " + target.getAbsolutePath());
    // A null source does nothing.
    if (source != null) {
      ICicLocation loc = new CicFileLocation(source);
      IFileContentInfo sourceContentInfo = new FileContentInfo(loc);

      defaultDownloader.downloadToFile(sourceContentInfo, target, new NullProgressMonitor());
    }
  }

  /**
   * Return the offering manifest name of the target offering.
   * 
   * @param offeringId
   *          The target offering id
   * @param version
   *          The target offering version(exclude iFix) to install
   * @return
   */
  public static String getOfferingManifestFileName(String offeringId, String version) {
    logger.debug(className + " - getOfferingManifestFileName(String offeringId, String version)");
    // For example, "a.b.c" and "1.0.0" give "a.b.c_1.0.0.manifest".
    return offeringId + "_" + version + ".manifest";
  }

  /**
   * Return the target offering manifest path
   * 
   * @param repo
   *          Target offering repository location
   * @param offeringId
   *          Target offering id
   * @param version
   *          Target offering version(exclude iFix) to install
   * @return Target offering manifest path
   */
  public static String getOfferingManifest(String repo, String profileId, String offeringId,
      String version) {
    logger
        .debug(className +
            " - getOfferingManifest(String repo, String profileId, String offeringId, String version)");
    String manifestFileName = getOfferingManifestFileName(offeringId, version);

    // Get the absolute manifest file path. It is under files subfolder
    File repoDir = new File(repo);
    String manifest = null;

    // Lookup order for a local directory: the repository root, then its files subfolder, then the
    // files folder of the profile's shared cache. The result is null if the profile is unknown.
    if (repoDir.isDirectory()) {
      if (new File(repoDir, manifestFileName).exists()) {
        manifest = new File(repoDir, manifestFileName).getAbsolutePath();
      } else if (new File(new File(repoDir, "files"), manifestFileName).exists()) {
        manifest = new File(new File(repoDir, "files"), manifestFileName).getAbsolutePath();
      } else {
        // Has a problem here. Try to use shared cache location.
        File imShared = getIMSharedFiles(profileId);
        if (imShared != null) {
          manifest = new File(getIMSharedFiles(profileId), manifestFileName).getAbsolutePath();
        }
      }

    } else {
      // For a location that is not a directory (an archive or a remote URL), the path is built
      // with "/" separators and is not checked for existence.
      manifest = repo + "/" + "files" + "/" + manifestFileName;
    }

    logger.debug(className +
        " - getOfferingManifest(String repo, String profileId, String offeringId, String version) : Calculated manifest = " +
        manifest);
    return manifest;
  }

  /**
   * Return the target offering repository config path
   * 
   * @param repo
   *          Target offering repository location
   * @return Repository.config absolute path
   * @throws Exception
   */
  public static String getRepositoryConfigFile(String repo) throws Exception {
    logger.debug(className + " - getRepositoryConfigFile(String repo)");

    File repoFile = new File(repo);
    // Reads repository.config in place from a directory, extracts it from an archive, or otherwise
    // downloads it. Returns "" when it cannot be obtained.
    if (repoFile.isDirectory()) {
      if (new File(repoFile, "repository.config").exists()) {
        logger.debug(className +
            " - getRepositoryConfigFile(String repo) : The repository.config exists : " +
            new File(repoFile, "repository.config").getAbsolutePath());
        return fileToString(new File(repoFile, "repository.config").getAbsolutePath());
      }

    } else {

      if (isZipFile(repoFile)) {
        // Temporary copies are deleted at JVM exit.
        File repoConfig = File.createTempFile("repository", ".config");
        repoConfig.deleteOnExit();
        logger.debug(className + " : getRepositoryConfigFile(File zipFile) - Unzip repository.config to :" +
            repoConfig.getAbsolutePath());
        unzip(repo, "repository.config", repoConfig);

        // An empty temporary file means nothing was extracted, so it is treated as not found.
        if (repoConfig.length() > 0) {
          logger.debug(className +
              " - getRepositoryConfigFile(File zipFile) - Unzip repository.config successfully.");

          return fileToString(repoConfig.getAbsolutePath());
        }

      } else {
        File repoConfig = File.createTempFile("repository", ".config");
        repoConfig.deleteOnExit();
        logger.debug(className +
            " : getRepositoryConfigFile(String repo) - Download repository.config to :" +
            repoConfig.getAbsolutePath());
        download(repo + "/" + "repository.config", repoConfig);

        if (repoConfig.length() > 0) {
          logger.debug(className +
              " - getRepositoryConfigFile(String repo) : Downloaded the repository.config successfully.");

          return fileToString(repoConfig.getAbsolutePath());
        }
      }

    }

    return "";
  }

  public static File getIMSharedFiles(String profileId) {
    logger.debug(className + " - getIMSharedFiles(String profileId)");

    Profile pf = Agent.getInstance().getProfile(profileId);
    if (pf != null) {
      File cacheLocation = new File(pf.getCacheLocation());
      logger.debug(className + " - getIMSharedFiles(String profileId) : IMShared = " +
          cacheLocation.getAbsolutePath());
      return new File(cacheLocation, "files");
    }

    return null;
  }

  /**
   * Check if the file is a zip file by checking for magic number. Zip file begins with PK..
   * 
   * @param file
   * @return true if it is a zip file
   */
  public static boolean isZipFile(File file) {
    logger.debug(className + " - isZipFile(File file) : " + file.getAbsolutePath());

    try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
      // readInt takes the first four bytes big-endian. Files shorter than that, or unreadable
      // paths including directories, end up in the catch and return false.
      long n = raf.readInt();
      if (n == 0x504B0304) {
        logger.debug(className + " - isZipFile(File file) : [" + file.getAbsolutePath() +
            "] is a zip file.");
        return true;
      } else {
        return false;
      }

    } catch (Exception e) {
      logger.debug(className + " - isZipFile(File file) - Exception");
      logger.debug(e.getMessage());
      logger.debug(className + " - isZipFile(File file) : Problem to access " + file.getAbsolutePath());
      return false;
    }
  }

  /**
   * Check the repository contains ESA files
   * 
   * @param repo
   *          Target repository
   * @return The flag to tell if the repository contains ESA files
   */
  public static boolean containESA(File repo) {
    logger.debug(className + " - containESA(File repo) : repo " + repo);

    // Only the directory's immediate children are checked, by a case-sensitive ".esa" suffix. A
    // path that is not a directory, or cannot be listed, gives false.
    File[] files = repo.listFiles();
    if (files != null && files.length > 0) {
      for (File f : files) {
        logger.debug(className + " - containESA(File repo) : checking file " + f);
        if (f.getAbsolutePath().endsWith(".esa")) {
          return true;
        }
      }
    }

    return false;
  }

  public static boolean isSupercedes(IAgentJob job) {
    // Only install jobs can supersede. No installed offerings in the profile, or no supersedes
    // entries on the offering, means false.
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
      // Matched against the identity of each offering already installed in the job's profile.
      if (supercedes.contains(off.getIdentity())) {
        return true;
      }
    }

    return false;
  }

  public static String appendList(String s, String added, String separator) {
    String result = added;
    // For example, ("a", "b", ",") gives "a,b", while a null or blank s gives just "b".
    if ((s != null) && !s.trim().isEmpty()) {
      result = s + separator + added;
    }

    return result;
  }

  public static String getExceptionStackTrace(Exception e) {
    StringWriter sw = new StringWriter();
    e.printStackTrace(new PrintWriter(sw));
    return sw.toString();
  }

  /**
   * Convert a file to string
   * 
   * @param filename
   * @return The file content in string
   * @throws Exception
   */
  public static String fileToString(String filename) throws Exception {
    logger.debug(className + " - FileToString(String filename)");

    RandomAccessFile rafile = null;
    byte[] bytes = null;

    File file = new File(filename);

    // The whole file is read into memory and decoded with the platform default charset. Returns
    // null when the file does not exist.
    if (file.exists()) {
      rafile = new RandomAccessFile(file, "r");
      bytes = new byte[(int) file.length()];
      try {
        rafile.readFully(bytes);
      } finally {
        rafile.close();
      }

      return new String(bytes);
    }

    return null;
  }

  public static String getString(Collection<String> strings, String separator) {
    StringBuilder output = new StringBuilder("");
    int counter = 0;
    for (String string : strings) {
      counter++;
      output.append(string);
      // The separator goes only between items, so [a, b, c] with ", " gives "a, b, c". An empty
      // collection gives "".
      if (counter < strings.size()) {
        output.append(separator);
      }
    }
    return output.toString();
  }

  public static String getURL(String path) {
    logger.debug(className + " - getUrl(String path)");

    File file = new File(path);
    try {
      // An existing path becomes a file: URL. Otherwise the string must already be a valid URL,
      // and "" is returned if neither works.
      if (file.exists()) {
        return file.toURI().toURL().toString();
      } else {
        return new URL(path).toString();
      }
    } catch (Exception e) {
      logger.debug(className + getExceptionStackTrace(e));
    }
    return "";
  }

  public static boolean isSelectedNewAsset(DataProvider data, IAgentJob job) {
    List<Asset> selected = data.getApplicableAssets(job, STATE.SELECTED, TYPE.ALL);
    // True when at least one selected asset is not among those already installed to usr. Nothing
    // selected gives false, and nothing installed gives true.
    if (selected == null || selected.isEmpty()) {
      return false;
    }
	  
	List<Asset> installedUsr = data.getInstalledApplicableAssets(job, INSTALLEDTO.USR,
			      TYPE.ALL);
    if (installedUsr == null || installedUsr.isEmpty()) {
      return true;
    }

    boolean bNewAsset = false;
    for (Asset asset : selected) {
      if (!installedUsr.contains(asset)) {
        bNewAsset = true;
        break;
      }
    }

    return bNewAsset;
  }

  /**
   * Unzip a file from zip file
   * 
   * @param zipFile
   * @param extractFileName
   * @param target
   * @throws IOException
   */
  public static void unzip(String zipFile, String extractFileName, File target) throws IOException {
    logger.debug(className + " - unzip(String zipFile, String extractFileName, File target)");

    try {
      // mkdirs returns false when the parent already exists, so a false result is only logged.
      boolean bMkdirs = target.getParentFile().mkdirs();
      if (!bMkdirs) {
        logger.debug(className +
            " - unzip(String zipFile, String extractFileName, File target) : Cannot create directory - " +
            target.getParentFile().getAbsolutePath());
      }

      ZipInputStream zipIn = new ZipInputStream(new FileInputStream(zipFile));

      ZipEntry entry = zipIn.getNextEntry();

      boolean found = false;
      while (!found && entry != null) {

        // A suffix match on the entry name, so the file is found in any folder of the archive.
        // Only the first match is extracted; if none matches, the target is left as it was.
        if (entry.getName().endsWith(extractFileName)) {
          logger.debug(className + " - unzip(String zipFile, String extractFileName, File target) : extract " +
              entry.getName() + " to " + target.getAbsolutePath());

          extractFile(zipIn, target);
          found = true;
        }

        zipIn.closeEntry();
        entry = zipIn.getNextEntry();
      }
      zipIn.close();

    } catch (SecurityException se) {
      logger.debug(className + " - SecurityException : Error in calling java.io.File.mkdirs() " + se);
    }
  }

  /**
   * Will extract IM Embedded repository into an asset repository
   * 
   * @param manifest
   * @throws IOException
   */
  public static void unzipIMEmbeddedAssetRepository(File manifest) throws IOException {
    logger.debug(className + " - unzipIMEmbeddedAssetRepository(File manifest)");

    // Extract all files from the manifest archive.
    ZipFile zipFile = null;
    try {
      // Trim off the file extension
      String localAssetRepoPath = manifest.getAbsolutePath().substring(0,
          manifest.getAbsolutePath().length() - ".manifest".length());

      // Make the dir(s)
      File localAssetRepoDir = new File(localAssetRepoPath);
      boolean bMkdir = localAssetRepoDir.mkdir();
      if (!bMkdir) {
        logger.debug(className + " - " + localAssetRepoPath + " already exist or not created this time.");
      }

      zipFile = new ZipFile(manifest);

      // Extract entries from the zip file into the local asset repo.
      for (Enumeration<? extends ZipEntry> e = zipFile.entries(); e.hasMoreElements();) {
        ZipEntry entry = e.nextElement();
        File targetPath = new File(localAssetRepoPath, entry.getName());

        // Entries whose names would resolve outside the extraction directory are skipped rather
        // than written.
        if (!isWithinDirectory(localAssetRepoDir, targetPath)) {
          logger.debug(className + " - skipping entry outside of " + localAssetRepoPath + " : " + entry.getName());
          continue;
        }

        // Parents are created for each entry so that file entries are written even when the
        // archive holds no directory entries.
        boolean bMkdirParent = targetPath.getParentFile().mkdirs();
        if (!bMkdirParent) {
          logger.debug(className + " - " + targetPath.getParentFile().getAbsolutePath() + " already exist or not created this time.");
        }

        if (entry.isDirectory()) {
          // Assume directories have already been created above
        } else {
          logger.debug(className + " - unzip Asset Repository files into " + targetPath.getAbsolutePath());

          // Copy the data.
          BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(entry));
          byte[] buffer = new byte[1024];
          FileOutputStream fos = new FileOutputStream(targetPath);
          BufferedOutputStream bos = new BufferedOutputStream(fos, 1024);

          int b;
          while ((b = bis.read(buffer, 0, 1024)) != -1)
            bos.write(buffer, 0, b);

          bos.close();
          bis.close();
        }
      }

      deleteDirOnExit(localAssetRepoDir); // delete the asset repository folder on exit

    } catch (IOException ioe) {
      logger.debug(className + " - IOException : Error in extracting asset repository files " + ioe);
      // An IOException is rethrown after logging, while a SecurityException is only logged.
      throw ioe;

    } catch (SecurityException se) {
      logger.debug(className + " - SecurityException : Error in calling java.io.File.mkdir() " + se);

    } finally {
      try {

        if (zipFile != null)
          zipFile.close();

      } catch (IOException ioe) {
        logger.debug(className + " - Error while closing zip file" + ioe);
      }
    }
  }
   /**
   * Will extract a specified file from a zip file.  The file to be extracted
   * should be in the root of the zip file.  Will not extract files from any 
   * subfolder in the zip.
   * @param sourceZip - the source zip file to extract from
   * @param extractFileName - the name of the file to be extracted
   * @param extension - the extension trimmed off the zip path to name the target directory
   * @throws IOException
   */
  public static void extractFileFromZip(File sourceZip, String extractFileName, String extension) 
  		                                            throws IOException {
    logger.debug(className + " - unzipIMEmbeddedFile(File manifest, String filename)");

    // Extract the requested file from the archive.
    ZipFile zipFile = null;
    try {
      // Trim off the file extension
      String targetDirPath = sourceZip.getAbsolutePath().substring(0,
          sourceZip.getAbsolutePath().length() - extension.length());

      // Make the target directory
      File targetDir = new File(targetDirPath);
      boolean bMkdir = targetDir.mkdir();
      if (!bMkdir) {
        logger.debug(className + " - " + targetDirPath + " already exist or not created this time.");
      }

      zipFile = new ZipFile(sourceZip);

      // Extract the matching entry from the zip file into the target directory.
      for (Enumeration<? extends ZipEntry> e = zipFile.entries(); e.hasMoreElements();) {
        ZipEntry entry = e.nextElement();
        File entryFile = new File(entry.getName());

        // Only entries at the archive root are considered. Names are compared ignoring case, and
        // extraction stops at the first match.
        if (entry.isDirectory() || entryFile.getParent() != null) {
               // Ignore anything that is in a folder in the zip
        } else {
          
          if (entry.getName().equalsIgnoreCase(extractFileName)) {
              logger.debug(className + " - unzip " + extractFileName + " into " +
                  targetDir.getAbsolutePath());

              // Copy the data.
              BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(entry));
              byte[] buffer = new byte[1024];
              File targetPath = new File(targetDirPath, entry.getName());
              FileOutputStream fos = new FileOutputStream(targetPath);
              BufferedOutputStream bos = new BufferedOutputStream(fos, 1024);

              int b;
              while ((b = bis.read(buffer, 0, 1024)) != -1)
                bos.write(buffer, 0, b);

              bos.close();
              bis.close();
              break;
            }
        }
      }

      deleteDirOnExit(targetDir); // delete the target folder on exit

    } catch (IOException ioe) {
      logger.debug(className + " - IOException : Error in extracting " + extractFileName + ioe);
      throw ioe;

    } finally {
      try {

        if (zipFile != null)
          zipFile.close();

      } catch (IOException ioe) {
        logger.debug(className + " - Error while closing zip file" + ioe);
      }
    }
  }

  /**
   * True when file is dir itself or lies beneath it. Throws IOException if either path cannot be
   * canonicalized.
   */
  private static boolean isWithinDirectory(File dir, File file) throws IOException {
    String dirPath = dir.getCanonicalPath();
    String filePath = file.getCanonicalPath();
    // The trailing separator stops a sibling that shares the prefix from passing, e.g.
    // /tmp/repo2/a against /tmp/repo. Both paths are canonicalized first, so an entry name such as
    // "../a.txt" resolves outside the directory and is rejected.
    String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
    return filePath.equals(dirPath) || filePath.startsWith(prefix);
  }

  /**
   * Schedules dir and everything inside it at this moment for removal at JVM exit. Files created
   * in it after this call are not covered, which is why callers run it only after extraction has
   * finished.
   */
  private static void deleteDirOnExit(File dir) {
    logger.debug(className + " - deleteDirOnExit()");

    // Registered before its children on purpose: deleteOnExit removes entries in reverse order of
    // registration, so the files go first and each directory is already empty when its turn comes.
    // The recursion keeps that order at every level.
    dir.deleteOnExit();
    File[] files = dir.listFiles();
    if (files != null) {
      for (File f : files) {
        if (f.isDirectory()) {
          deleteDirOnExit(f);
        } else {
          f.deleteOnExit();
        }
      }
    }
  }

  private static void extractFile(ZipInputStream zipIn, File file) throws IOException {
    logger.debug(className + " - extractFile()");

    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
    byte[] bytesIn = new byte[4096];
    int read = 0;
    // read returns -1 at the end of the current entry, not of the archive, so only that entry is
    // copied.
    while ((read = zipIn.read(bytesIn)) != -1) {
      bos.write(bytesIn, 0, read);
    }
    bos.close();
  }

  public static boolean isMac() {
    String os = System.getProperty("os.name").toLowerCase();
    // A substring test on the lower-cased os.name, e.g. "Mac OS X".
    return os.indexOf("mac") >= 0;
  }

  public static String checkAvailableSpace(IAgentJob job, long assetsSize) {
    logger.debug(className + " - checkAvailableSpace() - assetsSize=" + assetsSize);
    // A zero asset size, or the disable property set to "true", skips the whole check and returns
    // null, the same result as a passing check.
    if (assetsSize != 0 && !skipDiskSpaceChecking()) {
      // Reserves 3.2 times the asset size (1.6 * 2) in the install location. For example, 100 MB
      // of assets requires 320 MB there, on top of the product size.
      long totalRequiredInstallDirAssetsSize = (long) Math.ceil(assetsSize *
          1.6 * 2);

      logger.debug(className + " - checkAvailableSpace() - calculated totalRequiredInstallDirAssetsSize=" +
          totalRequiredInstallDirAssetsSize);

      // Keyed by drive so that several locations on one drive are checked together, as one total,
      // against that drive's free space.
      Map<String, Long> requiredSpacePerDrive = new HashMap<String, Long>();
      List<AgentJob> jobs = new ArrayList<AgentJob>(1);
      jobs.add((AgentJob) job);

      String sharedDir = InstallRegistry.getInstance().getCacheLocation();
      logger.debug(className + " - checkAvailableSpace() - shared dir: " + sharedDir);
      if (sharedDir != null) {
        String sharedDirDrive = PlatformUtils.getLocationDevice(sharedDir);
        // Windows drive names are upper-cased so that the shared cache and the install location
        // share one map entry when they are on the same drive. Their sizes are then added
        // together.
        if (Platform.OS_WIN32.equals(Platform.getOS())) {
          sharedDirDrive = sharedDirDrive.toUpperCase();
        }
        logger.debug(className + " - checkAvailableSpace() - shared dir drive: " + sharedDirDrive);
        Long sharedDirSize = SpaceInfoUtils.getEclipseCacheLocationSizeListMap(
            jobs, null).get(2);
        logger.debug(className + " - checkAvailableSpace() - shared dir size: " + sharedDirSize);
        appendRequiredSpace(requiredSpacePerDrive, sharedDirDrive, sharedDirSize);
      }

      String installDir = job.getAssociatedProfile().getInstallLocation();
      logger.debug(className + " - checkAvailableSpace() - install dir: " + installDir);
      String installDrive = PlatformUtils.getLocationDevice(installDir);
      if (Platform.OS_WIN32.equals(Platform.getOS())) {
        installDrive = installDrive.toUpperCase();
      }
      logger.debug(className + " - checkAvailableSpace() - install dir drive: " + installDrive);
      Map<String, List<Long>> sizeMap = SpaceInfoUtils.getInstallLocationDriveSizeListMap(
          jobs, null);
      Long productSize = sizeMap.get(installDrive).get(2);
      logger.debug(className + " - checkAvailableSpace() - install dir product size: " + productSize);

      logger.debug(className +
          " - checkAvailableSpace() - install dir total required assets size: " +
          totalRequiredInstallDirAssetsSize);

      appendRequiredSpace(requiredSpacePerDrive, installDrive, productSize +
          totalRequiredInstallDirAssetsSize);

      // HashMap iteration order is unspecified, so when several drives are short, which one is
      // reported is not fixed. Only one message is ever returned.
      for (Map.Entry<String, Long> entry : requiredSpacePerDrive.entrySet()) {
        String drive = entry.getKey();
        Long requiredSpace = entry.getValue();
        Long availableSpace = SpaceInfoUtils.getAvailableSpaceInLong(drive);
        logger.debug(className + " - checkAvailableSpace() : checking drive=" + drive + ", requiredSpace=" +
            requiredSpace + ", availableSpace=" + availableSpace);

        if (requiredSpace > availableSpace.longValue()) {

          String message = Messages.bind(Messages.ASSET_WP_ERROR_INSUFFICIENT_SPACE,
              new String[] { drive, FormatUtil.formatBytes(requiredSpace.longValue()),
                  FormatUtil.formatBytes(availableSpace.longValue()) });
          logger.debug(className + " - checkAvailableSpace() : return with message: " + message);

          return message; // return the first drive with insufficient space
        }

      }
      logger.debug(className + " - checkAvailableSpace() - return null");

      return null; // otherwise indicates that space is all good
    }

    logger.debug(className + " - checkAvailableSpace() - skipped");
    return null; // indicates space check is skipped
  }

  /**
   * Returns null when the check is skipped and an empty list when resolution succeeds. Otherwise
   * it returns a two-slot list: index 0 holds comma-joined missing requirement names, and index 1
   * holds the selected assets that fail to resolve on their own. Either slot is null when it has
   * nothing.
   */
  public static List<String> checkAssetDependency(IAgentJob job, DataProvider data) {
    logger.debug(className + " - checkAssetDependency()");

    List<String> result_assets = new ArrayList<String>(2);
    List<String> selectedAssets = data.getSelectedAssets(job);
    if (skipAssetDependencyChecking() || selectedAssets == null || selectedAssets.isEmpty() ||
        Utils.compareVersion(job, "8.5.5.6") > 0) {
      logger.debug(className + " - checkAssetDependency() - skipped");
      return null;
    }

    ProfileData profiledata = data.getProfileData(job);

    List<ProductDefinition> productDefinitions = new ArrayList<ProductDefinition>();
    productDefinitions.add(new SimpleProductDefinition("com.ibm.websphere.appserver",
        profiledata.getTargetVersion(), "InstallationManager", null,
        profiledata.getTargetOfferingShortId()));

    // For modify, update and rollback jobs, installed product info is added so the resolver sees
    // what is already there. Parse failures are only logged, and the check continues with whatever
    // was collected.
    if (job.isModify() || job.isUpdate() || job.isRollback()) {
      try {
        Map<String, ProductInfo> installedProducts = ProductInfo.getAllProductInfo();
        if (installedProducts != null && !installedProducts.isEmpty()) {
          for (Map.Entry<String, ProductInfo> productInfo : installedProducts.entrySet()) {
            productDefinitions.add(new ProductInfoProductDefinition(productInfo.getValue()));
          }
        }

      } catch (ProductInfoParseException e) {
        logger.debug(className + " - " + "ProductInfoParseException");
        logger.debug(className + getExceptionStackTrace(e));
      } catch (DuplicateProductInfoException e) {
        logger.debug(className + " - " + "DuplicateProductInfoException");
        logger.debug(className + getExceptionStackTrace(e));
      } catch (ProductInfoReplaceException e) {
        logger.debug(className + " - " + "ProductInfoReplaceException");
        logger.debug(className + getExceptionStackTrace(e));
      }
    }

    String assets = null;

    RepositoryResolver resolver = null;
    RepositoryConnectionList loginInfo = getLoginInfo(profiledata);

    Map<String, ProvisioningFeatureDefinition> mapFeatureDef = Utils.getManifestFileProcessor().getFeatureDefinitions("core");
    Collection<ProvisioningFeatureDefinition> core = (mapFeatureDef != null && !mapFeatureDef.isEmpty()) ? mapFeatureDef.values() : Collections.emptySet();

    if (loginInfo != null) {
      try {
        resolver = new RepositoryResolver(productDefinitions, core, Collections.emptySet(), loginInfo);
        resolver.resolve(selectedAssets);

      } catch (RepositoryException e) {
        Collection<MissingRequirement> missingReqs = e instanceof RepositoryResolutionException ?
            ((RepositoryResolutionException) e).getAllRequirementsResourcesNotFound() : null;
        boolean bInit = true;
        // Pre-fills both slots with null so that set(0) and set(1) below work whatever is found.
        result_assets.addAll(Collections.<String>nCopies(2, null)); // 0: missing requirements, 1: assets that fail alone
        if (missingReqs != null && !missingReqs.isEmpty()) {
          for (MissingRequirement mr : missingReqs) {
            if (bInit) {
              bInit = false;
              assets = mr.getRequirementName();
            } else {
              assets += "," + mr.getRequirementName();
            }
          }
          if (assets != null) {
            result_assets.set(0, assets);
          }
        }

        // check for the selected individual asset
        bInit = true;
        assets = null;
        // Each selected asset is resolved alone with the same resolver, to tell which ones fail by
        // themselves.
        for (String s : selectedAssets) {
          try {
            logger.debug(className + " - Checking dependency : " + s);
            resolver.resolve(s);

          } catch (RepositoryException ex) {
            logger.debug(className + " - RepositoryException");

            if (bInit) {
              bInit = false;
              assets = s;
            } else {
              assets += "," + s;
            }
          }
        }
        if (assets != null) {
          result_assets.set(1, assets);
        }

        // The info message is logged only when both slots have content.
        if ((result_assets.get(0) != null && !result_assets.get(0).isEmpty()) &&
            (result_assets.get(1) != null && !result_assets.get(1).isEmpty())) {
          logger.info(Messages.bind(Messages.ASSET_WP_INFO_MISSING_DEPENDENCY, result_assets.get(0),
              result_assets.get(1)));
        }
      }

    } else {
      logger.debug(className + " - loginInfo is null");

      // treat all selected assets as invalid because no repository connection is available
      assets = null;
      boolean bInit = true;
      for (String s : selectedAssets) {
        if (bInit) {
          bInit = false;
          assets = s;
        } else {
          assets += "," + s;
        }
      }
      // Without any repository connection nothing can be resolved, so every selected asset is
      // reported in both slots.
      result_assets.add(0, assets); // list of all resources not found
      result_assets.add(1, assets); // list of individual assets that can't be resolved
    }

    return result_assets;
  }

  public static List<String> getRuntimeCoreFeatures(IAgentJob job) {
    logger.debug(className + " - getRuntimeCoreFeatures()");
    
    List<String> features = new ArrayList<String>();

    Map<String, ProvisioningFeatureDefinition> mapFeatureDef = Utils.getManifestFileProcessor().getFeatureDefinitions("core");
    Collection<ProvisioningFeatureDefinition> coreRuntimeFeatures = (mapFeatureDef != null && !mapFeatureDef.isEmpty()) ? mapFeatureDef.values() : Collections.emptySet();

    // Only public core features contribute, by short name. The list is empty if no core
    // definitions are loaded.
    for (ProvisioningFeatureDefinition pfd: coreRuntimeFeatures) {
      // only public features are listed
      if (pfd.getVisibility().equals(Visibility.PUBLIC)) {
        features.add(pfd.getIbmShortName());
      }
    }    
    
    return features;
  }

  private static RepositoryConnectionList getLoginInfo(ProfileData profiledata) {
    logger.debug(className + " - getLoginInfo()");

    RepositoryConnectionList loginInfo = null;

    // Connections are merged in the order on-premise, Liberty, IM embedded. The first one present
    // becomes the list, and later ones are appended to it with addAll.
    List<Repository> repositories = profiledata.getRepositories();

    // sets the login credentials
    if (Repository.getRepository(CONNECTIONTYPE.ONPREMISE, repositories) != null) {
      loginInfo = Repository.getRepository(CONNECTIONTYPE.ONPREMISE, repositories).getLoginInfo();
    }

    if (Repository.getRepository(CONNECTIONTYPE.LIBERTY, repositories) != null) {
      if (loginInfo != null) {
        loginInfo.addAll(Repository.getRepository(CONNECTIONTYPE.LIBERTY, repositories).getLoginInfo());

      } else {
        loginInfo = Repository.getRepository(CONNECTIONTYPE.LIBERTY, repositories).getLoginInfo();
      }
    }

    Repository imEmbRepo = Repository.getRepository(CONNECTIONTYPE.IMEMBEDDED, repositories);
    if (imEmbRepo != null && imEmbRepo.getLoginInfo() != null) {
      if (loginInfo != null) {
        loginInfo.addAll(imEmbRepo.getLoginInfo());
      } else {
        loginInfo = imEmbRepo.getLoginInfo();
      }
    }

    return loginInfo;
  }

  private static void appendRequiredSpace(Map<String, Long> requiredSpacePerDrive, String drive, Long appendSpace) {

    // Adds to any existing total for the drive instead of replacing it.
    Long currentRequiredSpace = requiredSpacePerDrive.get(drive);

    requiredSpacePerDrive.put(drive, currentRequiredSpace == null ?
        appendSpace :
        currentRequiredSpace + appendSpace);
  }

  /**
   * Check if the skip disk space validation is defined or not
   * 
   * @return
   */
  public static boolean skipDiskSpaceChecking() {
	logger.debug(className + " - skipDiskSpaceChecking()");
    String skipProperty = System.getProperty("was.install.disable.disk.space.validation");
    logger.debug(className + " - skipDiskSpaceChecking() : System.getProperty(\"" + "was.install.disable.disk.space.validation" + "\"): " + skipProperty);
    return Boolean.valueOf(skipProperty);
  }

  /**
   * Check if the missing asset dependency check is defined or not
   * 
   * @return
   */
  public static boolean skipAssetDependencyChecking() {
	logger.debug(className + " - skipMissingDependencyChecking()");
    String skipProperty = System.getProperty("was.install.disable.asset.dependency.validation");
    logger.debug(className + " - skipMissingDependencyChecking() : System.getProperty(\"" + "was.install.disable.asset.dependency.validation" + "\"): " + skipProperty);
    return Boolean.valueOf(skipProperty);
  }

  /**
   * Gets the total estimated size of all installed CORE assets as calculated at asset generation time
   * 
   * @return size total size of installed assets (0 if no assets to return)
   */
  public static long getExistingAssetsSize(DataProvider data, IAgentJob job) {

    // Sums the generation-time size estimates of the assets installed to CORE.
    long existingAssetsSize = 0;
    List<Asset> existingAssets = data.getInstalledApplicableAssets(job,
        INSTALLEDTO.CORE, TYPE.ALL);

    // now check to see if any assets exist and calculate size if any are found
    for (Asset asset : existingAssets) {
      logger.debug(className + " - getExistingAssetsSize() : existing installed asset " +
          asset.getProvidedFeature() + ", estimated size = " + asset.getSize());
      existingAssetsSize += asset.getSize();
    }
    logger.debug(className + " - getExistingAssetsSize() : existing assets size = " + existingAssetsSize);

    return existingAssetsSize;
  }
}
