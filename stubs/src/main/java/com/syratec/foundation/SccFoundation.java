package com.syratec.foundation;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * Stand-in for the outside foundation library's configuration (not served by any registry): it
 * makes the stand-in beans of the foundation, database and repository libraries.
 */
@Configuration
@ComponentScan({"com.syratec.foundation", "com.syratec.db", "com.syratec.repo"})
public class SccFoundation {
}
