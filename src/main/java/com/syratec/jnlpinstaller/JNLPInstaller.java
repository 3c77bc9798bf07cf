/*
 * Looks up the JNLP extension-installer and basic services during construction, then runs the
 * subclass's extension installation on the worker thread. It reports the outcome to the installer
 * service: success with the reboot flag, or failure when any exception escapes. eis and bis have
 * no initializers, so the values that init sets inside the superclass constructor are not
 * overwritten afterwards.
 */
package com.syratec.jnlpinstaller;

import javax.jnlp.BasicService;
import javax.jnlp.ExtensionInstallerService;
import javax.jnlp.ServiceManager;

abstract public class JNLPInstaller extends BaseInstaller {
    
    protected ExtensionInstallerService eis;
    protected BasicService bis;
    private boolean reboot = false;

    public JNLPInstaller() throws Exception {
    }

    protected void init() throws Exception {
        eis = (ExtensionInstallerService) ServiceManager.lookup("javax.jnlp.ExtensionInstallerService");
        bis = (BasicService) ServiceManager.lookup("javax.jnlp.BasicService");
    }
    
    protected void setReboot(boolean reboot) {
        this.reboot = reboot;
    }

    final protected void doInstallation() {
        try {
            doExtensionInstallation();
            if (reboot) {
                /* Do nothing */
            }
            eis.installSucceeded(reboot);
        } catch (Exception e) {
            eis.installFailed();
        }
    }

    abstract protected void doExtensionInstallation() throws Exception;
    
    public static void main(String[] args) {

    }
    
}
