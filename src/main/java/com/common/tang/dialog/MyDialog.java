/*
 * Dialog with a title image, an optional title, content text and up to two buttons, built on
 * BaseNiceDialog. The factories write "content", "imageId" and "title" into the arguments Bundle,
 * and onCreate copies them into fields. convertView later pushes those fields into the
 * dialog_common views and wires the buttons. setCancel and setConfirm only store text and
 * listeners, so they must be called before the view is built to have any effect. Subclasses that
 * override intLayoutId reuse this flow and rely on the same view ids.
 */
package com.common.tang.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.suoqingning.db.R;

import com.tang.project.listener.OnDialogClickListener;
import com.tang.project.utils.GraphicUtils;

public class MyDialog extends BaseNiceDialog {

    private static final int SINGLE_BUTTON_TYPE = 0;
    private static final int DOUBLE_BUTTON_TYPE = 1;
    private int type = SINGLE_BUTTON_TYPE;
    private OnDialogClickListener cancelListener;
    private String cancelText;
    private OnDialogClickListener sureListener;
    private String sureText;
    private String content;//dialog内容
    private int imageId;//标题图片的资源id
    private String title;//中间的标题
    TextView titleView;//主标题控件

    /**
     * Stores a null title, which later hides the title view.
     */
    public static MyDialog newInstance(int imageId, String content) {
        MyDialog dialog = new MyDialog();
        initialDialog(null, imageId, content, dialog);
        return dialog;
    }


    public static MyDialog newInstance(String title, int imageId, String content) {
        MyDialog dialog = new MyDialog();
        initialDialog(title, imageId, content, dialog);
        return dialog;
    }


    private static void initialDialog(String title, int imageId, String content, MyDialog dialog) {
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        bundle.putInt("imageId", imageId);
        bundle.putString("title", title);
        dialog.setArguments(bundle);
        // Gravity is fixed here, in the factory. Subclasses with their own factories choose their
        // own gravity or none.
        dialog.setGravity(Gravity.BOTTOM);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before convertView, so the fields are filled by the time views are bound. With no
        // arguments they stay null, null and 0.
        getArgumentsFromBundle();
    }

    private void getArgumentsFromBundle() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        content = arguments.getString("content");
        imageId = arguments.getInt("imageId");
        title = arguments.getString("title");
    }

    @Override
    public void convertView(ViewHolder holder, BaseNiceDialog dialog) {
        // Looked up first because initialContentAndTitleImage toggles its visibility.
        titleView = holder.getView(R.id.dialog_title);
        initialContentAndTitleImage(holder);
        initialCancelButton(dialog);
        initialSureButton(dialog);
    }

    private void initialSureButton(final BaseNiceDialog dialog) {
        Button sure = viewHolder.getView(R.id.btn_my_sure);
        // An empty or null sureText keeps the label defined in the layout.
        if (!TextUtils.isEmpty(sureText)) {
            sure.setText(sureText);
        }
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sureListener != null) {
                    sureListener.onClick(v);
                }
                // Dismisses after the listener runs, whether or not a listener was set.
                dialog.dismiss();
            }
        });
    }

    private void initialCancelButton(final BaseNiceDialog dialog) {
        Button cancel = viewHolder.getView(R.id.btn_my_cancel);
        // The left button area is hidden only when both the text and the listener are missing.
        // Calling setCancel(listener) alone shows the button with a null cancelText, which
        // TextView renders as empty text instead of the layout's label.
        if (TextUtils.isEmpty(cancelText) && cancelListener == null) {
            viewHolder.getView(R.id.ll_left_btn).setVisibility(View.GONE);
        } else {
            cancel.setVisibility(View.VISIBLE);
            cancel.setText(cancelText);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancelListener != null) {
                        cancelListener.onClick(v);
                    }
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Measures the title image with unspecified specs to get its natural height before layout. It
     * then gives the content box a top margin of half that height and 30dp side margins. For
     * example, a 120px image yields a 60px top margin.
     */
    private void adjustMaginTopHightOfContentLayout() {
        ImageView imageview = viewHolder.getView(R.id.imageview_title_image);
        LinearLayout linearLayout = viewHolder.getView(R.id.ll_my_dialog_content);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
        imageview.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layoutParams.setMargins(GraphicUtils.dp2px(30), imageview.getMeasuredHeight() / 2, GraphicUtils.dp2px(30), 0);
        linearLayout.setLayoutParams(layoutParams);
        adjustMaingTopOfContent(imageview);
    }

    private void adjustMaingTopOfContent(ImageView imageview) {
        TextView textView = viewHolder.getView(R.id.dialog_content);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
        // Content text sits half the image height plus 40dp below the top of the box. For example,
        // with a 120px image and dp2px(40) returning 120, the margin is 60 + 120 = 180px.
        layoutParams.topMargin = imageview.getMeasuredHeight() / 2 + GraphicUtils.dp2px(40);
        textView.setLayoutParams(layoutParams);
        showDiffWithLineNumWhenViewDrawDone(textView);
    }

    private void showDiffWithLineNumWhenViewDrawDone(final TextView contentTv) {
        // Line count is valid only after layout, so the check waits for a global layout pass. It
        // repeats on every later pass because the listener stays attached.
        contentTv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A single line is centred. Two or more lines are start-aligned so wrapped lines
                // share one edge.
                if (contentTv.getLineCount() == 1) {
                    contentTv.setGravity(Gravity.CENTER);
                } else {
                    contentTv.setGravity(Gravity.START);
                }
            }
        });
    }


    private void initialContentAndTitleImage(ViewHolder viewHolder) {
        // Stores the holder in the inherited viewHolder field. The button setup methods called
        // after this read it from there, so this call must come first in convertView.
        this.viewHolder = viewHolder;
        this.viewHolder.setText(R.id.dialog_content, content);
        if (!TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.VISIBLE);
            this.viewHolder.setText(R.id.dialog_title, title);
        } else {
            titleView.setVisibility(View.GONE);
        }

        this.viewHolder.setImage(R.id.imageview_title_image, imageId);
    }


    @Override
    public BaseNiceDialog setCancel(String cancelText, OnDialogClickListener cancel) {
        this.cancelText = cancelText;
        this.cancelListener = cancel;
        return this;
    }

    @Override
    public BaseNiceDialog setCancel(OnDialogClickListener cancel) {
        this.cancelListener = cancel;
        return this;
    }

    /**
     * Stores the label and listener for initialSureButton and returns this so calls can be
     * chained.
     */
    @Override
    public BaseNiceDialog setConfirm(String sureText, OnDialogClickListener sureListener) {
        this.sureText = sureText;
        this.sureListener = sureListener;
        return this;
    }

    @Override
    public BaseNiceDialog setConfirm(OnDialogClickListener sureListener) {
        this.sureListener = sureListener;
        return this;
    }

    @Override
    public int intLayoutId() {
        return R.layout.dialog_common;
    }
}
