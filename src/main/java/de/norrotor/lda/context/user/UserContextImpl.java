package de.norrotor.lda.context.user;

import de.norrotor.lda.Context;
import de.norrotor.lda.Settings;
import de.norrotor.lda.context.RemoteExecutorServiceImpl;
import de.norrotor.lda.context.RemoteExportStateHandler;
import de.norrotor.lda.context.RemoteExporterJob;
import de.norrotor.lda.context.service.ServiceContext;
import de.norrotor.lda.context.user.ui.Utils;
import de.norrotor.lda.context.user.ui.tray.TrayItemListener;
import de.norrotor.lda.domain.DiskSpaceInfo;
import de.norrotor.lda.domain.HostState;
import de.norrotor.lda.natives.NativeInit;
import de.norrotor.lda.natives.User;
import de.norrotor.lda.utils.ConcurrentUtils;
import de.norrotor.lda.utils.Localization;
import de.norrotor.lda.utils.MiscUtils;
import de.norrotor.lda.utils.RMIUtils;
import de.norrotor.lda.utils.SettingsUtils;
import de.norrotor.lda.utils.logging.Execution;

import java.rmi.RemoteException;
import java.rmi.registry.Registry;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton held by LazyHolder. initialize() must be called once to set up natives, the shutdown
 * hook, listeners, the polling jobs and the SWT thread.
 */
public class UserContextImpl extends RemoteExecutorServiceImpl implements UserContext {

    /**
     * Sets up the display and tray icon and runs the SWT event loop until the display is disposed.
     */
    private class SWTEventDispatchService implements Runnable {

        SWTEventDispatchService() {
            Display.setAppName(Localization.getLocalizedString("application.full_name"));
            Display.setAppVersion(Localization.getLocalizedString("application.full_version"));
        }

        private void initializeTrayIcon() {
            final Tray tray = UserContextImpl.this.getDisplay().getSystemTray();

            // Without a system tray no tray item is set. Every later tray update then returns
            // early.
            if (tray == null) {
                return;
            }

            TrayItem lti = new TrayItem(tray, SWT.NONE);
            UserContextImpl.this.setTrayItem(lti);
            // Called after setTrayItem, because tray updates do nothing while the tray item is
            // null.
            UserContextImpl.this.online();
        }

        @Override
        public void run() {
            try {
                // Creating the display here makes this thread the SWT UI thread. setDisplay wakes
                // threads waiting in getDisplay().
                UserContextImpl.this.setDisplay(Display.getDefault());
                initializeTrayIcon();
            } catch (Throwable _t) {
                // halt skips the shutdown hook. If the display was never set, that hook would
                // block forever in getDisplay().
                log.error("a", _t);
                Runtime.getRuntime().halt(1);
                return;
            }

            // Exceptions from single events are logged and the loop goes on. It ends only when the
            // display is disposed, for example by the shutdown hook.
            while (!UserContextImpl.this.getDisplay().isDisposed()) {
                try {
                    if (!UserContextImpl.this.getDisplay().readAndDispatch()) {
                        UserContextImpl.this.getDisplay().sleep();
                    }
                } catch (Throwable _t) {
                    log.error("b", _t);
                }
            }
        }
    }


    /**
     * Lazy initialization of user context.
     */
    private static class LazyHolder {

        /**
         * Built on the first getInstance() call. The JVM's class initialization makes this happen
         * once across threads.
         */
        private static final UserContextImpl INSTANCE = new UserContextImpl();

    }


    private static final Logger log = LoggerFactory.getLogger(UserContextImpl.class);

    /** Property name for net space info. */
    public static final String PROPERTY_NET_SPACE_INFO = "netSpaceInfo";
    /** Property name for tray item. */
    public static final String PROPERTYNAME_TRAY_ITEM = "trayItem";
    private static final long serialVersionUID = 7223817733886879645L;


    /**
     * This gets the display for the SWT event dispatch service
     *
     * @return Display requested.
     */
    public static Display getDefaultDisplay() {
        return getInstance().getDisplay();
    }

    /**
     * Get instance.
     *
     * @return Instance of user context.
     */
    public static UserContextImpl getInstance() {
        return LazyHolder.INSTANCE;
    }


    private final Condition condition;

    private String currentSpyIcon;

    private Display display;

    private final HostState hostState;

    private final Lock lock;

    private DiskSpaceInfo netSpaceInfo;

    private String remoteID;

    private ServiceContext serviceContext;

    private TrayItem trayItem;


    /**
     * Default constructor.
     */
    @Execution
    private UserContextImpl() {
        super();

        // The lock and condition exist only to hand the display from the SWT thread to threads
        // waiting in getDisplay().
        this.lock = new ReentrantLock();
        this.condition = this.lock.newCondition();
        this.hostState = new HostState();
    }

    private void bind() {
        this.support.addPropertyChangeListener(PROPERTY_NET_SPACE_INFO, new Notifier());
        this.support.addPropertyChangeListener(PROPERTYNAME_TRAY_ITEM, new TrayItemListener());
    }

    /**
     * Shows the error state in the tray.
     *
     * @param _message Tool tip text.
     */
    public void error(final String _message) {
        updateTrayImage(Localization.getLocalizedString("message_lda_red_icon"), true);
        updateTrayToolTip(_message);
    }

    /**
     * Gets the condition.
     *
     * @return Condition.
     */
    Condition getCondition() {
        return this.condition;
    }

    /**
     * Gets the current spy icon.
     *
     * @return Current spy icon.
     */
    String getCurrentSpyIcon() {
        return this.currentSpyIcon;
    }

    /**
     * Gets the display, waiting until it has been set.
     *
     * @return Display.
     */
    public Display getDisplay() {
        // Blocks until setDisplay runs. An interrupt is logged and the wait resumes, so the
        // interrupt status is lost. If the display is never set, callers wait forever.
        this.lock.lock();

        try {
            while (this.display == null) {
                try {
                    this.condition.await();
                } catch (InterruptedException _ie) {
                    log.warn("", _ie);
                }
            }
        } finally {
            this.lock.unlock();
        }

        return this.display;
    }

    /**
     * Gets the host state.
     *
     * @return Host state.
     */
    public HostState getHostState() {
        return this.hostState;
    }

    /**
     * Gets the lock.
     *
     * @return Lock.
     */
    Lock getLock() {
        return this.lock;
    }

    /**
     * Gets the net space info.
     *
     * @return Net space info.
     */
    public DiskSpaceInfo getNetSpaceInfo() {
        return this.netSpaceInfo;
    }

    /* (non-Javadoc)
     * @see de.norrotor.lda.context.user.UserContext#getRemoteID()
     */
    @Override
    public synchronized String getRemoteID() {
        // Built once and then reused, so the exporter job and the shutdown hook unbind the same
        // name. Example: "de.norrotor.lda.context.user.UserContext;<millis>;<random long>".
        if (this.remoteID == null) {
            StringBuilder builder = new StringBuilder();
            builder.append(REMOTE_USERCONTEXT_BIND_PREFIX);
            builder.append(";");
            builder.append(System.currentTimeMillis());
            builder.append(";");
            builder.append(MiscUtils.nextLong());

            this.remoteID = builder.toString();
        }

        return this.remoteID;
    }

    /**
     * Gets the service context.
     *
     * @return Service context.
     */
    public ServiceContext getServiceContext() {
        return this.serviceContext;
    }

    /**
     * Gets the tray item.
     *
     * @return Tray item.
     */
    TrayItem getTrayItem() {
        return this.trayItem;
    }

    /**
     * Initialize.
     */
    public void initialize() {
        // Listeners are bound before the polling job starts, so the first reading reaches the
        // Notifier. Tray updates made before the SWT thread sets the tray item are dropped.
        initializeNatives();
        initializeHooks();
        bind();
        scheduleNetSpaceInfoPollingJob();
        scheduleRemoteExporterJob();
        startSWTEventDispatchService();
    }

    /**
     * Initialize shutdown hook.
     */
    private void initializeHooks() {
        // The dispose runs later on the UI thread through asyncExec. The hook does not wait for it
        // before deregistering.
        Runtime.getRuntime().addShutdownHook(new Thread() {

            @Override
            public void run() {
                // clean up SWT user context
                getDisplay().asyncExec(new Runnable() {

                    @Override
                    public void run() {
                        // The display may already be disposed by the time the queued task runs.
                        if (getDisplay().isDisposed()) {
                            return;
                        }

                        getDisplay().dispose();
                    }
                });

                // deregister remote
                try {
                    Registry registry = RMIUtils.getDefaultRegistry();
                    ServiceContext service = (ServiceContext) registry.lookup(ServiceContext.REMOTE_SERVICE_BIND_NAME);

                    if (service == null) {
                        return;
                    }

                    service.deregister(UserContextImpl.this);
                } catch (Exception _e) {
                    log.warn("", _e);
                }

                // unbind from registry
                RMIUtils.unbindQuietly(getRemoteID());
                // unexport from JVM
                RMIUtils.unexportQuietly(UserContextImpl.this);
            }
        });
    }

    /**
     * Initialize natives for the user context.
     */
    private void initializeNatives() {
        NativeInit.initializeContext(Context.USER.name());
    }

    /**
     * Shows the offline state in the tray.
     */
    public void offline() {
        updateTrayImage(Localization.getLocalizedString("message_lda_gray_icon"), true);
        updateTrayToolTip(Localization.getLocalizedString("message_lda_offline_label"));
    }

    /**
     * Shows the online state in the tray.
     */
    public void online() {
        updateTrayImage(Localization.getLocalizedString("message_lda_blue_icon"), true);
        StringBuilder label = new StringBuilder();
        label.append(SettingsUtils.getString("application.full_version"));
        label.append(" ");
        label.append(SettingsUtils.getString("application.code_name"));
        updateTrayToolTip(Localization.getLocalizedString("message_lda_online_label", label.toString()));
    }

    /**
     * Schedule net space info polling job.
     */
    private void scheduleNetSpaceInfoPollingJob() {
        long interval = Settings.NET_SPACE_INFO_POLLING_INTERVAL;
        NetSpaceInfoPollingJob job = new NetSpaceInfoPollingJob();
        ConcurrentUtils.schedule(job, -1, interval);
    }

    /**
     * Schedule job which exports remote if not exported yet.
     */
    private void scheduleRemoteExporterJob() {
        RemoteExportStateHandler handler = new RemoteExportStateHandler() {

            @Override
            public void processFailure(Throwable _t) {
                // Clears the service context so callers see no service while exporting fails.
                setServiceContext(null);

                // publish exception as message notification
                error(_t.getLocalizedMessage());
            }

            @Override
            public void processSuccess() {
                try {
                    Registry registry = RMIUtils.getDefaultRegistry();
                    ServiceContext service = (ServiceContext) registry.lookup(ServiceContext.REMOTE_SERVICE_BIND_NAME);

                    // Registration is attempted only after a successful export. A lookup or
                    // register failure is logged and the service context keeps its old value.
                    if (service != null) {
                        service.register(UserContextImpl.this);
                        setServiceContext(service);
                    }
                } catch (Exception _e) {
                    log.warn("", _e);
                }

                // restore online state
                online();
            }
        };

        long interval = Settings.RMI_EXPORT_CHECK_INTERVAL;
        // The remote ID is fixed before scheduling, so the job exports under the name the shutdown
        // hook later unbinds.
        RemoteExporterJob job = new RemoteExporterJob(getRemoteID(), this, handler);
        ConcurrentUtils.schedule(job, -1, interval);
    }

    /**
     * Sets the current spy icon.
     *
     * @param _currentSpyIcon Current spy icon to set.
     */
    void setCurrentSpyIcon(String _currentSpyIcon) {
        this.currentSpyIcon = _currentSpyIcon;
    }

    /**
     * Sets the display and wakes up waiting threads.
     *
     * @param _display Display to set.
     */
    void setDisplay(Display _display) {
        this.lock.lock();

        try {
            this.display = _display;
            this.condition.signalAll();
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Sets the net space info and notifies listeners.
     *
     * @param _netSpaceInfo Net space info to set.
     */
    public void setNetSpaceInfo(DiskSpaceInfo _netSpaceInfo) {
        // Java evaluates arguments left to right, so the old value is read before the assignment
        // stores the new one.
        this.support.firePropertyChange(PROPERTY_NET_SPACE_INFO, this.netSpaceInfo, this.netSpaceInfo = _netSpaceInfo);
    }

    /**
     * Sets the service context.
     *
     * @param _serviceContext Service context to set.
     */
    public void setServiceContext(ServiceContext _serviceContext) {
        this.serviceContext = _serviceContext;
    }

    /**
     * Sets the tray item.
     *
     * @param _trayItem Tray item to set.
     */
    void setTrayItem(TrayItem _trayItem) {
        // Same pattern: the previous tray item is read as the old value before the field is
        // replaced.
        this.support.firePropertyChange(PROPERTYNAME_TRAY_ITEM, this.trayItem, this.trayItem = _trayItem);
    }

    /**
     * Advances the spy animation in the tray.
     */
    public void spy() {
        toggleCurrentSpyIcon();
        updateTrayImage(getCurrentSpyIcon(), false);
    }

    /**
     * Starts the SWT event dispatch service.
     */
    private void startSWTEventDispatchService() {
        Thread thread = new Thread(new SWTEventDispatchService());
        thread.setName(SWTEventDispatchService.class.getSimpleName());
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }

    /**
     * Toggles the current spy icon.
     */
    private void toggleCurrentSpyIcon() {
        // Cycles spy_1 through spy_10 and back. Any other current value, including one set by
        // setCurrentSpyIcon, restarts at spy_1.
        if (this.currentSpyIcon == null) {
            this.currentSpyIcon = Localization.getLocalizedString("message_spy_1_icon");
        } else if (this.currentSpyIcon.equals(Localization.getLocalizedString("message_spy_1_icon"))) {
            this.currentSpyIcon = Localization.getLocalizedString("message_spy_2_icon");
        } else if (this.currentSpyIcon.equals(Localization.getLocalizedString("message_spy_2_icon"))) {
            this.currentSpyIcon = Localization.getLocalizedString("message_spy_3_icon");
        } else if (this.currentSpyIcon.equals(Localization.getLocalizedString("message_spy_3_icon"))) {
            this.currentSpyIcon = Localization.getLocalizedString("message_spy_4_icon");
        } else if (this.currentSpyIcon.equals(Localization.getLocalizedString("message_spy_4_icon"))) {
            this.currentSpyIcon = Localization.getLocalizedString("message_spy_5_icon");
        } else if (this.currentSpyIcon.equals(Localization.getLocalizedString("message_spy_5_icon"))) {
            this.currentSpyIcon = Localization.getLocalizedString("message_spy_6_icon");
        } else if (this.currentSpyIcon.equals(Localization.getLocalizedString("message_spy_6_icon"))) {
            this.currentSpyIcon = Localization.getLocalizedString("message_spy_7_icon");
        } else if (this.currentSpyIcon.equals(Localization.getLocalizedString("message_spy_7_icon"))) {
            this.currentSpyIcon = Localization.getLocalizedString("message_spy_8_icon");
        } else if (this.currentSpyIcon.equals(Localization.getLocalizedString("message_spy_8_icon"))) {
            this.currentSpyIcon = Localization.getLocalizedString("message_spy_9_icon");
        } else if (this.currentSpyIcon.equals(Localization.getLocalizedString("message_spy_9_icon"))) {
            this.currentSpyIcon = Localization.getLocalizedString("message_spy_10_icon");
        } else {
            this.currentSpyIcon = Localization.getLocalizedString("message_spy_1_icon");
        }
    }

    /**
     * Updates the tray image.
     *
     * @param _icon Icon to use.
     * @param _isPNG <code>true</code>, if icon is static PNG, <code>false</code> if it is a spy region constant.
     */
    private void updateTrayImage(final String _icon, final boolean _isPNG) {
        // The tray item is read on the calling thread. If it is null there is no tray yet, and the
        // update is dropped without waiting for the display.
        final TrayItem lti = getTrayItem();

        if (lti == null) {
            return;
        }

        // SWT widgets may only be touched on the UI thread, so the change is queued. getDisplay()
        // may block until the display exists.
        getDisplay().asyncExec(new Runnable() {

            @Override
            public void run() {
                // PNG names are loaded as bitmaps. Other names are treated as spy icon constants.
                if (_isPNG) {
                    Image image = Utils.getBitmap(_icon, de.norrotor.lda.context.user.ui.Settings.SYSTEM_TRAY_IMAGE_SIZE);
                    lti.setImage(image);
                } else {
                    Image image = Utils.getSpyIcon(_icon, de.norrotor.lda.context.user.ui.Settings.SYSTEM_TRAY_IMAGE_SIZE);
                    lti.setImage(image);
                }
            }
        });
    }

    /**
     * Updates the tray icon tool tip text.
     *
     * @param _text Tool tip text.
     */
    private void updateTrayToolTip(final String _text) {
        final TrayItem lti = getTrayItem();

        if (lti == null) {
            return;
        }

        getDisplay().asyncExec(new Runnable() {

            @Override
            public void run() {
                lti.setToolTipText(_text);
            }
        });
    }

    /**
     * Shows the warning state in the tray.
     *
     * @param _message Tool tip text.
     */
    public void warn(final String _message) {
        updateTrayImage(Localization.getLocalizedString("message_lda_yellow_icon"), true);
        updateTrayToolTip(_message);
    }

    /* (non-Javadoc)
     * @see de.norrotor.lda.context.user.UserContext#whoami()
     */
    @Override
    public String whoami() throws RemoteException {
        return User.whoami();
    }

}
