/*
 * Lets the user choose a city by typing a keyword, tapping a top-city tag, or resolving the
 * device's position to a city. Keyword and tag searches go through newSearchCity, whose QWeather
 * callback switches to the UI thread and fills mList for the result list. Tapping a result goes to
 * handleItemClick, which saves the city, finishes the screen and posts a SearchCityEvent. Top
 * cities reach cityList through getSearchTopCityResult, the view callback of the presenter
 * attached in initData. A searched keyword is stored twice: in the RecordsDao behind the history
 * tags, and in the "sp_history" preferences behind the dropdown.
 */
package cn.belvalin.daoban.ui.activity;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static cn.belvalin.daoban.utils.HeContentUtil.NOW_CITY_ID;
import static cn.belvalin.daoban.utils.HeContentUtil.NOW_CITY_NAME;
import static cn.belvalin.daoban.utils.HeContentUtil.NOW_LAT;
import static cn.belvalin.daoban.utils.HeContentUtil.NOW_LON;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.torretia.permissions.manager.PermissionsManager;
import cn.belvalin.daoban.R;
import cn.belvalin.daoban.adapter.CycleShiftListAdapter;
import cn.belvalin.daoban.adapter.SearchCityAdapter;
import cn.belvalin.daoban.bean.CityBeanList;
import cn.belvalin.daoban.bean.MyCityBean;
import cn.belvalin.daoban.bean.response.ScheduleTemplateBean;
import cn.belvalin.daoban.config.SearchCityContract;
import cn.belvalin.daoban.eventbus.SearchCityEvent;
import cn.belvalin.daoban.flowlayout.FlowLayout;
import cn.belvalin.daoban.flowlayout.RecordsDao;
import cn.belvalin.daoban.flowlayout.TagAdapter;
import cn.belvalin.daoban.flowlayout.TagFlowLayout;
import cn.belvalin.daoban.utils.RecyclerViewAnimation;

import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.carlos.library.location.XLocation;
import com.carlos.library.location.utils.XLocationManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.common.tang.activity.MyBaseAppActivity;
import com.qweather.sdk.bean.base.Code;
import com.qweather.sdk.bean.base.Lang;
import com.qweather.sdk.bean.base.Range;
import com.qweather.sdk.bean.geo.GeoBean;
import com.qweather.sdk.view.QWeather;
import com.tang.project.utils.SPUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SearchCityActivity extends MyBaseAppActivity implements SearchCityContract.ISearchCityView {

    /**
     * Result code that the item click in getHeaderView sets, along with the chosen
     * ScheduleTemplateBean as an extra.
     */
    public static final int CYCLE_SHIFT_RESULT_CODE = 102;
    @BindView(R.id.edit_query)
    AutoCompleteTextView editQuery;
    @BindView(R.id.iv_arrow)
    ImageView ivArrow;
    @BindView(R.id.fl_search_records)
    TagFlowLayout flSearchRecords;
    @BindView(R.id.fl_common_records)
    TagFlowLayout flCommonRecords;
    @BindView(R.id.iv_clear_search)
    ImageView ivClearSearch;
    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.tv_dingwei)
    TextView tvDingwei;
    @BindView(R.id.tv_location_result)
    TextView tvLocationResult;
    /**
     * Upper limit on dropdown suggestions: initAutoComplete keeps only the first 50 entries of the
     * split history string.
     */
    private final int RECORD_NUM = 50;//保存搜索的历史信息中的最大值
    private TagAdapter mRecordsAdapter;
    private TagAdapter mCitysAdapter;
    /**
     * Backing list of mCitysAdapter. getSearchTopCityResult replaces its contents, and the
     * top-city tag click reads it by position.
     */
    private ArrayList<GeoBean.LocationBean> cityList = new ArrayList<>();
    /**
     * Backing list of mRecordsAdapter. showRecords clears and refills it from the DAO, so tag
     * positions match its indices.
     */
    private ArrayList<String> recordList = new ArrayList<>();
    private RecordsDao mRecordsDao;
    private List<ScheduleTemplateBean> scheduleTemplateBeanList = new ArrayList<>();
    private CycleShiftListAdapter adapter;
    private CycleShiftListAdapter headerAdapter;
    private CityBeanList cityBeanList = new CityBeanList();

    /**
     * Set only by a successful reverse lookup in initLocation; while it is null, tapping
     * tvLocationResult does nothing.
     */
    private GeoBean.LocationBean locationBean = null;
    SearchCityAdapter mAdapter;
    /**
     * Search results shown in rv. It is only changed in place with clear and addAll, followed by a
     * notify on mAdapter, which was built with this same list.
     */
    List<GeoBean.LocationBean> mList = new ArrayList<>();


    @Override
    public int thisLayoutResourceId() {
        return R.layout.activity_search_city;
    }

    @Override
    public void initializeView() {
        super.initializeView();
        super.initPubTitleBar("城市切换", true);
        initView();
        initAutoComplete("history", editQuery);
    }

    /**
     * Shows the clear button only while the query is non-empty. afterTextChanged also runs for
     * programmatic setText, so tag clicks and the iv_clear_search case keep the button in step.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (!"".equals(editable.toString())) {
                ivClearSearch.setVisibility(View.VISIBLE);
            } else {
                ivClearSearch.setVisibility(View.GONE);
            }
        }
    };

    /**
     * mRecordsAdapter must exist before showRecords runs, because showRecords calls
     * notifyDataChanged on it.
     */
    private void initView() {
        // The history tags show recordList, filled from the DAO by showRecords.
        mRecordsDao = new RecordsDao(this, "007");//搜索历史记录
        // Each tag inflates its layout with the flow layout as parent but without attaching it,
        // and the flow layout adds the returned view itself.
        mRecordsAdapter = new TagAdapter<String>(recordList) {

            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.tv_history,
                        flSearchRecords, false);
                tv.setText(s);
                return tv;
            }
        };
        mCitysAdapter = new TagAdapter<GeoBean.LocationBean>(cityList) {
            @Override
            public View getView(FlowLayout parent, int position, GeoBean.LocationBean s) {
                TextView tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.tv_com_city,
                        flCommonRecords, false);
                tv.setText(s.getName());
                return tv;
            }
        };


        editQuery.addTextChangedListener(textWatcher);

        // Only the search IME action is handled, and returning false leaves the default editor
        // handling in place. Empty input only shows a toast. A non-empty keyword is first added to
        // the DAO, then the tags are refreshed, then the network search starts, and last it is
        // prepended to the dropdown history.
        editQuery.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchContent = editQuery.getText().toString();
                    if (!TextUtils.isEmpty(searchContent)) {
                        mRecordsDao.addRecords(searchContent);
                        showRecords();
                        //根据关键词搜索城市
                        newSearchCity(SearchCityActivity.this, searchContent);
                        //保存本地搜索记录
                        saveHistory("history", editQuery);
                    } else {
                        ToastUtils.showShort("请输入搜索关键词");
                    }
                }
                return false;
            }
        });

        showRecords();
        flSearchRecords.setAdapter(mRecordsAdapter);
        flSearchRecords.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public void onTagClick(View view, int position, FlowLayout parent) {
                // A history tag only fills the box and puts the cursor at the end of the text;
                // unlike a top-city tag, it starts no search.
                editQuery.setText("");
                editQuery.setText(recordList.get(position));
                editQuery.setSelection(editQuery.length());
            }
        });
        flCommonRecords.setAdapter(mCitysAdapter);
        // A top-city tag fills the box with the city's name and searches for it at once.
        flCommonRecords.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public void onTagClick(View view, int position, FlowLayout parent) {
                editQuery.setText("");
                editQuery.setText(cityList.get(position).getName());
                editQuery.setSelection(editQuery.length());

                //搜索热门城市
                newSearchCity(SearchCityActivity.this, cityList.get(position).getName());
            }
        });
        flSearchRecords.setOnLongClickListener(new TagFlowLayout.OnLongClickListener() {
            @Override
            public void onLongClick(View view, int position) {

            }
        });
        // Runs on every layout pass, so the arrow follows additions and deletions. It is visible
        // only while the history overflows and is still limited; the iv_arrow click turns the
        // limit off, which hides it on the next pass.
        flSearchRecords.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (flSearchRecords.isOverFlow() && flSearchRecords.isLimit()) {
                    ivArrow.setVisibility(View.VISIBLE);
                } else {
                    ivArrow.setVisibility(View.GONE);
                }
            }
        });


        mAdapter = new SearchCityAdapter(R.layout.item_search_city_list, mList);
        rv.setLayoutManager(new LinearLayoutManager(mContext));
        rv.setAdapter(mAdapter);
        // The clicked row is looked up in mList by adapter position, which holds because both show
        // the same entries.
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                handleItemClick(mList.get(position));
            }
        });

        // Shows the city name held in the shared static before any location request finishes.
        tvLocationResult.setText(NOW_CITY_NAME);


        // Asks for coarse and fine location permission, then queries the position. If permission
        // is not granted, nothing further happens. On success the longitude and latitude go into
        // the shared statics and initLocation resolves them to a city. The isFinishing/isDestroyed
        // check stops that step once the screen is closing. A failure only changes the result
        // text.
        tvDingwei.setOnClickListener(v -> {
            String[] permissions = {ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION};
            PermissionsManager.INSTANCE.init()
                    .setPermissionsData("定位权限：用于本机获取定位信息。", Arrays.asList(permissions))
                    .request(mContext, isAlreadyGranted -> {
                        if (isAlreadyGranted) {
                            //具有权限
                            XLocationManager
                                    .getInstance()
                                    .queryCurrentLocation(this, new XLocationManager.OnResultCallBack() {
                                        @Override
                                        public void onSucceed(XLocation bean) {
                                            if (!isFinishing() && !isDestroyed()) {
                                                NOW_LON = bean.getLongitude();
                                                NOW_LAT = bean.getLatitude();
                                                initLocation();
                                            }

                                        }

                                        @Override
                                        public void onFailed(int i, String s) {
                                            tvLocationResult.setText("定位失败");
                                        }
                                    });

                        }
                        return null;
                    });
        });

    }

    /**
     * Shared by result rows and the located city. saveBean saves the city, shows a toast and
     * finishes the activity. Then the id and name are posted to EventBus subscribers in a
     * SearchCityEvent.
     */
    private void handleItemClick(GeoBean.LocationBean bean) {
        //存盘
        saveBean("cityBean", bean);
        EventBus.getDefault().post(new SearchCityEvent(bean.getId(), bean.getName()));
    }

    /**
     * Copies the id and name into a MyCityBean and calls save on it, then confirms with a toast
     * and closes the screen.
     */
    private void saveBean(String historySp, GeoBean.LocationBean bean) {
        MyCityBean myCityBean = new MyCityBean();
        myCityBean.setCityId(bean.getId());
        myCityBean.setCityName(bean.getName());
    myCityBean.save();

        Toast.makeText(this,"设置成功！",Toast.LENGTH_SHORT).show();
        mContext.finish();
    }

    /**
     * Reverse lookup using "lon,lat" from the shared statics, limited to China, three results,
     * simplified Chinese. The first result becomes locationBean. The display name is adm2 + "-" +
     * name, so adm2 "A" and name "B" give "A-B". The id and the display name go into the statics
     * and into preferences under "lastLocation" and "nowCityName". A null or empty result keeps
     * the old values, and errors are ignored.
     */
    private void initLocation() {
        Lang lang;
        lang = Lang.ZH_HANS;
        QWeather.getGeoCityLookup(this, NOW_LON + "," + NOW_LAT, Range.CN, 3, lang, new QWeather.OnResultGeoListener() {
            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onSuccess(GeoBean geoBean) {
                // The result is applied on the UI thread because it writes to tvLocationResult.
                ThreadUtils.runOnUiThread(() -> {
                    if (geoBean.getLocationBean() != null && geoBean.getLocationBean().size() != 0) {
                        locationBean = geoBean.getLocationBean().get(0);
                        NOW_CITY_ID = locationBean.getId();
                        NOW_CITY_NAME = locationBean.getAdm2() + "-" + locationBean.getName();
                        SPUtils.put(SearchCityActivity.this, "lastLocation", NOW_CITY_ID);
                        SPUtils.put(SearchCityActivity.this, "nowCityName", NOW_CITY_NAME);
                        tvLocationResult.setText(NOW_CITY_NAME);
                    }
                });

            }
        });

    }

    /**
     * Reloads the history tags from the DAO; called after each added record and after clearing all
     * of them.
     */
    private void showRecords() {
        recordList.clear();
        recordList.addAll(mRecordsDao.getRecordsList());
        mRecordsAdapter.notifyDataChanged();
    }

    @Override
    public void initData() {
        // getSearchTopCityResult is the view callback that fills the top-city tags.
        super.initData();
        // 获取热门城市
        SearchCityContract.SearchCityPresenter presenter = new SearchCityContract.SearchCityPresenter();
        presenter.attach(this);
        presenter.searchTopCity(this);
    }

    @Override
    public void getSearchTopCityResult(GeoBean geoBean) {
        // Replaces all top cities; notifyDataChanged makes the tag layout rebuild its tags.
        cityList.clear();
        cityList.addAll(geoBean.getLocationBean());
        mCitysAdapter.notifyDataChanged();
    }

    @Override
    public void getNewSearchCityResult(GeoBean geoBean) {
        Log.d("yxdyxdyxd", "执行");
        if (geoBean.getCode() == Code.OK) {
            mList.clear();
            mList.addAll(geoBean.getLocationBean());
            mAdapter.notifyDataSetChanged();
            RecyclerViewAnimation.runLayoutAnimation(rv);
        } else {
            Log.d("yxdyxdyxd", geoBean.getCode().toString());
        }
    }

    @Override
    public void getDataFailed() {
        mList.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Forward search by keyword within China, up to ten matches in simplified Chinese. Both
     * callbacks move to the UI thread before touching mList and rv. An error and a non-OK code
     * both end in getDataFailed.
     */
    public void newSearchCity(Context context, String city) {
        QWeather.getGeoCityLookup(context, city, Range.CN, 10, Lang.ZH_HANS, new QWeather.OnResultGeoListener() {
            @Override
            public void onError(Throwable t) {
                Log.d("yxdyxdyxd", t.toString());
                ThreadUtils.runOnUiThread(() -> {
                    getDataFailed();
                });

            }

            @Override
            public void onSuccess(GeoBean geoBean) {
                ThreadUtils.runOnUiThread(() -> {
                    if (geoBean.getCode() == Code.OK) {
                        getNewSearchCityResult(geoBean);
                    } else {
                        getDataFailed();
                    }
                });

            }

        });
    }


    /**
     * The iv_arrow case lets the history show every tag. clear_all_records shows a toast, deletes
     * all DAO records and refreshes. iv_clear_search hides itself and empties the box.
     * tv_location_result selects the located city, but only after initLocation has set
     * locationBean.
     */
    @OnClick({R.id.iv_arrow, R.id.clear_all_records, R.id.iv_clear_search, R.id.tv_location_result})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_arrow:
                flSearchRecords.setLimit(false);
                mRecordsAdapter.notifyDataChanged();
                break;
            case R.id.clear_all_records:
                Toast.makeText(mContext, "确定要删除全部历史记录", Toast.LENGTH_SHORT).show();
                mRecordsDao.deleteAllRecords();
                showRecords();
                break;
            case R.id.iv_clear_search:
                ivClearSearch.setVisibility(View.GONE);
                editQuery.setText("");
                break;
            case R.id.tv_location_result:
                if (locationBean != null) {
                    handleItemClick(locationBean);
                }
                break;
        }
    }


    /**
     * 保存搜索记录
     *
     * @param key           读取已有历史记录所用的key
     * @param autoCompleteTextView 输入搜索内容的输入框
     */
    private void saveHistory(String key, AutoCompleteTextView autoCompleteTextView) {
        //得到用户编辑的要搜索的字段
        String text = autoCompleteTextView.getText().toString();
        //得到sp对象
        SharedPreferences sp = getSharedPreferences("sp_history", Context.MODE_PRIVATE);
        //得到保存的所有的历史记录
        String longhistory = sp.getString(key, "深圳");

        //如果存的历史记录里面没有要保存的就保存到历史记录里面
        if (!longhistory.contains(text + ",")) {
            // The history is one comma-separated string with the newest entry first: existing
            // "A,B" plus text "C" becomes "C,A,B". The contains(text + ",") check skips a text
            // that already appears followed by a comma. commit writes synchronously.
            StringBuilder stringBuilder = new StringBuilder(longhistory);
            stringBuilder.insert(0, text + ",");
            sp.edit().putString("history", stringBuilder.toString()).commit();
        }
    }

    /**
     * 为AutoCompleteTextView设值
     *
     * @param key           未使用
     * @param autoCompleteTextView 显示历史记录的输入框
     */
    private void initAutoComplete(String key, AutoCompleteTextView autoCompleteTextView) {
        SharedPreferences sp = getSharedPreferences("sp_history", Context.MODE_PRIVATE);
        //获取到保存的所有历史记录，按照","分割
        String longhistory = sp.getString("history", "深圳");
        // Splitting "C,A,B" gives three suggestions; split drops trailing empty strings, so "C,"
        // gives just "C".
        String[] hisArrays = longhistory.split(",");
        //将记录放到ArrayAdapter里面
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_tv_history, hisArrays);
        //如果数据数组长度大于指定长度，则只保留前面的记录
        if (hisArrays.length > RECORD_NUM) {
            // More than RECORD_NUM entries: only the first 50, which are the newest, go into the
            // adapter.
            String[] newArrays = new String[RECORD_NUM];
            System.arraycopy(hisArrays, 0, newArrays, 0, RECORD_NUM);
            adapter = new ArrayAdapter<>(this, R.layout.item_tv_history, newArrays);
        }
        //展示到自动提示输入的框框中
        autoCompleteTextView.setAdapter(adapter);
        // The suggestion list opens right away only if the box already has focus.
        if (autoCompleteTextView.hasFocus()) {
            autoCompleteTextView.showDropDown();
        }
    }


    /**
     * Builds a header whose inner list shows the ScheduleTemplateBean presets. Picking one returns
     * it to the caller with CYCLE_SHIFT_RESULT_CODE and finishes the screen.
     */
    private View getHeaderView() {
        headerAdapter = new CycleShiftListAdapter(this, false, new CycleShiftListAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(int position) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("scheduleTemplateBean", ScheduleTemplateBean.getScheduleBeans().get(position));
                setResult(CYCLE_SHIFT_RESULT_CODE, resultIntent);
                finish();
            }
        });
        View headerView = getLayoutInflater().inflate(R.layout.header_cycle_shift, null);
        RecyclerView recyclerView = headerView.findViewById(R.id.recycler_view);
        initRecyclerView(recyclerView, headerAdapter);
        headerAdapter.replaceData(ScheduleTemplateBean.getScheduleBeans());
        return headerView;
    }

}
