package cn.belvalin.daoban.eventbus;

/**
 * Posted when the user picks a weather city on SearchCityActivity.
 */
public class SearchCityEvent {
    private final String cityId;
    private final String cityName;

    /**
     * Both values are fixed at construction, so subscribers receive the city exactly as it was
     * picked.
     */
    public SearchCityEvent(String cityId, String cityName) {
        this.cityId = cityId;
        this.cityName = cityName;
    }

    public String getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }
}
