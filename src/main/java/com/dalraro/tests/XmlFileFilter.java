/*
 * Accepts only names starting with "com" and ending with ".xml".
 */
package com.dalraro.tests;

import java.io.File;
import java.io.FilenameFilter;

public class XmlFileFilter implements FilenameFilter{

    public boolean accept(File dir, String filename) {
        if(filename.startsWith("com") && filename.endsWith(".xml")) {
            return true;
        }
        return false;
    }

}
