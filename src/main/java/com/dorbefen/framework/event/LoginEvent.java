/*
 * Event carrying a login status flag; the one-argument constructor leaves the inherited sender
 * null.
 */
package com.dorbefen.framework.event;

 public class LoginEvent extends BaseEvent {
    public boolean loginStatus;

    public LoginEvent(boolean loginStatus) {
        this.loginStatus = loginStatus;
    }

    public LoginEvent(boolean loginStatus, String sender) {
        this.loginStatus = loginStatus;
        this.sender = sender;
    }
}
