/*
 * Supplies the IVR variable names a channel excludes, as map keys. IvrVarsType checks only whether
 * a key is present.
 */
package com.syratec.interaction.handlers;

import java.util.Map;

interface IvrVarExcludeFactory {
  public Map<String, Boolean> getExclusionMap();
}
