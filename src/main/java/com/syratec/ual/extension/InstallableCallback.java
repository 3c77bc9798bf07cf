/*
 * Single-method callback that is handed a status string on each change.
 */
package com.syratec.ual.extension;

public interface InstallableCallback {

    void onStatusChanged(String status);
}
