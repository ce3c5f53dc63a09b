package com.common.tang.activity;

import android.text.TextUtils;
import android.widget.EditText;

import cn.belvalin.daoban.AdviceSuccessActivity;
import cn.suoqingning.db.R;

import com.common.tang.net.MethodsRequest;
import com.tang.project.bean.BaseEntity;
import com.tang.project.bean.request.SuggestRequestBean;
import com.tang.project.bean.response.SuggestVo;
import com.tang.project.net.retrofit.BaseObserver;
import com.tang.project.utils.MyUtils;

/**
 * 意见反馈: sends the typed text to the server, then shows AdviceSuccessActivity.
 */
public class AdviceActivity extends MyBaseAppActivity {

    private EditText adviceEdit;

    @Override
    public int thisLayoutResourceId() {
        return R.layout.activity_advice;
    }

    @Override
    public void initializeView() {
        super.initializeView();
        super.initPubTitleBar("意见反馈", true);
        adviceEdit = findViewById(R.id.et_advice);
        findViewById(R.id.tv_advice_submit).setOnClickListener(v -> submitAdvice());
    }

    private void submitAdvice() {
        String content = adviceEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            MyUtils.showToast(mContext, "请输入您的意见或建议");
            return;
        }
        SuggestRequestBean requestBean = new SuggestRequestBean();
        requestBean.setContent(content);
        MethodsRequest.suggestion(requestBean, new BaseObserver<BaseEntity<SuggestVo>>(this) {
            @Override
            public void onNext(BaseEntity<SuggestVo> entity) {
                if (MyUtils.isResponseSuccess(entity)) {
                    MyUtils.startActivity(mContext, AdviceSuccessActivity.class);
                    finish();
                } else {
                    MyUtils.showToast(mContext, entity.getMsg());
                }
            }
        });
    }
}
