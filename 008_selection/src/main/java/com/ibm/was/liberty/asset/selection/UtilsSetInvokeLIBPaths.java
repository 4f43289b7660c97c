package com.ibm.was.liberty.asset.selection;

import static com.ibm.was.liberty.asset.selection.Constants.logger;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

/**
 * Sets the class path the Liberty invoke bundles are launched with: the jars in the lib folder of this plug-in.
 */
public class UtilsSetInvokeLIBPaths {
  private static String className = UtilsSetInvokeLIBPaths.class.getName();

  /**
   * Cached for the life of the class; once non-empty, later calls return early. If lib holds no
   * jars it stays empty, and every call scans the folder again.
   */
  private static String libClassPaths = "";

  /**
   * Method to prepare and set the liberty feature jars to be used for launching the invoke bundles
   */
  public static void setInvokeLIBPaths() {
    logger.debug(className + " - setInvokeLIBPaths()");
    // The property was already set by an earlier call, so it is not set again.
    if (!libClassPaths.equals("")) {
      logger.debug(className + " - setInvokeLIBPaths() : return. Lib class paths are defined: " + libClassPaths);
      return;
    }
    // If the bundle location is not found, the parent is null and java.io.File resolves "lib"
    // against the working directory.
    File lib = new File(getPluginLocation("com.ibm.was.liberty.asset.selection"), "lib");
    logger.debug(className + " - setInvokeLIBPaths() : Local plugin location = " + lib.getAbsolutePath());

    // listFiles gives null when lib is not a directory or cannot be read; nothing is then added,
    // and the property is set to an empty string.
    File[] jars = lib.listFiles();
    if (jars != null) {
      for (File fn : jars) {
        if (!fn.isFile() || !fn.getName().endsWith(".jar"))
          continue;
        // Jars are joined with ';' and no leading separator, e.g. "lib/a.jar;lib/b.jar". The order
        // is whatever listFiles returns.
        libClassPaths += (libClassPaths.length() == 0 ? "" : ";") + fn;
      }
    }
    logger.debug(className + " - setInvokeLIBPaths() : Lib class paths = " + libClassPaths);
    System.getProperties().setProperty("com.ibm.websphere.liberty.offering.invoke.bundle.classpath", libClassPaths);
  }

  /**
   * @param pluginID
   *          The plug-in id
   * @return the path to the bundle, where the root of the bundle is the jar itself if it is packaged.
   */
  private static String getPluginLocation(String pluginID) {
    logger.debug(className + " - getPluginLocation(String pluginID)");
    String pluginPath = null;
    // Returns null when the bundle or its root cannot be found, or when the local file URL cannot
    // be made.
    URL fragmentURL = FileLocator.find(Platform.getBundle(pluginID), new Path(File.separator), null);
    if (fragmentURL != null) {
      try {
        URL localURL = FileLocator.toFileURL(fragmentURL);
        IPath fragmentPath = new Path(localURL.getPath());
        pluginPath = fragmentPath.toOSString();
      } catch (IOException e) {
        logger.debug(className + " - getPluginLocation(String pluginID) - IOException");
        logger.error(e);
      }
    }
    logger.debug(className + " - getPluginLocation(String pluginID) : " + pluginPath);
    return pluginPath;
  }
}
