/*
 * Runs the subclass's installation on its own thread after init, with the constructor blocking
 * until it finishes.
 */
package com.syratec.jnlpinstaller;

abstract public class BaseInstaller implements Runnable {

    public BaseInstaller() throws Exception {
        init();
        Thread t = new Thread(this);
        t.start();
        t.join();
    }

    abstract protected void doInstallation();

    protected void init() throws Exception {
    }

    public void run() {
        doInstallation();
    }
}
