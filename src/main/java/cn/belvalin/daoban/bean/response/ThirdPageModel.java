/*
 * A generic page of results read from a list response, which exposes paging through IPageModel.
 * The only paging signal is the string field more. "1" means another page exists; any other value,
 * including null, means this is the last page, because hasNoMore and isLastPage are both derived
 * from hasMore.
 */
package cn.belvalin.daoban.bean.response;

import cn.belvalin.daoban.bean.IPageModel;

import java.io.Serializable;
import java.util.List;

public class ThirdPageModel<T> implements IPageModel<T> ,Serializable {

    private String retdesc;
    private String more;
    private String px;
    private String wallpaperTypeId;
    private String total;

    public String getWallpaperTypeId() {
        return wallpaperTypeId;
    }

    public void setWallpaperTypeId(String wallpaperTypeId) {
        this.wallpaperTypeId = wallpaperTypeId;
    }

    private List<T> data;


    /**
     * Returns false for every page, so this model does not report a first page.
     */
    @Override
    public boolean isFirstPage() {
        return false;
    }

    @Override
    public boolean hasMore() {
        // Calling equals on the literal keeps a missing more field from throwing; null simply
        // reads as no more pages.
        return "1".equals(more);
    }

    @Override
    public boolean hasNoMore() {
        return !hasMore();
    }

    @Override
    public boolean isLastPage() {
        return hasNoMore();
    }

    @Override
    public List<T> getData() {
        return data;
    }


    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getRetdesc() {
        return retdesc;
    }

    public void setRetdesc(String retdesc) {
        this.retdesc = retdesc;
    }

    public String getMore() {
        return more;
    }

    public void setMore(String more) {
        this.more = more;
    }

    public String getPx() {
        return px;
    }

    public void setPx(String px) {
        this.px = px;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ThirdPageModel{" +
                "retdesc='" + retdesc + '\'' +
                ", more='" + more + '\'' +
                ", px='" + px + '\'' +
                ", data=" + data +
                '}';
    }
}
