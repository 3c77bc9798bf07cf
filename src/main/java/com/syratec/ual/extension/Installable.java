/*
 * Contract for something that installs, reporting progress to a callback, and uninstalls.
 */
package com.syratec.ual.extension;

public interface Installable {

    void install(InstallableCallback callback) throws Exception;

    void uninstall();
}
