/*
 * Shows a message dialog with an optional title, an optional title image, content text and one or
 * two buttons. The static factories put title, image id and content into the fragment arguments
 * and set the shared dialog field to the new instance. onCreate copies the arguments into fields,
 * and convertView fills the views and wires the buttons later, when the view is built. setCancel
 * and setConfirm store button text and listeners in plain fields that convertView reads, so they
 * take effect only if called before the view is built. Either button runs its listener, if any,
 * and then dismisses the dialog.
 */
package com.common.tang.dialog;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.suoqingning.db.R;

import com.tang.project.listener.OnDialogClickListener;

public class RectangleDialog extends BaseNiceDialog {
    private static final int SINGLE_BUTTON_TYPE = 0;
    private static final int DOUBLE_BUTTON_TYPE = 1;

    /**
     * The dialog built by the latest newInstance call; each call builds a new one.
     */
    public static RectangleDialog dialog = new RectangleDialog();
    TextView titleView;
    ImageView imageView;
    CheckBox cbAgreenment;
    private int type = SINGLE_BUTTON_TYPE;
    private String content;
    private String sureText;
    private OnDialogClickListener sureListener;
    private String cancelText;
    private OnDialogClickListener cancelListener;
    private String title;
    private int imageId;
    /**
     * Rich content text. It is shown in place of content unless content contains "<font".
     */
    CharSequence spannableString;

    public static RectangleDialog newInstance(String content) {
        // Passes an empty title, which convertView treats as no title and hides the title view.
        return newInstance("", content);
    }

    public static RectangleDialog newInstance(String title, String content) {
        // An image id of 0 means no image, because convertView shows the image only for ids above
        // 0.
        setBundle(title, 0, content);
        return dialog;
    }

    public static RectangleDialog newInstance(String title, int imageid, String content) {
        setBundle(title, imageid, content);
        return dialog;
    }

    private static void setBundle(String title, int imageid, String content) {
        // Each call replaces the static field, so a caller that kept an earlier result still holds
        // its own separate instance.
        dialog = new RectangleDialog();
        Bundle args = new Bundle();
        args.putString("content", content);
        args.putInt("imageId", imageid);
        args.putString("title", title);
        dialog.setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArgumentsFromBundle();
    }

    private void getArgumentsFromBundle() {

        Bundle bundle = getArguments();
        if (null == bundle) {
            return;
        }
        content = bundle.getString("content");
        title = bundle.getString("title");
        // getInt returns 0 when "imageId" is missing, which hides the title image.
        imageId = bundle.getInt("imageId");
        // Only UpDownButtonDialog puts "spannable_string"; for other callers this is null. Read as
        // text: arguments restored from a parcel give it back as a SpannableString.
        spannableString = bundle.getCharSequence("spannable_string");
    }

    @Override
    public int intLayoutId() {
        return R.layout.dialog_rectangle;
    }

    @Override
    public void convertView(ViewHolder viewHolder, final BaseNiceDialog dialog) {
        titleView = viewHolder.getView(R.id.dialog_title);
        imageView = viewHolder.getView(R.id.imageview_title_image);
        cbAgreenment = viewHolder.getView(R.id.cb_agreenment);
        // Content is filled first because that step also stores the holder in the inherited
        // viewHolder field, and both button initialisers read that field.
        initialContentAndTitleImage(viewHolder);
        initialCancelButton(dialog);
        initialSureButton(dialog);
    }

    private void initialSureButton(final BaseNiceDialog dialog) {
        Button btnSure = viewHolder.getView(R.id.btn_my_sure);
        // A null or empty text keeps whatever label the layout gives the button.
        if (!TextUtils.isEmpty(sureText)) {
            btnSure.setText(sureText);
        }
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sureListener != null) {
                    sureListener.onClick(v);
                }
                // Dismisses whether or not a listener was set, and always after the listener has
                // run.
                dialog.dismiss();
            }
        });
    }

    private void initialCancelButton(final BaseNiceDialog dialog) {
        Button btnCancel = viewHolder.getView(R.id.btn_my_cancel);
        // The cancel side appears only when cancel text or a cancel listener was set. Otherwise
        // its container, if the layout has one, is hidden, which leaves a single button.
        if (TextUtils.isEmpty(cancelText) && cancelListener == null) {
            LinearLayout view = viewHolder.getView(R.id.ll_left_btn);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        } else {
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setText(cancelText);
            btnCancel.setOnClickListener(new View.OnClickListener() {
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

    private void showDiffWithLineNumWhenViewDrawDone(final TextView contentTv) {
        ViewTreeObserver vto = contentTv.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (contentTv.getLineCount() == 1) {
                    contentTv.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
                } else {
                    contentTv.setGravity(Gravity.START);
                }
            }
        });
    }

    private void initialContentAndTitleImage(ViewHolder viewHolder) {
        this.viewHolder = viewHolder;
        TextView contentTv = this.viewHolder.getView(R.id.dialog_content);
        // Order of precedence: content containing "<font" is parsed as HTML; otherwise spannable
        // text is shown, with LinkMovementMethod making its links clickable; otherwise the plain
        // content is shown.
        if (content != null && content.contains("<font")) {
            TextView textview = this.viewHolder.getView(R.id.dialog_content);
            textview.setText(Html.fromHtml(content));
        } else if (spannableString != null) {
            contentTv.setText(spannableString);
            contentTv.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            this.viewHolder.setText(R.id.dialog_content, content);
        }
        // TextUtils.isEmpty covers both null and "", so a title from either newInstance(content)
        // or missing arguments hides the title view.
        if (!TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.VISIBLE);
            this.viewHolder.setText(R.id.dialog_title, title);
        } else {
            titleView.setVisibility(View.GONE);
        }
        // Valid resource ids are positive, so a missing or zero id hides the image view.
        if (imageId > 0) {
            imageView.setVisibility(View.VISIBLE);
            this.viewHolder.setImage(R.id.imageview_title_image, imageId);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    @Override
    public BaseNiceDialog setCancel(String text, OnDialogClickListener onDialogClickListener) {
        // Read by initialCancelButton; a listener set without any text still makes the cancel
        // button appear.
        this.cancelText = text;
        this.cancelListener = onDialogClickListener;
        return this;
    }

    @Override
    public BaseNiceDialog setCancel(OnDialogClickListener onDialogClickListener) {
        this.cancelListener = onDialogClickListener;
        return this;
    }

    @Override
    public BaseNiceDialog setConfirm(OnDialogClickListener onDialogClickListener) {
        this.sureListener = onDialogClickListener;
        return this;
    }

    @Override
    public BaseNiceDialog setConfirm(String text, OnDialogClickListener onDialogClickListener) {
        // Read by initialSureButton; the sure button is wired whether or not these are set.
        this.sureText = text;
        this.sureListener = onDialogClickListener;
        return this;
    }
}
