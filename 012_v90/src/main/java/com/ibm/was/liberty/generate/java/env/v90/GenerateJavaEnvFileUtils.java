package com.ibm.was.liberty.generate.java.env.v90;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Stateless static helpers that locate, read, write and delete java.env under the Liberty /java
 * directory. "restriction" silences Eclipse discouraged-access warnings for the installer API
 * types.
 */
@SuppressWarnings("restriction")
public class GenerateJavaEnvFileUtils {
    
	// Class name for logging purposes.
    private static final String classname = GenerateJavaEnvFileUtils.class.getName();

    /**
     * Utility method that checks for the presence of a System property used to 
     * determine if the user has disabled the Plugin.
     * 
     * @return Value of the System property "was.install.disable.generate.java.env.file, true if set.
     */
    public static boolean skipChecking(){
    	GenerateJavaEnvFileConstants.logger.debug(classname + " - In skipChecking()");
        boolean skipGenerateJavaEnvPlugin = false;

        // Boolean.valueOf gives true only for "true" in any letter case. An unset property or any
        // other value keeps the plugin enabled.
        skipGenerateJavaEnvPlugin = Boolean.valueOf(System.getProperty(GenerateJavaEnvFileConstants.S_DISABLE_GENERATE_JAVA_ENV_FILE));

        GenerateJavaEnvFileConstants.logger.debug(classname + " - skipChecking(): System property \"" 
        		+ GenerateJavaEnvFileConstants.S_DISABLE_GENERATE_JAVA_ENV_FILE + "\" set to: " + skipGenerateJavaEnvPlugin);
        return skipGenerateJavaEnvPlugin;
    }

    /**
     * Utility method that gets the Liberty installation location from IProfile.
     * 
     * @param libertyProfile The IProfile for Liberty.
     * @return String The Liberty installation location.
     */
    public static String getLibertyInstallLocation(IProfile libertyProfile){
    	GenerateJavaEnvFileConstants.logger.debug(classname + " - In getLibertyInstallLocation()");        
        
        // libertyProfile must be non-null. A null location is passed on, and
        // getJavaInstallLocation and getJavaEnvFileLocation then return null.
        String libertyInstallLocation = libertyProfile.getInstallLocation();
        
        GenerateJavaEnvFileConstants.logger.debug(classname + " - getLibertyInstallLocation() : The Liberty installation Location is: " 
        		+  libertyInstallLocation);  
        
        if(libertyInstallLocation != null) {
            return libertyInstallLocation;
        } else {
        	return null;
        } 
    }

    /**
     * Utility method that returns the java.env file location
     * 
     * @param libertyInstallLocation Liberty install location
     * @return String The java.env file location
     */
    public static String getJavaEnvFileLocation(String libertyInstallLocation){
    	GenerateJavaEnvFileConstants.logger.debug(classname + " - In getJavaEnvFileLocation()");  
    	
    	String envFilePath = null;
    	String javaLocation = getJavaInstallLocation(libertyInstallLocation);
		
		// The java.env file will be located inside /java
    	if(javaLocation != null) {
    		 envFilePath = javaLocation + GenerateJavaEnvFileConstants.FILE_SEPARATOR + GenerateJavaEnvFileConstants.JAVA_ENV_FILENAME;
    	}
    	
    	GenerateJavaEnvFileConstants.logger.debug(classname + " - getJavaEnvFileLocation() :  The Java.env file location is: " 
        		+  envFilePath);  
    	
    	return envFilePath;
    }
    
    /**
     * Utility method that returns the /java folder location
     * 
     * @param libertyInstallLocation Liberty install location
     * @return String The /java folder location
     */
    public static String getJavaInstallLocation(String libertyInstallLocation){
    	GenerateJavaEnvFileConstants.logger.debug(classname + " - In getJavaInstallLocation()"); 
     	
    	String javaLocation = null;
		
		// A null install location gives null here, and getJavaEnvFileLocation passes that on.
		if(libertyInstallLocation != null) {
			 javaLocation = libertyInstallLocation + GenerateJavaEnvFileConstants.FILE_SEPARATOR + GenerateJavaEnvFileConstants.JAVA_DIRECTORY;
		}

    	GenerateJavaEnvFileConstants.logger.debug(classname + " - getJavaInstallLocation() :  The Java Location is: " 
        		+  javaLocation);  
    	
    	return javaLocation;
    }    
    
    /**
     * Utility method that returns if the java.env file exists
     * 
     * @param pathOfJavaEnvFile File location of the java.env file
     * @return boolean true if file exists, false otherwise
     */
    public static boolean doesJavaEnvFileExist(String pathOfJavaEnvFile){
    	GenerateJavaEnvFileConstants.logger.debug(classname + " - In doesJavaEnvFileExist()");
    	
    	if (pathOfJavaEnvFile != null) {
    		File javaEnvFile = new File(pathOfJavaEnvFile);

        	// exists is also true for a directory of that name.
        	if (javaEnvFile.exists()) {
        		GenerateJavaEnvFileConstants.logger.debug(classname + " - doesJavaEnvFileExist() : The Java.env file exists in: " 
                		+  javaEnvFile.getAbsolutePath()); 
        		return true;
        	}
    	}

    	GenerateJavaEnvFileConstants.logger.debug(classname + " - doesJavaEnvFileExist() : The Java.env file does not exist");
    	
    	return false;
    }

    /**
     * Utility method that returns if any java offering is installed
     * 
     * @param libertyProfile The IProfile for Liberty.
     * @return boolean true if java was installed, false otherwise
     */
    public static boolean isAnyJavaOfferingInstalled(IProfile libertyProfile){     
    	GenerateJavaEnvFileConstants.logger.debug(classname + " - In isAnyJavaOfferingInstalled()"); 
    	   
    	boolean isJavaOfferingInstalled = false;
        IOffering[] installedOfferings = libertyProfile.getInstalledOfferings(); 

        // A null offerings array is treated like no offerings.
        if (installedOfferings != null) {
        	for (IOffering installedOffering: installedOfferings){
                // This is a substring match on the offering id, so any id containing either
                // constant counts. The loop stops at the first match.
                if (installedOffering.getIdentity().getId().contains(GenerateJavaEnvFileConstants.JAVA_OFF_ID_V85) 
                		|| installedOffering.getIdentity().getId().contains(GenerateJavaEnvFileConstants.JAVA_OFF_ID_V2016)) {
                	isJavaOfferingInstalled = true;
                	GenerateJavaEnvFileConstants.logger.debug(classname + " - isAnyJavaOfferingInstalled() : Java Offering: " 
                    		+ installedOffering.getIdentity().getId() + " is installed.");
                	return isJavaOfferingInstalled;
                }
            }
        	GenerateJavaEnvFileConstants.logger.debug(classname + " - isAnyJavaOfferingInstalled() : There are no previously java offerings installed.");
        	return isJavaOfferingInstalled;
        } else {
        	GenerateJavaEnvFileConstants.logger.debug(classname + " - isAnyJavaOfferingInstalled() : There are no offerings installed.");
        	return isJavaOfferingInstalled;
        }
    }
    
    /**
     * Utility method that returns if any child java folder is installed
     * 
     * @param libertyInstallLocation The Liberty installation location.
     * @return boolean true if any child java directory is installed, false otherwise
     */
    public static boolean isAnyJavaDirsInstalled(String libertyInstallLocation){
    	GenerateJavaEnvFileConstants.logger.debug(classname + " - In isAnyJavaDirsInstalled()");  
    	
    	boolean isAnyJavaFolderInstalled = false;

        // The java directory will be located inside .../wlp/java
        String javaInstallation = getJavaInstallLocation(libertyInstallLocation);
        File javaDir;
        String[] installedJavaFolders = null;

        // libertyInstallLocation must be non-null. Otherwise javaInstallation is null and new File
        // throws NullPointerException.
        javaDir = new File(javaInstallation);
        if(javaDir.exists()){
            installedJavaFolders = javaDir.list();

            if(installedJavaFolders != null){
            	for (String javaFolder: installedJavaFolders){
            		File fileToLookAt = new File(javaInstallation + GenerateJavaEnvFileConstants.FILE_SEPARATOR + javaFolder);
                    if (fileToLookAt.isDirectory()){            
                        if(fileToLookAt.getName().contains(GenerateJavaEnvFileConstants.V85_JAVA_DIRECTORY_TOKEN)
                        		|| fileToLookAt.getName().substring(0, 1).matches("\\d")){
                        	isAnyJavaFolderInstalled = true;
                        	GenerateJavaEnvFileConstants.logger.debug(classname + " - isAnyJavaDirsInstalled() : " 
                            		+ javaFolder + " is installed.");
                        	return isAnyJavaFolderInstalled;
                        }
                    }
                }
            }
        }
        GenerateJavaEnvFileConstants.logger.debug(classname + " - getInstalledJavaOfferingsMap() : There are no java directories installed.");
        return isAnyJavaFolderInstalled;
    }

    /**
     * Utility method that returns a map with key as the Java version, and value as the installed java directory under /java 
     * For example, {6.0 <"java_1.6_0_bla">, 4.0 <"java_1.4_1", "java_1.4_2">}
     * 
     * @param libertyInstallLocation Liberty install location
     * @return Map <String, ArrayList<String>> Map of installed java versions under /java as key, and as values their directories
     */
    public static Map<String, ArrayList<String>> getInstalledJavaOfferingsMap(String libertyInstallLocation){
    	GenerateJavaEnvFileConstants.logger.debug(classname + " - In getInstalledJavaOfferingsMap()");  
    	
    	Map<String, ArrayList<String>> installedJavaMap = new HashMap<String, ArrayList<String>>();
    	String installedJavaVersion = null;

        // The java directory will exist inside .../wlp/java
    	String javaInstallLocation = getJavaInstallLocation(libertyInstallLocation);
    	File javaDir;
    	String[] installedJavaFolders = null;

    	// libertyInstallLocation must be non-null. Otherwise the java location is null and new
    	// File throws NullPointerException.
    	javaDir = new File(javaInstallLocation);

    	if (javaDir.exists()) {
    		installedJavaFolders = javaDir.list();

    		if (installedJavaFolders != null) {

    			for (String javaFolder: installedJavaFolders){           
    				GenerateJavaEnvFileConstants.logger.debug(classname + " - getInstalledJavaOfferingsMap() : Processing contents inside parent /java directory: " +  javaFolder);

    				File fileToLookAt = new File(javaInstallLocation + GenerateJavaEnvFileConstants.FILE_SEPARATOR + javaFolder);

    				if (fileToLookAt.isDirectory()){            
    					// This is the same folder test as in isAnyJavaDirsInstalled, so both agree
    					// on which folders count. A name counts when it holds
    					// V85_JAVA_DIRECTORY_TOKEN or starts with a digit, and plain files are
    					// ignored.
    					if (fileToLookAt.getName().contains(GenerateJavaEnvFileConstants.V85_JAVA_DIRECTORY_TOKEN)
    							|| fileToLookAt.getName().substring(0, 1).matches("\\d")) {

    						// Get just the installed java version                                
    						installedJavaVersion = getInstalledJavaVersionFromJavaDirName(fileToLookAt.getName());

    						// Directories with the same version collect in one list, in File.list
    						// order.
    						if (installedJavaVersion != null) {
    							// Create map with key as Java version, and values as corresponding java directories
    							// For example, {6.0 <"java_1.6_0_bla">, 4.0 <"java_1.4_1", "java_1.4_2">}
    							installedJavaMap = addInstalledJavaDirToMap(installedJavaMap, installedJavaVersion, fileToLookAt.getName());            
    						}
    					}
    				}
    			}
    		}            
    	}

    	// Callers get null rather than an empty map when no folder matched, so they must check for
    	// null.
    	if (!installedJavaMap.isEmpty()) {
    		return installedJavaMap;
    	}
    	
		GenerateJavaEnvFileConstants.logger.debug(classname + " - getInstalledJavaOfferingsMap() : There are no child java directories under the parent java directory!");
    	return null;
    }
    
    /**
    * Utility method that gets the java version from the name of an installed java directory.
    * For java_1.7_0 it returns 7.0; for a name starting with a digit, its leading number (8, 8.0 and 8.0.5.10 give 8.0).
    * 
    * @param javaFolderName Installed java folder name: java_1.7_0, java_1.4_crap, java_1.6_whatever
    * @return String Java version. For java_1.7_0 returns 7.0
    */
    public static String getInstalledJavaVersionFromJavaDirName(String javaFolderName) {
    	GenerateJavaEnvFileConstants.logger.debug(classname + " - In getInstalledJavaVersionFromJavaDirName()");  
    	
    	String[] versionParts = null;
    	String javaVersion = null;
    	
    	// javaFolderName must be non-null and non-empty, because its first character is read.
    	if (javaFolderName.substring(0, 1).matches("\\d")) { 
    	    javaVersion = Double.toString(Double.parseDouble(javaFolderName.replaceFirst("^(\\d+(\\.\\d+)?).*$", "$1")));
    	} else {
    	    // split takes a regular expression, so V85_JAVA_DIRECTORY_TOKEN and UNDERSCORE_TOKEN
    	    // are read as patterns. The last piece after the token decides the result: its text
    	    // before the first underscore, with DOT_ZERO_TOKEN appended only when that text is a
    	    // single character. A two-character text such as 10 is left unchanged.
    	    String[] nameParts = javaFolderName.split(GenerateJavaEnvFileConstants.V85_JAVA_DIRECTORY_TOKEN);
    	    if(nameParts != null){
    	        for (String part: nameParts){
    	            versionParts = part.split(GenerateJavaEnvFileConstants.UNDERSCORE_TOKEN);
    	            if(versionParts != null){                     
    	                if (versionParts[0].length() == 1){
    	                    versionParts[0] = versionParts[0].concat(GenerateJavaEnvFileConstants.DOT_ZERO_TOKEN);
    	                }
    	                javaVersion = versionParts[0];
    	            }
    	        }
    	    }
    	}
    	
       	GenerateJavaEnvFileConstants.logger.debug(classname + " - getInstalledJavaVersionFromJavaDirName() : The Java Version is : " 
    		+ javaVersion);  
       	
       	return javaVersion;
    }
    
    /**
     * Utility method that adds the installed java directories in java map.
     * 
     * @param installedJavaMap The map of the installed java directories under the /java folder, for example {7.0 <java_1.7_8_2, java_1.7_7>}.
     * @param installedJavaVersion The Java version for example 4.0, or 7.0.
     * @param javaOfferingName The java offering name for example java_1.7_2.
     * @return Map<String,ArrayList<String>> The map with the updated Java version and corresponding java directory name.
     */
    public static Map<String,ArrayList<String>> addInstalledJavaDirToMap(Map<String,ArrayList<String>> installedJavaMap,
    																String installedJavaVersion, String javaOfferingName){
    	// This mutates and returns the given map. The same name can be added twice, and a key
    	// mapped to null gets a fresh list.
    	GenerateJavaEnvFileConstants.logger.debug(classname + " - In addInstalledJavaDirToMap()");  
    	
    	ArrayList<String> updatedValues = null;    
    	ArrayList<String> existingValues = null;
    	
        
        // If the map already contains a key with the java version and a list of java folders
        // then that list of java folders must be modified
        if (installedJavaMap.containsKey(installedJavaVersion)) {
        	GenerateJavaEnvFileConstants.logger.debug(classname + " - addInstalledJavaDirToMap() : Map already contains java version: "
        		+ installedJavaVersion);
        	existingValues = installedJavaMap.get(installedJavaVersion);

            if(existingValues == null){
                existingValues = new ArrayList<String>();
            } 
            
            existingValues.add(javaOfferingName);
            updatedValues = existingValues;
            
        } else { // The map does not contain the java version yet, so initialize the list of java folders and add to the map
            updatedValues = new ArrayList<String>();
            updatedValues.add(javaOfferingName);
        }

        installedJavaMap.put(installedJavaVersion, updatedValues);     
        return installedJavaMap;
    }

    
    /**
     * Utility method that returns the name of an installed java directory under /java with the highest java version.
     * If several directories share that version, the first one that is not a previous stack java directory is returned.
     * 
     * @param installedJavaMap The map of the installed java versions and corresponding java directories.
     * @return String The highest installed java directory under /java
     */
    public static String getHighestInstalledJavaDir(Map<String, ArrayList<String>> installedJavaMap) {
    	GenerateJavaEnvFileConstants.logger.debug(classname + " - In getHighestInstalledJavaDir()");    	
    	double highestJavaVersionDbl = 0.0;
    	String highestJavaVersion = null;
    	ArrayList<String> allJavaInstallLocations = null;
    	String highestJavaDir = null;
    	double currentJavaVersion = 0.0;
    	double previousJavaVersion = 0.0;
    	boolean firstJavaVersionToCmp = true;
    	
        for (String javaVersion: installedJavaMap.keySet()){
        	// A single key is taken as is. Otherwise previousJavaVersion carries the running
        	// maximum, so HashMap iteration order does not change the result. For keys 7.0, 8.0
        	// and 6.0 the result is 8.0.
        	if(installedJavaMap.keySet().size() == 1){
        		highestJavaVersionDbl = Double.parseDouble(javaVersion);
        		break;
        	}else{
        		if (!firstJavaVersionToCmp){
        			GenerateJavaEnvFileConstants.logger.debug(classname + " - getHighestInstalledJavaDir() : Comparing java version " + 
                			javaVersion + " with java version " + previousJavaVersion);
        			currentJavaVersion = Double.parseDouble(javaVersion);
        			highestJavaVersionDbl = Math.max(currentJavaVersion, previousJavaVersion);
        			previousJavaVersion =  highestJavaVersionDbl;        			
        		}else{
        			previousJavaVersion = Double.parseDouble(javaVersion);
        			firstJavaVersionToCmp = false;
        		}            	
        	}
        }
        // A highest value of 0.0 counts as nothing found. An empty map also ends here and returns
        // null.
        if (highestJavaVersionDbl != 0.0) {
        	highestJavaVersion = Double.toString(highestJavaVersionDbl);
        }  
        
        if (highestJavaVersion !=null){        	

        	GenerateJavaEnvFileConstants.logger.debug(classname + " - getHighestInstalledJavaDir() : The highest installed Java version is: "
        		+ highestJavaVersion);   
        	        	
        	// The lookup uses Double.toString of the highest value, so it finds a list only when
        	// the key has exactly that form. A key "7.0" is found. A key "10" is not, because
        	// Double.toString gives "10.0", and the method then returns null.
        	allJavaInstallLocations = installedJavaMap.get(highestJavaVersion);
        	
        	if (allJavaInstallLocations != null) {
        		
        		GenerateJavaEnvFileConstants.logger.debug(classname + " - getHighestInstalledJavaDir() : There are "
                		+ allJavaInstallLocations.size() + " installed Java " + highestJavaVersion + " offerings.");   
        		
        		// A single directory is returned whatever its name. With several, the first one
        		// without V85_JAVA_DIRECTORY_TOKEN wins, in the unsorted order that File.list
        		// produced. If every name contains the token, the result is null.
        		for(String javaInstalledDirName: allJavaInstallLocations){ 
        			if(allJavaInstallLocations.size() == 1){
        				highestJavaDir = javaInstalledDirName;
        				break;
        			}else if (! javaInstalledDirName.contains(GenerateJavaEnvFileConstants.V85_JAVA_DIRECTORY_TOKEN)){
        				// Not currently handling comparison between previous Java stack offerings.
        				highestJavaDir= javaInstalledDirName;
        				GenerateJavaEnvFileConstants.logger.debug(classname + " - getHighestInstalledJavaDir() : The highest installed Java directory is: "
                            		+ highestJavaDir);   
        				break;
        			}                   
        		}
        		return highestJavaDir;
        	} 
        } 
        return null;
    }
    
    /**
     * Utility method that creates the java.env file with the highest installed java version. If the file
     * already exists, it is only re-created when it points to the current java version or when the current
     * java offering is the latest.
     * @param libertyInstallLocation Liberty install location
     * @throws Exception 
     */
    public static void createJavaEnvFile(String libertyInstallLocation, String currentJavaVersion, boolean currentJavaOfferingIsLatest) throws Exception{        
    	// Every path that leaves java.env unwritten ends in a CoreException with WARNING status.
    	// The one exception is the early return when an existing file is kept.
    	GenerateJavaEnvFileConstants.logger.debug(classname + " - In createJavaEnvFile()"); 
    	
    	String defaultJavaHomePath = null;
    	// This becomes true only when this run created an empty java.env, so content is written
    	// only into a file made here.
    	boolean writeJavaEnv = false;

    	String pathofJavaEnvFile = getJavaEnvFileLocation(libertyInstallLocation);

    	if (pathofJavaEnvFile != null) {
        	File javaEnvFile = new File(pathofJavaEnvFile);

            // If java.env exists and WLP_DEFAULT_JAVA_HOME points to the current Java (or the current Java offering
            // is the latest), delete it and recreate the .env file. Otherwise, leave it as it is.
            if (doesJavaEnvFileExist(pathofJavaEnvFile)) {
                defaultJavaHomePath = getJavaDirSetInJavaEnvFile(javaEnvFile);
                
                // When no line holds JAVA_ENV_CONTENT_STRING, the existing file is not deleted.
                // createNewFile then fails and the method ends with the warning.
                if (defaultJavaHomePath != null) {
                    String javaVerInJavaEnv = getInstalledJavaVersionFromJavaDirName(defaultJavaHomePath);

                	// currentJavaOfferingIsLatest forces the existing .env file to be deleted and re-created.
                    boolean forceDeleteAndCreateJavaEnv = false;
                    if (currentJavaOfferingIsLatest) {
                    	forceDeleteAndCreateJavaEnv = true;
                    }

                    // The existing file is kept only when its version does not contain
                    // currentJavaVersion and the current offering is not the latest. contains is a
                    // substring test, so a current version of 8.0 also matches a java.env set to
                    // 18.0.
                    if (!javaVerInJavaEnv.contains(currentJavaVersion) && !forceDeleteAndCreateJavaEnv){
                        GenerateJavaEnvFileConstants.logger.debug(classname + " - createJavaEnvFile() : No need to modify java.env file, java.env already set.");
                        return;
                    } else {
                    	GenerateJavaEnvFileConstants.logger.debug(classname + " - createJavaEnvFile() : The Java.env file is set to the current Java " + currentJavaVersion 
                    			+ ". Deleting the java.env file and re-creating it... ");                    	
                        deleteJavaEnvFile(javaEnvFile);   
                    }
                }
            }           
            
            // createNewFile succeeds only when nothing exists at this path. So a file that was
            // kept, or that could not be deleted, means nothing is written and the warning below
            // is thrown. It throws IOException when the /java directory is absent.
            if (javaEnvFile.createNewFile() ){
            	writeJavaEnv = true;
            }

    	}
	        
        // Write the highest installed Java to the newly created java.env file
        if (writeJavaEnv){
	            
            // Null here means no matching directories under /java, and the empty file is then
            // removed below.
            Map<String, ArrayList<String>> installedJavaOfferingsMap = getInstalledJavaOfferingsMap(libertyInstallLocation);

            if (installedJavaOfferingsMap != null){
                String highestInstalledJavaStack = getHighestInstalledJavaDir(installedJavaOfferingsMap);
                
                if(highestInstalledJavaStack != null){
                	File javaEnvFile = new File(pathofJavaEnvFile);
                    writeToFile(javaEnvFile, generateJavaEnvContent(highestInstalledJavaStack));
                    GenerateJavaEnvFileConstants.logger.debug(classname + " - createJavaEnvFile() : The Java.env file was successfully created in "
                    		+ javaEnvFile.getAbsolutePath());
                    return;
                }  
            }     
            // Nothing to write: delete the empty java.env file again, so that a later run can create it
            deleteJavaEnvFile(new File(pathofJavaEnvFile));
        }
        
        GenerateJavaEnvFileConstants.logger.debug(classname + " - createJavaEnvFile() : The Java.env file was not created!");
        
        String userFriendlyServerEnvLocation = libertyInstallLocation + GenerateJavaEnvFileConstants.FILE_SEPARATOR
	        	+ GenerateJavaEnvFileConstants.SERVER_ENV_FILE_PATH;

        String userFriendlyJavaLocation = getJavaInstallLocation(libertyInstallLocation);

        // Warning message should be presented if java.env could not be configured.
        throw new CoreException(new Status(IStatus.WARNING, GenerateJavaEnvFileConstants.PLUGIN_ID, 0, 
        		Messages.bind(Messages.WARNING_JAVA_ENV_FILE_NOT_CREATED, new String[] 
        		{GenerateJavaEnvFileConstants.JAVA_ENV_FILENAME, userFriendlyServerEnvLocation, userFriendlyJavaLocation}), null));
 } 	
    
    /**
     * Utility method that returns the content to write in the java.env file.
     * WLP_DEFAULT_JAVA_HOME=@WLP_INSTALL_DIR@/java/<javaVersion...>
     * Add WLP_SKIP_MAXPERMSIZE=true for java 8
     * 
     * @param highestInstalledJavaStack The name of the highest installed java directory under .../wlp/java. For example: java_1.7_6.0
     * @return String The content to write in the java.env file.
     */
    public static String generateJavaEnvContent(String highestInstalledJavaStack){
    	GenerateJavaEnvFileConstants.logger.debug(classname + " - In generateJavaEnvContent()"); 
    	
    	// This prefix is the one getJavaDirSetInJavaEnvFile strips when it reads the directory
    	// back.
    	String contentToWrite = GenerateJavaEnvFileConstants.JAVA_ENV_CONTENT_STRING + GenerateJavaEnvFileConstants.FILE_SEPARATOR 
    			+ GenerateJavaEnvFileConstants.JAVA_DIRECTORY + GenerateJavaEnvFileConstants.FILE_SEPARATOR + highestInstalledJavaStack;

        // Java 8 directories get an additional property to skip MaxPermSize
    	if(getInstalledJavaVersionFromJavaDirName(highestInstalledJavaStack).startsWith("8.")){
    		contentToWrite += (GenerateJavaEnvFileConstants.LINE_SEPARATOR + GenerateJavaEnvFileConstants.JAVA_ENV_JDK8_PROPERTY);
        	}
    	
    	GenerateJavaEnvFileConstants.logger.debug(classname + " - generateJavaEnvContent() : Content to write to Java.env file: " 
    		+ contentToWrite);
    	
    	return contentToWrite;
   }
    
    /**
     * Utility method that will write to the file specified.
     * @param fileObject File to write.
     * @param contentToWrite Content to write to file.
     * @throws IOException 
     */
    public static void writeToFile(File fileObject, String contentToWrite) throws IOException{        
    	GenerateJavaEnvFileConstants.logger.debug(classname + " - In writeToFile()"); 
    	
        Writer out = null;
        
        try {  
        	// The encoding here must match the reader in getJavaDirSetInJavaEnvFile.
        	// FileOutputStream truncates, so earlier content is replaced, and no line terminator
        	// is added after the content.
        	if (isZOS() && Charset.isSupported(GenerateJavaEnvFileConstants.DEFAULT_EBCDIC_CODESET)){
                out = new OutputStreamWriter(new FileOutputStream(fileObject), GenerateJavaEnvFileConstants.DEFAULT_EBCDIC_CODESET);
            } else {
            	out = new OutputStreamWriter(new FileOutputStream(fileObject));
            }
        			
            out.write(contentToWrite);
            
        } finally {
        	if (out != null) {
        		out.close();
        	}
        }
        
        GenerateJavaEnvFileConstants.logger.debug(
        		classname + " - writeToFile() : Successfully written to file." );
    }
    
    /**
     * Utility method that reads all the lines in the java.env file, and searches for any line 
     * with the WLP_DEFAULT_JAVA_HOME=@WLP_INSTALL_DIR@ property. If found, returns the Java installation directory 
     * set in that property.
     * For example if WLP_DEFAULT_JAVA_HOME=@WLP_INSTALL_DIR@/java/java_1.7_8_6 exists in the file, the string java_1.7_8_6 is returned.
     * Returns null if the java directory under /java could not be found.
     * 
     * @param pathOfJavaEnvFile Java.env file to check
     * @return String Java directory installation set in java.env file
     */
    public static String getJavaDirSetInJavaEnvFile(File pathOfJavaEnvFile) throws IOException{
    	GenerateJavaEnvFileConstants.logger.debug(classname + " - In getJavaDirSetInJavaEnvFile()"); 
    	
    	BufferedReader reader  = null;
        String line = null;
        String prefixWlpDefaultJavaHome = GenerateJavaEnvFileConstants.JAVA_ENV_CONTENT_STRING + GenerateJavaEnvFileConstants.FILE_SEPARATOR 
    			+ GenerateJavaEnvFileConstants.JAVA_DIRECTORY + GenerateJavaEnvFileConstants.FILE_SEPARATOR;
        String javaInstallDir = null;
        
        try { 	        
	        // This uses the same charset choice as writeToFile, so a file written on z/OS in the
	        // EBCDIC codeset is read back in that codeset. Otherwise the platform default is used
	        // on both sides.
	        if (isZOS() && Charset.isSupported(GenerateJavaEnvFileConstants.DEFAULT_EBCDIC_CODESET)) {
	        	reader = new BufferedReader (new InputStreamReader(new FileInputStream (pathOfJavaEnvFile), GenerateJavaEnvFileConstants.DEFAULT_EBCDIC_CODESET));
	        } else{
	        	 reader = new BufferedReader (new InputStreamReader(new FileInputStream (pathOfJavaEnvFile)));
	        }

	        while ((line = reader.readLine()) != null) {
	            if (line.contains(GenerateJavaEnvFileConstants.JAVA_ENV_CONTENT_STRING)){
	            	// Only the first line containing JAVA_ENV_CONTENT_STRING counts. The directory
	            	// name is the rest of the line after the prefix that generateJavaEnvContent
	            	// writes, so both places must build that prefix the same way.
	            	javaInstallDir = line.substring(line.indexOf(prefixWlpDefaultJavaHome)+prefixWlpDefaultJavaHome.length());
	                    break; // When property is found, stop looking...
	            }
	        }  
        } finally {
        	if (reader != null) {
        		reader.close();
        	}
        }
        
        GenerateJavaEnvFileConstants.logger.debug(classname + " - getJavaDirSetInJavaEnvFile() : The Java directory set in the java.env file is "
        		+ javaInstallDir); 
        
        return javaInstallDir;
    }
    
    /**
     * Utility method that deletes the java.env file
     * 
     * @param libertyInstallLocation The liberty installation location.
     * @throws IOException
     */
    public static void deleteJavaEnvFile(String libertyInstallLocation) throws IOException{
    	GenerateJavaEnvFileConstants.logger.debug(classname + " - In deleteJavaEnvFile()"); 
    	
    	String pathofJavaEnvFile =  getJavaEnvFileLocation(libertyInstallLocation);
    	String pathOfParentJavaDir = getJavaInstallLocation(libertyInstallLocation);

    	if (pathofJavaEnvFile != null) {
        	File javaEnvFile = new File(pathofJavaEnvFile);           

            // The parent /java directory is removed too, but only after java.env was deleted and
            // only if the directory is then empty. A failed delete is only logged, never thrown.
            if(javaEnvFile.delete()){
            	GenerateJavaEnvFileConstants.logger.debug(classname + " - deleteJavaEnvFile() : The Java.env file was successfully deleted."); 
                File parentJavaDir = new File(pathOfParentJavaDir);
                if (parentJavaDir.isDirectory() && parentJavaDir.list().length == 0){
                	GenerateJavaEnvFileConstants.logger.debug(classname + " - deleteJavaEnvFile() : The parent Java directory is empty."); 
                    if (parentJavaDir.delete()){
                    	GenerateJavaEnvFileConstants.logger.debug(classname + " - deleteJavaEnvFile() : The Java directory was successfully deleted."); 
                    }
                } else {
                	GenerateJavaEnvFileConstants.logger.debug(classname + " - deleteJavaEnvFile() : The parent Java directory is not empty."); 
                }
                return;
            } 
    	}

    	GenerateJavaEnvFileConstants.logger.debug(classname + " - deleteJavaEnvFile() : The Java.env file was not deleted!"); 
    	return;
    }
    
    /**
     * Utility method that deletes the java.env file
     * 
     * @param javaEnvFile java.env file object
     * @throws IOException
     */
    public static void deleteJavaEnvFile(File javaEnvFile) throws IOException{
    	GenerateJavaEnvFileConstants.logger.debug(classname + " - In deleteJavaEnvFile()"); 

        // Unlike the String overload, this never removes the parent /java directory. A failed
        // delete is only logged.
        if(javaEnvFile.delete()){
        	GenerateJavaEnvFileConstants.logger.debug(classname + " - deleteJavaEnvFile() : The Java.env file was successfully deleted.");
        	return;
        }

    	GenerateJavaEnvFileConstants.logger.debug(classname + " - deleteJavaEnvFile() : The Java.env file was not deleted!"); 
    	return;
    }    

    /**
     * Utility method that will check if the platform that is running is z/OS
     * @return true if platform is z/OS
     */
    public static boolean isZOS(){        
        // toLowerCase throws if this property is unset.
        String platform = System.getProperty(GenerateJavaEnvFileConstants.OS_NAME);
        platform = platform.toLowerCase();

        GenerateJavaEnvFileConstants.logger.debug(classname + " - In isZOS() :  Platform is : " 
        		+  platform);  

        // on z/OS, the platform name is "z/OS"
        Pattern p = Pattern.compile(GenerateJavaEnvFileConstants.S_Z_OS_PATTERN);
        // The whole lower-cased name must match S_Z_OS_PATTERN, not just part of it.
        Matcher match = p.matcher(platform);

        boolean isZOS = match.matches();
        if (isZOS)
            return true;
        else
            return false;
    }
}
