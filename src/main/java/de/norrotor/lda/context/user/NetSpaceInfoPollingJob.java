/*
 * Reads the network disk's free and total bytes natively, logs them, and stores them in the shared
 * user context, which fires the net space change to listeners.
 */
package de.norrotor.lda.context.user;

import de.norrotor.lda.domain.DiskSpaceInfo;
import de.norrotor.lda.natives.Disk;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class NetSpaceInfoPollingJob implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(NetSpaceInfoPollingJob.class);


    @Override
    public void run() {
        DiskSpaceInfo dsinfo = Disk.getNetDiskSpace();
        log.info(dsinfo.getName() + " - Free: " + dsinfo.getFree() + " Total: " + dsinfo.getTotal());
        UserContextImpl.getInstance().setNetSpaceInfo(dsinfo);
    }
}
