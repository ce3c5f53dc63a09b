/*
 * Creates, edits or deletes one memo stored with LitePal. initData picks the mode from an optional
 * "curDate" extra: a date hides the date row and becomes startTime, and if MemoBean.getMemoByDate
 * finds a memo its fields are filled and a delete menu appears. Saving validates the input, then
 * updates a record with a non-zero id or saves a new one when no memo exists for that date. After
 * a change it posts a DataOperatMessage.MEMO event so other screens refresh, and showActiveDialog
 * closes the screen.
 */
package cn.belvalin.daoban.ui.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import cn.belvalin.daoban.R;
import cn.belvalin.daoban.bean.MemoBean;
import cn.belvalin.daoban.utils.PickerViewUtils;

import com.dorbefen.fh_advertlibrary.helper.CommonAdvertLoadHelper;
import com.dorbefen.fh_advertlibrary.helper.NewTTExpressAdvHelper;
import com.allen.library.SuperTextView;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.common.tang.activity.MyBaseAppActivity;
import com.common.tang.dialog.DeleteDialog;
import com.tang.project.listener.OnDialogClickListener;
import com.tang.project.message.DataOperatMessage;
import com.tang.project.utils.MyUtils;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

public class AddMemoActivity extends MyBaseAppActivity {
    @BindView(R.id.et_input_title)
    EditText inputTitleEt;
    @BindView(R.id.et_input_content)
    EditText inputContentEt;
    @BindView(R.id.startDate)
    SuperTextView startDate;

    /**
     * Date the memo is stored under, in yyyy-MM-dd from the picker or copied from curDate; it
     * stays null when neither is given.
     */
    private String startTime;
    /**
     * Memo being edited; null until initData finds one or bt_save creates one.
     */
    private MemoBean memoBean;
    private String curDate;


    @Override
    public void initializeView() {
        super.initializeView();
        super.initPubTitleBar("备忘录", true);
    }

    /**
     * Shows the success toast and closes the screen. Non-VIP users first see an express ad under
     * the "newinsert" slot, and the toast and finish run only when the ad is skipped or reports a
     * network error. VIP users get them at once.
     */
    private void showActiveDialog(boolean isUpdate) {
        if (!MyUtils.isVip()) {
            CommonAdvertLoadHelper.shoNewExpressAdv(AddMemoActivity.this, new NewTTExpressAdvHelper.TTExpressAdvListener() {
                @Override
                public void onSkip() {
                    if (isUpdate) {
                        ToastUtils.showShort("备忘录修改成功");
                    } else {
                        ToastUtils.showShort("备忘录添加成功");
                    }
                    finish();
                }

                @Override
                public void onNetworkError() {
                    if (isUpdate) {
                        ToastUtils.showShort("备忘录修改成功");
                    } else {
                        ToastUtils.showShort("备忘录添加成功");
                    }
                    finish();
                }
            }, "newinsert");
        } else {
            if (isUpdate) {
                ToastUtils.showShort("备忘录修改成功");
            } else {
                ToastUtils.showShort("备忘录添加成功");
            }
            finish();
        }
    }

    @Override
    public void initData() {
        super.initData();
        if (getIntent().getExtras() != null) {
            curDate = getIntent().getExtras().getString("curDate");
        }

        // A passed-in date fixes the memo's date, so the picker row is hidden.
        if (ObjectUtils.isNotEmpty(curDate)) {
            startDate.setVisibility(View.GONE);
            startTime = curDate;
        }
        memoBean = MemoBean.getMemoByDate(curDate);
        // The edit branch needs both a stored memo and a non-empty date; otherwise the plain title
        // bar is set.
        if (memoBean != null && ObjectUtils.isNotEmpty(curDate)) {
            // Re-creates the title bar with a "删除" menu item, whose clicks reach onViewClicked as
            // pub_title_menu_text.
            super.initPubTitleBar("备忘录",true,"删除");
            startDate.setVisibility(View.GONE);
            inputTitleEt.setText(memoBean.getTitle());
            inputContentEt.setText(memoBean.getContent());
            startDate.setRightString(memoBean.getCreateDate());
        } else {
            super.initPubTitleBar("备忘录",true);
        }
    }

    @OnClick({R.id.bt_save, R.id.pub_title_menu_text, R.id.startDate})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.startDate:
                // The lambda's startTime shadows the field, hence this.startTime. The picker opens
                // at the current date.
                PickerViewUtils.showDatePicker(AddMemoActivity.this, Calendar.getInstance(), "yyyy-MM-dd", startTime -> {
                    startDate.setRightString(startTime);
                    this.startTime = startTime;
                });
                break;
            case R.id.pub_title_menu_text:
                // The delete menu acts only on an existing memo, and the cancel listener is empty.
                if(memoBean != null){
                    DeleteDialog.newInstance("", R.mipmap.image_pop_shanchu, "确定删除吗？")
                            .setCancel("取消", new OnDialogClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            })
                            .setConfirm("确认", new OnDialogClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Deletes by id, then posts MEMO so that listeners
                                    // refresh.
                                    LitePal.delete(MemoBean.class, memoBean.getId());
                                    EventBus.getDefault().post(new DataOperatMessage(DataOperatMessage.MEMO));
                                    ToastUtils.showShort("备忘录删除成功");
                                    finish();
                                }
                            })
                            .show(getSupportFragmentManager());
                }
                break;
            case R.id.bt_save:
                String title = inputTitleEt.getText().toString();
                String content = inputContentEt.getText().toString();
                // Content is checked before title, so when both are empty only the content prompt
                // shows.
                if (ObjectUtils.isEmpty(content)) {
                    ToastUtils.showShort("请输入内容");
                    return;
                }

                if (ObjectUtils.isEmpty(title)) {
                    ToastUtils.showShort("请输入标题");
                    return;
                }

                // A date must be picked only for a brand-new memo opened without curDate; edits
                // and date-bound opens already have one.
                if (memoBean == null && ObjectUtils.isEmpty(curDate)) {
                    if (ObjectUtils.isEmpty(startTime)) {
                        ToastUtils.showShort("请选择开始日期");
                        return;
                    }
                }

                if(memoBean == null){
                    memoBean = new MemoBean();
                }

                memoBean.setTitle(title);
                memoBean.setContent(content);
                memoBean.setCreateDate(startTime);
                // A non-zero id marks a stored record, which is updated by that id. Otherwise the
                // date is first checked for an existing memo, so this path adds at most one memo
                // per date.
                if (memoBean.getId() != 0) {
                    memoBean.update(memoBean.getId());
                    showActiveDialog(true);
                } else {
                    boolean memoDate = MemoBean.isMemoDate(startTime);
                    if(memoDate){
                        ToastUtils.showShort("当前日期备忘录已添加，请选择其他日期");
                        return;
                    }
                    memoBean.save();
                    showActiveDialog(false);
                }
                // Reached after both update and save, but not after a validation or duplicate-date
                // return. It is posted right away, while showActiveDialog may still be waiting on
                // the ad.
                EventBus.getDefault().post(new DataOperatMessage(DataOperatMessage.MEMO));
                break;
        }
    }

    @Override
    public int thisLayoutResourceId() {
        return R.layout.activity_add_memo;
    }
}
