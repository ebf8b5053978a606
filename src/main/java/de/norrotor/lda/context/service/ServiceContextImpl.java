package de.norrotor.lda.context.service;

import de.norrotor.lda.Context;
import de.norrotor.lda.Settings;
import de.norrotor.lda.context.RemoteExecutorServiceImpl;
import de.norrotor.lda.context.RemoteExporterJob;
import de.norrotor.lda.context.service.processor.HostStateProcessor;
import de.norrotor.lda.context.user.UserContext;
import de.norrotor.lda.domain.HostState;
import de.norrotor.lda.natives.NativeInit;
import de.norrotor.lda.natives.Process;
import de.norrotor.lda.utils.ConcurrentUtils;
import de.norrotor.lda.utils.Localization;
import de.norrotor.lda.utils.controlservice.ControlServiceClient;
import de.norrotor.lda.utils.logging.Execution;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Process-wide singleton holding the registered user contexts and the shared host state;
 * initialize() starts its background jobs.
 */
public class ServiceContextImpl extends RemoteExecutorServiceImpl implements ServiceContext {
   private static final Logger log = LoggerFactory.getLogger(ServiceContextImpl.class);
   private static ServiceContextImpl instance;
   private static final long serialVersionUID = 7168856988668199775L;

   private final Set<UserContext> contexts;
   private final HostState hostState;
   /**
    * Guards every change to contexts and every snapshot of it. Transient, so it is left out of
    * serialization.
    */
   private final transient Lock lock;
   private WebSocketClient wsclient;

   private ProgramAccessManager pam;
   private PamMonitor pamMonitor;

   @Execution
   private ServiceContextImpl() {
      super();
      contexts = new HashSet<>();
      lock = new ReentrantLock();
      hostState = new HostState();
   }

   /**
    * Synchronized so concurrent first calls still build only one instance.
    */
   public static synchronized ServiceContextImpl getInstance() {
      if (instance == null) {
         instance = new ServiceContextImpl();
      }

      return instance;
   }

   @Override
   public void deregister(final UserContext userContext) throws RemoteException {
      lock.lock();
      try {
         getContexts().remove(userContext);
      }
      finally {
         lock.unlock();
      }
      // Runs after the lock is released, so revalidation never runs while the lock is held.
      InfoPollingJob.revalidateUsers();
   }

   public UserContext getContextFor(String user) {
      UserContext result = null;
      // Iterates a snapshot so the remote whoami() calls run without holding the lock. A context
      // that throws is logged and skipped. Returns null when nothing matches.
      for (final UserContext ucontext : getContextsCopy()) {
         try {
            if (user.equals(ucontext.whoami())) {
               result = ucontext;
               break;
            }
         }
         catch (final RemoteException re) {
            log.error("", re);
         }
      }
      return result;
   }

   /**
    * Returns the live set, not a copy.
    */
   public Set<UserContext> getContexts() {
      return contexts;
   }

   /**
    * Snapshot taken under the lock, so callers can iterate while others register or deregister.
    */
   public List<UserContext> getContextsCopy() {
      List<UserContext> list = null;
      lock.lock();
      try {
         list = new ArrayList<>(contexts);
      }
      finally {
         lock.unlock();
      }
      return list;
   }

   public HostState getHostState() {
      return hostState;
   }

   public ProgramAccessManager getPAM() {
      return pam;
   }

   public void initialize() {
      // Natives are set up first, so the native context exists before the hooks and jobs that call
      // Process.
      initializeNatives();
      initializeHooks();
      pam = new ProgramAccessManager();
      pam.defaultPAM();
      pamMonitor = new PamMonitor();
      startPamMonitor();
      schedulePamMonitorExporterJob();
      startWebSocketClient();
      startCommunicator();
      startRegistry();
      scheduleRemoteExporterJob();
      scheduleInfoPollingJob();
      scheduleNotifierTask();
      scheduleUIValidatorJob();
   }

   private void initializeHooks() {
      ConcurrentUtils.invokeLater(new Runnable() {
         @Override
         public void run() {
            Process.installHooks();
         }
      });
      // The shutdown hook removes the hooks at JVM exit, even if installHooks has not run yet.
      final Thread thread = new Thread() {
         @Override
         public void run() {
            Process.uninstallHooks();
            log.info(Localization.getLocalizedString("logging_shutdown", Localization.getLocalizedString("name_agent")));
         }
      };
      Runtime.getRuntime().addShutdownHook(thread);
   }

   private void initializeNatives() {
      NativeInit.initializeContext(Context.SERVICE.name());
   }

   @Override
   public void register(final UserContext userContext) throws RemoteException {
      lock.lock();
      try {
         // The set ignores duplicates, but the host state processing and revalidation below still
         // run each time.
         getContexts()
               .add(userContext);
      }
      finally {
         lock.unlock();
      }
      // Posted asynchronously after unlocking so a slow remote context cannot block registration.
      invokeLater(new HostStateProcessor(getHostState(), userContext, false));
      InfoPollingJob.revalidateUsers();
   }

   private void scheduleInfoPollingJob() {
      final long interval = Settings.INFO_POLLING_INTERVAL;
      final InfoPollingJob job = new InfoPollingJob();
      ConcurrentUtils.schedule(job, -1, interval);
   }

   private void scheduleNotifierTask() {
      final long delay = Settings.NOTIFY_DELAY;
      final long interval = Settings.NOTIFY_INTERVAL;
      final int random = Settings.NOTIFY_RANDOM_INTERVAL;
      final NotifierTask job = new NotifierTask();
      ConcurrentUtils.schedule(job, delay, interval, random);
      // Besides its schedule, the notifier also reacts to every host state change.
      getHostState().addPropertyChangeListener(job);
   }

   private void schedulePamMonitorExporterJob() {
      final long delay = Settings.PAM_LOG_EXPORT_DELAY;
      final long interval = Settings.PAM_LOG_EXPORT_INTERVAL;
      final int random = Settings.PAM_LOG_EXPORT_RANDOM_INTERVAL;

      // pamMonitor is read when the task runs, not when it is scheduled.
      ConcurrentUtils.schedule(() -> pamMonitor.exportLogs(), delay, interval, random);
   }

   private void scheduleRemoteExporterJob() {
      final long interval = Settings.RMI_EXPORT_CHECK_INTERVAL;
      final RemoteExporterJob job = new RemoteExporterJob(ServiceContext.REMOTE_SERVICE_BIND_NAME, this);
      ConcurrentUtils.schedule(job, -1, interval);
   }

   private void scheduleUIValidatorJob() {
      final long interval = Settings.UI_VALIDATOR_INTERVAL;
      final UIValidatorJob job = new UIValidatorJob();
      ConcurrentUtils.schedule(job, -1, interval);
   }

   public void setContexts(final Set<UserContext> sessions) {
      final Set<UserContext> newSessions;
      // Null counts as empty, so every current context is deregistered.
      if (sessions == null) {
         newSessions = Collections.emptySet();
      }
      else {
         newSessions = sessions;
      }
      // Diff against one snapshot. Drop contexts that are missing from the new set, then add new
      // ones. A failure is logged and the rest still proceed. The whole update is not atomic.
      final List<UserContext> copy = getContextsCopy();
      for (final UserContext context : copy) {
         if (newSessions.contains(context)) {
            continue;
         }
         try {
            deregister(context);
         }
         catch (final RemoteException re) {
            log.error("", re);
         }
      }
      for (final UserContext context : newSessions) {
         if (copy.contains(context)) {
            continue;
         }
         try {
            register(context);
         }
         catch (final RemoteException re) {
            log.error("", re);
         }
      }
   }

   private void startWebSocketClient() {
      ConcurrentUtils.invokeLater(() -> {
         int timeout = 0;
         // retry with a growing, randomized back-off until the client has started
         do {
            try {
               ControlServiceClient.getInstance();
               log.info("Initialize WebSocketClient ...");
               wsclient = WebSocketClient.getInstance();
               wsclient.start(this);
               break;
            }
            catch (Exception e) {
               log.error(e.getMessage(), e);
               // The base grows by MIN per failure and is capped at MAX. Jitter in [0, RANDOM) is
               // added after the cap. With MIN 700 and MAX 7000, the base runs 700, 1400, … 7000,
               // 7000…, so one sleep can exceed MAX.
               timeout = Math.min(timeout + Settings.SERVER_RECONNECT_TIMEOUT_MIN, Settings.SERVER_RECONNECT_TIMEOUT_MAX);
               timeout = timeout + ConcurrentUtils.RANDOM.nextInt(Settings.SERVER_RECONNECT_TIMEOUT_RANDOM);
               try {
                  Thread.sleep(timeout);
               }
               catch (InterruptedException ie) {
                  log.error("", ie);
               }
            }
         }
         while (true);
      });
   }

   private void startPamMonitor() {
      log.info("Starting PAM Monitor ...");
      // Refreshes the path mapping before handing it to the monitor.
      pam.updateMonitoredPathsToAppPaths();
      pamMonitor.setMonitoredPaths(pam.getLcMonitoredPathsToAppPaths());
      ConcurrentUtils.invokeLater(pamMonitor);
   }

   private void startCommunicator() {
      final Thread thread = new Thread(new Runnable() {
         @Override
         public void run() {
            Communicator.getInstance().start();
         }
      }, Communicator.class.getSimpleName());
      thread.start();
   }

   private void startRegistry() {
      ConcurrentUtils.invokeLater(new Runnable() {
         @Override
         public void run() {
            Registry registry = null;
            int timeout = 0;
            do {
               try {
                  // Retried until the port binds. The wait grows linearly up to the MAX cap and
                  // has no jitter.
                  registry = LocateRegistry.createRegistry(Settings.RMI_PORT);
               }
               catch (final Exception e) {
                  log.error("", e);
                  try {
                     timeout = Math.min(timeout + Settings.RMI_START_REGISTRY_TIMEOUT_MIN, Settings.RMI_START_REGISTRY_TIMEOUT_MAX);
                     Thread.sleep(timeout);
                  }
                  catch (final InterruptedException ie) {
                     log.warn("", ie);
                     // Restores the interrupt flag that catching the exception cleared.
                     Thread.currentThread().interrupt();
                  }
               }
            }
            while (registry == null);
         }
      });
   }
}
