package com.syratec.interaction.handlers.impl;

/**
 * Author flag to maintain VCC Contact and its mapping flag
 *
 */
class AuthorFlag {

    /**
     * Both flags start false and each is set by only one branch of the contact lookup:
     * isVccContact when SCC has no match, hasVccMapping when SCC has one.
     */
    private boolean isVccContact = false;
    private boolean hasVccMapping = false;
    
    /**
     * @return the isVccContact
     */
    public boolean isVccContact() {
        return isVccContact;
    }

    /**
     * @param isVccContact the isVccContact to set
     */
    public void setVccContact(boolean isVccContact) {
        this.isVccContact = isVccContact;
    }

    /**
     * @return the hasVccMapping
     */
    public boolean hasVccMapping() {
        return hasVccMapping;
    }

    /**
     * @param hasVccMapping the hasVccMapping to set
     */
    public void setVccMapping(boolean hasVccMapping) {
        this.hasVccMapping = hasVccMapping;
    }
}
