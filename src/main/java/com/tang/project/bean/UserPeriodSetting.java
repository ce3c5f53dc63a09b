package com.tang.project.bean;

/**
 * The user's period settings, held in GlobalInfo.userPeriodSetting.
 */
public class UserPeriodSetting {
}
