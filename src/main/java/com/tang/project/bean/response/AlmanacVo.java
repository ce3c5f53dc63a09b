package com.tang.project.bean.response;

/**
 * The almanac of one date.
 */
public class AlmanacVo {

}
