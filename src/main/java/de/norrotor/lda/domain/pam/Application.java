package de.norrotor.lda.domain.pam;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * POJO describing an application.
 */
public class Application implements Serializable {
    /**
     * Keep this value fixed so previously serialized instances still deserialize.
     */
    private static final long serialVersionUID = 6358401691603782429L;

    /**
     * Written to and read from JSON under the name "cn".
     */
    @JsonProperty("cn")
    private String name;
    @JsonProperty("path")
    private String displayPath;
    /**
     * Left out of JSON in both directions, so it is set only through setNativePath.
     */
    @JsonIgnore
    private String nativePath;
    private String arguments;
    private String workingDirectory;
    private String iconPath;
    private int iconIndex;

    /** Returns the full command to spawn a process using the application facts. */
    public String getCommand() {
        // Also the ApplicationMap key. Arguments follow the closing quote after a space, e.g. path
        // C:\a.exe with arguments "-x" gives "C:\a.exe" -x; without arguments it is "C:\a.exe".
        return "\"" + displayPath + "\"" + (arguments == null || arguments.isEmpty() ? "" : " " + arguments);
    }

    @JsonProperty("cn")
    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("path")
    public void setDisplayPath(String displayPath) {
        this.displayPath = displayPath;
    }

    @JsonIgnore
    public void setNativePath(String nativePath) {
        this.nativePath = nativePath;
    }

    public void setArguments(String arguments) {
        this.arguments = arguments;
    }

    public void setWorkingDirectory(String workingDirectory) {
        this.workingDirectory = workingDirectory;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public void setIconIndex(int iconIndex) {
        this.iconIndex = iconIndex;
    }

    public String getName() {
        return name;
    }

    public String getDisplayPath() {
        return displayPath;
    }

    public String getNativePath() {
        return nativePath;
    }

    public String getArguments() {
        return arguments;
    }

    public String getWorkingDirectory() {
        return workingDirectory;
    }

    public String getIconPath() {
        return iconPath;
    }

    public int getIconIndex() {
        return iconIndex;
    }
}
