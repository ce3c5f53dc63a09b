/*
 * Contract for one page of results, with first/last and more-data flags.
 */
package cn.belvalin.daoban.bean;

import java.util.List;

public interface IPageModel<T> {
    List<T> getData();
    boolean isFirstPage();
    boolean isLastPage();
    boolean hasMore();
    boolean hasNoMore();
}
