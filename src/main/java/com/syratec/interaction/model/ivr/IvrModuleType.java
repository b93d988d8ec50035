package com.syratec.interaction.model.ivr;

/**
 * Lists the IVR module kinds and maps a module name given as text to one of them, with MOD_UNKNOWN
 * for anything not recognised.
 */
public enum IvrModuleType {
    MOD_INPUT(0),
    MOD_VOICEINPUT(1),
    MOD_HANGUP(2),
    MOD_ST(3),
    MOD_PLAY(4),
    AGENT_TRANSFER(5),
    MOD_IVA(6),
    MOD_UNKNOWN(-1);

    /**
     * The number given to each constant is not kept, so only the constant itself identifies a
     * module.
     */
    IvrModuleType(int type) {
    }

    public static IvrModuleType getModule(String modName) {
        // Lowercasing first makes the match case-insensitive, so "SkillTransfer" returns MOD_ST. A
        // null name throws NullPointerException here.
        String newMod = modName.toLowerCase();
        switch (newMod) {
            case "input":
                return IvrModuleType.MOD_INPUT;
            case "voiceinput":
                return IvrModuleType.MOD_VOICEINPUT;
            case "hangup":
                return IvrModuleType.MOD_HANGUP;
            case "skilltransfer":
                return IvrModuleType.MOD_ST;
            case "play":
                return IvrModuleType.MOD_PLAY;
            case "iva":
                return IvrModuleType.MOD_IVA;
            case "agenttransfer":
                return IvrModuleType.AGENT_TRANSFER;
            default:
                return IvrModuleType.MOD_UNKNOWN;
        }
    }
}
