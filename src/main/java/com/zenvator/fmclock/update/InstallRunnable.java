/*
 * Posted to UpdateTask's handler after a complete download; it closes the progress dialog, then
 * starts installation.
 */
package com.zenvator.fmclock.update;

class InstallRunnable implements Runnable {
    final UpdateTask owner;

    InstallRunnable(UpdateTask owner) {
        this.owner = owner;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.owner.progressDialog.cancel();
        this.owner.installApk();
    }
}
