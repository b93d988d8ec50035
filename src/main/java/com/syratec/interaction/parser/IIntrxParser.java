/*
 * Contract for building a typed result from a message and its body text.
 */
package com.syratec.interaction.parser;

import com.syratec.interaction.model.F9IntrxMessage;

public interface IIntrxParser<T> {
	
	T parse(F9IntrxMessage msg, String body);
	
}
