/*
 * Runs install-kernel operations in a second JVM and passes the results back to the calling
 * process. On the calling side, each startSecondJVM_ builder puts the operation name, the
 * installation location and that operation's values into an argument vector.
 * startSecondJVM_JVMCallCIKAPIFeature then launches java with the class loader's URLs as the
 * classpath and this class as the main class. In the child, main hands the arguments to call_CIK,
 * which picks a branch by the first argument and calls the matching InstallKernel method. The two
 * sides exchange data only through the child's stdout and stderr, so each builder's argument order
 * must match the index layout its branch reads.
 */
package com.ibm.ws.liberty.install.cik.api.loader.utils;

import com.ibm.cic.agent.core.api.ILogger;
import com.ibm.ws.install.InstallConstants.ExistsAction;
import com.ibm.ws.install.InstallException;
import com.ibm.ws.install.InstallKernel;
import com.ibm.ws.install.InstallKernelFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Create Second JVM to answer invoke CIK apis.
 */

public class JVMCallCIKAPIFeature {
    /**
     * Prefix the child puts on each installed-feature line; the parent keeps only lines that start
     * with it and strips it off.
     */
    public static final String CIK_INSTALLED_FEATURES = "CIK_INSTALLED_FEATURES:";
    /**
     * Operation names, sent as the first argument of the child JVM and compared case-insensitively
     * in call_CIK.
     */
    public static final String UNINSTALL_FEATURE = "uninstallFeature";
    public static final String UNINSTALL_FEATURE_BY_PRODUCTID = "uninstallFeaturesByProductId";
    public static final String UNINSTALL_PRODUCT_FEATURES = "uninstallProductFeatures";    
    public static final String UNINSTALL_FIXES = "uninstallFixes";
    public static final String UNINSTALL_A_FIX = "uninstallAFix";
    public static final String INSTALL_FEATURE = "installFeature";
    public static final String GET_INSTALLED_FEATURES = "getInstalledFeatures";
    private static final String JAVA_OS_PROPERTY = "os.name";
    /**
     * Matched against the lower-cased os.name value, so any name containing "windows" counts as
     * Windows.
     */
    private static final String WINDOWS_PATTERN = "^.*windows.*$";

    /**
     * Entry point of the second JVM, started by startSecondJVM_JVMCallCIKAPIFeature with the
     * arguments a builder method composed.
     */
    public static void main(String[] args) {
        JVMCallCIKAPIFeature jvmCall = new JVMCallCIKAPIFeature();
        jvmCall.call_CIK(args);
    }

    /**
     * Expects args[0] to be an operation name and args[1] the installation location; an unknown
     * name matches no branch, so only the home line is printed.
     */
    public void call_CIK(String[] args) {
        // Shared by the uninstall-feature and install-feature branches, which fill it from
        // different start indexes.
        Vector<String> features = new Vector<String>();
        System.out.println("Liberty home: " + args[1]);
        // The kernel is obtained for args[1] before dispatch, so every operation needs at least
        // two arguments.
        InstallKernel installKernel = InstallKernelFactory.getInstance(new File(args[1]));
        if(args[0].equalsIgnoreCase(UNINSTALL_FEATURE)){
	        System.out.println("Uninstall features main args size=: "+args.length);
	        // Every argument after the operation name and location is a feature name, so three
	        // arguments give a one-element list.
	        for (int i = 2; i < args.length; i++) {
	            features.add(args[i]);
	        }
	        System.out.println("Uninstall features: " + features);
	        try {
	            installKernel.uninstallFeature(features);
	        } catch (InstallException e) {
	            // Anything written to stderr makes the parent return status "1", so a kernel
	            // failure here surfaces as a failed call.
	            System.err.println(e.toString());
	        }
        }else if(args[0].equalsIgnoreCase(UNINSTALL_FIXES)){
        	Vector<String> fixes = new Vector<String>();
	        System.out.println("Uninstall fixes main args size=: "+args.length);
	        for (int i = 2; i < args.length; i++) {
	           fixes.add(args[i]);
	        }
	        System.out.println("Uninstall fixes: " + fixes);
	        try {
	            // Same layout as feature uninstall, but the whole list goes to the kernel's
	            // fix-uninstall overload that takes a collection.
	            installKernel.uninstallFix(fixes);
	        } catch (InstallException e) {
	            System.err.println(e.toString());
	        }
        }else if(args[0].equalsIgnoreCase(UNINSTALL_A_FIX)){
        	System.out.println("Uninstall a fix main args size=: "+args.length);
	        System.out.println("Uninstall fix: " + args[2]);
	        try {
	            // Only args[2] is used; further arguments are ignored.
	            installKernel.uninstallFix(args[2]);
	        } catch (InstallException e) {
	        	// A message containing this code is printed to stdout instead of stderr, so the
	        	// parent still reports success; any other failure prints its stack trace to stderr
	        	// and the parent reports failure.
	        	if(e.getMessage().contains("CWWKF1209E")){
	        		System.out.println("Uninstall fix: " + e.getMessage());
	        	}else{
	        		e.printStackTrace(System.err);
	        	}
	        }
        }else if(args[0].equalsIgnoreCase(INSTALL_FEATURE)){
            System.out.println("install features main args size=: " + args.length);
            // Layout: args[2] extension, args[3] flag, args[4] exists action, args[5] user id,
            // args[6] password, args[7] onward feature names.
            String toExtension = args[2];
            // Boolean parsing yields true only for "true" in any case; "yes" or "1" give false.
            boolean flag = new Boolean(args[3]);
            // Unrecognised action text keeps ignore; "FAIL" selects fail and "Replace" selects
            // replace, because the comparison ignores case.
            ExistsAction action = ExistsAction.ignore;
            if (args[4].equalsIgnoreCase(ExistsAction.fail.name())) {
                action = ExistsAction.fail;
            }
            if (args[4].equalsIgnoreCase(ExistsAction.replace.name())) {
                action = ExistsAction.replace;
            }
            String userId = args[5];
            // Credentials cross the process boundary as text, so the literal word "null" in any
            // case is turned back into a Java null.
            if(userId.equalsIgnoreCase("null")){
                userId = null;
            }
            String password = args[6];
            if(password.equalsIgnoreCase("null")){
                password = null;
            }
            for (int i = 7; i < args.length; i++) {
                features.add(args[i]);
            }
            System.out.println("install features: " + features);
            try {
                installKernel.installFeature(features, toExtension, flag, action, userId, password);
            } catch (InstallException e) {
                System.err.println(e.toString());
            }        	
        }else if(args[0].equalsIgnoreCase(GET_INSTALLED_FEATURES)){
            System.out.println("getInstalledFeatures features main args size=: " + args.length);
            System.out.println("product name: " + args[2]);

            try {
                // A null set prints nothing, and the parent then returns no feature entries after
                // its three fixed slots.
                Set<String> instfeatures = installKernel.getInstalledFeatures(args[2]);
                if(instfeatures!=null){
                    for (String feature : instfeatures) {
                        // E.g. feature "a-1.0" is printed as "CIK_INSTALLED_FEATURES:a-1.0", which
                        // the parent turns back into "a-1.0".
                        System.out.println(CIK_INSTALLED_FEATURES+feature);
                    }
                }
            } catch (Exception e) {
                // Any exception is caught here, not only InstallException, so every failure
                // reaches the parent through stderr.
                System.err.println(e.toString());
            }        	
        }else if(args[0].equalsIgnoreCase(UNINSTALL_FEATURE_BY_PRODUCTID)){
	        System.out.println("Uninstall features with product id: "+args[2]);	        
	        try {
	        	Collection<File> toBeDeleted = new ArrayList<File>();
	        	// args[3] is optional; when absent, the kernel receives an empty collection of
	        	// files to delete.
	        	if(args.length > 3){
		        	System.out.println("Files to delete: "+args[3]);
		        	// Entries are separated by ";" and trimmed; each is expanded by getAllFiles,
		        	// so "lib/a*.jar; x.txt" adds the matching jars plus x.txt.
		        	for(String file: args[3].split(";")){
		        		toBeDeleted.addAll(getAllFiles(new File(file.trim())));
		        	}
	        	}else{
	        		System.out.println("No files to deleted.");
	        	}
	            installKernel.uninstallFeaturesByProductId(args[2], toBeDeleted);
	        } catch (InstallException e) {
	            System.err.println(e.toString());
	        }        
        }else if(args[0].equalsIgnoreCase(UNINSTALL_PRODUCT_FEATURES)){
	        System.out.println("Uninstall product features: "+args[2]);	        
	        try {
	        	Collection<File> toBeDeleted = new ArrayList<File>();
	        	// Same file-list handling as the product-id branch; only the kernel method called
	        	// differs.
	        	if(args.length > 3){
		        	System.out.println("Files to delete: "+args[3]);
		        	for(String file: args[3].split(";")){
		        		toBeDeleted.addAll(getAllFiles(new File(file.trim())));
		        	}
	        	}else{
	        		System.out.println("No files to deleted.");
	        	}
	            installKernel.uninstallProductFeatures(args[2], toBeDeleted);
	        } catch (InstallException e) {
	            System.err.println(e.toString());
	        }        	
        }
    }

    /**
     * invoke JVM to call CIK uninstall API
     * 
     * @param sysloader
     * @param IMlogger
     * @param installationLocation
     * @param features
     * @return
     */
    public Vector<String> startSecondJVM_JVMCallCIKuninstallFeature(URLClassLoader sysloader, ILogger IMlogger, String installationLocation, List<String> features) {
        
        // Layout: operation, location, then each feature, matching the child's read from index 2.
        Vector<String> cmdArgs = new Vector<String>();
        cmdArgs.add(UNINSTALL_FEATURE);
        cmdArgs.add(installationLocation);
        cmdArgs.addAll(features);
        return startSecondJVM_JVMCallCIKAPIFeature(sysloader, JVMCallCIKAPIFeature.class.getName(), IMlogger, cmdArgs, null);
    }

    /**
     * invoke JVM to call CIK uninstall by product id API
     * 
     * @param sysloader
     * @param IMlogger
     * @param installationLocation
     * @param productID
     * @param filesToDelete
     * @return
     */
    public Vector<String> startSecondJVM_JVMCallCIKuninstallFeatureByProductID(URLClassLoader sysloader, ILogger IMlogger, String installationLocation, String productID, String filesToDelete) {
        
        // The files string is passed unsplit as one argument; the child splits it on ";".
        Vector<String> cmdArgs = new Vector<String>();
        cmdArgs.add(UNINSTALL_FEATURE_BY_PRODUCTID);
        cmdArgs.add(installationLocation);
        cmdArgs.add(productID);
        cmdArgs.add(filesToDelete);
        return startSecondJVM_JVMCallCIKAPIFeature(sysloader, JVMCallCIKAPIFeature.class.getName(), IMlogger, cmdArgs, null);
    }

    /**
     * invoke JVM to call CIK uninstall product features API
     * 
     * @param sysloader
     * @param IMlogger
     * @param installationLocation
     * @param productID
     * @param filesToDelete
     * @return
     */
    public Vector<String> startSecondJVM_JVMCallCIKuninstallProductFeatures(URLClassLoader sysloader, ILogger IMlogger, String installationLocation, String productID, String filesToDelete) {
        
        // Same four-argument layout as the product-id uninstall, under a different operation name.
        Vector<String> cmdArgs = new Vector<String>();
        cmdArgs.add(UNINSTALL_PRODUCT_FEATURES);
        cmdArgs.add(installationLocation);
        cmdArgs.add(productID);
        cmdArgs.add(filesToDelete);
        return startSecondJVM_JVMCallCIKAPIFeature(sysloader, JVMCallCIKAPIFeature.class.getName(), IMlogger, cmdArgs, null);
    }    
    
    /**
     * invoke JVM to call CIK uninstall Fixes API
     * 
     * @param sysloader
     * @param IMlogger
     * @param installationLocation
     * @param fixes
     * @return
     */
    public Vector<String> startSecondJVM_JVMCallCIKuninstallFixes(URLClassLoader sysloader, ILogger IMlogger, String installationLocation, Set<String> fixes) {
        
        // Set iteration order decides the order in which fix ids reach the child.
        Vector<String> cmdArgs = new Vector<String>();
        cmdArgs.add(UNINSTALL_FIXES);
        cmdArgs.add(installationLocation);
        cmdArgs.addAll(fixes);
        return startSecondJVM_JVMCallCIKAPIFeature(sysloader, JVMCallCIKAPIFeature.class.getName(), IMlogger, cmdArgs, null);
    }    
    
    /**
     * invoke JVM to call CIK uninstall a fix API
     * 
     * @param sysloader
     * @param IMlogger
     * @param installationLocation
     * @param fixId
     * @return
     */
    public Vector<String> startSecondJVM_JVMCallCIKuninstallAFix(URLClassLoader sysloader, ILogger IMlogger, String installationLocation, String fixId) {
        
        // Exactly three arguments; the fix id lands at args[2] in the child.
        Vector<String> cmdArgs = new Vector<String>();
        cmdArgs.add(UNINSTALL_A_FIX);
        cmdArgs.add(installationLocation);
        cmdArgs.add(fixId);
        return startSecondJVM_JVMCallCIKAPIFeature(sysloader, JVMCallCIKAPIFeature.class.getName(), IMlogger, cmdArgs, null);
    }    

    /**
     * invoke JVM to call CIK install API
     * 
     * @param sysloader
     * @param IMlogger
     * @param installationLocation
     * @param toExtension
     * @param flag
     * @param action
     * @param userId
     * @param password
     * @param features
     * @return
     */
    public Vector<String> startSecondJVM_JVMCallCIKinstallFeature(URLClassLoader sysloader, ILogger IMlogger, String installationLocation,
                                                                  String toExtension, String flag, String action, String userId, String password, List<String> features) {
        // Order must match the child's indexes 2 to 6, with features from index 7; flag and action
        // travel as text and are parsed in the child.
        Vector<String> cmdArgs = new Vector<String>();
        cmdArgs.add(INSTALL_FEATURE);
        cmdArgs.add(installationLocation);
        cmdArgs.add(toExtension);
        cmdArgs.add(flag);
        cmdArgs.add(action);
        cmdArgs.add(userId);
        cmdArgs.add(password);
        cmdArgs.addAll(features);
        return startSecondJVM_JVMCallCIKAPIFeature(sysloader, JVMCallCIKAPIFeature.class.getName(), IMlogger, cmdArgs, null);
    }

    /**
     * invoke JVM to call CIK getInstalledFeatures API
     * 
     * @param sysloader
     * @param IMlogger
     * @param installationLocation
     * @param productName
     * @return
     */
    public Vector<String> startSecondJVM_JVMCallCIKgetInstalledFeature(URLClassLoader sysloader, ILogger IMlogger, String installationLocation,
            											String productName) {
        Vector<String> cmdArgs = new Vector<String>();
        cmdArgs.add(GET_INSTALLED_FEATURES);
        cmdArgs.add(installationLocation);
        cmdArgs.add(productName);
        // Only this builder passes a return key, so only its result carries feature names after
        // the three fixed entries.
        return startSecondJVM_JVMCallCIKAPIFeature(sysloader, JVMCallCIKAPIFeature.class.getName(), IMlogger, cmdArgs, CIK_INSTALLED_FEATURES);
    }
    
    /**
     * invoke JVM to call CIK API
     * 
     * @param sysloader
     * @param mainClassName
     * @param IMlogger
     * @param cmdArgs
     * @param JVMReturnKey
     * @return
     */
    public Vector<String> startSecondJVM_JVMCallCIKAPIFeature(URLClassLoader sysloader, String mainClassName, ILogger IMlogger, Vector<String> cmdArgs, String JVMReturnKey) {
        // Result layout: [0] status "0" or "1", [1] stdout, [2] stderr or a stack trace, then any
        // key-stripped lines.
        Vector<String> returnInfo = new Vector<String>();
        String separator = System.getProperty("file.separator");
        String classpath = "";
        String path = null;
        try {
            for (URL u : sysloader.getURLs()) {
                // URL paths encode spaces as %20, which the java command line needs as real
                // spaces.
                path = u.getPath().replaceAll("%20", " ");
                if (isWindows(IMlogger)) {
                    // Windows URL paths look like "/C:/dir/a.jar"; removing the leading slashes
                    // gives "C:/dir/a.jar".
                    path = path.replaceFirst("^[/]*", "");
                }

                // A ".tmp" entry is copied to a ".jar" name and that name goes on the classpath;
                // e.g. "x/lib.tmp" becomes "x/lib.jar" by cutting three characters and appending
                // "jar".
                if (path.endsWith(".tmp")) {
                    FileUtils.copyTo(path,
                                     path.substring(0, path.length() - 3) + "jar");
                    path = path.substring(0, path.length() - 3) + "jar";
                }
                // Entries are joined with ";" on Windows and ":" elsewhere, with no separator
                // before the first.
                classpath += (classpath.length() > 0 ? (isWindows(IMlogger) ? ";" : ":") : "") + path;
            }
            // Starts the child with the same Java installation the current JVM runs from.
            path = System.getProperty("java.home") + separator + "bin" + separator + "java";
            Vector<String> jvmCmds = new Vector<String>();
            jvmCmds.add(path);
            jvmCmds.add("-classpath");
            jvmCmds.add(classpath);
            jvmCmds.add(mainClassName);
            jvmCmds.addAll(cmdArgs);
            ProcessBuilder processBuilder = new ProcessBuilder(jvmCmds);

            // the log shows the command with the repository password (7th argument of an install) masked
            Vector<String> loggedCmds = new Vector<String>(jvmCmds);
            if (cmdArgs.size() > 6 && cmdArgs.get(0).equalsIgnoreCase(INSTALL_FEATURE)) {
                // jvmCmds has four entries before cmdArgs (java, -classpath, the classpath, the
                // main class), so the index is size - cmdArgs.size() + 6 = 4 + 6 = 10, the
                // password slot; only the logged copy is changed.
                loggedCmds.set(loggedCmds.size() - cmdArgs.size() + 6, "********");
            }
            IMlogger.debug(JVMCallCIKAPIFeature.class.getName() + " startSecondJVM_JVMCallCIKAPIFeature - in function\n" + loggedCmds);

            Process p = processBuilder.start();

            String s = null;

            BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));

            BufferedReader stdError = new BufferedReader(new InputStreamReader(p.getErrorStream()));

            // make sure the process is started before check the out put
            int retrytimes = 0;
            // Polls once per second, at most 60 times (about a minute), until either stream has
            // data; an interrupt restores the flag and stops waiting.
            while (!stdInput.ready() && !stdError.ready() && retrytimes < 60) {
                try {
                    IMlogger.debug(JVMCallCIKAPIFeature.class.getName() + " startSecondJVM_JVMCallCIKAPIFeature - sleep 1 second...");
                    Thread.sleep(1000);
                    retrytimes++;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    break;
                }
            }

            IMlogger.debug(JVMCallCIKAPIFeature.class.getName() + " startSecondJVM_JVMCallCIKAPIFeature - out sleep loop");

            String stdoutput = "";
            // stdout is read until the child closes it before stderr is read.
            while ((s = stdInput.readLine()) != null) {
                stdoutput += s + "\n";
            }

            IMlogger.debug(JVMCallCIKAPIFeature.class.getName() + " startSecondJVM_JVMCallCIKAPIFeature - Here is the standard output of the command:\n" + stdoutput);

            String erroutput = "";
            while ((s = stdError.readLine()) != null) {
                erroutput += s + "\n";
            }

            // Any stderr text at all counts as failure, including output the child prints for a
            // caught kernel exception, and goes to the catch block below.
            if (erroutput.length() > 0) {
                IMlogger.debug(JVMCallCIKAPIFeature.class.getName() + " startSecondJVM_JVMCallCIKAPIFeature -Here is the standard error of the command:\n" + erroutput);
                throw new Exception("run CIK error!");
            }

            try {
                // Reached only with empty stderr; an interrupt restores the flag and is rethrown
                // so the outer catch records status "1".
                p.waitFor();
            } catch (InterruptedException e) {
                IMlogger.debug(JVMCallCIKAPIFeature.class.getName() + " startSecondJVM_JVMCallCIKAPIFeature -call CIK error!", e);
                Thread.currentThread().interrupt();
                throw e;
            }

            stdError.close();
            stdInput.close();
            p.destroy();
           
            // On this path stderr was empty, so slot 2 is always an empty string.
            returnInfo.add("0");
            returnInfo.add(stdoutput);            
            returnInfo.add(erroutput);
            
            // when a return key is given, add the matching output lines to the return
            if (JVMReturnKey != null) {
                // Lines are trimmed and stray CR characters removed, so Windows line endings still
                // match the prefix.
                String[] outputLines = stdoutput.split("\n");
                for (String line : outputLines) {
                    line = line.trim().replaceAll("[\n\r]", "");
                    IMlogger.debug(JVMCallCIKAPIFeature.class.getName() + " startSecondJVM_JVMCallCIKAPIFeature - output line " + line);
                    if (line.startsWith(JVMReturnKey)) {
                        returnInfo.add(line.replace(JVMReturnKey, ""));
                    }
                }
            }

        } catch (Exception e) {
            // Any failure, from launching, copying or reading, gives status "1", empty stdout and
            // the stack trace text in slot 2.
            returnInfo.add("1");
            returnInfo.add("");
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            returnInfo.add(sw.toString());
        }
        return returnInfo;
    }

    /**
     * Expands one wildcard at the first "*" of the last path element, e.g. "lib*.jar" gives prefix
     * "lib" and suffix ".jar" and matches "libcore.jar" in the same directory. A name of just "*"
     * matches every entry, and text after the first "*" is compared literally.
     */
    private Collection<File> getAllFiles(File file) {
	Collection<File> files = new ArrayList<File>();
	if(file.getName().contains("*")){
	    String prefix = "";
	    if(!file.getName().startsWith("*")){
		prefix = file.getName().substring(0,file.getName().indexOf("*"));
	    }
	    String postfile = file.getName().substring(file.getName().indexOf("*")+1,file.getName().length());
	    // The parent is taken from the absolute path so a bare relative name uses the working
	    // directory; an unreadable or missing directory gives null, which is treated as no files.
	    File[] all = file.getAbsoluteFile().getParentFile().listFiles();
	    for(File ff: all == null ? new File[0] : all){
		if(ff.getName().startsWith(prefix) && ff.getName().endsWith(postfile)){
		    files.add(ff);
		}
	    }
	}else{
	    // A name without "*" is returned as given, whether or not it exists.
	    files.add(file);
	}
	return files;
    }

    private boolean isWindows(ILogger IMlogger) {
        // Reads the property on every call and logs the result each time through the given logger.
        String osName = System.getProperty(JAVA_OS_PROPERTY).toLowerCase();

        // Using a simple regex pattern, let us determine if host is running a
        // Windows OS
        if (Pattern.matches(WINDOWS_PATTERN, osName)) {
            IMlogger.debug(JVMCallCIKAPIFeature.class.getName() + " isWindows - true: " + osName);
            return true;
        } else {
            IMlogger.debug(JVMCallCIKAPIFeature.class.getName() + " isWindows - false: " + osName);
            return false;
        }
    }

}
