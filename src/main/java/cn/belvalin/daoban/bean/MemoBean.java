/*
 * Stores dated memos with a title and content in LitePal, keyed by a createDate string. Static
 * helpers check whether a date has a memo, list all memos newest first, or fetch the first memo
 * for a date given as text or as milliseconds. Errors are printed, and false or null is returned.
 */
package cn.belvalin.daoban.bean;

import com.tang.project.bean.BaseLitePalSupport;

import java.text.SimpleDateFormat;
import java.util.List;

import org.litepal.LitePal;

public class MemoBean extends BaseLitePalSupport {

    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Compared as exact text; getMemosByDate looks dates up as yyyy-MM-dd, so stored values must
     * use that form to be found by it.
     */
    private String createDate;
    private String title;
    private String content;

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }


    /**
     * True only when at least one memo has exactly this createDate; false when none match or the
     * query throws.
     */
    public static boolean isMemoDate(String date) {
        try {
            List<MemoBean> memoBeans = LitePal.where("createDate = ?", date).find(MemoBean.class);
            if (memoBeans.size() > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sorted by createDate as text, descending, which matches date order for zero-padded
     * yyyy-MM-dd values. Returns null, not an empty list, when the query throws.
     */
    public static List<MemoBean> getMemos() {

        List<MemoBean> memoBeans = null;
        try {
            memoBeans = LitePal.order("createDate desc").find(MemoBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return memoBeans;
    }

    public static MemoBean getMemoByDate(String date) {
        MemoBean memoBean = null;
        try {
            memoBean = LitePal.where("createDate = ?", date).order("createDate desc").findFirst(MemoBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return memoBean;
    }

    /**
     * Converts milliseconds to a yyyy-MM-dd string in the default time zone and returns the first
     * memo with that createDate, or null.
     */
    public static MemoBean getMemosByDate(long date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        simpleDateFormat.format(date);
        MemoBean memoBean = null;
        try {
            memoBean = LitePal.where("createDate == ?", simpleDateFormat.format(date)).findFirst(MemoBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return memoBean;
    }
}
