package cn.belvalin.daoban.bean.request;

import com.tang.project.bean.request.UserRequestBean;

/**
 * The request body of the shift list: the user and device fields every request carries.
 */
public class ScheduleModelBean extends UserRequestBean {
}
