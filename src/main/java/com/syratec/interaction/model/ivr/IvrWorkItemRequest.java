/*
 * Wraps one IvrWorkItem, exposed as the workItem bean property; the no-argument constructor leaves
 * it null.
 */
package com.syratec.interaction.model.ivr;

public class IvrWorkItemRequest {

    private IvrWorkItem workItem;

    public IvrWorkItemRequest(){}

    public IvrWorkItemRequest(IvrWorkItem wi) {
        this.workItem = wi;
    }

    public IvrWorkItem getWorkItem() {
        return workItem;
    }

    public void setWorkItem(IvrWorkItem workItem) {
        this.workItem = workItem;
    }
}
