/*
 * Runs work on other threads: a shared cached pool of daemon threads, new fixed or single-thread
 * executors built on the same daemon thread factory, the invokeLater and invokeAndWait methods of
 * remote user and service contexts, and a dedicated thread that repeats a task forever. The
 * runnable and callable methods turn one task form into the other in serializable form, and most
 * context helpers are built from them. The pool and the factory are static fields, each created on
 * first use inside class-synchronized getters. Context calls log a RemoteException instead of
 * throwing it.
 */
package de.norrotor.lda.utils;

import de.norrotor.lda.context.service.ServiceContext;
import de.norrotor.lda.context.service.ServiceContextImpl;
import de.norrotor.lda.context.service.processor.CallableProcessor;
import de.norrotor.lda.context.user.UserContext;
import de.norrotor.lda.context.user.UserContextImpl;
import de.norrotor.lda.utils.logging.Execution;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Util methods for Concurrent processing.
 *
 */
public abstract class ConcurrentUtils
  {
  private static final Logger log = LoggerFactory.getLogger(ConcurrentUtils.class);

  private interface SerializableRunnable extends Runnable, Serializable
    {
    // no-op
    }

  private interface SerializableCallable<V> extends Callable<V>, Serializable
    {
    // no-op
    }

  /**
   * Each factory takes the next shared pool number when it is built, so its threads are named
   * "pool-N-daemon-1", "pool-N-daemon-2" and so on. Its threads are daemons, so they never keep
   * the JVM alive at exit.
   */
  private static class DaemonThreadFactory implements ThreadFactory
    {
    DaemonThreadFactory()
      {
      // With a security manager its thread group is used; otherwise threads join the group of the
      // thread that built the factory.
      SecurityManager s = System.getSecurityManager();
      group = (s != null) ? s.getThreadGroup() :
                 Thread.currentThread().getThreadGroup();
      namePrefix = "pool-" +
                    poolNumber.getAndIncrement() +
                    "-daemon-";
      }

    private static final AtomicInteger poolNumber    = new AtomicInteger(1);
    private final ThreadGroup group;
    private final AtomicInteger threadNumber         = new AtomicInteger(1);
    private final String namePrefix;

    @Override
    public Thread newThread(Runnable r)
      {
      // A stack size of 0 lets the JVM pick its default stack size.
      Thread t = new Thread(group, r,
                            namePrefix + threadNumber.getAndIncrement(),
                            0);
      t.setDaemon(true);
      // A new thread takes the priority of the thread that creates it, so this resets pool threads
      // to normal priority whatever the caller's priority was.
      if (t.getPriority() != Thread.NORM_PRIORITY)
        t.setPriority(Thread.NORM_PRIORITY);
      return t;
      }
    }

  /**
   * Created on the first getCachedDaemonThreadPool call and then kept for the life of the class;
   * invokeAndWait and invokeLater both submit to it.
   */
  private static ExecutorService cachedDaemonThreadPool;
  private static ThreadFactory defaultThreadFactory;

  public static final Random RANDOM = new Random();

  /**
   * The wrapper returns null, and anything the runnable throws passes straight out of call.
   */
  public static Callable<Void> callable(final Runnable _runnable)
    {
    return new SerializableCallable<Void>() {
      private static final long serialVersionUID = 6046400792585087743L;

      @Override
      public Void call() throws Exception
        {
        _runnable.run();
        return null;
        }
    };
    }

  /**
   * Synchronized, so two threads making the first call still get one pool; the nested
   * getDefaultThreadFactory call takes the same class lock again, which Java allows.
   */
  public static synchronized ExecutorService getCachedDaemonThreadPool()
    {
    if(cachedDaemonThreadPool == null)
      {
      cachedDaemonThreadPool = Executors.newCachedThreadPool(getDefaultThreadFactory());
      }

    return cachedDaemonThreadPool;
    }

  public static synchronized ThreadFactory getDefaultThreadFactory()
    {
    if(defaultThreadFactory == null)
      defaultThreadFactory = new DaemonThreadFactory();

    return defaultThreadFactory;
    }

  /**
   * Blocks until the callable finishes. Interruption and failure are logged and return null, which
   * looks the same as a callable that returned null; an interruption stays set on the thread.
   */
  @Execution
  public static <T> T invokeAndWait(Callable<T> _callable)
    {
    try
      {
      return getCachedDaemonThreadPool().submit(_callable).get();
      }
    catch(InterruptedException _ie)
      {
      log.error("", _ie);
      Thread.currentThread().interrupt();
      }
    catch(ExecutionException _ee)
      {
      log.error("", _ee);
      }

    return null;
    }

  @Execution
  public static void invokeLater(Runnable _runnable)
    {
    // The returned future is dropped, so nothing here waits for the task or reads its outcome.
    getCachedDaemonThreadPool().submit(_runnable);
    }

  public static void invokeLaterOnAllUserContexts(Callable<?> _callable)
    {
    // The callable becomes a runnable that logs and swallows its exceptions, and that one runnable
    // goes to every user context.
    invokeLaterOnAllUserContexts(runnable(_callable));
    }

  public static <T> void invokeLaterOnAllUserContexts(final Callable<T> _c,
                                                       final CallableProcessor<T> _p)
    {
    // Each context gets its own task on the cached pool, which blocks on that context's
    // invokeAndWait and then hands the result to the processor. The contexts therefore run in
    // parallel, and the processor may be called from several threads at once.
    for(final UserContext ucontext: ServiceContextImpl.getInstance().getContextsCopy())
      {
      invokeLater(new Runnable()
        {
        @Override
        public void run()
          {
          try
            {
            _p.process(ucontext.invokeAndWait(_c));
            }
          catch(RemoteException _re)
            {
            log.error("", _re);
            }
          }
        });
      }
    }

  public static void invokeLaterOnAllUserContexts(Runnable _runnable)
    {
    // Here nothing goes through the pool: each context's invokeLater is called from the calling
    // thread, and a RemoteException from one context is logged before the loop moves on.
    for(UserContext context: ServiceContextImpl.getInstance().getContextsCopy())
      invokeLaterOnUserContext(context, _runnable);
    }

  public static void invokeLaterOnServiceContext(Callable<?> _c)
    {
    invokeLaterOnServiceContext(runnable(_c));
    }

  public static void invokeLaterOnServiceContext(Runnable _r)
    {
    ServiceContext sc = UserContextImpl.getInstance().getServiceContext();
    // With no service context the runnable is dropped without a log entry.
    if(sc == null)
      return;

    try
      {
      sc.invokeLater(_r);
      }
    catch(RemoteException _re)
      {
      log.error("", _re);
      }
    }

  public static void invokeLaterOnUserContext(UserContext _uc, Callable<?> _callable)
    {
    invokeLaterOnUserContext(_uc, runnable(_callable));
    }

  public static <T> void invokeLaterOnUserContext(final UserContext _uc, final Callable<T> _c,
                                                  final CallableProcessor<T> _p)
    {
    // Same pattern as the all-contexts variant, for one context.
    invokeLater(new Runnable()
      {
        @Override
        public void run()
        {
          try
          {
            _p.process(_uc.invokeAndWait(_c));

          }
          catch(RemoteException _re)
          {
            log.error("", _re);
          }
        }
      }
    );
    }

  public static void invokeLaterOnUserContext(UserContext _uc, Runnable _r)
    {
    try
      {
      _uc.invokeLater(_r);
      }
    catch(RemoteException _re)
      {
      log.error("", _re);
      }
    }

  public static ExecutorService newFixedDaemonThreadPool(int nThreads)
    {
    // Each call builds a new executor with daemon threads; the caller owns it and must shut it
    // down.
    return Executors.newFixedThreadPool(nThreads, getDefaultThreadFactory());
    }

  public static ExecutorService newSingleDaemonThreadExecutor()
    {
    return Executors.newSingleThreadExecutor(getDefaultThreadFactory());
    }

  public static ScheduledExecutorService newSingleDaemonThreadScheduledExecutor()
    {
    return Executors.newSingleThreadScheduledExecutor(getDefaultThreadFactory());
    }

  /**
   * Exceptions from call are logged and swallowed, and the callable's result is dropped.
   */
  public static Runnable runnable(final Callable<?> _callable)
    {
    return new SerializableRunnable() {
      private static final long serialVersionUID = 5465586606748282010L;

      @Override
      public void run()
        {
        try
          {
          _callable.call();
          }
        catch(Exception _e)
          {
          log.error("", _e);
          }
        }
    };
    }

  public static void schedule(Runnable _run, long _delay, long _interval)
    {
    // A random bound of -1 turns off the extra random wait.
    schedule(_run, _delay, _interval, -1);
    }

  public static void schedule(final Runnable _run, final long _delay, final long _interval, final int _random)
    {
    // Each call starts its own daemon thread, named after the runnable's simple class name; an
    // anonymous class has an empty simple name.
    Thread thread = new Thread()
      {
      @Override
      public void run()
        {
        // A delay of zero or less starts the first run at once; an interrupted delay is logged and
        // the loop starts anyway.
        if(_delay > 0)
          {
          try
            {
            sleep(_delay);
            }
          catch(InterruptedException _ie)
            {
            log.error("", _ie);
            }
          }

        // The loop never ends. After each run it waits _interval ms, then 0 to _random-1 more:
        // with 1000 and 500 the gap is 1000 to 1499 ms. A Throwable from the run or a sleep is
        // logged, and the task runs again after another _interval.
        while(true)
          {
          try
            {
            _run.run();

            sleep(_interval);
            
            if (_random > 0)
              sleep(RANDOM.nextInt(_random));
            }
          catch(Throwable _t)
            {
            log.error("", _t);
            try
              {
              sleep(_interval);
              }
            catch(InterruptedException _ie)
              {
              log.error("", _ie);
              }
            }
          }
        }
      };

    thread.setDaemon(true);
    thread.setName(_run.getClass().getSimpleName());
    thread.start();
    }

  @Execution
  public static void shutdown(ExecutorService _es)
    {
    // A null or already shut-down executor is ignored; shutdown lets queued tasks finish.
    if(_es != null && !_es.isShutdown())
      _es.shutdown();
    }

  @Execution
  public static void shutdownNow(ExecutorService _es)
    {
    // shutdownNow interrupts running tasks, and the list of tasks it never started is dropped
    // here.
    if(_es != null && !_es.isShutdown())
      _es.shutdownNow();
    }

  public void interruptQuietly(Thread _thread)
    {
    if(_thread == null)
      return;

    _thread.interrupt();
    }
  }
