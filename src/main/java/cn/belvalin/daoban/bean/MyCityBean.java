package cn.belvalin.daoban.bean;

import com.tang.project.bean.BaseLitePalSupport;

/**
 * A city the user picked for the weather; the last stored one is the current city.
 */
public class MyCityBean extends BaseLitePalSupport {

    /**
     * This is the same id and name pair that SearchCityEvent carries; both stay null until set.
     */
    private String cityId;
    private String cityName;

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
