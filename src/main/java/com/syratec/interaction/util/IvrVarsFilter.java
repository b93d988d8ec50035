/*
 * Holds fixed sets of IVR variable names, filled once in the static block: names to exclude, names
 * whose values are arrays, and names whose values are dates. The maps act as sets, since only key
 * membership is checked. Callers reach the array and date checks through the INSTANCE singleton
 * and read the exclusion map directly.
 */
package com.syratec.interaction.util;

import java.util.HashMap;
import java.util.Map;

public class IvrVarsFilter {
    private static final Map<String, Boolean> ARRAY_MAP = new HashMap<>();
    private static final Map<String, Boolean> DATE_MAP = new HashMap<>();
    /**
     * Holds 16 names; a capacity of 25 keeps them below the resize threshold.
     */
    public static final Map<String, Boolean> BASE_EXCLUSION_MAP = new HashMap<>(25);

    /**
     * Created before the static block fills the maps, which is harmless because the methods read
     * the maps only when called.
     */
    public static final IvrVarsFilter INSTANCE =  new IvrVarsFilter();


    static {
        BASE_EXCLUSION_MAP.put("__ExtContactFields__", true);

        BASE_EXCLUSION_MAP.put("IVR.last_module", true);
        BASE_EXCLUSION_MAP.put("IVR.last_state", true);
        BASE_EXCLUSION_MAP.put("IVR.error_code", true);
        BASE_EXCLUSION_MAP.put("IVR.error_desc", true);

        BASE_EXCLUSION_MAP.put("Omni.published_time", true);
        BASE_EXCLUSION_MAP.put("Omni.start_time", true);
        BASE_EXCLUSION_MAP.put("Omni.interaction_id", true);
        BASE_EXCLUSION_MAP.put("Omni.main_recipient", true);
        BASE_EXCLUSION_MAP.put("Omni.total_body_chars_size", true);
        BASE_EXCLUSION_MAP.put("Omni.total_body_bytes_size", true);
        BASE_EXCLUSION_MAP.put("Omni.source", true);

        BASE_EXCLUSION_MAP.put("Call.language", true);
        BASE_EXCLUSION_MAP.put("Call.mediatype", true);
        BASE_EXCLUSION_MAP.put("Omni.external_id", true);
        BASE_EXCLUSION_MAP.put("Omni.contact_id", true);

        ARRAY_MAP.put("Omni.to", true);

        // Both date names are also in the exclusion map.
        DATE_MAP.put("Omni.published_time", true);
        DATE_MAP.put("Omni.start_time", true);
    }

    private IvrVarsFilter() {

    }

    /**
     * Exact, case-sensitive match on the variable name.
     */
    public boolean isPartOfDateList(String varName) {
        return DATE_MAP.containsKey(varName);
    }

    public boolean isPartOfArrayList(String varName) {
        return ARRAY_MAP.containsKey(varName);
    }

}
