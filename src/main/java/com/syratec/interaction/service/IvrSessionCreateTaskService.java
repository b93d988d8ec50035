/*
 * Keeps two separate thread pools, one for email tasks and one for omni tasks, both sized from the
 * "interaction" app settings (defaults 5 and 200) and told apart by thread-name prefix. Both pools
 * are built together when either getter first touches QueueType. Each pool's priority queue
 * accepts a task through offer only while it holds at most one, so the executor adds threads up to
 * the maximum before queuing more. After that the rejection handler puts overflow tasks straight
 * into the queue. Queued tasks leave in natural order, so any task that reaches a queue must
 * implement Comparable.
 */
package com.syratec.interaction.service;

import com.syratec.foundation.SccAppConfig;
import com.syratec.interaction.metrics.MetricMonitorRegistry;

import java.util.concurrent.PriorityBlockingQueue;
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
public final class IvrSessionCreateTaskService implements BaseTaskService<Runnable> {
  private static int minThreads = 5;
  private static int maxThreads = 200;
  private static final long THREAD_KEEP_ALIVE = 1000 * 60 * 2; //set to 2 minute

  private static final Logger LOG = LoggerFactory.getLogger( IvrSessionCreateTaskService.class );

  private ThreadPoolExecutor service = null;

  static {
    // Runs during class initialisation, before QueueType creates either pool, so both pools get
    // the configured sizes; an exception here fails class initialisation.
    SccAppConfig sccAppConfig = DataService.getInstance().getAppSvcSetting( "interaction" );
    minThreads = sccAppConfig.getInt( "taskMinThreads", minThreads );
    maxThreads = sccAppConfig.getInt( "taskMaxThreads", maxThreads );
  }

  private IvrSessionCreateTaskService( ThreadInfo ti ) {
    LOG.debug( "Creating new task service for {}", ti.threadName );
    service = newService( ti );
  }

  public static IvrSessionCreateTaskService getOmniQueueInstance() {
    return QueueType.OMNI_QUEUE.getQueue();
  }

  public static IvrSessionCreateTaskService getEmailQueueInstance() {
    return QueueType.EMAIL_QUEUE.getQueue();
  }

  @Override
  public void execute( Runnable task ) {
    service.execute( task );
  }

  /**
   * Allows at most 500 ms for queued and running tasks to finish before returning; work still
   * running continues. Each pool is shut down separately, and execute must not be called on an
   * instance after this, since service is then null.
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
    MetricMonitorRegistry.initMetrics( executor, ti.threadName );

    executor.setRejectedExecutionHandler( new RejectedExecutionHandler() {

      @Override
      public void rejectedExecution( Runnable r, ThreadPoolExecutor executor ) {
        try {
          // Only runs when the pool already has maxThreads threads and offer refused the task; the
          // overridden put adds it with no size check. After shutdown the task is dropped without
          // notice.
          if( !executor.isShutdown() ) {
            executor.getQueue().put( r );
          }
        }
        catch( InterruptedException e ) {
          // Keeps the interrupt status visible to the submitting thread; the task is not queued in
          // that case.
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

      // Wraps the counter: with maxThreads 200, after Email_SccProcessor200 the counter is reset
      // from 201 to 1, so the next name is Email_SccProcessor1.
      threadNumber.compareAndSet( maxThreads + 1, 1 );

      Thread thread = new Thread( group, runnable, sb.toString(), 0L );
      // Workers are always non-daemon at normal priority, regardless of the submitting thread's
      // group settings.
      if( thread.isDaemon() )
        thread.setDaemon( false );
      if( thread.getPriority() != Thread.NORM_PRIORITY )
        thread.setPriority( Thread.NORM_PRIORITY );
      return thread;
    }
  }

  private static class TaskQueue extends PriorityBlockingQueue<Runnable> {
    private static final long serialVersionUID = 1L;

    @Override
    public boolean offer( Runnable e ) {
      // With no comparator, the queue uses natural ordering, so a task that is not Comparable
      // makes offer throw ClassCastException, and the least task is taken first. Example with all
      // core threads busy: two tasks queue, and the third sees size 2 and is refused, so a new
      // thread starts.
      if( this.size() <= ( 1 ) ) {
        return super.offer( e );
      }
      else {
        return false;
      }
    }

    /**
     * PriorityBlockingQueue.put calls offer, so put adds the task directly and never refuses it.
     */
    @Override
    public void put( Runnable e ) {
      super.offer( e );
    }
  }

  private enum QueueType {
    /**
     * Each constant builds its own executor when the enum initialises, so calling either getter
     * creates both pools.
     */
    EMAIL_QUEUE( 0, new IvrSessionCreateTaskService( newThreadInfo( "Email_SccProcessor", minThreads, maxThreads, THREAD_KEEP_ALIVE ) ) ),
    OMNI_QUEUE( 1, new IvrSessionCreateTaskService( newThreadInfo( "Omni_SccProcessor", minThreads, maxThreads, THREAD_KEEP_ALIVE ) ) );

    final IvrSessionCreateTaskService queue;

    QueueType( int type, IvrSessionCreateTaskService queue ) {
      this.queue = queue;
    }

    public IvrSessionCreateTaskService getQueue() {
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
