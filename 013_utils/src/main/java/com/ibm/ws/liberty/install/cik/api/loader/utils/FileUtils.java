package com.ibm.ws.liberty.install.cik.api.loader.utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * File helpers of the CIK API loader.
 */
public class FileUtils {

    /**
     * Copies a file byte for byte, replacing the target.
     * 
     * @param srcPath
     * @param destPath
     * @throws IOException
     */
    public static void copyTo(String srcPath, String destPath) throws IOException {
        // Without REPLACE_EXISTING, an existing target would throw FileAlreadyExistsException.
        // File attributes are not copied.
        Files.copy(Paths.get(srcPath), Paths.get(destPath), StandardCopyOption.REPLACE_EXISTING);
    }
}
