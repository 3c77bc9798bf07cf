/*
 * End-to-end tests that start the installer in a child JVM, with system properties taken from
 * props, then check the status lines it prints, the files under a private APPDATA folder and the
 * list file kept by the regsvr32 script under stubs. setUp wipes the folder and the list before
 * each test, so every test starts uninstalled.
 */
package com.syratec.jnlpinstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/**
 * Runs each job under the stand-in JNLP client in a JVM of its own, as stubs/javaws does.
 */
public class SoftphoneJNLPInstallerTest {

    private static final String REGSVR32 = "/../../../stubs/regsvr32";

    /**
     * The space in this name means any path built under it must stay quoted when it goes through a
     * shell.
     */
    private final File appData = new File("target/test app data").getAbsoluteFile();
    private final File dest = new File(appData, "softphone-1.0");
    /**
     * The child gets this path through REGSVR32_REGISTRY; registered reads it back.
     */
    private final File registry = new File("target/test-regsvr32.list").getAbsoluteFile();
    private final Map<String, String> props = new HashMap<String, String>();
    private String output;

    @Before
    public void setUp() {
        // Works when the folder is absent, since listFiles then returns null and delete just
        // returns false.
        InstallUtils.deleteDir(appData.getPath());
        registry.delete();
        props.put("five9.xten.dest", "/softphone-1.0");
        props.put("five9.xten.regfile", "/phone.ocx");
        props.put("five9.xten.regcmd", REGSVR32 + " /s");
        props.put("five9.xten.regcmd_adm", REGSVR32 + " /s");
        props.put("five9.xten.unregcmd", REGSVR32 + " /s /u");
        props.put("five9.xten.unregcmd_adm", REGSVR32 + " /s /u");
    }

    private boolean run(String action) throws Exception {
        // The child runs the source file stubs/WebStartClient.java directly, with the test
        // classpath plus stubs/payload.
        List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path") + File.pathSeparator + "stubs/payload"));
        for (Map.Entry<String, String> prop : props.entrySet()) {
            command.add("-D" + prop.getKey() + "=" + prop.getValue());
        }
        command.addAll(Arrays.asList("stubs/WebStartClient.java", action));
        File log = new File("target/test-client.out");
        // Output and errors go to one file that is read only after waitFor, so the child can never
        // block on a full pipe.
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log);
        builder.environment().put("APPDATA", appData.getPath());
        builder.environment().put("REGSVR32_REGISTRY", registry.getPath());
        int exit = builder.start().waitFor();
        output = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        System.out.print(output);
        // The child exits with 0 only when installSucceeded(false) was printed; output is the
        // failure message, so the whole log shows.
        assertEquals(output, exit == 0, output.contains("client: installSucceeded(false)"));
        return exit == 0;
    }

    private String registered() throws Exception {
        return registry.exists() ? new String(Files.readAllBytes(registry.toPath()), "UTF-8") : "";
    }

    private String ocx() throws Exception {
        // The one line the list file should hold once the OCX is registered: its canonical path
        // and a newline.
        return new File(dest, "phone.ocx").getCanonicalPath() + "\n";
    }

    @Test
    public void installUnpacksThePayloadAndRegistersTheOcx() throws Exception {
        assertTrue(run("install"));
        for (String status : new String[] {"Checking installed softphone ...", "Deleting old data ...",
                "Extracting archive ...", "Extracting file from archive ...", "Registering ...", "Completed."}) {
            assertTrue(output, output.contains("client status: " + status + "\n"));
        }
        assertTrue(new File(dest, "phone.ocx").isFile());
        assertEquals(ocx(), registered());

        // An action other than install still registers again without extracting, and the list
        // still holds a single line.
        assertTrue(run("anything"));
        assertFalse(output, output.contains("Extracting archive ..."));
        assertTrue(output, output.contains("client status: Registering ..."));
        assertEquals(ocx(), registered());
    }

    @Test
    public void uninstallUnregistersTheOcxAndDeletesTheFolders() throws Exception {
        // Uninstalling with nothing installed still exits with 0 and leaves no folder.
        assertTrue(run("uninstall"));
        assertFalse(appData.exists());
        assertEquals("", registered());

        assertTrue(run("install"));
        // The action is matched regardless of case.
        assertTrue(run("UNINSTALL"));
        assertEquals("", registered());
        assertFalse(dest.exists());
    }

    @Test
    public void failuresAreReportedAndLeaveNothingInstalled() throws Exception {
        // Without regfile the install fails and appData is removed again.
        props.remove("five9.xten.regfile");
        assertFalse(run("install"));
        assertTrue(output, output.contains("client: installFailed()"));
        assertFalse(appData.exists());

        props.put("five9.xten.regfile", "/phone.ocx");
        // A register command that cannot run also fails the install, and the softphone folder is
        // removed.
        props.put("five9.xten.regcmd", "/missing-regsvr32 /s");
        props.put("five9.xten.regcmd_adm", "/missing-regsvr32 /s");
        assertFalse(run("install"));
        assertTrue(output, output.contains("client: installFailed()"));
        assertFalse(dest.exists());
    }
}
