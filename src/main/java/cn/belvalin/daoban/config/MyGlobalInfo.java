/*
 * Static slots for the shift list and the template list, shared across the process by whatever
 * code assigns them; both start as null.
 */
package cn.belvalin.daoban.config;

import cn.belvalin.daoban.bean.ScheduleBean;
import cn.belvalin.daoban.bean.response.ScheduleTemplateBean;

import java.util.List;

public class MyGlobalInfo {
    public static List<ScheduleBean> scheduleBeans = null;
    public static List<ScheduleTemplateBean> scheduleTemplateBeans = null;
}
