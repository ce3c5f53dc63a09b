package cn.belvalin.daoban.bean;

/**
 * One city of a CityBeanList.
 */
public class CityBean {
}
