/*
 * An empty class with no fields or methods, so instances carry no data.
 */
package com.syratec.interaction.model.agentconsole;

public class ACTimeoutMessage
{
}
