/*
 * Redacts the values of a call-variable map in place: each non-null value is turned into its
 * string form and run through the rule-based redactString inherited from Redactor.
 */
package com.syratec.interaction.redaction;

import com.syratec.foundation.redaction.RedactionRule;
import com.syratec.foundation.redaction.Redactor;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomVariableRedactor extends Redactor {

	private static final Logger LOGGER = LoggerFactory.getLogger(CustomVariableRedactor.class);

	public CustomVariableRedactor(List<RedactionRule> rules) {
		super(rules);
	}
	
	public void redactCAVs(Map<String,Object> ivrCallVars) {
		LOGGER.debug("Redacting CAVs");
		for (Map.Entry<String,Object> entry : ivrCallVars.entrySet()) {
			// Null values are left as null; every other value is replaced by a String, so its
			// original type is lost.
			if (entry.getValue() != null) {
				entry.setValue(redactString(entry.getValue().toString()));
			}
		}
	}
	
}
