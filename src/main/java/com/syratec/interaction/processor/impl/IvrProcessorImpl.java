/*
 * Hands each IVR callback message to the executor returned by
 * IvrScriptTaskService.getQueueInstance(), wrapped in a task that passes it to the handler manager
 * qualified "IvrScriptHandlerManagerImpl". The task class is an inner class, so every task it
 * creates uses this service's handlerMgr.
 */
package com.syratec.interaction.processor.impl;

import com.syratec.interaction.handlers.IHandlerManager;
import com.syratec.interaction.model.F9IntrxMessage;
import com.syratec.interaction.processor.IvrProcessor;
import com.syratec.interaction.service.IvrScriptTaskService;
import com.syratec.interaction.util.InteractionUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * Main class to handle IVR callback
 */
@Service
public class IvrProcessorImpl implements IvrProcessor {
	private static final Logger LOG = LoggerFactory.getLogger(IvrProcessorImpl.class);
	// spring autowire will pick this up as the callback handler manager 
	@Autowired
	@Qualifier("IvrScriptHandlerManagerImpl")
    IHandlerManager handlerMgr;
	
	@Override
    public void process(F9IntrxMessage message) {
		// A new task wraps each message, and the queue runs it; this method does not call the
		// handlers itself.
		IvrScriptTaskService.getQueueInstance().execute(new IvrScriptProcessorTask(message));
    }
	
	/**
	 * This is a non-static inner class so run() can reach the enclosing service's handlerMgr; its
	 * getters read straight from the wrapped message.
	 */
	public class IvrScriptProcessorTask implements Runnable {
		F9IntrxMessage message;
		
		IvrScriptProcessorTask(F9IntrxMessage message) {
			this.message = message;
		}
		
		public Long getCampaignId() {
			return message.getCampaignId();
		}
		
		public Long getTenantId() {
			return message.getTenantId();
		}
		
		public Long getDomainId() {
			return message.getDomainId();
		}

		public int getMediaType() {
			return message.getMediaType();
		}
		
		@Override
    	public void run() {
    		LOG.debug("Handling callback for interaction message for {}...", InteractionUtil.getMsgId4Log(message));
        	// The handler manager receives the same message object that process() was given.
        	handlerMgr.executeHandlers(message);
		}
	}
}
