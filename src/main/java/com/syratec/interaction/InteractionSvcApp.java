/*
 * Boots the interaction service as a Spring Boot application and pulls in the SccFoundation
 * configuration through @Import alongside auto-configuration and component scanning.
 */
package com.syratec.interaction;

import com.syratec.foundation.SccFoundation;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Import;

@Import(SccFoundation.class)
@SpringBootApplication
public class InteractionSvcApp {

	public static void main(String[] args) {
		SpringApplication.run(InteractionSvcApp.class, args);
	}
}
