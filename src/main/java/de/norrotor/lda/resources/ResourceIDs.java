package de.norrotor.lda.resources;

/**
 * IDs in <code>resourceBundles</code>.
 */
public interface ResourceIDs {
    // internationalized Strings

    /** Internationalized <code>message</code>. */
    String I18N_MESSAGE = "message";
    /** Internationalized <code>message</code> for LDA online state. */
    String I18N_MESSAGE_LDA_ONLINE_LABEL = "message_lda_online_label";
    /** Internationalized <code>message</code> for LDA offline state. */
    String I18N_MESSAGE_LDA_OFFLINE_LABEL = "message_lda_offline_label";
    /** Internationalized <code>message</code> for activated status. */
    String I18N_MESSAGE_STATUS_ACTIVATED = "message_status_activated";
    /** Internationalized <code>message</code> for deactivated status. */
    String I18N_MESSAGE_STATUS_DEACTIVATED = "message_status_deactivated";
    /** Internationalized <code>message</code> for unknown status. */
    String I18N_MESSAGE_STATUS_UNKNOWN = "message_status_unknown";
    /** Internationalized <code>message</code> for monitoring state. */
    String I18N_MESSAGE_MONITORING_ON_LABEL = "message_monitoring_on_label";
    /** Internationalized <code>message</code> icon for monitoring state. */
    String I18N_MESSAGE_MONITORING_ON_ICON = "message_monitoring_on_icon";
    /** Internationalized <code>message</code> for the LDA console server. */
    String I18N_NAME_SERVER = "name_server";
    /** Internationalized <code>message</code> for the LDA console. */
    String I18N_NAME_CONSOLE = "name_console";
    /** Internationalized <code>message</code> for the LDA agent. */
    String I18N_NAME_AGENT = "name_agent";
    /** Internationalized <code>message</code> for inactive internet state. */
    String I18N_MESSAGE_INTERNET_OFF_LABEL = "message_internet_off_label";
    /** Internationalized <code>message</code> icon for inactive internet state. */
    String I18N_MESSAGE_INTERNET_OFF_ICON = "message_internet_off_icon";
    /** Internationalized <code>message</code> status for inactive internet state. */
    String I18N_MESSAGE_INTERNET_OFF_STATUS = "message_internet_off_status";
    /** Internationalized <code>message</code> for active internet state. */
    String I18N_MESSAGE_INTERNET_ON_LABEL = "message_internet_on_label";
    /** Internationalized <code>message</code> icon for active internet state. */
    String I18N_MESSAGE_INTERNET_ON_ICON = "message_internet_on_icon";
    /** Internationalized <code>message</code> status for active internet state. */
    String I18N_MESSAGE_INTERNET_ON_STATUS = "message_internet_on_status";
    /** Internationalized <code>message</code> for unknown internet state. */
    String I18N_MESSAGE_INTERNET_UNKNOWN_LABEL = "message_internet_unknown_label";
    /** Internationalized <code>message</code> icon for unknown internet state. */
    String I18N_MESSAGE_INTERNET_UNKNOWN_ICON = "message_internet_unknown_icon";
    /** Internationalized <code>message</code> for inactive Intranet state. */
    String I18N_MESSAGE_INTRANET_OFF_LABEL = "message_intranet_off_label";
    /** Internationalized <code>message</code> icon for inactive Intranet state. */
    String I18N_MESSAGE_INTRANET_OFF_ICON = "message_intranet_off_icon";
    /** Internationalized <code>message</code> status for inactive Intranet state. */
    String I18N_MESSAGE_INTRANET_OFF_STATUS = "message_intranet_off_status";
    /** Internationalized <code>message</code> for active Intranet state. */
    String I18N_MESSAGE_INTRANET_ON_LABEL = "message_intranet_on_label";
    /** Internationalized <code>message</code> icon for active Intranet state. */
    String I18N_MESSAGE_INTRANET_ON_ICON = "message_intranet_on_icon";
    /** Internationalized <code>message</code> status for active Intranet state. */
    String I18N_MESSAGE_INTRANET_ON_STATUS = "message_intranet_on_status";
    /** Internationalized <code>message</code> for unknown Intranet state. */
    String I18N_MESSAGE_INTRANET_UNKNOWN_LABEL = "message_intranet_unknown_label";
    /** Internationalized <code>message</code> icon for unknown Intranet state. */
    String I18N_MESSAGE_INTRANET_UNKNOWN_ICON = "message_intranet_unknown_icon";
    /** Internationalized <code>message</code> for inactive USB state. */
    String I18N_MESSAGE_USB_OFF_LABEL = "message_usb_off_label";
    /** Internationalized <code>message</code> icon for inactive USB state. */
    String I18N_MESSAGE_USB_OFF_ICON = "message_usb_off_icon";
    /** Internationalized <code>message</code> status for inactive USB state. */
    String I18N_MESSAGE_USB_OFF_STATUS = "message_usb_off_status";
    /** Internationalized <code>message</code> for active USB state. */
    String I18N_MESSAGE_USB_ON_LABEL = "message_usb_on_label";
    /** Internationalized <code>message</code> icon for active USB state. */
    String I18N_MESSAGE_USB_ON_ICON = "message_usb_on_icon";
    /** Internationalized <code>message</code> status for active USB state. */
    String I18N_MESSAGE_USB_ON_STATUS = "message_usb_on_status";
    /** Internationalized <code>message</code> for unknown USB state. */
    String I18N_MESSAGE_USB_UNKNOWN_LABEL = "message_usb_unknown_label";
    /** Internationalized <code>message</code> icon for unknown USB state. */
    String I18N_MESSAGE_USB_UNKNOWN_ICON = "message_usb_unknown_icon";
    /** Internationalized <code>message</code> for inactive Printer state. */
    String I18N_MESSAGE_PRINTER_OFF_LABEL = "message_printer_off_label";
    /** Internationalized <code>message</code> icon for inactive Printer state. */
    String I18N_MESSAGE_PRINTER_OFF_ICON = "message_printer_off_icon";
    /** Internationalized <code>message</code> status for inactive Printer state. */
    String I18N_MESSAGE_PRINTER_OFF_STATUS = "message_printer_off_status";
    /** Internationalized <code>message</code> for active Printer state. */
    String I18N_MESSAGE_PRINTER_ON_LABEL = "message_printer_on_label";
    /** Internationalized <code>message</code> icon for active Printer state. */
    String I18N_MESSAGE_PRINTER_ON_ICON = "message_printer_on_icon";
    /** Internationalized <code>message</code> status for active Printer state. */
    String I18N_MESSAGE_PRINTER_ON_STATUS = "message_printer_on_status";
    /** Internationalized <code>message</code> for unknown Printer state. */
    String I18N_MESSAGE_PRINTER_UNKNOWN_LABEL = "message_printer_unknown_label";
    /** Internationalized <code>message</code> icon for unknown Printer state. */
    String I18N_MESSAGE_PRINTER_UNKNOWN_ICON = "message_printer_unknown_icon";
    /** Internationalized <code>message</code> for inactive Input state. */
    String I18N_MESSAGE_INPUT_OFF_LABEL = "message_input_off_label";
    /** Internationalized <code>message</code> icon for inactive Input state. */
    String I18N_MESSAGE_INPUT_OFF_ICON = "message_input_off_icon";
    /** Internationalized <code>message</code> status for inactive Input state. */
    String I18N_MESSAGE_INPUT_OFF_STATUS = "message_input_off_status";
    /** Internationalized <code>message</code> for active Input state. */
    String I18N_MESSAGE_INPUT_ON_LABEL = "message_input_on_label";
    /** Internationalized <code>message</code> icon for active Input state. */
    String I18N_MESSAGE_INPUT_ON_ICON = "message_input_on_icon";
    /** Internationalized <code>message</code> status for active Input state. */
    String I18N_MESSAGE_INPUT_ON_STATUS = "message_input_on_status";
    /** Internationalized <code>message</code> for unknown Input state. */
    String I18N_MESSAGE_INPUT_UNKNOWN_LABEL = "message_input_unknown_label";
    /** Internationalized <code>message</code> icon for unknown Input state. */
    String I18N_MESSAGE_INPUT_UNKNOWN_ICON = "message_input_unknown_icon";
    /** Internationalized <code>message</code> for inactive Beam state. */
    String I18N_MESSAGE_BEAM_OFF_LABEL = "message_beam_off_label";
    /** Internationalized <code>message</code> icon for inactive Beam state. */
    String I18N_MESSAGE_BEAM_OFF_ICON = "message_beam_off_icon";
    /** Internationalized <code>message</code> status for inactive Beam state. */
    String I18N_MESSAGE_BEAM_OFF_STATUS = "message_beam_off_status";
    /** Internationalized <code>message</code> for active Beam state. */
    String I18N_MESSAGE_BEAM_ON_LABEL = "message_beam_on_label";
    /** Internationalized <code>message</code> icon for active Beam state. */
    String I18N_MESSAGE_BEAM_ON_ICON = "message_beam_on_icon";
    /** Internationalized <code>message</code> status for active Beam state. */
    String I18N_MESSAGE_BEAM_ON_STATUS = "message_beam_on_status";
    /** Internationalized <code>message</code> for inactive Webfilter state. */
    String I18N_MESSAGE_WEBFILTER_OFF_LABEL = "message_webfilter_off_label";
    /** Internationalized <code>message</code> icon for inactive Webfilter state. */
    String I18N_MESSAGE_WEBFILTER_OFF_ICON = "message_webfilter_off_icon";
    /** Internationalized <code>message</code> status for inactive Webfilter state. */
    String I18N_MESSAGE_WEBFILTER_OFF_STATUS = "message_webfilter_off_status";
    /** Internationalized <code>message</code> for active Webfilter state. */
    String I18N_MESSAGE_WEBFILTER_ON_LABEL = "message_webfilter_on_label";
    /** Internationalized <code>message</code> icon for active Webfilter state. */
    String I18N_MESSAGE_WEBFILTER_ON_ICON = "message_webfilter_on_icon";
    /** Internationalized <code>message</code> status for active Webfilter state. */
    String I18N_MESSAGE_WEBFILTER_ON_STATUS = "message_webfilter_on_status";
    /** Internationalized <code>message</code> for unknown Webfilter state. */
    String I18N_MESSAGE_WEBFILTER_UNKNOWN_LABEL = "message_webfilter_unknown_label";
    /** Internationalized <code>message</code> icon for unknown Webfilter state. */
    String I18N_MESSAGE_WEBFILTER_UNKNOWN_ICON = "message_webfilter_unknown_icon";
    /** Internationalized <code>message</code> for inactive LDA Swap state. */
    String I18N_MESSAGE_SWAP_OFF_LABEL = "message_swap_off_label";
    /** Internationalized <code>message</code> icon for inactive LDA Swap state. */
    String I18N_MESSAGE_SWAP_OFF_ICON = "message_swap_off_icon";
    /** Internationalized <code>message</code> status for inactive LDA Swap state. */
    String I18N_MESSAGE_SWAP_OFF_STATUS = "message_swap_off_status";
    /** Internationalized <code>message</code> for active LDA Swap state. */
    String I18N_MESSAGE_SWAP_ON_LABEL = "message_swap_on_label";
    /** Internationalized <code>message</code> icon for active LDA Swap state. */
    String I18N_MESSAGE_SWAP_ON_ICON = "message_swap_on_icon";
    /** Internationalized <code>message</code> status for active LDA Swap state. */
    String I18N_MESSAGE_SWAP_ON_STATUS = "message_swap_on_status";
    /** Internationalized <code>message</code> for unknown LDA Swap state. */
    String I18N_MESSAGE_SWAP_UNKNOWN_LABEL = "message_swap_unknown_label";
    /** Internationalized <code>message</code> icon for unknown LDA Swap state. */
    String I18N_MESSAGE_SWAP_UNKNOWN_ICON = "message_swap_unknown_icon";
    /** Internationalized <code>message</code> for enabled exam mode. */
    String I18N_MESSAGE_EXAM_ON_LABEL = "message_exam_on_label";
    /** Internationalized <code>message</code> icon for enabled exam mode. */
    String I18N_MESSAGE_EXAM_ON_ICON = "message_exam_on_icon";
    /** Internationalized <code>message</code> status for enabled exam mode. */
    String I18N_MESSAGE_EXAM_ON_STATUS = "message_exam_on_status";
    /** Internationalized <code>message</code> description for enabled exam mode. */
    String I18N_MESSAGE_EXAM_ON_DESCRIPTION = "message_exam_on_description";
    /** Internationalized <code>message</code> for disabled exam mode. */
    String I18N_MESSAGE_EXAM_OFF_LABEL = "message_exam_off_label";
    /** Internationalized <code>message</code> icon for disabled exam mode. */
    String I18N_MESSAGE_EXAM_OFF_ICON = "message_exam_off_icon";
    /** Internationalized <code>message</code> status for disabled exam mode. */
    String I18N_MESSAGE_EXAM_OFF_STATUS = "message_exam_off_status";
    /** Internationalized <code>message</code> description for disabled exam mode. */
    String I18N_MESSAGE_EXAM_OFF_DESCRIPTION = "message_exam_off_description";
    /** Internationalized <code>message</code> for logoff. */
    String I18N_TEMPLATE_LOGOFF_OPTION = "template_logoff_option";
    /** Internationalized <code>message</code> for logoff info. */
    String I18N_TEMPLATE_LOGOFF_INFO = "template_logoff_info";
    /** Internationalized <code>message</code> for reboot. */
    String I18N_TEMPLATE_REBOOT_OPTION = "template_reboot_option";
    /** Internationalized <code>message</code> for reboot info. */
    String I18N_TEMPLATE_REBOOT_INFO = "template_reboot_info";
    /** Internationalized <code>message</code> for shutdown. */
    String I18N_TEMPLATE_SHUTDOWN_OPTION = "template_shutdown_option";
    /** Internationalized <code>message</code> for shutdown info. */
    String I18N_TEMPLATE_SHUTDOWN_INFO = "template_shutdown_info";
    /** Internationalized <code>message</code> for available net disk space. */
    String I18N_MESSAGE_NET_SPACE_AVAILABLE_LABEL = "message_net_space_available_label";
    /** Internationalized <code>message</code> icon for available net disk space. */
    String I18N_MESSAGE_NET_SPACE_AVAILABLE_ICON = "message_net_space_available_icon";
    /** Internationalized <code>message</code> for unknown net disk space. */
    String I18N_MESSAGE_NET_SPACE_UNKNOWN_LABEL = "message_net_space_unknown_label";
    /** Internationalized <code>message</code> icon for unknown net disk space. */
    String I18N_MESSAGE_NET_SPACE_UNKNOWN_ICON = "message_net_space_unknown_icon";
    /** Internationalized <code>message</code> icon for spy state 1. */
    String I18N_MESSAGE_SPY_1_ICON = "message_spy_1_icon";
    /** Internationalized <code>message</code> icon for spy state 2. */
    String I18N_MESSAGE_SPY_2_ICON = "message_spy_2_icon";
    /** Internationalized <code>message</code> icon for spy state 3. */
    String I18N_MESSAGE_SPY_3_ICON = "message_spy_3_icon";
    /** Internationalized <code>message</code> icon for spy state 4. */
    String I18N_MESSAGE_SPY_4_ICON = "message_spy_4_icon";
    /** Internationalized <code>message</code> icon for spy state 5. */
    String I18N_MESSAGE_SPY_5_ICON = "message_spy_5_icon";
    /** Internationalized <code>message</code> icon for spy state 6. */
    String I18N_MESSAGE_SPY_6_ICON = "message_spy_6_icon";
    /** Internationalized <code>message</code> icon for spy state 7. */
    String I18N_MESSAGE_SPY_7_ICON = "message_spy_7_icon";
    /** Internationalized <code>message</code> icon for spy state 8. */
    String I18N_MESSAGE_SPY_8_ICON = "message_spy_8_icon";
    /** Internationalized <code>message</code> icon for spy state 9. */
    String I18N_MESSAGE_SPY_9_ICON = "message_spy_9_icon";
    /** Internationalized <code>message</code> icon for spy state 10. */
    String I18N_MESSAGE_SPY_10_ICON = "message_spy_10_icon";
    /** Internationalized <code>message</code> icon for LDA in blue. */
    String I18N_MESSAGE_LDA_BLUE_ICON = "message_lda_blue_icon";
    /** Internationalized <code>message</code> icon for LDA in gray. */
    String I18N_MESSAGE_LDA_GRAY_ICON = "message_lda_gray_icon";
    /** Internationalized <code>message</code> icon for LDA in red. */
    String I18N_MESSAGE_LDA_RED_ICON = "message_lda_red_icon";
    /** Internationalized <code>message</code> icon for LDA in yellow. */
    String I18N_MESSAGE_LDA_YELLOW_ICON = "message_lda_yellow_icon";
    /** Internationalized <code>button</code> for ok. */
    String I18N_BUTTON_OK_LABEL = "button_ok_label";
    /** Internationalized <code>button</code> for cancel. */
    String I18N_BUTTON_CANCEL_LABEL = "button_cancel_label";
    /** Internationalized <code>button</code> for yes. */
    String I18N_BUTTON_YES_LABEL = "button_yes_label";
    /** Internationalized <code>button</code> for no. */
    String I18N_BUTTON_NO_LABEL = "button_no_label";
    /** Internationalized <code>button</code> for close. */
    String I18N_BUTTON_CLOSE_LABEL = "button_close_label";
    /** Internationalized <code>button</code> for help. */
    String I18N_BUTTON_HELP_LABEL = "button_help_label";
    /** Internationalized <code>icon</code> representing the state of the corresponding control. */
    String I18N_STATE_ICON = "state_icon";
    /** Internationalized <code>label</code> representing the state of the corresponding control. */
    String I18N_STATE_LABEL = "state_label";

    // application properties

    /** Name of the LDA bundle. */
    String PROPERTY_APPLICATION_FULL_NAME = "application.full_name";
    /** Code name of the LDA bundle. */
    String PROPERTY_APPLICATION_CODENAME = "application.code_name";
    /** Version of the LDA bundle. */
    String PROPERTY_APPLICATION_FULLVERSION = "application.full_version";

    // logging strings

    /** Resource ID for the <code>logging</code> on monitoring request expiration. */
    String LOGGING_REQUEST_EXPIRED = "logging_request_expired";
    /** Resource ID for the <code>logging</code> on unknown monitoring reply. */
    String LOGGING_UNKNOWN_REPLY = "logging_unknown_reply";
    /** Resource ID for the <code>logging</code> on monitoring request duration. */
    String LOGGING_REQUEST_DURATION = "logging_request_duration";
    /** Resource ID for the <code>logging</code> on a scheduled shutdown. */
    String LOGGING_SCHEDULED_SHUTDOWN = "logging_scheduled_shutdown";
    /** Resource ID for <code>logging</code> on logging in a user. */
    String LOGGING_USER_LOGIN = "logging_user_login";
    /** Resource ID for <code>logging</code> on logging out a user. */
    String LOGGING_USER_LOGOUT = "logging_user_logout";
    /** Resource ID for <code>logging</code> on automatically logging out all users. */
    String LOGGING_AUTO_LOGOFF = "logging_auto_logoff";
    /** Resource ID for <code>logging</code> on connecting to a host. */
    String LOGGING_CONNECT_TO = "logging_connect_to";
    /** Resource ID for <code>logging</code> on failure to find a file. */
    String LOGGING_FILE_NOT_FOUND = "logging_file_not_found";
    /** Resource ID for <code>logging</code> on registration of a username. */
    String LOGGING_USERCONTEXT_REGISTER = "logging_usercontext_register";
    /** Resource ID for <code>logging</code> on a deregistration of a username. */
    String LOGGING_USERCONTEXT_DEREGISTER = "logging_usercontext_deregister";
    /** Resource ID for <code>logging</code> on a shutdown. */
    String LOGGING_SHUTDOWN = "logging_shutdown";
    /** Resource ID for <code>logging</code> on an automatic shutdown. */
    String LOGGING_AUTO_SHUTDOWN = "logging_auto_shutdown";
    /** Resource ID for <code>logging</code> on stopping the Demo UI. */
    String LOGGING_DEMO_UI_STOP = "logging_demo_ui_stop";
    /** Resource ID for <code>logging</code> on starting the Demo UI. */
    String LOGGING_DEMO_UI_START = "logging_demo_ui_start";
    /** Resource ID for <code>logging</code> on receiving an SWT event. */
    String LOGGING_SWT_EVENT = "logging_swt_event";
    /** Resource ID for <code>logging</code> on connection loss. */
    String LOGGING_CONNECTION_CLOSED_BY_REMOTE_HOST = "logging_connection_closed_by_remote_host";
    /** Resource ID for <code>logging</code> on corrupt JSON string. */
    String LOGGING_NOT_A_JSON = "logging_not_a_json";
    /** Resource ID for <code>logging</code> on updating BeamView. */
    String LOGGING_BEAM_VIEW_UPDATE = "logging_beam_view_update";
    /** Resource ID for <code>logging</code> on updating BeamView service. */
    String LOGGING_BEAM_VIEW_SERVICE_UPDATE = "logging_beam_view_service_update";
}
