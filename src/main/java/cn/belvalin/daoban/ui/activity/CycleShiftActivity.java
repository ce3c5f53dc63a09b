/*
 * Lets the user pick a schedule template and returns it to the caller under "scheduleTemplateBean"
 * with result code CYCLE_SHIFT_RESULT_CODE. A header list is filled at once from
 * ScheduleTemplateBean.getScheduleBeans(). A main list is filled when ScheduleHelper's template
 * observable emits. A click in either list sets the result and finishes the screen.
 */
package cn.belvalin.daoban.ui.activity;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cn.belvalin.daoban.R;
import cn.belvalin.daoban.adapter.CycleShiftListAdapter;
import cn.belvalin.daoban.bean.response.ScheduleTemplateBean;
import cn.belvalin.daoban.utils.ScheduleHelper;

import com.common.tang.activity.MyBaseAppActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * 周期轮班
 */
public class CycleShiftActivity extends MyBaseAppActivity {
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    private CycleShiftListAdapter adapter;
    private CycleShiftListAdapter headerAdapter;

    /**
     * Starts empty and is replaced by the emitted list, so a main-list click before emission has
     * nothing to index.
     */
    private List<ScheduleTemplateBean> scheduleTemplateBeanList = new ArrayList<>();
    /**
     * Passed to setResult as the result code, so the caller sees 102 as resultCode rather than
     * RESULT_OK.
     */
    public static final int CYCLE_SHIFT_RESULT_CODE = 102;
    @Override
    public void initializeView() {
        super.initializeView();
        super.initPubTitleBar("周期轮班",true);
        initialRecyclerView();
    }

    private void initialRecyclerView() {
        adapter = new CycleShiftListAdapter(this, true, new CycleShiftListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent();
                // Positions are shifted by one to step past the header view added to this adapter;
                // for example, position 1 maps to element 0 of the loaded list.
                intent.putExtra("scheduleTemplateBean", scheduleTemplateBeanList.get(position-1));
                setResult(CYCLE_SHIFT_RESULT_CODE, intent);
                finish();
            }
        });
        initRecyclerView(recyclerView, adapter);

        ScheduleHelper.getInstance().getScheduleTempleBean().subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ScheduleTemplateBean>>() {
                    @Override
                    public void accept(List<ScheduleTemplateBean> scheduleTemplateBeans) throws Exception {
                        // The list is stored before replaceData, so later clicks index the same
                        // list the adapter shows.
                        scheduleTemplateBeanList = scheduleTemplateBeans;
                        adapter.replaceData(scheduleTemplateBeanList);
                    }
                });

        adapter.addHeaderView(getHeaderView());
    }

    private View getHeaderView(){
        headerAdapter = new CycleShiftListAdapter(this, false, new CycleShiftListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent();
                // The header list indexes getScheduleBeans() directly with no offset and calls it
                // again on each click. It must therefore return the same order as the list passed
                // to replaceData below.
                intent.putExtra("scheduleTemplateBean", ScheduleTemplateBean.getScheduleBeans().get(position));
                setResult(CYCLE_SHIFT_RESULT_CODE, intent);
                finish();
            }
        });
        View headView = getLayoutInflater().inflate(R.layout.header_cycle_shift,null);
        // The header has its own RecyclerView with the id recycler_view, looked up inside the
        // inflated header rather than in the activity layout.
        RecyclerView recyclerView = headView.findViewById(R.id.recycler_view);
        initRecyclerView(recyclerView,headerAdapter);
        headerAdapter.replaceData(ScheduleTemplateBean.getScheduleBeans());

        return headView;
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public int thisLayoutResourceId() {
        return R.layout.activity_cycle_shift;
    }


}
