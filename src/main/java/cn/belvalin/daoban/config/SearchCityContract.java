/*
 * Pairs a city-search presenter with the view interface it reports to. Each presenter method
 * starts a QWeather geo request limited to China with Simplified Chinese names, then switches to
 * the UI thread before it touches the view. A response counts as a success only when its code is
 * Code.OK; errors and other codes both go to getDataFailed. The view is checked when the result is
 * delivered, so a result that arrives after detach is dropped.
 */
package cn.belvalin.daoban.config;

import android.content.Context;

import com.blankj.utilcode.util.ThreadUtils;
import com.qweather.sdk.bean.base.Code;
import com.qweather.sdk.bean.base.Lang;
import com.qweather.sdk.bean.base.Range;
import com.qweather.sdk.bean.geo.GeoBean;
import com.qweather.sdk.view.QWeather;

public class SearchCityContract {
    public static class SearchCityPresenter extends BasePresenter<ISearchCityView> {
        /**获取热门城市列表*/
        public void searchTopCity(Context context) {
            // Asks for up to 20 popular cities.
            QWeather.getGeoTopCity(context, 20, Range.CN, Lang.ZH_HANS, new QWeather.OnResultGeoListener() {
                @Override public void onError(Throwable e) {
                    ThreadUtils.runOnUiThread(() -> {
                        if (getView() != null) getView().getDataFailed();
                    });
                }

                @Override public void onSuccess(GeoBean geoBean) {
                    ThreadUtils.runOnUiThread(() -> {
                        // A callback can succeed as a request while the service reports a code
                        // other than OK, so the code is checked here as well.
                        if (geoBean.getCode() == Code.OK) {
                            if (getView() != null) getView().getSearchTopCityResult(geoBean);
                        } else {
                            if (getView() != null) getView().getDataFailed();
                        }
                    });
                }
            });
        }
        /**搜索城市*/
        public void newSearchCity(Context context, String cityName) {
            // Follows the same flow as searchTopCity, but matches cityName, returns at most 10
            // results and hands them to getNewSearchCityResult.
            QWeather.getGeoCityLookup(context, cityName ,Range.CN,10, Lang.ZH_HANS, new QWeather.OnResultGeoListener() {
                @Override public void onError(Throwable e) {
                    ThreadUtils.runOnUiThread(() -> {
                        if (getView() != null) getView().getDataFailed();
                    });
                }
                @Override public void onSuccess(GeoBean geoBean) {
                    ThreadUtils.runOnUiThread(() -> {
                        if (geoBean.getCode() == Code.OK) {
                            if (getView() != null) getView().getNewSearchCityResult(geoBean);
                        } else {
                            if (getView() != null) getView().getDataFailed();
                        }
                    });
                }
            });
        }

    }

    /**城市搜索结果回调*/
    public interface ISearchCityView extends BaseView {
        void getSearchTopCityResult(GeoBean geoBean);
        void getNewSearchCityResult(GeoBean geoBean);
        void getDataFailed();
    }

}
