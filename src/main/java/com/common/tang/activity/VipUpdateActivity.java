/*
 * VIP purchase screen. initData takes the first goods item from GlobalInfo as the default choice
 * and builds the goods list, whose adapter reports later picks through payClickedListener. The
 * confirm button checks click rate, the agreement box and that goods were loaded. It then requests
 * an order for WeChat or Alipay, depending on the checked box, and hands the returned data to that
 * SDK. Results arrive as EventBus events on the main thread, and both success paths end in
 * paySuccess.
 */
package com.common.tang.activity;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apache.rio.kluas_third.alipay.AlipayUtils;
import apache.rio.kluas_third.alipay.PayResult;
import apache.rio.kluas_third.alipay.event.AliPayEvent;
import apache.rio.kluas_third.wx.WXchatListener;
import apache.rio.kluas_third.wx.bean.WxPayBean;
import apache.rio.kluas_third.wx.event.WxPayMsg;
import apache.rio.kluas_third.wx.net.WxMgr;
import apache.rio.kluas_third.wx.net.WxRequest;

import butterknife.BindView;
import butterknife.OnClick;

import com.dorbefen.commonframe.config.AppConfig;
import com.dorbefen.fh_advertlibrary.activity.Fhad_WebPageActivity;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.common.tang.adapter.VipPayAdapter3;
import com.common.tang.dialog.MyDialog;
import com.common.tang.net.MethodsRequest;
import com.common.tang.utils.MyCommonUtils;
import com.tang.project.bean.BaseEntity;
import com.tang.project.bean.request.PayRequestBean;
import com.tang.project.bean.response.GoodsInfoCliVo;
import com.tang.project.bean.response.OrderVo;
import com.tang.project.config.GlobalInfo;
import com.tang.project.listener.IPayClickedListener;
import com.tang.project.listener.OnDialogClickListener;
import com.tang.project.net.retrofit.BaseObserver;
import com.tang.project.utils.ClickUtils;
import com.tang.project.utils.GraphicUtils;
import com.tang.project.utils.MyUtils;
import com.tang.v.R;
import com.tang.v.custom.SpacesItemDecoration;

import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VipUpdateActivity extends MyBaseAppActivity {

    /**
     * Currently chosen goods; it stays null until initData finds a non-empty list or the adapter
     * reports a pick.
     */
    GoodsInfoCliVo goodsInfoCliVo;
    /**
     * Same values as the pay types 1 and 2 that goPayWithWX and goPayWithAli put into
     * PayRequestBean.
     */
    public static final int WEIXIN_PAY = 1;
    public static final int ALI_PAY = 2;

    @BindView(cn.suoqingning.db.R.id.rb_login)
    CheckBox rb_login;

    @BindView(cn.suoqingning.db.R.id.login_main_privacy)
    Button login_main_privacy;

    @BindView(cn.suoqingning.db.R.id.login_privacy)
    Button login_privacy;

    @BindView(cn.suoqingning.db.R.id.tv_pay_sure)
    Button tvPaySure;

    @BindView(cn.suoqingning.db.R.id.iv_back_btn)
    ImageView backView;

    @Override
    public void initializeView() {
        super.initializeView();
    }

    private VipPayAdapter3 vipPayAdapter;
    @BindView(cn.suoqingning.db.R.id.recyclerView_vip_pay)
    RecyclerView recyclerView;

    /**
     * The adapter gets payClickedListener so a tapped item replaces goodsInfoCliVo. The list is
     * vertical, with a 6dp gap converted to pixels.
     */
    public void initialRecyclerView() {

        vipPayAdapter = new VipPayAdapter3(mContext, payClickedListener);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Looks the list up again by the same id as the bound field, so this assignment points at
        // the same view.
        recyclerView = findViewById(cn.suoqingning.db.R.id.recyclerView_vip_pay);
        recyclerView.addItemDecoration(new SpacesItemDecoration(GraphicUtils.dp2px(6f)));
        recyclerView.requestFocus();
        MyUtils.optimizeRecyclerView(recyclerView);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(vipPayAdapter);

    }

    private Handler handler = new Handler();

    @Override
    public void initData() {
        // Only the first item becomes the default; a null or empty list leaves goodsInfoCliVo
        // unchanged.
        if (GlobalInfo.goodsInfoCliVos != null && GlobalInfo.goodsInfoCliVos.size() > 0) {
            goodsInfoCliVo = GlobalInfo.goodsInfoCliVos.get(0);
        }
        // getBuyPrice now only builds the list.
        getBuyPrice();
    }

    @OnClick(cn.suoqingning.db.R.id.iv_back_btn)
    public void backViewOnClicked() {
        finish();
    }

    public void getBuyPrice() {
        initialRecyclerView();
    }


    @BindView(cn.suoqingning.db.R.id.cb_alibaba)
    CheckBox aliCheckBox;

    @BindView(cn.suoqingning.db.R.id.cb_weixin)
    CheckBox wxCheckBox;

    /**
     * Called by the adapter when the user picks an item; the pick overrides the default from
     * initData.
     */
    private IPayClickedListener payClickedListener = new IPayClickedListener() {
        @Override
        public void onClicked(GoodsInfoCliVo goodsInfoCliVo) {
            VipUpdateActivity.this.goodsInfoCliVo = goodsInfoCliVo;
        }
    };

    /**
     * Shared by WxRequest.goPay and by WxMgr.handlerResp in onReceiveWxEvent. Failure shows a
     * toast and the pay-failed dialog, and success calls paySuccess.
     */
    private WXchatListener wXchatListener = new WXchatListener() {
        @Override
        public void onFailed(Exception e) {
            LogUtils.d("wxpay,onFailed :" + e.getMessage());
            ToastUtils.showShort(e.getMessage());
            MyCommonUtils.showCommonDialog(getSupportFragmentManager(), getResources().getString(R.string.pay_failed));
        }

        @Override
        public void onSuccess(String transaction) {
            super.onSuccess(transaction);
            LogUtils.d("wxpay,onSuccess :" + transaction);
            paySuccess();
        }
    };

    /**
     * Asks the server for a WeChat order with pay type 1 and the chosen goods id. A successful
     * response is converted and passed to WxRequest.goPay. The final outcome comes back later as a
     * WxPayMsg event.
     */
    private void goPayWithWX() {
        PayRequestBean payRequestBean = new PayRequestBean();
        payRequestBean.setPayType(1);
        payRequestBean.setGoodsId(goodsInfoCliVo.getId());
        MethodsRequest.payForVipWithWX(payRequestBean, new BaseObserver<BaseEntity<OrderVo>>(this) {
            @Override
            public void onNext(BaseEntity<OrderVo> orderVo) {
                if (MyUtils.isResponseSuccess(orderVo)) {
                    OrderVo data = orderVo.getData();
                    WxPayBean wxPayBean = convertOrderVoToWxPayBean(data);

                    LogUtils.d("aaa wxpay request" + wxPayBean.toString());
                    WxRequest.goPay(mContext, wxPayBean, wXchatListener);
                } else {
                    MyUtils.showToast(mContext, getString(R.string.net_response_invalid));
                }
            }
        });
    }

    /**
     * Alipay counterpart with pay type 2. The response data is cast to String and passed as the
     * order string to AlipayUtils.ailiPay, so data of any other type makes the cast throw.
     */
    private void goPayWithAli() {
        PayRequestBean payRequestBean = new PayRequestBean();
        payRequestBean.setPayType(2);
        payRequestBean.setGoodsId(goodsInfoCliVo.getId());
        MethodsRequest.payForVipWithAli(payRequestBean, new BaseObserver<BaseEntity<Object>>(this) {
            @Override
            public void onNext(BaseEntity<Object> aliPay) {
                if (MyUtils.isResponseSuccess(aliPay)) {
                    String data = (String) aliPay.getData();
                    Log.d("aaa wxpay request", data);
                    AlipayUtils.ailiPay(data, mContext);
                } else {
                    MyUtils.showToast(mContext, getString(R.string.net_response_invalid));
                }
            }

            // Logs the error, then leaves the rest of the handling to BaseObserver.
            @Override
            public void onError(Throwable e) {
                LogUtils.d("aaa link" + e.getMessage());
                super.onError(e);
            }
        });
    }

    /**
     * Copies the server order into the SDK bean, renaming fields: nonce_str to noncestr, mch_id to
     * partnerid, prepay_id to prepayid and timeStamp to timestamp.
     */
    public WxPayBean convertOrderVoToWxPayBean(OrderVo orderVo) {
        WxPayBean wxPayBean = new WxPayBean();
        wxPayBean.setAppid(orderVo.getAppid());
        wxPayBean.setNoncestr(orderVo.getNonce_str());
        wxPayBean.setPackage(orderVo.getPackage());
        wxPayBean.setPartnerid(orderVo.getMch_id());
        wxPayBean.setSign(orderVo.getSign());
        wxPayBean.setTimestamp(orderVo.getTimeStamp());
        wxPayBean.setPrepayid(orderVo.getPrepay_id());
        return wxPayBean;
    }

    private LinearLayoutManager layoutManager;

    /**
     * Runs on the main thread, so the dialogs that wXchatListener shows can touch the UI.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveWxEvent(WxPayMsg msg) {
        LogUtils.d("wxpay onReceiveWxEvent data:" + msg.getResp());
        WxMgr.handlerResp(msg.getResp(), wXchatListener);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveAliPayEvent(AliPayEvent event) {
        // The Alipay SDK's result map is wrapped in PayResult to read its status.
        Map<String, String> priceMap = event.getResult();
        PayResult payResult = new PayResult(priceMap);
        payResult.getResult();// 同步返回需要验证的信息
        String resultStatus = payResult.getResultStatus();
        // 判断resultStatus 为9000则代表支付成功
        if (TextUtils.equals(resultStatus, "9000")) {
            LogUtils.d(" payResult :" + payResult);
            paySuccess();
        } else {
            LogUtils.d(" payResult :" + payResult);
            MyCommonUtils.showCommonDialog(getSupportFragmentManager(), "支付失败:" + getResources().getString(R.string.pay_failed));
        }
    }

    /**
     * Refreshes the stored user info first, then decides from the login state whether to finish at
     * once or ask a guest to log in.
     */
    public void paySuccess() {
        MyCommonUtils.getAndSaveUserInfo(true, mContext);
        try {
            // Pauses the calling thread for 20 ms before the login state is read; on the event
            // paths that is the main thread.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // For a guest, both dialog buttons finish the activity; confirm also starts the login flow
        // first.
        if (!MyUtils.isLogin()) {
            MyDialog.newInstance(R.mipmap.vip_icon_wechat,
                    "支付成功！避免数据丢失，\n 请您立即登录！")
                    .setCancel("残忍拒绝", new OnDialogClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    })
                    .setConfirm("立即登录", new OnDialogClickListener() {
                        @Override
                        public void onClick(View view) {
                            MyCommonUtils.hintLogin(mContext);
                            finish();
                        }
                    })
                    .show(getSupportFragmentManager());
        } else {
            finish();
            LogUtils.d("thl aaa [paySuccess]  login :");
        }
    }

    @OnClick({cn.suoqingning.db.R.id.cb_alibaba, cn.suoqingning.db.R.id.cb_weixin, cn.suoqingning.db.R.id.login_privacy,
            cn.suoqingning.db.R.id.tv_pay_sure
            , cn.suoqingning.db.R.id.login_main_privacy
    })
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // The two checkboxes act as a radio pair. Tapping one clears the other and forces the
            // tapped one on. For example, tapping an already checked Alipay box toggles it off,
            // and then it is set back on.
            case cn.suoqingning.db.R.id.cb_alibaba:
                wxCheckBox.setChecked(false);
                if (!aliCheckBox.isChecked()) {
                    aliCheckBox.setChecked(true);
                }
                break;
            case cn.suoqingning.db.R.id.cb_weixin:
                aliCheckBox.setChecked(false);
                if (!wxCheckBox.isChecked()) {
                    wxCheckBox.setChecked(true);
                }
                break;
            case cn.suoqingning.db.R.id.tv_pay_sure:
                // The guards run in order: click rate, agreement box, loaded goods. Each shows a
                // toast and stops the purchase.
                if (ClickUtils.isFastClick()) {
                    MyUtils.showToast(mContext, "你请求支付的频次太快！");
                    return;
                }
                if (!rb_login.isChecked()) {
                    MyUtils.showToast(mContext, "请先阅读并同意会员服务协议");
                    return;
                }
                // Checks the global goods list rather than goodsInfoCliVo itself.
                if (GlobalInfo.goodsInfoCliVos == null || GlobalInfo.goodsInfoCliVos.size() == 0) {
                    MyUtils.showToast(mContext, "未获取订单信息");
                    return;
                }
                // WeChat wins if both boxes are checked; if neither is, nothing is requested.
                if (wxCheckBox.isChecked()) {
                    goPayWithWX();
                } else if (aliCheckBox.isChecked()) {
                    goPayWithAli();
                }
                break;
            case cn.suoqingning.db.R.id.login_privacy:
                // Opens the privacy and VIP agreements in the in-app web page with their URLs from
                // AppConfig.
                Fhad_WebPageActivity.openActivity(mContext, AppConfig.url_private, "隐私协议");
                break;
            case cn.suoqingning.db.R.id.login_main_privacy:
                Fhad_WebPageActivity.openActivity(mContext, AppConfig.url_vip, "会员服务协议");
                break;

        }

    }

    @Override
    public int thisLayoutResourceId() {
        // The layout and view ids come from cn.suoqingning.db.R, while the strings and mipmaps
        // used above come from com.tang.v.R.
        return cn.suoqingning.db.R.layout.activity_vip_update3;
    }
}
