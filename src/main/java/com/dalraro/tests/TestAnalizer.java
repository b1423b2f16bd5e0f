/*
 * Collects failure and error text from XML test reports in a folder and writes it into one HTML
 * report. run checks the two arguments (report folder and output file), lists the matching files
 * through XmlFileFilter and gathers each file's messages from findErrors. findErrors parses a file
 * with DOM and calls findText once per entry of PATHES. findText walks down only the branches
 * whose path is a prefix of the wanted one. The collected strings, each prefixed with its file
 * name, are counted, escaped and written as HTML.
 */
package com.dalraro.tests;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TestAnalizer {
    /**
     * Element paths from the document root whose text children become report entries.
     */
    protected static String[] PATHES = new String[] {"/testsuite/testcase/failure", "/testsuite/testcase/error"};

    public static void main(String[] args){
        TestAnalizer app = new TestAnalizer();
        app.run(args);

    }

    void run(String args[]) {

        // Chooses the DOM parser implementation; it must be set before findErrors calls
        // DocumentBuilderFactory.newInstance.
        System.setProperty("javax.xml.parsers.DocumentBuilderFactory",
            "org.apache.crimson.jaxp.DocumentBuilderFactoryImpl");

        if (args.length != 2) {
            System.out.println("Bad command line format!");
            System.exit(1);
        }

        File folder = new File(args[0]);
        if (!folder.exists()) {
            System.err.println("Folder with XML files not found");
            System.exit(1);
        }
        if (!folder.isDirectory()) {
            System.err.println(args[0] + "must be a folder");
            System.exit(1);
        }
        File xmlFiles[] = folder.listFiles(new XmlFileFilter());

        // Holds entries from all files, in file listing order.
        ArrayList errors = new ArrayList();
        for(int i=0; i < xmlFiles.length; i++) {
            errors.addAll(findErrors(xmlFiles[i]));
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(args[1]);

            out.write("<html>\n<head>\n<title>Report</title>\n</head>\n".getBytes());
            out.write("<body>\n".getBytes());
            out.write(("<h2>" + errors.size() + " errors</h2>\n").getBytes());
            for(int i=0; i < errors.size(); i++) {
                String s = (String) errors.get(i);
                // The text is HTML-escaped, then each newline gets a <br> so stack traces keep
                // their lines in the HTML.
                s = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
                s = s.replaceAll("\n", "<br>\n");
                out.write(s.getBytes());
                // Two breaks separate consecutive entries.
                out.write(("\n<br>\n<br>").getBytes());
            }

            out.write("</body>\n".getBytes());
            out.write("</html>".getBytes());


        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if(out != null) out.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }




    }

    ArrayList findErrors(File f) {
        ArrayList errors = new ArrayList();
        // Get the factory
        DocumentBuilderFactory factory = null;

        // Create the builder and parse the file
        DocumentBuilder builder = null;
        Document doc = null;
        FileInputStream in = null;
        try {
            factory = DocumentBuilderFactory.newInstance();
            builder = factory.newDocumentBuilder();
            in = new FileInputStream(f);
            doc = builder.parse(in);
        } catch(Exception ex) {
            ex.printStackTrace();
            // An unparsable file yields an empty list, so the run continues with the other files.
            return errors;
        } finally {
            try {
                if(in != null) in.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Each path is searched separately, so a file's failure entries come before its error
        // entries.
        for(int i=0; i < PATHES.length; i++) {
            findText(doc, "", PATHES[i], errors, f.getName());
        }
        return errors;
    }


    /**
     * Recursively descends from node, building element paths such as /testsuite, then
     * /testsuite/testcase, then /testsuite/testcase/failure. Once the path equals searchPath, the
     * children are read as character data and added to errors with the file name.
     */
    protected void findText(Node node, String path, String searchPath, ArrayList errors, String fileName) {
        NodeList children = node.getChildNodes();
        if ( children.getLength() > 0) {
            // Keeps the parent path, since path is overwritten for each child below.
            String localPath = path;
            for(int j=0; j<children.getLength(); j++){
                Node child = children.item(j);
                if(searchPath.equals(localPath)) {
                    CharacterData errorNode = (CharacterData) child;
                    // Only text containing the substring "at", such as stack frame lines, is kept.
                    if(errorNode.getData().indexOf("at") != -1) {
                        errors.add("In " + fileName + ":\n" + errorNode.getData());
                    }
                } else {
                    path = localPath + "/" + child.getNodeName();
                    // Skips children whose path is not a prefix of searchPath, pruning the walk.
                    if(searchPath.startsWith(path)) {
                        findText(children.item(j), path, searchPath, errors, fileName);
                    }
                }
            }
        }
    }
}
