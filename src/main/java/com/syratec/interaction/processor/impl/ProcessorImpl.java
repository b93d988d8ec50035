/*
 * Routes new-interaction work onto task queues from IvrSessionCreateTaskService and, when a task
 * runs, passes an F9IntrxMessage to the handler manager qualified "HandlerManagerImpl". process()
 * corrects the media type from the work item source and raises the priority one level. It then
 * sends email to the email queue and every other media type to the omni queue. processFromKafka()
 * queues a task on the omni queue that looks up the tenant, creates the interaction if the DB
 * lacks it, builds a message from the event and runs the handlers. Both task types compare in
 * reverse priority order so higher values sort first. verifyConnection() separately probes the IVR
 * URL, the databases, RabbitMQ and the Kafka bootstrap servers.
 */
package com.syratec.interaction.processor.impl;

import com.syratec.db.model.Five9TenantInfo;
import com.syratec.foundation.SccAppConfig;
import com.syratec.foundation.SccAppConfigService;
import com.syratec.foundation.SccAppContextUtil;
import com.syratec.foundation.rmq.RabbitMqService;
import com.syratec.interaction.handlers.IActionHandler;
import com.syratec.interaction.handlers.IHandlerManager;
import com.syratec.interaction.handlers.impl.action.CreateInteractionHandlerSvc;
import com.syratec.interaction.metrics.MetricMonitorRegistry;
import com.syratec.interaction.model.ConnectionInfo;
import com.syratec.interaction.model.F9IntrxMessage;
import com.syratec.interaction.processor.IProcessor;
import com.syratec.interaction.service.DataService;
import com.syratec.interaction.service.IvrSessionCreateTaskService;
import com.syratec.interaction.util.InteractionUtil;
import com.syratec.interaction.util.IvrUtil;
import com.syratec.text.api.InteractionBody;
import com.syratec.text.api.TextEvent;
import com.syratec.text.common.MediaType;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.net.telnet.TelnetClient;
import org.apache.kafka.clients.ClientDnsLookup;
import org.apache.kafka.clients.ClientUtils;
import org.apache.kafka.common.utils.Utils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * Main class to handle new interaction
 */
@Service
public final class ProcessorImpl implements IProcessor {
	private static final Logger logger = LoggerFactory.getLogger(ProcessorImpl.class);
  
    /**
     * Both inner task classes reach this field through the enclosing instance.
     */
    @Autowired
	@Qualifier("HandlerManagerImpl")
    IHandlerManager handlerMgr;
    
	@Override
	public void processFromKafka(TextEvent<InteractionBody> textEvent) {
		executeExternalTask(createIntrxAndProcessTask(textEvent));
	}
	
	@Override
    public void process(F9IntrxMessage message) {
		// This must run before the switch below, because the corrected media type decides which
		// queue gets the task.
		validateMediaType(message);
		
		// The priority moves up one step, for example LOW (1) becomes MEDIUM (3) and IMMEDIATE
		// stays IMMEDIATE; a null priority would throw NullPointerException here.
		message.setPriority(message.getPriority().getNextPriority()); // Reset to next above priority
		
		// Only EMAIL is routed to the email queue, and any other value goes to the omni queue.
		switch (MediaType.getMediaTypeFromInt(message.getMediaType())) {
		case EMAIL://email
			executeEmailTask(newIntrxTask(message));
			break;
		default: 
			// All other media types go to the omni queue
			executeOmniTask(newIntrxTask(message));
			break;
		}
	}
	
	/**
	 * The media type is overridden only for the three known sources; a null work item request or a
	 * blank source returns early and leaves it untouched, and unknown sources keep whatever value
	 * was already set.
	 */
	private void validateMediaType(F9IntrxMessage message) {
		if (message.getWorkItemRequest() == null) return;
		
		String msgSource = message.getWorkItemRequest().getSource();
		if (msgSource == null || msgSource.trim().length() == 0) return;
		
		switch (msgSource) {
		case "EMAIL_WEB_FORM":
		case "EMAIL_SERVER":
			message.setMediaType(MediaType.EMAIL.getId());
			break;
		case "FIVE9_CHAT":
			message.setMediaType(MediaType.CHAT.getId());
			break;
		default:
			break;
		}
		// This is reached only with a non-blank source, so the warning covers messages whose
		// source was not mapped and whose media type is still -1.
		if(message.getMediaType().intValue() == -1) {
			logger.warn("Mediatype is not set for tenant:[{}], interaction:[{}], msgSource:[{}]", 
					message.getTenantId(), message.getInteractionId(), msgSource);
		}
	}
	
	private ProcessorExternalTask createIntrxAndProcessTask(TextEvent<InteractionBody> textEvent) {
		return new ProcessorExternalTask(textEvent);
	}
	
	private ProcessorTask newIntrxTask(F9IntrxMessage message) {
		return new ProcessorTask(message);
	}
	
	private void executeOmniTask(ProcessorTask task) {
		IvrSessionCreateTaskService.getOmniQueueInstance().execute(task);
	}
	
	private void executeEmailTask(ProcessorTask task) {
		IvrSessionCreateTaskService.getEmailQueueInstance().execute(task);
	}
	
	/**
	 * External tasks share the omni queue with non-email ProcessorTasks.
	 */
	private void executeExternalTask(ProcessorExternalTask task) {
		IvrSessionCreateTaskService.getOmniQueueInstance().execute(task);
	} 
	
	/**
	 * The priority field stays 0 until run() assigns it, so a task waiting in the queue compares
	 * as priority 0.
	 */
	private class ProcessorExternalTask implements Runnable, Comparable<ProcessorExternalTask> {
		TextEvent<InteractionBody> textEvent;
		int priority;
		
		public ProcessorExternalTask(TextEvent<InteractionBody> textEvent) {
			this.textEvent = textEvent;
		}

		@Override
		public void run() {
			logger.debug("Handling new interaction event for {}", InteractionUtil.getKafkaActionMsgId4Log(textEvent));
			
			InteractionBody body = textEvent.getBody();
			// A null body ends the task without creating an interaction or calling any handler.
			if (body == null) {
				logger.debug("Body is null for {}", InteractionUtil.getKafkaActionMsgId4Log(textEvent));
				return; // ignore garbage messages
			}

			DataService dataSvc = DataService.getInstance();
			Five9TenantInfo tenantInfo = dataSvc.getTenantInfoByDomainId(textEvent.getDomainId());

			// Create the interaction if it does not exist in the DB yet
			if (!dataSvc.interactionExisted(tenantInfo.getTenantId(), textEvent.getInteractionId())) {
				//Create interaction
				IActionHandler<TextEvent<InteractionBody>> actionHandler = SccAppContextUtil.getService(CreateInteractionHandlerSvc.class);
				// The interaction is created before the message is built and the handlers run.
				actionHandler.process(textEvent.getDomainId(), textEvent.getUserId(), textEvent.getInteractionId(), textEvent);
			}
			
			F9IntrxMessage message = new F9IntrxMessage(-1L, textEvent.getDomainId(), "", textEvent.getInteractionId());
			
			// The priority comes from the new message's default, not from the event.
			priority = message.getPriority().getValue(); // External event

			message.setMessageType(textEvent.getEventType());
			message.setTenantId(tenantInfo.getTenantId());
			
			message.setTextEvent(textEvent);
			// Media type and external id come from the body as given; this path skips
			// validateMediaType and the priority bump used by process().
			message.setMediaType(body.getMediaType());
			message.setExternalId(body.getExternalId());
			
			handlerMgr.executeHandlers(message);
		}
		
		public int getPriority() {
			return priority;
		}

		@Override
		public int compareTo(ProcessorExternalTask o) {
			// The operands are reversed: a task of priority 5 compared with one of 1 returns a
			// negative value, so in natural (ascending) order the higher priority comes first.
			return Integer.compare(o.getPriority(), getPriority());
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// The enclosing service and priority are part of the hash; because run() changes
			// priority, a task's hash and equality differ before and after it runs.
			result = prime * result + getEnclosingInstance().hashCode();
			result = prime * result + priority;
			result = prime * result + ((textEvent == null) ? 0 : textEvent.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			ProcessorExternalTask other = (ProcessorExternalTask) obj;
			if (!getEnclosingInstance().equals(other.getEnclosingInstance()))
				return false;
			if (priority != other.priority)
				return false;
			if (textEvent == null) {
				if (other.textEvent != null)
					return false;
			} else if (!textEvent.equals(other.textEvent))
				return false;
			return true;
		}

		private ProcessorImpl getEnclosingInstance() {
			return ProcessorImpl.this;
		}
		
		
	}
	
	/**
	 * Unlike the external task, the priority is read live from the message on each call.
	 */
	private class ProcessorTask implements Runnable, Comparable<ProcessorTask> {
		F9IntrxMessage message;
		
		ProcessorTask(F9IntrxMessage message) {
			this.message = message;
		}
		
		public int getPriority() {
			return message.getPriority().getValue();
		}
		
		@Override
		public int compareTo(ProcessorTask o) {
			return Integer.compare(o.getPriority(), getPriority());
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + getEnclosingInstance().hashCode();
			result = prime * result + ((message == null) ? 0 : message.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			ProcessorTask other = (ProcessorTask) obj;
			if (!getEnclosingInstance().equals(other.getEnclosingInstance()))
				return false;
			if (message == null) {
				if (other.message != null)
					return false;
			} else if (!message.equals(other.message))
				return false;
			return true;
		}

		@Override
    	public void run() {
    		logger.debug("Handling new interaction message for {}...", InteractionUtil.getMsgId4Log(message));
    		// The metric timer records how long the handler chain takes for this message.
    		MetricMonitorRegistry.getTimer()
    		.record(() -> {
    			handlerMgr.executeHandlers(message);
        	});
		}

		private ProcessorImpl getEnclosingInstance() {
			return ProcessorImpl.this;
		}
		
	}
	
	/**
	 * Task priority levels; higher values are processed first.
	 */
	public enum Priority {
		NONE(0),
		LOW(1),
		MEDIUM(3),
		HIGH(5),
		MAJOR(7),
		IMMEDIATE(10);

		int priorityValue;
		Priority(int value) {
			priorityValue = value;
		}
		
		int getValue() {
			return priorityValue;
		}
		
		/**
		 * Each level steps to the next higher one, and IMMEDIATE saturates at itself; the default
		 * branch is reached by none of the declared constants.
		 */
		Priority getNextPriority() {
			switch (this) {
				case NONE : return Priority.LOW;
				case LOW : return Priority.MEDIUM;
				case MEDIUM: return Priority.HIGH;
				case HIGH: return Priority.MAJOR;
				case MAJOR: return Priority.IMMEDIATE;
				case IMMEDIATE: return Priority.IMMEDIATE;
				default: return Priority.MEDIUM;
			}
		}
	}

	@Override
	public ConnectionInfo verifyConnection() {
		ConnectionInfo connInfo = new ConnectionInfo();
		connInfo.setIvrConnInfo("PASSED");
		try {
			URL url = new URL(IvrUtil.getTestIvrUrl());
			HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
			urlConn.connect();
			if (urlConn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				// A non-200 reply records its code, for example "FAILED: 503".
				connInfo.setIvrConnInfo("FAILED: " + urlConn.getResponseCode());
			}
			urlConn.disconnect();
		} catch (Exception e) {
			connInfo.setIvrConnInfo("FAILED: " + e.getMessage());
		}

		// The database status strings are copied as-is from DataService.testDB().
		ConnectionInfo dbConnInfo = DataService.getInstance().testDB();
		connInfo.setSccDBInfo(dbConnInfo.getSccDBInfo());
		connInfo.setVccDBInfo(dbConnInfo.getVccDBInfo());
	
		connInfo.setRmqConnInfo("PASSED");
		try {
			if (!RabbitMqService.testConnection()) {
				connInfo.setRmqConnInfo("FAILED");
			}
		} catch (Exception ex) {
			connInfo.setRmqConnInfo("FAILED: " + ex.getMessage());
		}
		
		//check Kafka, Bootstrap server:
		SccAppConfigService appConfigSvc = SccAppContextUtil.getAppConfigService();
		// Missing "kafka" settings mark Kafka as FAILED without any network attempt.
		SccAppConfig appCfg = appConfigSvc.getAppSettings().getHMObject("kafka");
		if (appCfg == null) {
			connInfo.setKafkaConnInfo("FAILED");
		} else {
			try {
					String kafkaBootstrapServers = appCfg.getString("bootstrap_servers");
					List<String> addressList = Arrays.asList(kafkaBootstrapServers.split(","));
					// A malformed or unresolvable address throws here, and the outer catch records
					// FAILED.
					ClientUtils.parseAndValidateAddresses(addressList, ClientDnsLookup.USE_ALL_DNS_IPS);
					TelnetClient client = new TelnetClient();
					// The 5000 ms connect timeout applies to each broker attempt separately.
					client.setConnectTimeout(5000);
					
					// Brokers are tried in list order; the first one that accepts a connection
					// sets PASSED and ends the loop, and each failure sets FAILED before the next
					// address is tried, so the result is PASSED if any broker is reachable.
					for(String address: addressList) {
						try {
							client.connect(Utils.getHost(address), Utils.getPort(address));
							client.disconnect();
							connInfo.setKafkaConnInfo("PASSED");
							break;
						} catch(Exception e) {
							connInfo.setKafkaConnInfo("FAILED");
						}
					}
			  } catch (Exception e) {
				  connInfo.setKafkaConnInfo("FAILED");
			  } 
		}
			   
		return connInfo;
	}

}
