/*
 * Single no-argument callback that signals a permission has been granted.
 */
package com.tang.project.listener;

public interface IOnGrantedPermission {
    void granted();
}
