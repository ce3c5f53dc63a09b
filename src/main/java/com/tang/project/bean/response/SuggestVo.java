package com.tang.project.bean.response;

/**
 * The server's answer to a feedback message.
 */
public class SuggestVo {

}
