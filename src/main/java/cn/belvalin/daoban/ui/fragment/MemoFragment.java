/*
 * Lists all memos and opens the memo editor. initializeView sets the title, fills the adapter from
 * MemoBean.getMemos, and makes an item click open AddMemoActivity with that item's createDate
 * under "curDate"; the add button opens it with no date. The memos field is the list behind the
 * adapter, and item clicks index into it, so updateUI reassigns it together with replaceData when
 * a MEMO message arrives.
 */
package cn.belvalin.daoban.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.belvalin.daoban.R;
import cn.belvalin.daoban.adapter.MemoAdapter;
import cn.belvalin.daoban.bean.MemoBean;
import cn.belvalin.daoban.ui.activity.AddMemoActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.common.tang.fragment.MyBaseFragment;
import com.tang.project.message.DataOperatMessage;
import com.tang.project.utils.MyUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MemoFragment extends MyBaseFragment {
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    /**
     * Must match the adapter's data, since onItemClick reads memos.get(position).
     */
    List<MemoBean> memos;
    private MemoAdapter adapter;

    @Override
    public int thisLayoutResourceId() {
        return R.layout.fragment_memo;
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initializeView() {
        super.initializeView();
        initPubTitleBar("", "备忘录", false, "");
        initialRecyclerView();
    }

    private void initialRecyclerView() {
        adapter = new MemoAdapter(getActivity());
        initRecyclerView(recyclerView, adapter);
        memos = MemoBean.getMemos();
        // A null result leaves the adapter as it was.
        if (memos != null)
            adapter.replaceData(memos);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                MemoBean memoBean = memos.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("curDate", memoBean.getCreateDate());
                MyUtils.startActivity(mContext, AddMemoActivity.class, bundle);
            }
        });
    }

    @OnClick(R.id.img_add)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_add:
                // Opens the editor without a bundle, so no "curDate" is passed.
                MyUtils.startActivity(mContext, AddMemoActivity.class);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateUI(DataOperatMessage message) {
        // Only message type MEMO reloads the list.
        if (message.getType() == DataOperatMessage.MEMO) {
            memos = MemoBean.getMemos();
            if (memos != null)
                adapter.replaceData(memos);
        }
    }
}
