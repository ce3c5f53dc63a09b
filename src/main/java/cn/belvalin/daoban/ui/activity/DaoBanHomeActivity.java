/*
 * Shows up to two schedule templates plus a trailing "more" entry, and opens
 * CycleShiftEditActivity with the template the user picks. Templates arrive from ScheduleHelper
 * through an RxJava subscription. When the activity was started without extras, the first template
 * is marked as selected and its schedule list is copied into scheduleBeanList. Picking any entry
 * closes this screen and passes the template, its layout position and its name to the edit screen.
 */
package cn.belvalin.daoban.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.belvalin.daoban.R;
import cn.belvalin.daoban.adapter.RegularDaoBanAdapter;
import cn.belvalin.daoban.bean.ScheduleBean;
import cn.belvalin.daoban.bean.response.ScheduleTemplateBean;
import cn.belvalin.daoban.utils.ScheduleHelper;

import com.chad.library.adapter.base.BaseViewHolder;
import com.common.tang.activity.MyBaseAppActivity;
import com.tang.project.utils.MyUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class DaoBanHomeActivity extends MyBaseAppActivity implements RegularDaoBanAdapter.OnItemClickListener  {

    @BindView(R.id.daoban_list)
    RecyclerView recyclerView;

    private RegularDaoBanAdapter adapter;

    private List<ScheduleBean> scheduleBeanList = new ArrayList<>();
    private ScheduleTemplateBean scheduleTemplateBean;

    @Override
    public int thisLayoutResourceId() {
        return R.layout.activity_daoban_home;
    }

    @Override
    public void initializeView() {
        super.initializeView();
        super.initPubTitleBar("备忘录", true);
    }

    @Override
    public void initData() {
        super.initData();
        // The list is built in initData rather than initializeView; the adapter gets this activity
        // as its item click listener.
        initialRecyclerView();
    }

    @OnClick({R.id.bt_save})
    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.bt_save) {
            finish();
        }
    }

    private void initialRecyclerView() {
        adapter = new RegularDaoBanAdapter(this);
        initRecyclerView(2, recyclerView, adapter);

        ScheduleHelper.getInstance()
                .getScheduleTempleBean()
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ScheduleTemplateBean>>() {
                    @Override
                    public void accept(List<ScheduleTemplateBean> list) throws Exception {
                        // Show at most the first two templates, followed by a "more" entry
                        List<ScheduleTemplateBean> shown = new ArrayList<>();
                        // For example, five templates give entries 0 and 1 plus the "more" item,
                        // three rows in all; an empty list gives only the "more" item.
                        if (list.size() > 2) {
                            for (int i = 0; i < 2; i++)
                                shown.add(list.get(i));
                        } else {
                            shown.addAll(list);
                        }

                        adapter.replaceData(shown);
                        // The "more" entry is appended after replaceData, so it is always last and
                        // never part of shown.
                        adapter.addData(new ScheduleTemplateBean("更多"));


                        // Without extras the first template is preselected, if there is one.
                        if (getIntent().getExtras() == null && !shown.isEmpty()) {
                            scheduleTemplateBean = shown.get(0);
                            scheduleBeanList.clear();
                            scheduleBeanList.addAll(shown.get(0).getList());
                            scheduleBeanList.size();

                            adapter.setCurPos(0);
                        }
                    }
                });

    }

    @Override
    public void onSetIemClick(BaseViewHolder holder, ScheduleTemplateBean item) {
        // finish only marks the activity to close; the code after it still runs and starts the
        // edit screen.
        finish();
        Bundle bundle = new Bundle();
        bundle.putSerializable("workType", item);
        // Position and name are passed as strings; appending "" turns a null name into the text
        // "null".
        bundle.putString("workposition", holder.getLayoutPosition() + "");
        bundle.putString("getMore", item.getScheduleTemplateName() + "");

        MyUtils.startActivity(mContext, CycleShiftEditActivity.class, bundle);
    }
}
