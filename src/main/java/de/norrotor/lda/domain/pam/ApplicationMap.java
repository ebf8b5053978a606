package de.norrotor.lda.domain.pam;

import de.norrotor.lda.natives.ProgramAccessManager;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maps each application's command string to the application.
 */
public class ApplicationMap extends HashMap<String, Application> {
    private static final Logger log = LoggerFactory.getLogger(ApplicationMap.class);

    public void put(Application application) {
        // The key is getCommand(), so an application with the same path and arguments replaces the
        // earlier entry.
        put(application.getCommand(), application);
    }

    /**
     * Puts an application into the application map using the native method
     * {@link ProgramAccessManager#toNativePath(String)} to translate to the correct native path.
     * Applications whose path cannot be converted are skipped.
     */
    public void put(String name, String displayPath, String parameters, String workingDirectory, String iconPath, int iconIndex) {
        // An empty result marks a path with no native form. Every string argument must be
        // non-null, because strip() is called on each.
        String nativePath = ProgramAccessManager.toNativePath(displayPath);

        if (nativePath.equals("")) {
            log.info("Could not convert \"" + displayPath + "\" into a native path.");
            return;
        }

        Application app = new Application();
        app.setName(name.strip());
        app.setDisplayPath(displayPath.strip());
        app.setNativePath(nativePath.strip());
        app.setArguments(parameters.strip());
        app.setWorkingDirectory(workingDirectory.strip());
        app.setIconPath(iconPath.strip());
        app.setIconIndex(iconIndex);

        put(app);
    }
}
