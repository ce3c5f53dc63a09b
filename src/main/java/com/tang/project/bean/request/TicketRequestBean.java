package com.tang.project.bean.request;

/**
 * A permission (ticket) check for the current user.
 */
public class TicketRequestBean extends UserRequestBean {
}
