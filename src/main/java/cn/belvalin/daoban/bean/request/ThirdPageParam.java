/*
 * Holds paging state for a list request: Gson writes the page size as "ps" and the page number as
 * "px". firstPageNum is set only by a constructor; it is the number paging starts from, the number
 * resetPageNum returns to, and what isFirstPage compares against.
 */
package cn.belvalin.daoban.bean.request;

import com.google.gson.annotations.SerializedName;

public class ThirdPageParam {
    public static String KEY_PAGE_NUM  = "pageNum";
    public static String KEY_PAGE_SIZE  = "pageSize";
    @SerializedName("ps")
    private int pageSize = 20;
    @SerializedName("px")
    private int pageNum;
    private int firstPageNum = 1;
    public ThirdPageParam(){
        firstPageNum = 1;
        pageNum =firstPageNum;
    }
    public ThirdPageParam(int firstPageNumber){
        firstPageNum = firstPageNumber;
        pageNum =firstPageNum;
    }
    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    /**
     * The field is pre-incremented and the new value is then passed back through setPageNum. From
     * page 1 the field becomes 2 and 2 is stored again, so each call moves forward exactly one
     * page.
     */
    public void nextPage(){
        setPageNum(++pageNum);
    }
    public void resetPageNum(){
        pageNum =firstPageNum;
    }
    public boolean isFirstPage(){
        return pageNum == firstPageNum;
    }
}
