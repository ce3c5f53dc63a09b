package com.tang.project.bean.request;

/**
 * A weather request for the current user.
 */
public class WeatherRequestBean extends UserRequestBean {
}
