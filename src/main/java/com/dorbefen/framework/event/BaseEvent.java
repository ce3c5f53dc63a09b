/*
 * Base type for event payloads, holding an optional sender string.
 */
package com.dorbefen.framework.event;

 public abstract class BaseEvent {
    public String sender;
}
