/*
 * Stores shift-schedule templates in the local database through LitePal and maps them to and from
 * JSON with Gson. shortName is the key that saveAll and both lookups query by. saveAll stamps the
 * update time, then either updates the row whose shortName matches or saves the shift list before
 * inserting a new template. getScheduleBeans returns every template, newest update first. Each
 * query catches its exception, prints it and returns null.
 */
package cn.belvalin.daoban.bean.response;

import cn.belvalin.daoban.bean.ScheduleBean;
import cn.belvalin.daoban.bean.request.CycleShiftBean;

import com.google.gson.annotations.SerializedName;
import com.tang.project.bean.BaseLitePalSupport;
import com.tang.project.utils.DateUtils;

import java.util.List;

import org.litepal.LitePal;

public class ScheduleTemplateBean extends BaseLitePalSupport {
    private String scheduleTemplateName;//模版名称
    private Long startDay;//模版开始
    private Long endDay;//模版结束
    private Integer templatePeriod;//模版周期（天数）
    private String packageName;//搞表所属微信id
    /**
     * The JSON key "id" fills serverId, and the local row id travels as "myId", so server and
     * local identifiers do not overwrite each other.
     */
    @SerializedName("id")
    private String serverId;//搞表服务器网络id
    @SerializedName("myId")
    private long id;//软件本地id
    private String updateTime;//更新时间
    private String shortName;//标识位，用于本地数据库唯一性，无其他作用
    /**
     * These are the shift rows linked to this template. saveAll fills the list from
     * ScheduleBean.saveAll, and the eager finds below (the true argument) load it together with
     * the template.
     */
    private List<ScheduleBean> list;//班次数据

    public ScheduleTemplateBean(String scheduleTemplateName) {
        this.scheduleTemplateName = scheduleTemplateName;
    }
    public ScheduleTemplateBean() {
    }
    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public Long getEndDay() {
        return endDay;
    }

    public void setEndDay(Long endDay) {
        this.endDay = endDay;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }




    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getScheduleTemplateName() {
        return scheduleTemplateName;
    }

    public void setScheduleTemplateName(String scheduleTemplateName) {
        this.scheduleTemplateName = scheduleTemplateName;
    }

    public Long getStartDay() {
        return startDay;
    }

    public void setStartDay(Long startDay) {
        this.startDay = startDay;
    }

    public Integer getTemplatePeriod() {
        return templatePeriod;
    }

    public void setTemplatePeriod(Integer templatePeriod) {
        this.templatePeriod = templatePeriod;
    }

    public List<ScheduleBean> getList() {
        return list;
    }

    public void setList(List<ScheduleBean> list) {
        this.list = list;
    }

    /**
     * Loads all templates with their shifts, ordered by updateTime descending. Because updateTime
     * is a String, the stored strings are compared as text. Returns null, not an empty list, if
     * the query throws.
     */
    public static List<ScheduleTemplateBean> getScheduleBeans() {

        List<ScheduleTemplateBean> slist = null;
        try {
            slist = LitePal.order("updateTime desc")
                    .find(ScheduleTemplateBean.class, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return slist;
    }
    /**
     * Stamps updateTime on every call. An existing shortName updates that row by its stored
     * id and leaves the shift list as it is; a new one saves the shifts first and then the
     * template. A null bean does nothing, and the cycleShiftBean argument is not read.
     */
    public static void saveAll( ScheduleTemplateBean bean,List<ScheduleBean> scheduleBeans, CycleShiftBean cycleShiftBean) {
        if(bean==null){
            return;
        }
        try {

            // The time is stamped before the branch, so both the update and the insert write it,
            // and getScheduleBeans sorts on it.
            bean.setUpdateTime(DateUtils.getCurTime());
            // A match means a template with this shortName is already stored. The bean then
            // overwrites that row instead of adding a second one with the same key.
            ScheduleTemplateBean existing = existWithShortName(bean.getShortName());
            if(existing!=null){
                bean.update(existing.getId());
            }else{
                // The shifts are saved before the template, so the list holds stored rows when
                // save() writes the link between them.
                bean.setList(ScheduleBean.saveAll(scheduleBeans));
                bean.save();
            }

        } catch (Exception e) {
            // A failure is only printed, so the caller gets no sign that nothing was written.
            e.printStackTrace();
        }
    }
    /**
     * Returns the first template whose shortName matches, with its shifts loaded, or null when
     * there is no match or the query throws.
     */
    public static ScheduleTemplateBean existWithShortName(String shortName){
        ScheduleTemplateBean template = null;
        try {
            template = LitePal.where("shortName = ?", shortName)
                    .findFirst(ScheduleTemplateBean.class, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return template;
    }

    /**根据shortName获取模版*/
    public static ScheduleTemplateBean getScheduleBeansByShortName(String shortName) {
        // Runs the same query as existWithShortName, so the two methods return the same row.
        ScheduleTemplateBean template = null;
        try {
            template = LitePal.where("shortName = ?", shortName)
                    .findFirst(ScheduleTemplateBean.class, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return template;
    }
}
