/*
 * Entry point that installs or uninstalls the softphone extension when launched through JNLP. main
 * sets the static mode from the first argument and then constructs the object. Construction runs
 * the inherited flow: service lookup, a worker thread calling doExtensionInstallation, and a
 * success or failure report. The mode is static and must be set before construction, because the
 * constructor already performs the work. Status messages from the installer are forwarded to the
 * installer service.
 */
package com.syratec.jnlpinstaller;

import com.syratec.jnlpinstaller.softphone.SoftphoneInstallerImpl;
import com.syratec.ual.extension.InstallableCallback;
import com.syratec.util.Log;
import com.syratec.util.Logger;

import java.util.Arrays;

import org.apache.log4j.Level;

public class SoftphoneJNLPInstaller extends JNLPInstaller implements InstallableCallback {

    private static final Logger LOG = new Logger(SoftphoneJNLPInstaller.class);
    
    private static final String INSTALL = "install";
    private static final String UNINSTALL = "uninstall";
    private static boolean isInstallation;

    public SoftphoneJNLPInstaller() throws Exception {
    }

    public void doExtensionInstallation() throws Exception {
        SoftphoneInstallerImpl installer = new SoftphoneInstallerImpl();
        if (isInstallation) {
            // Passes itself as the callback so each progress message reaches onStatusChanged.
            installer.install(this);
        } else {
            installer.uninstall();
        }
    }

    public void onStatusChanged(String status) {
        super.eis.setStatus(status);
    }

    public static void setInstallation(boolean isInstallation) {
        SoftphoneJNLPInstaller.isInstallation = isInstallation;
    }

    public static void main(String[] args) {
        Log.configureDefaultLogging(SoftphoneJNLPInstaller.class.getClassLoader(), "SoftphoneJNLPInstaller");
        LOG.entering(Level.INFO, "main", Arrays.toString(args));
        String action = args.length > 0 ? args[0] : INSTALL;
        // Only a case-insensitive "uninstall" selects removal; no argument or any other word
        // installs.
        setInstallation(!UNINSTALL.equalsIgnoreCase(action));
        try {
            new SoftphoneJNLPInstaller();
        } catch (Exception e) {
            LOG.error("Softphone Installation failed", e);
            LOG.trace("", e);
        }
    }

}
