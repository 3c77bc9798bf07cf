/*
 * Installs or removes a softphone component in a directory under the user's APPDATA folder. System
 * properties supply the destination subpath, the file to register, and the register and unregister
 * commands for normal and administrator users. Install checks that every property is set, unpacks
 * a bundled jar unless it is already present, and runs the register command; on failure it
 * uninstalls and rethrows. Uninstall runs the unregister command and deletes the neighbouring
 * softphone directories. Administrator rights are detected by writing to the system preferences
 * root.
 */
package com.syratec.jnlpinstaller.softphone;

import com.syratec.jnlpinstaller.InstallUtils;
import com.syratec.ual.extension.Installable;
import com.syratec.ual.extension.InstallableCallback;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.prefs.Preferences;

public class SoftphoneInstallerImpl implements Installable {

    /**
     * Maps each registered property name to its value, which may be null; checkPropertyVariables
     * requires every value to be non-null.
     */
    private static final Map<String, String> props = new HashMap<String, String>();
    
    /**
     * props is declared above these constants, so it already exists when their initializers call
     * registerProp; moving it below would cause a NullPointerException at class load.
     */
    private static final String INST_COMMAND = registerProp(
            "five9.xten.regcmd");
    private static final String INST_COMMAND_ADMIN = registerProp(
            "five9.xten.regcmd_adm");
    private static final String UNINST_COMMAND = registerProp(
            "five9.xten.unregcmd");
    private static final String UNINST_COMMAND_ADMIN = registerProp(
            "five9.xten.unregcmd_adm");
    private static final String DEST_DIR = registerProp(
            "five9.xten.dest");
    private static final String REG_FILE = registerProp(
            "five9.xten.regfile");

    private static final String EXTENSION_FILE = "eyeBeamCOM.jar";

    private static final String DOCUMENT_LONG = "Documents and Settings";
    private static final String DOCUMENT_SHORT = "DOCUME~1";
    private static final String APP_LONG = "Application Data";
    private static final String APP_SHORT = "APPLIC~1";

    private static String registerProp(String propName) {
        String value = System.getProperty(propName);
        props.put(propName, value);
        return value;
    }

    /**
     * Check is installation requirements are satisfied, and performing the
     * installation.
     */
    public void install(InstallableCallback callback) throws Exception {
        log("install");
        if (!checkPropertyVariables()) {
            // A missing property fails before anything on disk is touched, so no uninstall is
            // attempted.
            throw new Exception("The obligatory property isn't defined");
        }
        try {
            instalation(callback);
        } catch (Exception e) {
            // Removes partly installed files and registration; only a generic exception is
            // rethrown, and the cause is printed.
            uninstall();
            log("Extension installation failed", e);
            throw new Exception("Extension installation failed");
        }
    }

    public void uninstall() {
        log("unstall");
        String destDirStart = System.getenv("APPDATA");
        // Without APPDATA there is no destination, so nothing is removed.
        if (destDirStart == null) {
            log("Couldn't get start dir name");
            return;
        }
        if (checkPropertyVariables()) {
            String destDir = destDirStart + DEST_DIR;
            destDir = destDir.replace(DOCUMENT_LONG, DOCUMENT_SHORT);
            destDir = destDir.replace(APP_LONG, APP_SHORT);
            // The register file path is quoted so that spaces survive on the command line.
            String ocxFile = "\"" + destDir + REG_FILE + "\"";
            String uninstall_cmd_part = isAdmin() ? UNINST_COMMAND_ADMIN
                    : UNINST_COMMAND;
            // Built the same way as the install command below.
            String uninstall_cmd = "\"" + destDir
                    + uninstall_cmd_part.replaceFirst(" |$", "\"$0");
            // Unregistering and deletion happen only when the jar is found in the destination.
            if (InstallUtils.isAlreadyInstalled(EXTENSION_FILE, destDir)) {
                log("Unregistering ...");
                InstallUtils.registerOCX(uninstall_cmd, ocxFile,
                        destDir);
                log("Deleting old data ...");
                deleteOldDirectories(destDir);
                log("Done.");
            } else {
                log("Not installed.");
            }
        }
    }

    private void instalation(InstallableCallback callback) throws Exception {
        callback.onStatusChanged("Checking installed softphone ...");
        String destDirStart = System.getenv("APPDATA");
        if (destDirStart == null) {
            throw new Exception("Couldn't get start dir name");
        }
        String destDir = destDirStart + DEST_DIR;
        destDir = destDir.replace(DOCUMENT_LONG, DOCUMENT_SHORT);
        destDir = destDir.replace(APP_LONG, APP_SHORT);
        String ocxFile = "\"" + destDir + REG_FILE + "\"";
        String install_cmd_part = isAdmin() ? INST_COMMAND_ADMIN
                : INST_COMMAND;
        // The first space in the command part, or its end, ends the program name, and a closing
        // quote is placed there. For example, destDir "C:\a b" with part "\x.exe /s" gives
        // "C:\a b\x.exe" /s.
        String install_cmd = "\"" + destDir
                + install_cmd_part.replaceFirst(" |$", "\"$0");

        log("Install command: " + install_cmd);
        // An existing jar skips cleanup and extraction, but registration still runs on every
        // install.
        if (!InstallUtils.isAlreadyInstalled(EXTENSION_FILE, destDir)) {
            log("Start softphone installation...");
            callback.onStatusChanged("Deleting old data ...");
            deleteOldDirectories(destDir);
            // The jar is read from the classpath root; if it is absent, installation aborts before
            // anything is copied.
            URL extenURL = this.getClass().getResource("/" + EXTENSION_FILE);
            if (extenURL == null) {
                throw new Exception("Couldn't get extension URL");
            }
            log("Extracting archive " + EXTENSION_FILE + " to " + destDir);
            callback.onStatusChanged("Extracting archive ...");
            // The jar is first copied into destDir and then expanded there.
            InstallUtils.installPackages(EXTENSION_FILE, destDir, extenURL.toString());
            log("Extracting files from archive... ");
            callback.onStatusChanged("Extracting file from archive ...");
            InstallUtils.expandJarFile(destDir + File.separator + EXTENSION_FILE, destDir);
        }
        log("Registring OCX...");
        callback.onStatusChanged("Registering ...");
        // A false result becomes an exception, which install turns into an uninstall.
        if (!InstallUtils.registerOCX(install_cmd, ocxFile, destDir)) {
            throw new Exception("Couldn't register");
        }
        callback.onStatusChanged("Completed.");
    }

    private boolean checkPropertyVariables() {
        // Stops at the first null, so properties after it are not logged.
        for (String key : props.keySet()) {
            log("Property " + key + ": " + props.get(key));
            if (props.get(key) == null) {
                return false;
            }
        }
        return true;
    }

    private void deleteOldDirectories(String destDir) {
        log("deleteOldDirectories");
        String[] softphoneDirs = InstallUtils.listNeighborSoftphoneDirectories(destDir);
        for (String dirName : softphoneDirs) {
            log("Deleting dir: " + dirName);
            InstallUtils.deleteDir(dirName);
        }
    }

    private void log(String msg) {
        // Logging goes to standard output, not to the caller's logger.
        System.out.println(this.getClass() + ": " + msg);
    }

    private void log(String msg, Exception e) {
        System.out.println(this.getClass() + ": " + msg);
        e.printStackTrace();
    }

    /**
     * Treats a successful write, remove and flush of a test key under the system preferences root
     * as administrator rights; any exception selects the normal-user commands.
     */
    public boolean isAdmin() {
        Preferences prefs = Preferences.systemRoot();
        try {
            prefs.put("TestKey", "Value");
            prefs.remove("TestKey");
            prefs.flush();
            log("Administrator privelegies detected.");
            return true;
        } catch (Exception e) {
            log("No Administrator privelegies detected.");
            return false;
        }
    }
}
