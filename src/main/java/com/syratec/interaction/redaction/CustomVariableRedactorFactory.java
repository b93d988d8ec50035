/*
 * Supplies one shared factory that builds a CustomVariableRedactor from the rules that the
 * inherited getRules returns for a tenant and profile.
 */
package com.syratec.interaction.redaction;

import com.syratec.foundation.SccAppContextUtil;
import com.syratec.foundation.redaction.RedactorFactory;
import com.syratec.foundation.redaction.service.RedactionDataService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomVariableRedactorFactory extends RedactorFactory {

	private static final Logger LOGGER = LoggerFactory.getLogger(CustomVariableRedactorFactory.class);

	private static final CustomVariableRedactorFactory INSTANCE = new CustomVariableRedactorFactory();
	/**
	 * This is looked up once, while INSTANCE is built during class initialization, so the
	 * application context must be ready before this class is first used.
	 */
	protected final RedactionDataService redactionDataSvc = SccAppContextUtil.getService(RedactionDataService.class);

	private CustomVariableRedactorFactory() {
		LOGGER.debug("Instantiating RedactorFactory...");
	}

	public static CustomVariableRedactorFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * Each call builds a new redactor from the rules fetched then; no redactor is cached here.
	 */
	public CustomVariableRedactor findByProfileId(Long tenantId, Long profileId) {
		return new CustomVariableRedactor(getRules(tenantId, profileId));
	}
}
