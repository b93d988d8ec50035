/*
 * Resolves which IVR variables a channel leaves out, keyed by media type. Each constant holds an
 * exclusion factory: email extends the base set with its own Omni fields, chat uses the base set,
 * and case reuses chat's factory. getIvrTypeByMediaType picks the constant, and isVarExcluded
 * tests a key against that constant's map.
 */
package com.syratec.interaction.handlers;

import com.syratec.interaction.util.IvrVarsFilter;
import com.syratec.text.common.MediaType;

import java.util.HashMap;
import java.util.Map;

public enum IvrVarsType {
  EMAIL_CHANNEL(MediaType.EMAIL.getId(), new IvrVarsExcludeFactoryImpl() {
        @Override
        public Map<String, Boolean> getExclusionMap() {
          // Copies the base map on every call, so the email additions do not reach the shared base
          // set used by chat and case.
          Map<String, Boolean> exclusionMap = new HashMap<>(IvrVarsFilter.BASE_EXCLUSION_MAP);
          exclusionMap.put("Omni.email", true);
          exclusionMap.put("Omni.name", true);
          exclusionMap.put("Omni.subject", true);
          exclusionMap.put("Omni.question", true);
          exclusionMap.put("Omni.to", true);

          return exclusionMap;
        }
      }),
  CHAT_CHANNEL(MediaType.CHAT.getId(), new IvrVarsExcludeFactoryImpl()),
  /**
   * Enum constants are created in declaration order, so CHAT_CHANNEL already exists here and its
   * factory can be reused.
   */
  CASE_CHANNEL(MediaType.CASE.getId(), CHAT_CHANNEL);

  final int mediaType;
  final IvrVarExcludeFactory varExcludeFact;

  IvrVarsType(int mediaType, IvrVarsType varsType) {
    this.mediaType = mediaType;
    this.varExcludeFact = varsType.varExcludeFact;
  }

  IvrVarsType(int mediaType, IvrVarExcludeFactory varExcludeFact) {
    this.mediaType = mediaType;
    this.varExcludeFact = varExcludeFact;
  }

  /**
   * @return true if the variable key is in this channel's exclusion map
   */
  public boolean isVarExcluded(String key) {
    // Only key presence matters, so a key mapped to false still counts as excluded. For email, the
    // map is rebuilt on each call.
    return varExcludeFact.getExclusionMap().containsKey(key);
  }

  /**
   * Returns null for any media type other than chat, email or case, so callers need a null check
   * before calling isVarExcluded.
   */
  public static IvrVarsType getIvrTypeByMediaType(int mediaType) {
    switch (MediaType.getMediaTypeFromInt(mediaType)) {
      case CHAT:
        return CHAT_CHANNEL;
      case EMAIL:
        return EMAIL_CHANNEL;
      case CASE:
        return CASE_CHANNEL;
      default:
        return null;
    }
  }
}
