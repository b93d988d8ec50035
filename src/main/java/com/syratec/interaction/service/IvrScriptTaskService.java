/*
 * Runs submitted Runnables on one shared thread pool whose core and maximum sizes come from the
 * "interaction" app settings, falling back to 5 and 200. The pool is created when getQueueInstance
 * first touches the nested QueueType enum, after the static block has read the settings. The queue
 * accepts a new task only while it holds at most one, which makes the executor add threads up to
 * the maximum before queuing more. Once the pool is at the maximum, the rejection handler puts the
 * task on the queue anyway. Idle threads above the core count end after two minutes.
 */
package com.syratec.interaction.service;

import com.syratec.foundation.SccAppConfig;
import com.syratec.interaction.metrics.MetricMonitorRegistry;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simple wrapper around Executor service.
 *
 */
public final class IvrScriptTaskService implements BaseTaskService<Runnable> {
  private static int minThreads = 5;
  private static int maxThreads = 200;
  private static final long THREAD_KEEP_ALIVE = 1000 * 60 * 2; //set to 2 minute

  private static final Logger LOG = LoggerFactory.getLogger( IvrScriptTaskService.class );

  private ThreadPoolExecutor service = null;

  static {
    // Runs once during class initialisation, before QueueType builds the pool, so the pool is
    // built with the configured sizes; an exception here fails the whole class initialisation.
    SccAppConfig sccAppConfig = DataService.getInstance().getAppSvcSetting( "interaction" );
    minThreads = sccAppConfig.getInt( "taskMinThreads", minThreads );
    maxThreads = sccAppConfig.getInt( "taskMaxThreads", maxThreads );
  }

  private IvrScriptTaskService( ThreadInfo ti ) {
    LOG.debug( "Creating new task service for {}", ti.threadName );
    service = newService( ti );
  }

  public static IvrScriptTaskService getQueueInstance() {
    return QueueType.QUEUE.getQueue();
  }

  @Override
  public void execute( Runnable task ) {
    // execute queues the Runnable unwrapped, so an exception thrown by the task reaches the worker
    // thread and is reported there.
    service.execute( task );
  }

  /**
   * Lets already queued tasks run, but waits at most 500 ms; tasks still running after that keep
   * going on their threads. service is null afterwards, so execute must not be called again on
   * this instance.
   */
  public void shutdown() {
    try {
      if( service != null ) {
        service.shutdown();
        service.awaitTermination( 500, TimeUnit.MILLISECONDS );
        service = null;
      }
    }
    catch( Exception ex ) {
      LOG.error( "TaskService.shutdown - Exception in ", ex );
    }
  }

  private ThreadPoolExecutor newService( ThreadInfo ti ) {
    ThreadPoolExecutor executor = new ThreadPoolExecutor(
        ti.getMinThreads(), ti.getMaxThreads(),
        ti.getThreadKeepAliveMs(),
        TimeUnit.MILLISECONDS,
        new TaskQueue(),
        new DefaultThreadFactory( ti ) );
    MetricMonitorRegistry.initScriptExecutionQueueMetrics( executor, ti.threadName );
    executor.setRejectedExecutionHandler( new RejectedExecutionHandler() {

      @Override
      public void rejectedExecution( Runnable r, ThreadPoolExecutor executor ) {
        try {
          if( !executor.isShutdown() ) {
            // Reached when the pool already has maxThreads threads and offer refused the task; put
            // places it on the unbounded queue, where it waits for a free thread instead of being
            // dropped. After shutdown the task is discarded without notice.
            executor.getQueue().put( r );
          }
        }
        catch( InterruptedException e ) {
          // Restores the interrupt flag so the submitting thread can see it; the task is not
          // queued in that case.
          Thread.currentThread().interrupt();
        }
      }
    } );

    return executor;
  }

  private static class DefaultThreadFactory implements ThreadFactory {
    private final ThreadGroup group;
    private final AtomicInteger threadNumber = new AtomicInteger( 1 );
    private final String namePrefix;

    public DefaultThreadFactory( ThreadInfo ti ) {
      SecurityManager securityManager = System.getSecurityManager();
      group = ( securityManager != null ) ? securityManager.getThreadGroup() : Thread.currentThread().getThreadGroup();
      namePrefix = ti.getThreadName();
    }

    @Override
    public Thread newThread( Runnable runnable ) {

      StringBuilder sb = new StringBuilder( namePrefix );
      sb.append( threadNumber.getAndIncrement() );

      // Wraps the counter: with maxThreads 200, naming SccProcessor200 leaves the counter at 201,
      // which is reset to 1, so the next thread is named SccProcessor1 again.
      threadNumber.compareAndSet( maxThreads + 1, 1 );

      Thread thread = new Thread( group, runnable, sb.toString(), 0L );
      // Forces non-daemon threads at normal priority whatever the creating thread's settings are,
      // so workers keep the JVM alive until the pool is shut down.
      if( thread.isDaemon() )
        thread.setDaemon( false );
      if( thread.getPriority() != Thread.NORM_PRIORITY )
        thread.setPriority( Thread.NORM_PRIORITY );
      return thread;
    }
  }

  private static class TaskQueue extends LinkedBlockingQueue<Runnable> {
    private static final long serialVersionUID = 1L;

    @Override
    public boolean offer( Runnable e ) {
      // Example with 5 core threads all busy: the next two tasks queue (size 0, then 1); the third
      // finds size 2, offer returns false, and the executor starts a sixth thread instead.
      if( this.size() <= ( 1 ) ) {
        return super.offer( e );
      }
      else {
        return false;
      }
    }
  }

  private enum QueueType {
    /**
     * Creating the enum constant builds the pool, so this happens once, on the first access to
     * QueueType.
     */
    QUEUE( 0, new IvrScriptTaskService( newThreadInfo( "SccProcessor", minThreads, maxThreads, THREAD_KEEP_ALIVE ) ) );

    final IvrScriptTaskService queue;

    QueueType( int type, IvrScriptTaskService queue ) {
      this.queue = queue;
    }

    public IvrScriptTaskService getQueue() {
      return queue;
    }
  }

  private static ThreadInfo newThreadInfo( String threadNamePrefix, int minThreads, int maxThreads, long threadKeepAliveMs ) {
    return new ThreadInfo( threadNamePrefix, minThreads, maxThreads, threadKeepAliveMs );
  }

  private static class ThreadInfo {

    private String threadName;

    private int minThreads;

    private int maxThreads;

    private long threadKeepAliveMs = THREAD_KEEP_ALIVE;

    public ThreadInfo( String threadName, int minThreads, int maxThreads, long threadKeepAliveMs ) {
      this.threadName = threadName;
      this.minThreads = minThreads;
      this.maxThreads = maxThreads;
      this.threadKeepAliveMs = threadKeepAliveMs;
    }

    public String getThreadName() {
      return threadName;
    }

    public int getMinThreads() {
      return minThreads;
    }

    public int getMaxThreads() {
      return maxThreads;
    }

    public long getThreadKeepAliveMs() {
      return threadKeepAliveMs;
    }
  }
}
