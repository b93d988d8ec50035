/*
 * Base TextIvrFactory with an empty channel name. Each ChannelType constant overrides that name.
 */
package com.syratec.interaction.handlers;

class SessionUrlFactory implements TextIvrFactory {
  @Override
  public String getChannel() {
    return "";
  }
}
