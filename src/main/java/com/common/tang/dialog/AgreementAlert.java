/*
 * Shows the agreement prompt over a splash activity and routes the user's answer. showAlertForXia
 * builds clickable agreement text and shows it in an AgreementXia fragment. Accepting calls the
 * activity's confirm; rejecting goes to onUserRejectAgreement. The first rejection opens a second
 * dialog that can reopen the agreement or exit the app. A static flag shared by the whole process
 * makes any later rejection exit at once, because isNeedExitApp returns true.
 */
package com.common.tang.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.Spannable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dorbefen.commonframe.config.AppConfig;
import com.dorbefen.fh_advertlibrary.activity.Fhad_BaseSplashActivity;
import com.dorbefen.fh_advertlibrary.config.AdvertConfig;
import com.blankj.utilcode.util.AppUtils;
import com.common.tang.custom.ClickText;
import com.tang.project.R;
import com.tang.project.bean.MySpannableString;
import com.tang.project.listener.OnDialogClickListener;
import com.tang.project.utils.MyUtils;

public class AgreementAlert {
    // Set once the "reject again" dialog has been shown; a further rejection goes straight to exit/confirm.
    private static boolean hasShownRejectDialog = false;

    /**
     * Inserts the app name into the agreement HTML resource, turns it into styled text, then links
     * two phrases before showing the fragment.
     */
    public static void showAlertForXia(final Fhad_BaseSplashActivity baseSplashActivity) {
        String agreementHtml = String.format(baseSplashActivity.getString(R.string.fhad_app_agreement), AdvertConfig.appName);
        MySpannableString spannableString = new MySpannableString(Html.fromHtml(agreementHtml));
        // The span runs from the phrase's first index to four characters on, the length of each
        // four-character label. For example, a phrase found at index 10 is linked over 10 to 14.
        // The phrase must appear in the formatted text.
        spannableString.setSpan(new ClickText(baseSplashActivity, AppConfig.url_agreement, "用户协议", MyUtils.getColor(baseSplashActivity, com.tang.v.R.color.colorPrimary)), spannableString.toString().indexOf("用户协议"), spannableString.toString().indexOf("用户协议") + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickText(baseSplashActivity, AppConfig.url_private, "隐私政策", MyUtils.getColor(baseSplashActivity, com.tang.v.R.color.colorPrimary)), spannableString.toString().indexOf("隐私政策"), spannableString.toString().indexOf("隐私政策") + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Passes an empty title and image id 0. Each button handler hands control back to this
        // class or to the activity.
        AgreementXia.newInstance("", 0, spannableString).setOutCancel(false).setGravity(Gravity.CENTER).setCancel("拒绝", new OnDialogClickListener() {
            @Override
            public void onClick(View v) {
                onUserRejectAgreement(baseSplashActivity);
            }
        }).setConfirm("同意并继续", new OnDialogClickListener() {
            @Override
            public void onClick(View v) {
                baseSplashActivity.confirm();
            }
        }).show(baseSplashActivity.getSupportFragmentManager());
    }

    /**
     * Only the first call per process shows the second dialog, because the flag is static and
     * never reset here.
     */
    public static void onUserRejectAgreement(final Fhad_BaseSplashActivity activity) {
        if (!hasShownRejectDialog) {
            hasShownRejectDialog = true;

            // The layout is inflated with no parent because the AlertDialog becomes its container
            // through setView.
            final View view = LayoutInflater.from(activity).inflate(R.layout.fhad_advert_helper_dialog_agreement_again, null, false);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(view);
            builder.setCancelable(false);
            // show() creates and displays the dialog, so its window exists when it is sized below.
            final AlertDialog dialog = builder.show();
            Window window = dialog.getWindow();
            if (window != null) {
                DisplayMetrics dm = activity.getResources().getDisplayMetrics();
                // Sizes the dialog to 80% of the screen width, for example 1080 px gives 864 px.
                // The transparent window background lets the inflated layout supply the visible
                // background.
                window.getAttributes().width = (int) (dm.widthPixels * 0.8);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            Button confirmButton = view.findViewById(R.id.btn_ok);
            Button cancelButton = view.findViewById(R.id.btn_cancel);
            TextView textView = view.findViewById(R.id.fhad_tv_agreement);

            textView.setText(Html.fromHtml(activity.getString(R.string.fhad_helper_app_agreement_again)));

            // Agreeing here reopens the main agreement dialog rather than confirming directly. The
            // user must still accept there.
            confirmButton.setOnClickListener(v -> {
                dialog.dismiss();
                showAlertForXia(activity);
            });

            // Declining the second prompt closes the dialog and ends the whole app.
            cancelButton.setOnClickListener(v -> {
                dialog.dismiss();
                AppUtils.exitApp();
            });
        } else {
            // A repeat rejection skips any further dialog and decides directly between exiting and
            // confirming.
            if (isNeedExitApp()) {
                AppUtils.exitApp();
            } else {
                activity.confirm();
            }
        }
    }

    private static boolean isNeedExitApp(){
        return true;
    }
}
