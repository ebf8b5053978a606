/*
 * Checks a remote repository for newer console and agent archives and installs them when the
 * published MD5 checksum changes. checkUpdates resolves a base URL through DnsMinion and
 * API_Traverson, then calls getNewestVersion for the console (when its directory exists and it is
 * not running) and then for the agent. getNewestVersion keeps its state in two files next to each
 * archive: "<name>.md5" holds the checksum of the last installed version and "<name>.md5_" the one
 * just downloaded. A true result for the agent runs the service restart command, and the calling
 * thread then sleeps until the process ends.
 */
package de.norrotor.lda;

import de.norrotor.lda.natives.NativeConstants;
import de.norrotor.lda.natives.UpdaterUtils;
import de.norrotor.lda.utils.DnsMinion;
import de.norrotor.lda.utils.controlservice.API_Traverson;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.DigestInputStream;
import java.security.MessageDigest;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Updater {
    private static final Logger log = LoggerFactory.getLogger(Updater.class);
    public static final String AGENT_TAR = "ld-control-agent.tar.gz";
    public static final String CONSOLE_TAR = "ld-console.tar.gz";
    /**
     * Returns true only after a download whose MD5 matches the published checksum has been
     * extracted. It returns false on a failed checksum or archive download, a mismatch, or an
     * unchanged checksum. Errors from resetting the directory, reading the checksum, extracting or
     * moving the file propagate. For example, updateDir "/opt/a" and updateName "x.tar.gz" give
     * "/opt/a/x.tar.gz", "/opt/a/x.tar.gz.md5" and "/opt/a/x.tar.gz.md5_".
     */
    public static boolean getNewestVersion(final String updateDir, final String updateURL, final String updateName, final String extractToDir) throws IOException{
        final Path archivePath = Paths.get(updateDir, updateName);
        final Path checksumOld = Paths.get(updateDir, updateName + ".md5");
        final Path checksumNew = Paths.get(updateDir, updateName + ".md5_");
        final URL archiveURL = new URL(updateURL + "/" + updateName);
        final URL checksumURL = new URL(updateURL + "/" + updateName + ".md5");

        log.info("Updater info:");
        log.info(archivePath.toString());
        log.info(checksumOld.toString());
        log.info(checksumNew.toString());
        log.info(archiveURL.toString());
        log.info(checksumURL.toString());
        log.info(extractToDir);
        try {
            // The fresh checksum goes into the ".md5_" file and replaces any copy left by an
            // earlier failed attempt, so the comparison below always sees the current remote
            // value.
            final URLConnection connection = checksumURL.openConnection();
            try (InputStream in = connection.getInputStream()) {
                Files.copy(in, checksumNew, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Exception e) {
            log.info("Checksum download failed: " + e.getMessage());
            return false;
        }
        log.info("Downloaded checksum");
        // An update runs on first use, when no checksum was ever recorded, or when the two files
        // differ byte for byte. Even a whitespace-only change in the remote file therefore
        // triggers a full download.
        if (!Files.exists(checksumOld) || (Files.exists(checksumNew)
                && !FileUtils.contentEquals(checksumOld.toFile(), checksumNew.toFile()))) {
            log.info("Updating...");
            // download archive
            log.info("Download archive " + archivePath);
            // The MD5 is taken while the archive is written.
            final MessageDigest md5 = DigestUtils.getMd5Digest();
            try (InputStream in = new DigestInputStream(archiveURL.openStream(), md5)) {
                Files.copy(in, archivePath, StandardCopyOption.REPLACE_EXISTING);
            } catch (Exception e) {
                log.info("Archive download failed: " + e.getMessage());
                return false;
            }
            log.info("Downloaded archive " + archivePath);

            // Only an archive whose MD5 matches the downloaded checksum is extracted.
            final String checksum = Files.readString(checksumNew, StandardCharsets.US_ASCII).trim().split("\\s+")[0];
            // The digest covers exactly the bytes that Files.copy read through the
            // DigestInputStream, which is the whole archive as written to disk.
            final String archiveChecksum = Hex.encodeHexString(md5.digest());
            if (!archiveChecksum.equalsIgnoreCase(checksum)) {
                log.info("Archive checksum " + archiveChecksum + " does not match " + checksum);
                return false;
            }

            // A separate extraction directory is emptied by deleting and recreating it. When both
            // directories are the same, as for the console, nothing is deleted, because the
            // archive and checksum files live there, and extraction overwrites the existing files.
            if (!updateDir.equals(extractToDir)) {
                final File tmpDir = new File(extractToDir);
                FileUtils.deleteDirectory(tmpDir);
                FileUtils.forceMkdir(tmpDir);
            }
            UpdaterUtils.extract_tgz_to_dir(archivePath.toString(), extractToDir);
            // Recorded only after the extraction, so a failed update is tried again.
            Files.move(checksumNew, checksumOld, StandardCopyOption.REPLACE_EXISTING);
            return true;
        }
        log.info("No update needed!");
        return false;
    }

    /**
     * Starts the script without waiting for it to finish. Its error output is discarded, and a
     * failure to start is only logged.
     */
    public static void setLinuxConsolePermissions(){
        try{
            new ProcessBuilder(NativeConstants.getAgentDir() + "/bin/fixPermissions.rb", "console")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        } catch (IOException e) {
            log.error("Setting Linux Console permissions failed", e);
        }
    }

    public static void checkUpdates() throws Exception {
        // Failures to resolve or follow the URLs propagate to the caller, so neither component is
        // checked in that case.
        String baseNexusUrl = DnsMinion.getInstance().getUriWithRetries("_nexus._https.nexus._services");
        String consoleUrl = new API_Traverson(baseNexusUrl).follow(NativeConstants.getConsoleUpdateUrl()).url();
        String agentUrl = new API_Traverson(baseNexusUrl).follow(NativeConstants.getAgentUpdateUrl()).url();
        if (Files.exists(Paths.get(NativeConstants.getConsoleDir()))){
            log.info("Console installed in " + NativeConstants.getConsoleDir());
            // The console is skipped while it runs, because its update extracts into the same
            // directory it is running from.
            if (UpdaterUtils.isConsoleRunning()){
                log.info("Something else is accessing " + NativeConstants.getConsoleDir() + " at the moment");
                log.info("Skipping Console Update");
            } else {
                log.info("Checking Console for updates");
                // The console directory is used as update and extraction directory
                getNewestVersion(
                    NativeConstants.getConsoleDir(),
                    consoleUrl,
                    CONSOLE_TAR,
                    NativeConstants.getConsoleDir()
                );
            }
            // Any OS name containing "win" counts as Windows. On other systems the script runs
            // whether or not an update happened.
            if (!System.getProperty("os.name").toLowerCase().contains("win")){
                // Always call fixPermissions after checking for updates on linux
                setLinuxConsolePermissions();
            }
        } else {
            log.info("Console not installed in " + NativeConstants.getConsoleDir());
            log.info("Skipping Console Update");
        }
        log.info("Checking Agent for updates");
        // Archive extracted into AgentDir.tmp in order to not overwrite itself
        boolean updateExists = getNewestVersion(
            NativeConstants.getAgentDir(),
            agentUrl,
            AGENT_TAR,
            NativeConstants.getAgentDir().concat("/Agent.tmp")
        );
        // Only an agent update leads to a restart. A console update takes effect the next time the
        // console starts.
        if (updateExists) {
            log.info("Exec Restart Command: " + UpdaterUtils.getServiceRestartCmd());
            Runtime.getRuntime().exec(UpdaterUtils.getServiceRestartCmd());
            log.info("Waiting for death...");
            // This loop never exits normally; the restarted service is expected to end this
            // process. An interrupt restores the flag and returns.
            while (true) {
                // Wait until the restart command terminates this process; an interrupt ends the wait
                try {Thread.sleep(1000);}catch(InterruptedException _e){Thread.currentThread().interrupt(); return;}
            }
        }
    }

    /**
     * Extracts a gzipped tar archive into the given folder.
     */
    private static void extractTarGZ(String archive, String dest_folder) throws IOException {
        // The raw file stream is closed through gzipIn, which wraps it. Each entry name is
        // resolved against the destination.
        InputStream in = Files.newInputStream(Paths.get(archive));
        Path destination = Paths.get(dest_folder);
        log.info("Extracting " + (Paths.get(archive)).toString() +  " into " + destination.toString() + " ...");
        try (InputStream gzipIn = new GzipCompressorInputStream(in)) {
            try (TarArchiveInputStream tarIn = new TarArchiveInputStream(gzipIn)) {
                TarArchiveEntry entry;
                // After getNextEntry, read returns -1 at the end of the current entry, so each
                // file receives only its own bytes.
                while ((entry = tarIn.getNextEntry()) != null) {
                    if (entry.isDirectory()) {
                        //entry to path
                        File f = destination.resolve(entry.getName()).toFile();
                        // mkdir creates a single level, and its result is ignored. A later file
                        // entry fails with an exception if its parent directory is missing.
                        f.mkdir();
                    } else {
                        int count;
                        byte[] data = new byte[4096];
                        try (FileOutputStream fos = new FileOutputStream(destination.resolve(entry.getName()).toFile(), false);
                             BufferedOutputStream dest = new BufferedOutputStream(fos, 4096);) {
                            while ((count = tarIn.read(data, 0, 4096)) != -1) {
                                dest.write(data, 0, count);
                            }
                        }
                    }
                }
            }
        }
    }
}
