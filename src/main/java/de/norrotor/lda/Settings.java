package de.norrotor.lda;

import de.norrotor.lda.utils.SettingsUtils;

/**
 * Application-wide setting that can be changed statically only.
 * <p>
 */
public final class Settings {

    public static final boolean REDIRECT_LDSERVER = SettingsUtils.getBoolean("redirect_ldserver");
    /*
     * BEAM
     */
    /**
     * delay between tries to (re-)connect to beam (parent)
     */
    public static final int BEAM_RECONNECT_DELAY = 500;

    /**
     *  retries to (re-)connect to beam (parent)
     */
    public static final int BEAM_RECONNECT_TRIES = 20;
    /**
     * buffer size to receive video stream from vncviewer from beam (parent)
     */
    public static final int BEAM_BUFFER_SIZE = 65507;

    /**
     * so timeout for beam connection before dropping this session and trying to reconnect
     */
    public static final int BEAM_SO_TIMEOUT = 20000;

    /**
     * size of beam packet header
     */
    public static final int BEAM_HEADER_SIZE = "imagedata".getBytes().length + 3 * 4;

    /**
     * Port on localhost beam always listens to receive the video command from the vnc session
     */
    public static final int BEAM_VNC_LISTENING_PORT = 4290;
    /**
     * Port on localhost beam sends UDP video data to the vnc session
     */
    public static final int BEAM_LOCAL_MC_SOCKET_PORT = 4292;
    /**
     * Port on localhost beam establishes TCP/SSL connection to send UDP video data received via multicast
     * to the next LD parent
     */
    public static final int BEAM_LOCAL_UC_SOCKET_PORT = 4293;

    /**
     * Port beam is listening on localhost for UDP video data received via multicast
     */
    public static final int BEAM_UDP_LISTENING_PORT = 4289;

    /*
     * Disk Space
     */
    /**
     * average disk space free threshold in percent before showing an error in console
     */
    public static final double DISK_SPACE_ERROR_THRESHOLD = 0.01;
    /**
     * average disk space free threshold in percent before showing warning in console
     */
    public static final double DISK_SPACE_WARN_THRESHOLD = 0.05;

    public static final boolean ENCODE_BASE64 = true;
    public static final boolean ENCODE_JSON = true;

    /**
     * Interval the agent uses check for session updates like killing a session/starting session in timeframe
     */
    public static final long INFO_POLLING_INTERVAL = 10000;

    /**
     * How messages are grouped before being sent to the master
     */
    public static final int MESSAGE_ACCUMULATION_TIME = 300;

    /**
     * Socket timeout (ms) used for monitoring
     */
    public static final int MONITOR_SO_TIMEOUT = 7000;

    /**
     * Interval the agent uses to check free disk space
     */
    public static final long NET_SPACE_INFO_POLLING_INTERVAL = 180000;

    /**
     * Initial delaying notifying the server, e.g. of connected printers
     */
    public static final long NOTIFY_DELAY = 10000;

    /**
     * Interval the server is sent notifications
     */
    public static final long NOTIFY_INTERVAL = 30000;

    /**
     * Randomized component added to the initial notification delay
     */
    public static final int NOTIFY_RANDOM_INTERVAL = 5000;

    /**
     * Initial delay before exporting the PAM log
     */
    public static final long PAM_LOG_EXPORT_DELAY = 10000;

    /**
     * Interval at which the PAM log is exported
     */
    public static final long PAM_LOG_EXPORT_INTERVAL = 30000;

    /**
     * Randomized component added to the PAM log export delay
     */
    public static final int PAM_LOG_EXPORT_RANDOM_INTERVAL = 10000;

    /**
     * How long a request expires at most
     */
    public static final long REQUEST_EXPIRE_INTERVAL = 60000;

    /**
     * Interval at which the RMI service tries to allows connections
     */
    public static final long RMI_EXPORT_CHECK_INTERVAL = 10000;

    /**
     * Host for RMI communication
     */
    public static final String RMI_HOST = SettingsUtils.getString("rmi_host", "127.0.0.1");

    /**
     * TCP Port for initial RMI communication
     */
    public static final int RMI_PORT = SettingsUtils.getInt("rmi_port", 4287);

    /**
     * Longest time period after a registry (re-)start failed before the next try
     */
    public static final int RMI_START_REGISTRY_TIMEOUT_MAX = 3000;

    /**
     * Shortest time period after a registry (re-)start failed before the next try
     */
    public static final int RMI_START_REGISTRY_TIMEOUT_MIN = 500;

    /**
     * Host of the server agents connect to
     */
    public static final String SERVER_HOST = SettingsUtils.getString("server_host", "master");

    /**
     * TCP Port for agents to connect to
     */
    public static final int SERVER_PORT = SettingsUtils.getInt("server_port", 4285);

    /**
     * Longest time (ms) after a connection error to the server on the push socket before the next reconnect try
     */
    public static final int SERVER_RECONNECT_TIMEOUT_MAX = 7000;

    /**
     * Shortest time (ms) after a connection error to the server on the push socket before the next reconnect try
     */
    public static final int SERVER_RECONNECT_TIMEOUT_MIN = 700;

    /**
     * Random extra time (ms) after a connection error to the server on the push socket before the next reconnect try
     */
    public static final int SERVER_RECONNECT_TIMEOUT_RANDOM = 3000;

    /**
     * User Interface validation interval
     */
    public static final long UI_VALIDATOR_INTERVAL = 30000;
}
