/*
 * Declares one start call and one stop call, each taking a string flag.
 */
package com.zenvilio.mobilesentry.lockapp;

public interface IService {
    public void callAppProtectStart(String appFlag);
    public void callAppProtectStop(String appFlag);
}
