/*
 * Runs delayed re-queue tasks on one shared scheduled executor. Pool settings come from the
 * "interaction" app setting, read once in the static block, and go into a ThreadInfo that the lone
 * QueueType constant passes to the private constructor. The constructor builds the executor with a
 * custom thread factory, a rejection handler and registered metrics. Callers get the instance from
 * getQueueInstance, pass parameters holding a task, delay and time unit, and call shutdown to stop
 * it.
 */
package com.syratec.interaction.service;

import com.syratec.foundation.SccAppConfig;
import com.syratec.interaction.controller.IvrCallbackController;
import com.syratec.interaction.metrics.MetricMonitorRegistry;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ReQueueTaskService implements BaseTaskService<IvrCallbackController.ReQueueParameters> {
	
	/**
	 * These defaults stay in force when the setting has no requeueMinThreads or requeueMaxThreads
	 * key.
	 */
	private static int minThreads = 0;
	private static int maxThreads = 20;

	private static final long THREAD_KEEP_ALIVE = 120000L;
	
	private static final Logger LOG = LoggerFactory.getLogger(IvrScriptTaskService.class);

	static {
		SccAppConfig sccAppConfig = DataService.getInstance().getAppSvcSetting("interaction");
		
		minThreads = sccAppConfig.getInt("requeueMinThreads", minThreads);
		maxThreads = sccAppConfig.getInt("requeueMaxThreads", maxThreads);
	}
	
	/**
	 * Set once by the constructor and cleared by shutdown, so a second shutdown call does nothing.
	 */
	private ScheduledThreadPoolExecutor service = null;

	private ReQueueTaskService(ThreadInfo ti) {
		LOG.debug("Creating new task service for {}", ti.threadName);
		service = newService(ti);
	}

	/**
	 * QueueType is initialized on first use here, after this class's static block, so its instance
	 * sees the configured thread counts.
	 */
	public static ReQueueTaskService getQueueInstance() {
		return QueueType.QUEUE.getQueue();
	}

	@Override
	public void execute(IvrCallbackController.ReQueueParameters task) {		
		// The task runs once after the delay; because of the remove-on-cancel policy, cancelling
		// it first also takes it off the queue.
		service.schedule(task.getTask(), task.getDelay(), task.getUnit());
	}	

	public void shutdown() {
		
		try {
			if (service != null) {
				
				service.shutdown();
				// Waits at most 500 ms and ignores the result; the field is cleared either way.
				service.awaitTermination(500, TimeUnit.MILLISECONDS);
				service = null;
			}
		}
		catch (Exception ex) {
			LOG.error("TaskService.shutdown - Exception in ", ex);
		}
	}

	private ScheduledThreadPoolExecutor newService(ThreadInfo ti) {
		
		ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(ti.getMinThreads(),
				new DefaultThreadFactory(ti),new RejectedExecutionHandler() { //Default policy is AbortPolicy
					@Override
					public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
						// re-enqueue the rejected task unless the executor is shutting down
						try {
							// Puts the task back into the work queue, blocking until there is
							// room; after shutdown the task is dropped, and an interrupted put
							// restores the interrupt flag and loses the task.
							if(!executor.isShutdown()){
								executor.getQueue().put(r);
							}
						} catch (InterruptedException e) {
							Thread.currentThread().interrupt();
						}
					}
				});
		scheduler.setRemoveOnCancelPolicy(true);
		MetricMonitorRegistry.initRetryQueueMetrics(scheduler, ti.threadName);
		return scheduler;
	}

	private static class DefaultThreadFactory implements ThreadFactory {

		private final ThreadGroup group;
		private final AtomicInteger threadNumber = new AtomicInteger(1);
		private final String namePrefix;

		public DefaultThreadFactory(ThreadInfo ti) {

			SecurityManager securityManager = System.getSecurityManager(); 
			// Threads join the security manager's group when one is installed, otherwise the
			// creating thread's group.
			group = (securityManager != null) ?
					securityManager.getThreadGroup() :
					Thread.currentThread().getThreadGroup();

					namePrefix = ti.getThreadName();
		}

		@Override
		public Thread newThread(Runnable runnable) {

			StringBuilder sb = new StringBuilder(namePrefix);
			sb.append(threadNumber.getAndIncrement());
			// Wraps the name counter: with maxThreads 20, names run SccProcessor1 to
			// SccProcessor20, then the counter reaches 21 and is set back to 1.
			threadNumber.compareAndSet(maxThreads + 1, 1);

			Thread thread = new Thread(group, runnable, sb.toString(), 0L);

			if (thread.isDaemon()) {
				thread.setDaemon(false);
			}        

			if (thread.getPriority() != Thread.NORM_PRIORITY) {
				thread.setPriority(Thread.NORM_PRIORITY);
			}

			return thread;
		}
	}

	private enum QueueType {

		/**
		 * The only constant, so one service instance exists.
		 */
		QUEUE(0, new ReQueueTaskService(newThreadInfo(
				"SccProcessor", minThreads, maxThreads, THREAD_KEEP_ALIVE)));

		final ReQueueTaskService queue;

		private QueueType(int type, ReQueueTaskService queue) {
			this.queue = queue;
		}

		public ReQueueTaskService getQueue() {
			return queue;
		}
	}

	private static ThreadInfo newThreadInfo(String threadNamePrefix,
			int minThreads, int maxThreads, long threadKeepAliveMs) {

		return new ThreadInfo(threadNamePrefix, minThreads, maxThreads, threadKeepAliveMs);
	}

	private static class ThreadInfo {

		private String threadName;
		private int minThreads;
		private int maxThreads;
		private long threadKeepAliveMs = THREAD_KEEP_ALIVE;

		public ThreadInfo(String threadName, int minThreads,
				int maxThreads, long threadKeepAliveMs) {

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
