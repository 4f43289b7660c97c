package com.ibm.was.liberty.generate.java.env;

import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.IOffering;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class GenerateJavaEnvFileUtils {

    private static final String classname = GenerateJavaEnvFileUtils.class.getName();

    public static boolean skipChecking() {
        // Only "true", in any case, disables the plug-in. An unset property or any other value
        // gives false.
        GenerateJavaEnvFileConstants.logger.debug(classname + " - In skipChecking()");

        String property = System.getProperty(GenerateJavaEnvFileConstants.S_DISABLE_GENERATE_JAVA_ENV_FILE);
        boolean skipGenerateJavaEnvPlugin = Boolean.valueOf(property);
        GenerateJavaEnvFileConstants.logger.debug(classname + " - skipChecking(): System property \"" + GenerateJavaEnvFileConstants.S_DISABLE_GENERATE_JAVA_ENV_FILE
                        + "\" set to: " + skipGenerateJavaEnvPlugin);
        return skipGenerateJavaEnvPlugin;
    }

    //Get the Install Location of Liberty
    public static String getLibertyInstallLocation(IProfile profile) {
        GenerateJavaEnvFileConstants.logger.debug(classname + " - In getLibertyInstallLocation()");

        String installLocation = profile.getInstallLocation();
        GenerateJavaEnvFileConstants.logger.debug(classname + " - getLibertyInstallLocation() : The Liberty installation Location is: "
                        + installLocation);

        //Return the Liberty Profile's base install location
        return installLocation != null ? installLocation : null;
    }

    //Get the Location of the Java.env file
    public static String getJavaEnvFileLocation(String installLocation) {
        GenerateJavaEnvFileConstants.logger.debug(classname + " - In getJavaEnvFileLocation()");

        String javaEnvFileLocation = null;

        // A null install location gives null; otherwise the result is <install>/<java folder>/<env
        // file name>.
        javaEnvFileLocation = getJavaInstallLocation(installLocation);

        if (javaEnvFileLocation != null) {
            javaEnvFileLocation += GenerateJavaEnvFileConstants.FILE_SEPARATOR + GenerateJavaEnvFileConstants.JAVA_ENV_FILENAME;
        }
        GenerateJavaEnvFileConstants.logger.debug(classname + " - getJavaEnvFileLocation() :  The Java.env file location is: "
                        + javaEnvFileLocation);

        return javaEnvFileLocation;
    }

    //Get the Location of the java folder
    public static String getJavaInstallLocation(String installLocation) {
        GenerateJavaEnvFileConstants.logger.debug(classname + " - In getJavaInstallLocation()");

        String javaLocation = null;

        if (installLocation != null) {
            javaLocation = installLocation + GenerateJavaEnvFileConstants.FILE_SEPARATOR
                            + GenerateJavaEnvFileConstants.JAVA_DIRECTORY;
        }
        GenerateJavaEnvFileConstants.logger.debug(classname + " - getJavaInstallLocation() :  The Java Location is: "
                        + javaLocation);

        return javaLocation;
    }

    //Check to see if the Java.env file already exists
    public static boolean doesJavaEnvFileExist(String javaEnvFileLocation) {
        GenerateJavaEnvFileConstants.logger.debug(classname + " - In doesJavaEnvFileExist()");

        // A null location counts as a missing file.
        if (javaEnvFileLocation != null) {
            File javaEnvFile = new File(javaEnvFileLocation);
            if (javaEnvFile.exists()) {
                GenerateJavaEnvFileConstants.logger.debug(classname + " - doesJavaEnvFileExist() : The Java.env file exists in: "
                                + javaEnvFile.getAbsolutePath());
                return true;
            }
        } else {
            GenerateJavaEnvFileConstants.logger.debug(classname + " - doesJavaEnvFileExist() : The Java.env file does not exist");
            return false;
        }

        GenerateJavaEnvFileConstants.logger.debug(classname + " - doesJavaEnvFileExist() : The Java.env file does not exist");
        return false;

    }

    //Check to see if any java related offerings are installed on the machine
    public static boolean isAnyJavaOfferingInstalled(IProfile profile) {
        GenerateJavaEnvFileConstants.logger.debug(classname + " - In isAnyJavaOfferingInstalled()");

        IOffering[] installedOfferings = profile.getInstalledOfferings();

        // A null offerings array counts as no Java offering.
        if (installedOfferings == null) {
            GenerateJavaEnvFileConstants.logger.debug(classname + " - isAnyJavaOfferingInstalled() : There are no offerings installed.");
            return false;
        }

        for (IOffering installedOffering : installedOfferings) {
            // Ids are matched by substring against either offering id constant, so any id
            // containing one of them counts.
            if (installedOffering.getIdentity().getId().contains(GenerateJavaEnvFileConstants.JAVA_OFF_ID_V85) || installedOffering.getIdentity().getId().contains(GenerateJavaEnvFileConstants.JAVA_OFF_ID_V2016)) {
                GenerateJavaEnvFileConstants.logger.debug(classname + " - isAnyJavaOfferingInstalled() : Java Offering: " + installedOffering.getIdentity().getId()
                                + " is installed.");
                return true;
            }
        }

        GenerateJavaEnvFileConstants.logger.debug(classname + " - isAnyJavaOfferingInstalled() : There are no previously java offerings installed.");
        return false;
    }

    //Check to see if any java related directories are installed on the machine
    public static boolean isAnyJavaDirsInstalled(String installLocation) {
        GenerateJavaEnvFileConstants.logger.debug(classname + " - In isAnyJavaDirsInstalled()");

        String javaInstallLocation = getJavaInstallLocation(installLocation);

        String[] installedJavaDirs = null;
        File javaDirectory = new File(javaInstallLocation);

        // The directory test is the same as in getInstalledJavaOfferingsMap, and the two must stay
        // in step. A missing or unlistable java folder counts as no Java directories.
        if (javaDirectory.exists()) {
            installedJavaDirs = javaDirectory.list();

            if (installedJavaDirs != null) {
                for (String javaDir : installedJavaDirs) {
                    File f = new File(javaInstallLocation + GenerateJavaEnvFileConstants.FILE_SEPARATOR + javaDir);
                    if (f.isDirectory() && (f.getName().contains(GenerateJavaEnvFileConstants.V85_JAVA_DIRECTORY_TOKEN) || f.getName().substring(0, 1).matches("\\d"))) {
                        GenerateJavaEnvFileConstants.logger.debug(classname + " - isAnyJavaDirsInstalled() : " + javaDir + " is installed.");
                        return true;
                    }
                }
            }
        }
        GenerateJavaEnvFileConstants.logger.debug(classname + " - getInstalledJavaOfferingsMap() : There are no java directories installed.");
        return false;
    }

    //Get a Map of all the installed java offerings. If there are multiple java offerings of the same version, the map will bundle those offerings together
    public static Map<String, ArrayList<String>> getInstalledJavaOfferingsMap(String installLocation) {
        GenerateJavaEnvFileConstants.logger.debug(classname + " - In getInstalledJavaOfferingsMap()");

        Map<String, ArrayList<String>> installedJavaOfferingMap = new HashMap<String, ArrayList<String>>();

        // Get the parent java install directory
        // <installLocation>/java
        String javaInstallLocation = getJavaInstallLocation(installLocation);

        String[] installedJavaDirs = null;
        File javaDirectory = new File(javaInstallLocation);
        String javaVersion = null;

        if (javaDirectory.exists()) {
            installedJavaDirs = javaDirectory.list();

            if (installedJavaDirs != null) {
                for (String javaDir : installedJavaDirs) {
                    GenerateJavaEnvFileConstants.logger.debug(classname + " - getInstalledJavaOfferingsMap() : Processing contents inside parent /java directory: "
                                    + javaDir);
                    File f = new File(javaInstallLocation + GenerateJavaEnvFileConstants.FILE_SEPARATOR + javaDir);

                    // A directory named java_1.* or starting with a digit is a Java directory
                    if (f.isDirectory() && (f.getName().contains(GenerateJavaEnvFileConstants.V85_JAVA_DIRECTORY_TOKEN) || f.getName().substring(0, 1).matches("\\d"))) {

                        // Get the java version of the installed java offering
                        javaVersion = getInstalledJavaVersionFromJavaDirName(f.getName());
                        // A name that yields no version is skipped.
                        if (javaVersion != null) {
                            installedJavaOfferingMap = addInstalledJavaDirToMap(installedJavaOfferingMap, javaVersion, f.getName());
                        }
                    }
                }
            }
        }

        // When nothing is found, null is returned rather than an empty map, so callers must check
        // for null.
        if (!installedJavaOfferingMap.isEmpty()) {
            return installedJavaOfferingMap;
        }
        GenerateJavaEnvFileConstants.logger
                        .debug(classname +
                               " - getInstalledJavaOfferingsMap() : There are no child java directories under the parent java directory!");
        return null;
    }

    //From the java directory name, obtain the java version
    @SuppressWarnings("null")
    public static String getInstalledJavaVersionFromJavaDirName(String javaDirName) {
        GenerateJavaEnvFileConstants.logger.debug(classname + " - In getInstalledJavaVersionFromJavaDirName()");

        String javaVersion = null;
        String[] versionParts = null;
        String[] nameParts;

        // A name that starts with a digit is parsed as a number. Any other name is split on the
        // V85 token and then on underscores. The name must not be empty, since substring(0, 1)
        // throws on an empty string.
        if (javaDirName.substring(0, 1).matches("\\d")) {
            // The leading number of the name, in the form of the map's keys (8, 8.0 and 8.0.5.10 give 8.0)
            javaVersion = Double.toString(Double.parseDouble(javaDirName.replaceFirst("^(\\d+(\\.\\d+)?).*$", "$1")));
        } else {
            // Each piece after the token is split on the underscore and its first field is kept. A
            // one-character field gets DOT_ZERO_TOKEN appended, and a longer one is kept as
            // written rather than re-printed through Double. The last piece wins, and a name
            // without the token is treated as one piece. A name equal to the token splits into
            // nothing and gives null.
            nameParts = javaDirName.split(GenerateJavaEnvFileConstants.V85_JAVA_DIRECTORY_TOKEN);
            if (nameParts != null) {
                for (String part : nameParts) {
                    versionParts = part.split(GenerateJavaEnvFileConstants.UNDERSCORE_TOKEN);
                    if (versionParts != null) {
                    	if(versionParts[0].length() == 1) {
                    		versionParts[0] = versionParts[0].concat(GenerateJavaEnvFileConstants.DOT_ZERO_TOKEN);
                    	}
                        javaVersion = versionParts[0];
                    }
                }
            }
        }
        GenerateJavaEnvFileConstants.logger.debug(classname + " - getInstalledJavaVersionFromJavaDirName() : The Java Version is : " + javaVersion);
        return javaVersion;
    }

    //Store the Map with the installled java version as the key and all the java dir names with the same version  associated with it in an ArrayList
    public static Map<String, ArrayList<String>> addInstalledJavaDirToMap(Map<String, ArrayList<String>> installedJavaOfferingMap, String javaVersion,
                                                                          String javaDirName) {
        GenerateJavaEnvFileConstants.logger.debug(classname + " - In addInstalledJavaDirToMap()");

        ArrayList<String> javaDirList = null;

        // A repeated version appends to its list in listing order. The map passed in is changed in
        // place and returned.
        if (installedJavaOfferingMap.containsKey(javaVersion)) {
            GenerateJavaEnvFileConstants.logger.debug(classname + " - addInstalledJavaDirToMap() : Map already contains java version: " + javaVersion);
            javaDirList = installedJavaOfferingMap.get(javaVersion);
            if (javaDirList == null) {
                javaDirList = new ArrayList<String>();
            }
            javaDirList.add(javaDirName);
        } else {
            javaDirList = new ArrayList<String>();
            javaDirList.add(javaDirName);
        }

        installedJavaOfferingMap.put(javaVersion, javaDirList);
        return installedJavaOfferingMap;
    }

    //Obtain the java directory name of the highest version (if there are multiple installed). If there are multiple
    //Java offerings with the same version like java 8 installed, obtain the java directory name which does not contain java_1
    public static String getHighestInstalledJavaDir(Map<String, ArrayList<String>> installedJavaOfferingMap) {
        GenerateJavaEnvFileConstants.logger.debug(classname + " - In getHighestInstalledJavaDir()");

        String highestInstalledJavaVersion = null;
        ArrayList<String> highestInstalledJavaDirList = null;
        double maxJavaVersion = 0;
        double previousJavaVersion = 0;
        boolean isFirstIteration = true;

        for (String javaVer : installedJavaOfferingMap.keySet()) {
            // A single key is taken as the maximum directly. Otherwise the first key seeds
            // previousJavaVersion and each later key raises it with Math.max, so the result does
            // not depend on HashMap iteration order. For example, keys "8.0" and "11.0" give 11.0.
            if (installedJavaOfferingMap.keySet().size() == 1) {
                maxJavaVersion = Double.parseDouble(javaVer);
                break;
            } else {
                if (!isFirstIteration) {
                    GenerateJavaEnvFileConstants.logger.debug(classname + " - getHighestInstalledJavaDir() : Comparing java version " + javaVer +
                                    " with java version " +
                                    previousJavaVersion);
                    maxJavaVersion = Math.max(Double.parseDouble(javaVer), previousJavaVersion);
                    previousJavaVersion = maxJavaVersion;
                    continue;
                }
                previousJavaVersion = Double.parseDouble(javaVer);
                isFirstIteration = false;
            }
        }

        // maxJavaVersion stays 0 for an empty map or a lone "0" key, and null is returned then.
        if (maxJavaVersion != 0) {
            highestInstalledJavaVersion = Double.toString(maxJavaVersion);

            GenerateJavaEnvFileConstants.logger
                            .debug(classname + " - getHighestInstalledJavaDir() : The highest installed Java version is: " + highestInstalledJavaVersion);

            // The lookup key is rebuilt with Double.toString, so a list is found only when the map
            // keys use that same form: "11.0" is found, "11" is not.
            highestInstalledJavaDirList = installedJavaOfferingMap.get(highestInstalledJavaVersion);

            if (highestInstalledJavaDirList != null) {
                GenerateJavaEnvFileConstants.logger.debug(classname + " - getHighestInstalledJavaDir() : There are " + highestInstalledJavaDirList.size()
                        + " installed Java " + highestInstalledJavaVersion + " offerings.");

                // With several directories of the same version, the first one in File.list order
                // without the V85 token wins, and that order is not guaranteed. If every directory
                // contains the token, the loop ends and null is returned.
                for (String javaDir : highestInstalledJavaDirList) {
                    // If there is only one javaDir installed, return that one
                    if (highestInstalledJavaDirList.size() == 1) {
                        return javaDir;
                    } else {
                        if (!javaDir.contains(GenerateJavaEnvFileConstants.V85_JAVA_DIRECTORY_TOKEN)) {
                            GenerateJavaEnvFileConstants.logger.debug(classname + " - getHighestInstalledJavaDir() : The highest installed Java directory is: " +
                                            javaDir);
                            return javaDir;
                        } else {
                            continue;
                        }
                    }
                }
            }
        }
        return null;
    }

    //Create the java.env file if it does not exist, or re-create it if it is set to the java version being installed or this is a concurrent install
    public static void createJavaEnvFile(String installLocation, String javaVersion, boolean isConcurrentInstall) throws Exception {
        GenerateJavaEnvFileConstants.logger.debug(classname + " - In createJavaEnvFile()");

        //Get the java.env file
        String javaEnvFileLocation = getJavaEnvFileLocation(installLocation);

        // This is null only when installLocation is null, and the method then goes straight to the
        // warning.
        if (javaEnvFileLocation != null) {
            File javaEnvFile = new File(javaEnvFileLocation);

            // Check to see if the java.env file already exists
            if (doesJavaEnvFileExist(javaEnvFileLocation)) {
                // Get the java directory that the java.env file points to
                String javaDirInJavaEnv = getJavaDirSetInJavaEnvFile(javaEnvFile);

                // A file with no java home line is neither deleted nor rewritten, so createNewFile
                // below fails and the warning is thrown. Otherwise the file is replaced when its
                // version contains javaVersion, or when the install is concurrent. The test is a
                // substring check, not equality.
                if (javaDirInJavaEnv != null) {
                    // Get the java version from the string consisting of the java directory
                    String javaVerInJavaEnv = getInstalledJavaVersionFromJavaDirName(javaDirInJavaEnv);

                    // If the java.env file is set to another java version and this is not a concurrent install,
                    // leave it as it is
                    if (!javaVerInJavaEnv.contains(javaVersion) && !isConcurrentInstall) {
                        GenerateJavaEnvFileConstants.logger.debug(classname + " - createJavaEnvFile() : No need to modify java.env file, java.env already set.");
                        return;
                    } else {
                        GenerateJavaEnvFileConstants.logger.debug(classname + " - createJavaEnvFile() : The Java.env file is set to the current Java " + javaVersion +
                                        ". Deleting the java.env file and re-creating it... ");
                        // If this delete fails, createNewFile returns false, the old file stays
                        // and the warning is thrown.
                        deleteJavaEnvFile(javaEnvFile);
                    }
                }
            }

            //Create the java.env file.
            if (javaEnvFile.createNewFile()) {
                // Get all the installed java offerings on the machine
                Map<String, ArrayList<String>> installedJavaMap = getInstalledJavaOfferingsMap(installLocation);

                // Null here means no usable Java directory exists under the java folder.
                if (installedJavaMap != null) {
                    // Get the highest version of java installed
                    String highestJavaDir = getHighestInstalledJavaDir(installedJavaMap);

                    if (highestJavaDir != null) {
                        // Generate the content to write to the java.env file with the latest java dircetory name
                        String javaEnvContents = generateJavaEnvContent(highestJavaDir);

                        //Write to the java.env file
                        writeToFile(javaEnvFile, javaEnvContents);

                        GenerateJavaEnvFileConstants.logger.debug(classname + " - createJavaEnvFile() : The Java.env file was successfully created in "
                                        + javaEnvFile.getAbsolutePath());
                        return;
                    }
                }
                // Nothing to write: delete the empty java.env file again, so that a later run can create it
                deleteJavaEnvFile(javaEnvFile);
            }
        }
        //Java.env file was not created - report a warning to the user
        GenerateJavaEnvFileConstants.logger.debug(classname + " - createJavaEnvFile() : The Java.env file was not created!");

        // This is reached whenever no file was written: there was no install location, the file
        // could not be created, or no Java directory was found. The message arguments are the
        // java.env file name, the server.env path and the java folder, bound in that order.
        String serverEnvFilePath = installLocation + GenerateJavaEnvFileConstants.FILE_SEPARATOR + GenerateJavaEnvFileConstants.SERVER_ENV_FILE_PATH;

        String[] warningMsg = { GenerateJavaEnvFileConstants.JAVA_ENV_FILENAME, serverEnvFilePath, getJavaInstallLocation(installLocation) };
        throw new CoreException(new Status(IStatus.WARNING, GenerateJavaEnvFileConstants.PLUGIN_ID, 0, Messages.bind(Messages.WARNING_JAVA_ENV_FILE_NOT_CREATED,
                        warningMsg), null));
    }

    //Set the content of the java.env file to point to the java directory that will be installed
    public static String generateJavaEnvContent(String javaDirName) {
        GenerateJavaEnvFileConstants.logger.debug(classname + " - In generateJavaEnvContent()");

        // The java home line must keep the layout that getJavaDirSetInJavaEnvFile parses back with
        // its template.
        String content = GenerateJavaEnvFileConstants.JAVA_ENV_CONTENT_STRING + GenerateJavaEnvFileConstants.FILE_SEPARATOR + GenerateJavaEnvFileConstants.JAVA_DIRECTORY
                        + GenerateJavaEnvFileConstants.FILE_SEPARATOR + javaDirName;
        // The JDK 8 property goes on its own line after the java home line, so reading the file
        // back still yields only the directory name. The "8." prefix test accepts "8.0" but not
        // "80.0".
        if (getInstalledJavaVersionFromJavaDirName(javaDirName).startsWith("8.")) {
            content += GenerateJavaEnvFileConstants.LINE_SEPARATOR + GenerateJavaEnvFileConstants.JAVA_ENV_JDK8_PROPERTY; }
        GenerateJavaEnvFileConstants.logger.debug(classname + " - generateJavaEnvContent() : Content to write to Java.env file: " + content);
        return content;
    }

    //Write to the java.env file
    public static void writeToFile(File javaEnvFile, String javaEnvContent) throws IOException {
        GenerateJavaEnvFileConstants.logger.debug(classname + " - In writeToFile()");

        Writer fWriter = null;
        try {
            // use encoding IBM-1047 on z/OS when supported
            fWriter = isZOS() && Charset.isSupported(GenerateJavaEnvFileConstants.DEFAULT_EBCDIC_CODESET) ?
                            new OutputStreamWriter(new FileOutputStream(javaEnvFile), GenerateJavaEnvFileConstants.DEFAULT_EBCDIC_CODESET) :
                            new OutputStreamWriter(new FileOutputStream(javaEnvFile));
            if (fWriter != null) {
                fWriter.write(javaEnvContent);
            }
        }
        finally {
            if (fWriter != null) {
                fWriter.close();
            }

        }
        GenerateJavaEnvFileConstants.logger.debug(classname + " - writeToFile() : Successfully written to file.");
    }

    // Get the java directory set in the javaEnvFile
    public static String getJavaDirSetInJavaEnvFile(File javaEnvFile) throws IOException {
        GenerateJavaEnvFileConstants.logger.debug(classname + " - In getJavaDirSetInJavaEnvFile()");

        // This prefix must match the layout written by generateJavaEnvContent. The directory name
        // is whatever follows it on the line.
        String javaEnvTemplate = GenerateJavaEnvFileConstants.JAVA_ENV_CONTENT_STRING +
                                 GenerateJavaEnvFileConstants.FILE_SEPARATOR + GenerateJavaEnvFileConstants.JAVA_DIRECTORY
                                 + GenerateJavaEnvFileConstants.FILE_SEPARATOR;
        String javaDir = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            // use encoding IBM-1047 on z/OS when supported
            isr = isZOS() && Charset.isSupported(GenerateJavaEnvFileConstants.DEFAULT_EBCDIC_CODESET) ?
                            new InputStreamReader(new FileInputStream(javaEnvFile), GenerateJavaEnvFileConstants.DEFAULT_EBCDIC_CODESET) :
                            new InputStreamReader(new FileInputStream(javaEnvFile));
            br = new BufferedReader(isr);
            if (br != null) {
                String line;
                // Only the first line containing JAVA_ENV_CONTENT_STRING is used. Later lines,
                // such as the JDK 8 property written after it, are never read here.
                do {
                    line = br.readLine();
                    if (line == null)
                        break;
                } while (!line.contains(GenerateJavaEnvFileConstants.JAVA_ENV_CONTENT_STRING));

                // No java home line found: leave javaDir unset
                if (line != null) {
                    // Everything after the template, up to the end of the line, is returned, so
                    // trailing text on that line becomes part of the directory name.
                    javaDir = line.substring(line.indexOf(javaEnvTemplate) + javaEnvTemplate.length());
                }
            }
        }
        finally {
            if (br != null) {
                br.close();
            }
        }
        GenerateJavaEnvFileConstants.logger.debug(classname + " - getJavaDirSetInJavaEnvFile() : The Java directory set in the java.env file is " + javaDir);
        return javaDir;
    }

    //Delete the java.env file under the install location, and the parent java directory if it is then empty
    public static void deleteJavaEnvFile(String installLocation) throws IOException {
        GenerateJavaEnvFileConstants.logger.debug(classname + " - In deleteJavaEnvFile()");

        String javaDir = getJavaInstallLocation(installLocation);

        String javaEnvFileLocation = getJavaEnvFileLocation(installLocation);

        if (javaEnvFileLocation != null) {
            File javaEnvFile = new File(javaEnvFileLocation);

            if (javaEnvFile.delete()) {
                GenerateJavaEnvFileConstants.logger.debug(classname + " - deleteJavaEnvFile() : The Java.env file was successfully deleted.");

                //Delete the parent java directory if it is empty
                File javaDirFile = new File(javaDir);
                // The java folder is removed only after the env file was deleted, and only when
                // nothing else is left in it.
                if (javaDirFile.isDirectory() && javaDirFile.list().length == 0) {
                    GenerateJavaEnvFileConstants.logger.debug(classname + " - deleteJavaEnvFile() : The parent Java directory is empty.");
                    if (javaDirFile.delete()) {
                        GenerateJavaEnvFileConstants.logger.debug(classname + " - deleteJavaEnvFile() : The Java directory was successfully deleted.");
                    }
                } else {
                    GenerateJavaEnvFileConstants.logger.debug(classname + " - deleteJavaEnvFile() : The parent Java directory is not empty.");
                }
                return;
            }
        }
        GenerateJavaEnvFileConstants.logger.debug(classname + " - deleteJavaEnvFile() : The Java.env file was not deleted!");
    }

    //Delete the given java.env file
    public static void deleteJavaEnvFile(File javaEnvFile) throws IOException {
        GenerateJavaEnvFileConstants.logger.debug(classname + " - In deleteJavaEnvFile()");

        // A failed delete is only logged, never reported to the caller.
        if (javaEnvFile.delete()) {
            GenerateJavaEnvFileConstants.logger.debug(classname + " - deleteJavaEnvFile() : The Java.env file was successfully deleted.");
            return;
        }
        GenerateJavaEnvFileConstants.logger.debug(classname + " - deleteJavaEnvFile() : The Java.env file was not deleted!");
    }

    //Is platform z/OS
    public static boolean isZOS() {
        //Get platform detected
        String OSName = System.getProperty(GenerateJavaEnvFileConstants.OS_NAME).toLowerCase();
        GenerateJavaEnvFileConstants.logger.debug(classname + " - In isZOS() :  Platform is : " + OSName);

        //Return true if platform is z/OS
        if (Pattern.matches(GenerateJavaEnvFileConstants.S_Z_OS_PATTERN, OSName)) {
            return true;
        }
        return false;
    }
}
