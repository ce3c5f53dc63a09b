/*
 * Callback contract that hands one untyped data object to a registered listener.
 */
package com.tang.project.listener;

public interface ICommonListener {

    void update(Object data);

}
