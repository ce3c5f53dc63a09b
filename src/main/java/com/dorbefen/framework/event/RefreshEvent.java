/*
 * Event carrying an integer data type code; sender stays null unless passed.
 */
package com.dorbefen.framework.event;

 public class RefreshEvent extends BaseEvent {
    public int dataType;

    public RefreshEvent(int dataType) {
        this.dataType = dataType;
    }

    public RefreshEvent(int dataType, String sender) {
        this.dataType = dataType;
        this.sender = sender;
    }
}
