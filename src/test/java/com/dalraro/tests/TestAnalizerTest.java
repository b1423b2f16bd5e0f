/*
 * Checks the TestAnalizer class in two ways, using a temporary folder that JUnit removes
 * afterward. One test writes XML test reports, runs the class in-process and inspects the HTML
 * page it produces. The other test starts the class in a separate JVM with bad arguments, then
 * checks the exit code and the printed message.
 */
package com.dalraro.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TestAnalizerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private void write(File dir, String name, String text) throws Exception {
        Files.write(new File(dir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void writesFailuresAndErrorsOfComReports() throws Exception {
        File dir = tmp.newFolder("reports");
        // Only "fails" and "errs" carry a tab-indented "at" frame, "plain" has none and "passes"
        // has no failure, so the page must report exactly 2 errors.
        write(dir, "com.x.MakerTest.xml", "<?xml version=\"1.0\"?>\n<testsuite name=\"com.x.MakerTest\">\n"
            + "  <testcase name=\"fails\"><failure>expected 1\n\tat com.x.MakerTest.fails(MakerTest.java:12)</failure>"
            + "<system-out>printed</system-out></testcase>\n"
            + "  <testcase name=\"errs\"><error>NullPointerException\n\tat com.x.Maker.&lt;init&gt;(Maker.java:7)</error></testcase>\n"
            + "  <testcase name=\"plain\"><failure>no frames here</failure></testcase>\n"
            + "  <testcase name=\"passes\"/>\n</testsuite>\n");
        write(dir, "TEST-com.x.Other.xml", "<testsuite><testcase><failure>at Other</failure></testcase></testsuite>");
        // This truncated XML file must not make run throw.
        write(dir, "com.x.Broken.xml", "<testsuite><testcase>");
        File out = new File(tmp.getRoot(), "report.html");

        new TestAnalizer().run(new String[] {dir.getPath(), out.getPath()});

        String page = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("<h2>2 errors</h2>"));
        assertTrue(page, page.contains("In com.x.MakerTest.xml:<br>\nexpected 1<br>\n\tat com.x.MakerTest.fails"));
        // The error text comes back escaped, so the markup in the report stays escaped on the
        // page.
        assertTrue(page, page.contains("at com.x.Maker.&lt;init&gt;(Maker.java:7)"));
        // System-out text, frameless failures and the Other report must all be left out of the
        // page.
        assertFalse(page, page.contains("printed") || page.contains("no frames") || page.contains("Other"));
    }

    /**
     * A child JVM is used so that the class's exit call does not end the test JVM. Merging stderr
     * lets the message be found.
     */
    private void assertExits(String message, String... args) throws Exception {
        String[] cmd = new String[args.length + 4];
        cmd[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
        cmd[1] = "-cp";
        cmd[2] = System.getProperty("java.class.path");
        cmd[3] = TestAnalizer.class.getName();
        System.arraycopy(args, 0, cmd, 4, args.length);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // The output is read fully before waitFor, so a full pipe cannot block the child.
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(output, 1, p.waitFor());
        assertTrue(output, output.contains(message));
    }

    @Test
    public void badCommandLinesExitWithOne() throws Exception {
        File file = tmp.newFile("report.xml");
        // The three calls pass no arguments, a missing folder, and a file instead of a folder.
        assertExits("Bad command line format!");
        assertExits("Folder with XML files not found", new File(tmp.getRoot(), "missing").getPath(), "out.html");
        assertExits("must be a folder", file.getPath(), "out.html");
    }
}
