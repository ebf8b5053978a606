/*
 * Holds the program access settings: a map of applications, whitelist and blacklist path prefixes,
 * and a map from each application's lowercased native path to its display path. defaultPAM fills
 * all three from the native application list and the fixed prefix constants. applyWhitelist and
 * applyBlacklist hand the lists to the native layer in string form, while start and stop switch
 * native enforcement on and off. An error flag keeps start from enabling enforcement; it is set at
 * construction and by errorShutdown, and cleared by errorResolved.
 */
package de.norrotor.lda.context.service;

import com.fasterxml.jackson.annotation.JsonIgnore;

import de.norrotor.lda.domain.pam.Application;
import de.norrotor.lda.domain.pam.ApplicationMap;
import de.norrotor.lda.domain.pam.Prefixes;
import de.norrotor.lda.natives.Applications;
import de.norrotor.lda.natives.NativeConstants;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProgramAccessManager {
    private static final Logger log = LoggerFactory.getLogger(ProgramAccessManager.class);

    public static final String DWL_WINDOWS       = "\\??\\C:\\Windows\\";
    public static final String DWL_SYSROOT       = "\\SystemRoot\\";
    public static final String DWL_PROG          = "\\??\\C:\\Program Files\\";
    public static final String DWL_PROG_X86      = "\\??\\C:\\Program Files (x86)\\";
    /**
     * Built once at class load from the agent directory, so a directory D gives \??\D\ in the same
     * native form as the other prefixes.
     */
    public static final String DWL_CTRL_AGENT    = "\\??\\" + NativeConstants.getAgentDir() + "\\";
    public static final String DWL_DPLY_AGENT    = "\\??\\" + NativeConstants.getDeployAgentDir() + "\\";
    public static final String APP_CHROME        = "\\??\\c:\\program files (x86)\\google\\chrome\\";

    public static final String[] DEFAULT_WHITELIST = {
            DWL_WINDOWS,
            DWL_SYSROOT,
            DWL_PROG,
            DWL_PROG_X86,
            DWL_CTRL_AGENT,
            DWL_DPLY_AGENT,
    };

    private ApplicationMap applications = new ApplicationMap();
    /**
     * Keys are lowercased native paths. setApplicationMap leaves this map unchanged, so
     * updateMonitoredPathsToAppPaths has to run afterwards for the map to match the new
     * applications.
     */
    @JsonIgnore private Map<String, String> lcMonitoredPathsToAppPaths;
    private Prefixes whitelist = new Prefixes();
    private Prefixes blacklist = new Prefixes();

    // while set, PAM is in an invalid state and start() does not enforce the lists
    @JsonIgnore private boolean error;

    public ProgramAccessManager() {
        this.lcMonitoredPathsToAppPaths = new HashMap<>();
        // Starts in the error state, so start returns false until errorResolved is called.
        this.error = true;
    }

    public void defaultPAM() {
        applications = new ApplicationMap();
        Applications.fillApplicationMap(applications);
        // Must follow the fill so that the derived map reflects the new applications.
        updateMonitoredPathsToAppPaths();

        whitelist = new Prefixes();
        setWhitelist(DEFAULT_WHITELIST);

        blacklist = new Prefixes();
        String[] blackPrefixes = new String[] {APP_CHROME};
        setBlacklist(blackPrefixes);
    }

    public void updateMonitoredPathsToAppPaths() {
        // Cleared first so that entries of applications no longer present do not remain. Two
        // native paths that differ only in case collapse to one key, and the later put wins.
        lcMonitoredPathsToAppPaths.clear();
        applications.values().forEach(
                app -> lcMonitoredPathsToAppPaths.put(
                        app.getNativePath().toLowerCase(),
                        app.getDisplayPath()
                )
        );
    }

    public boolean start() {
        if (this.error) {
            log.warn("Don't enforce blacklist/whitelists as PAM is currently in an invalid state.");
            return false;
        }
        return de.norrotor.lda.natives.ProgramAccessManager.enablePAM();
    }

    public boolean stop() {
        return de.norrotor.lda.natives.ProgramAccessManager.disablePAM();
    }

    /**
     * Clears the flag and returns true only if it was already clear, so right after construction
     * it returns false.
     */
    public boolean errorResolved() {
        boolean previous = this.error;
        this.error = false;
        return !previous;
    }

    /**
     * The flag is set before stopping, so a later start stays refused even if disabling fails.
     */
    public boolean errorShutdown() {
        this.error = true;
        return stop();
    }

    public Prefixes getWhitelist() {
        return whitelist;
    }

    public void setWhitelist(String[] prefixes) {
        setWhitelist(Arrays.asList(prefixes));
    }

    public void setWhitelist(Collection<String> prefixes) {
        this.whitelist.clear();
        // A null collection leaves the list empty instead of failing.
        if (prefixes != null) {
            this.whitelist.addAll(prefixes);
        }
    }

    public Prefixes getBlacklist() {
        return blacklist;
    }

    public void setBlacklist(String[] prefixes) {
        setBlacklist(Arrays.asList(prefixes));
    }

    public void setBlacklist(Collection<String> prefixes) {
        this.blacklist.clear();
        if (prefixes != null) {
            this.blacklist.addAll(prefixes);
        }
    }

    public void setApplicationMap(ApplicationMap appMap) {
        applications = appMap;
    }

    public Collection<Application> getApplications() {
        return applications.values();
    }

    public Map<String, String> getLcMonitoredPathsToAppPaths() {
        return lcMonitoredPathsToAppPaths;
    }

    public boolean applyBlacklist() {
        return de.norrotor.lda.natives.ProgramAccessManager.updateBlackList(blacklist.toString());
    }

    public boolean applyWhitelist() {
        return de.norrotor.lda.natives.ProgramAccessManager.updateWhiteList(whitelist.toString());
    }
}
