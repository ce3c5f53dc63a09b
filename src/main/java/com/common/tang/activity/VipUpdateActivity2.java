/*
 * Runs a VIP purchase screen: it lists goods from the global goods list and starts a WeChat or
 * Alipay payment for the selected item. A click on the confirm button checks login, then the
 * agreement checkbox, then that goods exist. Only after those checks does it ask the server to
 * create an order for the chosen goods id, and it hands the server's reply to the matching payment
 * SDK. Results return through the WeChat listener or EventBus events. A success waits one second
 * on a timer before paySuccess runs on the UI thread. The current choice lives in goodsInfoCliVo:
 * initData seeds it with the first global entry, and the adapter's click callback replaces it.
 */
package com.common.tang.activity;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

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
import com.dorbefen.fh_advertlibrary.network.bean.AdvertModel;
import com.dorbefen.framework.statusbar.StatusBarTransluteUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.common.tang.adapter.VipPayAdapter3;
import com.common.tang.dialog.PaySuccessDialog;
import com.common.tang.helper.AppInitialHelper;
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
import com.tang.project.utils.MyUtils;
import com.tang.v.R;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

public class VipUpdateActivity2 extends MyBaseAppActivity {


    /**
     * Agreement checkbox. Tapping the confirm button is refused with a toast while it is
     * unchecked, so no order is created.
     */
    @BindView(cn.suoqingning.db.R.id.rb_login)
    CheckBox rb_login;


    /**
     * Sets a title bar with a back button, then makes the status bar transparent with dark text so
     * it stays readable over the light layout.
     */
    @Override
    public void initializeView() {
        super.initializeView();
        super.initPubTitleBar(getString(R.string.vip_title), true);
        StatusBarTransluteUtils.newInstance(this)
                .setStatusBarTransparent()
                .setTextBlack(true);
    }

    @BindView(cn.suoqingning.db.R.id.recyclerView_vip_pay)
    RecyclerView recyclerView;

    /**
     * Payment choice. onViewClicked tests WeChat first, so WeChat wins if both are checked; if
     * neither is checked, the confirm click creates no order.
     */
    @BindView(cn.suoqingning.db.R.id.cb_weixin)
    RadioButton wxCheckBox;
    @BindView(cn.suoqingning.db.R.id.cb_alibaba)
    RadioButton aliCheckBox;
    @BindView(cn.suoqingning.db.R.id.tv_pay_sure)
    TextView tvPaySure;


    /**
     * Pay type codes sent to the server in PayRequestBean.setPayType: 1 for the WeChat order
     * request, 2 for the Alipay one.
     */
    public static final int WEIXIN_PAY = 1;
    public static final int ALI_PAY = 2;

    private LinearLayoutManager layoutManager;

    /**
     * Passes payClickedListener to the adapter, so a tap on a list item updates goodsInfoCliVo,
     * the item that the next payment buys.
     */
    public void initialRecyclerView() {
        vipPayAdapter = new VipPayAdapter3(this, payClickedListener);
        initRecyclerView(
                recyclerView,
                vipPayAdapter);
    }

    @Override
    public int thisLayoutResourceId() {
        return cn.suoqingning.db.R.layout.activity_vip_update4;
    }

    private VipPayAdapter3 vipPayAdapter;
    /**
     * Goods item the next order is created for. It stays null if the global list was empty and
     * nothing was tapped; both pay methods read its id.
     */
    GoodsInfoCliVo goodsInfoCliVo;

    /**
     * Adapter callback; it only records the tapped item and starts no request.
     */
    private IPayClickedListener payClickedListener = new IPayClickedListener() {
        @Override
        public void onClicked(GoodsInfoCliVo _goodsInfoCliVo) {
            goodsInfoCliVo = _goodsInfoCliVo;
        }
    };

    @Override
    public void initData() {
        // Preselects the first entry so a payment without any tap buys the first listed item; an
        // empty or null list leaves the selection unset.
        if (GlobalInfo.goodsInfoCliVos != null && GlobalInfo.goodsInfoCliVos.size() > 0) {
            goodsInfoCliVo = GlobalInfo.goodsInfoCliVos.get(0);
        }
        getBuyPrice();
    }


    /**
     * Makes no server request; it only builds the list from the goods already held in GlobalInfo.
     */
    public void getBuyPrice() {
        //没有调用服务器获取商品列表，直接用本地的
        initialRecyclerView();
    }

    //region 微信支付
    private WXchatListener wXchatListener = new WXchatListener() {
        // Logs the exception message, shows it as a toast, and then opens the common
        // payment-failed dialog.
        @Override
        public void onFailed(Exception e) {
            LogUtils.d("wxpay,onFailed :" + e.getMessage());
            ToastUtils.showShort(e.getMessage());
            MyCommonUtils.showCommonDialog(getSupportFragmentManager(), getResources().getString(R.string.pay_failed));
        }

        @Override
        public void onSuccess(String data) {
            super.onSuccess(data);
            LogUtils.d("wxpay,onSuccess :" + data);

            Toast.makeText(mContext, "获取会员信息中...", Toast.LENGTH_SHORT).show();
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            paySuccess();
                        }
                    });
                }
            }, 1000);
        }
    };

    /**
     * Sends an order request with pay type 1 and the selected goods id. A successful response is
     * converted and handed to the WeChat SDK with wXchatListener as its callback; any other
     * response only shows an invalid-response toast.
     */
    private void goPayWithWX() {
        PayRequestBean payRequestBean = new PayRequestBean();
        payRequestBean.setPayType(WEIXIN_PAY);
        payRequestBean.setGoodsId(goodsInfoCliVo.getId());
        MethodsRequest.payForVipWithWX(payRequestBean, new BaseObserver<BaseEntity<OrderVo>>(this) {
            @Override
            public void onNext(BaseEntity<OrderVo> data) {
                Log.d("yyxdyxdy", "微信" + data.toString());
                if (MyUtils.isResponseSuccess(data)) {
                    OrderVo orderVo = data.getData();
                    WxPayBean wxPayBean = convertOrderVoToWxPayBean(orderVo);
                    LogUtils.d("aaa wxpay request" + wxPayBean.toString());
                    WxRequest.goPay(VipUpdateActivity2.this, wxPayBean, wXchatListener);
                } else {
                    MyUtils.showToast(VipUpdateActivity2.this, getString(R.string.net_response_invalid));
                }
            }
        });
    }

    /**
     * Copies the server order into the SDK bean: nonce_str goes to noncestr, mch_id to partnerid,
     * prepay_id to prepayid and timeStamp to timestamp, while appid, package and sign keep their
     * names.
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

    //endregion 微信支付


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveWxEvent(WxPayMsg wxPayMsg) {
        // The WeChat payment response arrives here as an EventBus event on the main thread.
        // WxMgr.handlerResp passes it to wXchatListener, which leads to onSuccess or onFailed
        // above.
        LogUtils.d("wxpay onReceiveWxEvent data:" + wxPayMsg.getResp());
        WxMgr.handlerResp(wxPayMsg.getResp(), wXchatListener);
    }


    //region 阿里支付

    private void goPayWithAli() {
        // Same request shape as the WeChat path but with pay type 2. The response data is taken as
        // the order string that AlipayUtils.ailiPay receives.
        PayRequestBean payRequestBean = new PayRequestBean();
        payRequestBean.setPayType(ALI_PAY);
        payRequestBean.setGoodsId(goodsInfoCliVo.getId());
        MethodsRequest.payForVipWithAli(payRequestBean, new BaseObserver<BaseEntity<Object>>(this) {
            @Override
            public void onNext(BaseEntity<Object> data) {
                Log.d("yyxdyxdy", "支付宝" + data.toString());
                if (MyUtils.isResponseSuccess(data)) {
                    String obj = (String) data.getData();
                    Log.d("aaa wxpay request", obj);
                    AlipayUtils.ailiPay(obj, VipUpdateActivity2.this);
                } else {
                    MyUtils.showToast(VipUpdateActivity2.this, getString(R.string.net_response_invalid));
                }
            }

            // Logs the message, then leaves the error handling to BaseObserver.
            @Override
            public void onError(Throwable e) {
                LogUtils.d("aaa link" + e.getMessage());
                super.onError(e);
            }
        });
    }

    /**
     * Wraps the Alipay result map in PayResult. Only resultStatus "9000" takes the success path;
     * any other status, including null (TextUtils.equals allows it), shows the failure dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveAliPayEvent(AliPayEvent event) {
        Map<String, String> data = event.getResult();
        PayResult result = new PayResult(data);
        result.getResult();
        String resultStatus = result.getResultStatus();
        if (TextUtils.equals(resultStatus, "9000")) {
            LogUtils.d(" payResult :" + result);
            Toast.makeText(mContext, "获取会员信息中...", Toast.LENGTH_SHORT).show();
            // Same one-second delay and UI-thread handoff as the WeChat success path, so both
            // payment types finish through paySuccess in the same way.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            paySuccess();
                        }
                    });
                }
            }, 1000);
        } else {
            LogUtils.d(" payResult :" + result);
            MyCommonUtils.showCommonDialog(getSupportFragmentManager(),
                    "支付失败:" + getResources().getString(R.string.pay_failed));
        }
    }
    //endregion 阿里支付

    public void paySuccess() {

        //支付成功,清空通知广告记录
        LitePal.deleteAll(AdvertModel.class);
        //更新本地用户信息和会员刷新弹窗提示
        MyCommonUtils.getAndSaveUserInfo(true, mContext);
        //再次获取所有的接口信息
        AppInitialHelper.appStartRequest(mContext);
        //再睡眠20毫秒
        try {
            // Blocks the calling thread, which is the UI thread when reached through the timers,
            // for 20 ms. The pause falls after the user-info and start-up requests are started and
            // before the login check.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        //免登用户提示登录
        if (!MyUtils.isLogin()) {

            // A user who paid without logging in gets a success dialog urging login; its confirm
            // button opens the login flow through hintLogin.
            PaySuccessDialog.newInstance("支付成功", cn.suoqingning.db.R.mipmap.image_zhifuchenggong, "避免数据丢失，请您立即登录！")
                    .setConfirm("立即登录", new OnDialogClickListener() {

                        @Override
                        public void onClick(View view) {
                            //跳转登录到界面
                            MyCommonUtils.hintLogin(VipUpdateActivity2.this);

                        }
                    })
                    .show(getSupportFragmentManager());

        } else {
            // A logged-in user only gets a toast; the user info refresh above is expected to
            // update the VIP state.
            Toast.makeText(mContext, "开通会员成功", Toast.LENGTH_SHORT).show();
            LogUtils.d("thl aaa [paySuccess]  login :");
        }

    }

    /**
     * Handles three views. The two agreement links open an in-app web page with a URL from
     * AppConfig, and the confirm button runs the payment checks.
     */
    @OnClick({cn.suoqingning.db.R.id.tv_pay_sure, cn.suoqingning.db.R.id.login_main_privacy, cn.suoqingning.db.R.id.login_privacy})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case cn.suoqingning.db.R.id.login_main_privacy:
                //跳转协议界面

                String url1 = AppConfig.url_vip;
                Fhad_WebPageActivity.openActivity(mContext, url1, "会员服务协议");

                break;
            case cn.suoqingning.db.R.id.login_privacy:
                //跳转协议界面
                String url = AppConfig.url_private;
                Fhad_WebPageActivity.openActivity(mContext, url, "隐私协议");

                break;
            case cn.suoqingning.db.R.id.tv_pay_sure:
                //跳转登录到界面
                if (!MyUtils.isLogin()) {
                    PaySuccessDialog.newInstance("登录提示", cn.suoqingning.db.R.mipmap.image_zhifuchenggong, "避免数据丢失，请您立即登录！")
                            .setConfirm("立即登录", new OnDialogClickListener() {

                                @Override
                                public void onClick(View view) {
                                    //跳转登录到界面
                                    MyCommonUtils.hintLogin(VipUpdateActivity2.this);

                                }
                            })
                            .show(getSupportFragmentManager());
                    return;
                }

                //判断是否同意协议
                if (!rb_login.isChecked()){
                    MyUtils.showToast(mContext,"请先阅读并同意会员服务协议");
                    return;
                }

                // This tests the global list, not goodsInfoCliVo; with a non-empty list, initData
                // has already preselected its first entry.
                if (GlobalInfo.goodsInfoCliVos == null || GlobalInfo.goodsInfoCliVos.size() == 0) {
                    MyUtils.showToast(mContext, "未获取订单信息");
                } else {
                    //创建支付订单

                    //微信支付
                    if (wxCheckBox.isChecked()) {
                        goPayWithWX();
                    } else if (aliCheckBox.isChecked()) {
                        goPayWithAli();
                    }
                }
                break;
            default:
                break;
        }
    }

}
