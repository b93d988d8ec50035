/*
 * Default exclusion source that returns the shared base exclusion map from IvrVarsFilter. Channels
 * subclass it to add names.
 */
package com.syratec.interaction.handlers;

import com.syratec.interaction.util.IvrVarsFilter;

import java.util.Map;

class IvrVarsExcludeFactoryImpl implements IvrVarExcludeFactory {

  @Override
  public Map<String, Boolean> getExclusionMap() {
    // Returns the shared map itself, not a copy.
    return IvrVarsFilter.BASE_EXCLUSION_MAP;
  }
}
