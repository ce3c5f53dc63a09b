/*
 * A marker interface that every view given to BasePresenter must implement; it declares no
 * methods.
 */
package cn.belvalin.daoban.config;

public interface BaseView {
}
