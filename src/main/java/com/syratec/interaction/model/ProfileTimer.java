/*
 * Measures wall-clock milliseconds since construction; each getElapsedTime call reads the clock
 * again.
 */
package com.syratec.interaction.model;

public class ProfileTimer {

	private long start;

	public ProfileTimer() {
		start = System.currentTimeMillis();
	}

	public long getElapsedTime() {
		return (System.currentTimeMillis() - start);
	}
}
