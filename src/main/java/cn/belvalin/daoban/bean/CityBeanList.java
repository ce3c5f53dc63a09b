/*
 * Holds a list of CityBean values; the getter returns a fresh empty list instead of null when none
 * is set.
 */
package cn.belvalin.daoban.bean;

import java.util.ArrayList;
import java.util.List;

public class CityBeanList {
    private List<CityBean> cityBeans;

    public List<CityBean> getCityBeans() {
        if (cityBeans == null) {
            return new ArrayList<>();
        }
        return cityBeans;
    }

    public void setCityBeans(List<CityBean> cityBeans) {
        this.cityBeans = cityBeans;
    }
}
