/*
 * Lists city search results from the QWeather geo lookup, one text line per location.
 */
package cn.belvalin.daoban.adapter;

import cn.belvalin.daoban.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qweather.sdk.bean.geo.GeoBean;

import java.util.List;

public class SearchCityAdapter extends BaseQuickAdapter<GeoBean.LocationBean, BaseViewHolder> {

    public SearchCityAdapter(int layoutResId, List<GeoBean.LocationBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, GeoBean.LocationBean item) {
        // Name, then the second- and first-level administrative areas, separated by spaces.
        helper.setText(R.id.tv_city_name, item.getName()+" "+
                item.getAdm2()+ " "+
                item.getAdm1());
        // Registers the text view for child clicks, so taps reach the adapter's child-click
        // listener rather than the item-click listener.
        helper.addOnClickListener(R.id.tv_city_name);
    }



}
