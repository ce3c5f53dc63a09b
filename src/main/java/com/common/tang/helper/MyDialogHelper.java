/*
 * Builds AndroidX AlertDialogs, plus one MediaProgressDialog, from inflated layouts for progress,
 * draft exit, sharing, renaming and edit/delete choices. Instance methods are reached through a
 * lazily created shared instance and return their dialog without showing it, so the caller decides
 * when to show and dismiss it. The two static builders show their dialog at once and dismiss it
 * themselves. Exit and share clicks pass the dialog to a caller-supplied callback, which is left
 * to dismiss it.
 */
package com.common.tang.helper;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.suoqingning.db.R;

import com.common.tang.custom.RioImgText;
import com.common.tang.dialog.MediaProgressDialog;
import com.tang.project.listener.OnDialogClickListener;
import com.tang.project.utils.GraphicUtils;
import com.tang.project.utils.MyUtils;

public class MyDialogHelper {

    /**
     * Created on the first getInstance call; being public, it can also be read or replaced
     * directly.
     */
    public static MyDialogHelper instance;


    /**
     * The outer null check skips locking once the instance exists. The inner check, made while
     * holding the class lock, stops two threads that both passed the first check from each
     * creating an instance.
     */
    public static MyDialogHelper getInstance() {

        if (instance == null) {
            synchronized (MyDialogHelper.class) {
                if (instance == null) {
                    instance = new MyDialogHelper();
                }
            }
        }
        return instance;
    }
    
    
    /**
     * 创建AE显示进度的对话框
     */
    public AlertDialog createAEProgress(Context context) {
    	// Neither the back key nor a touch outside closes this dialog, so the caller must dismiss
    	// it; the layout's own message text is kept.
    	View view = LayoutInflater.from(context).inflate(
    			R.layout.dialog_ae_parse_progress_layout, null);
    	AlertDialog dialog = new AlertDialog.Builder(context).create();
    	dialog.setView(view);
    	dialog.setCancelable(false);
    	dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setGravity(Gravity.CENTER);
    	return dialog;
    }

	/**
	 * Same non-cancelable, centered dialog as createAEProgress, but tv_msg is replaced with the
	 * given text.
	 */
	public AlertDialog createAeParseProgress(Context context, String text) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_ae_parse_progress_layout, null);
		TextView tvMsg = view.findViewById(R.id.tv_msg);
		tvMsg.setText(text);
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setView(view);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setGravity(Gravity.CENTER);
		return dialog;
	}

    public MediaProgressDialog createVideoProgressDialog(Context context, String content) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_video_progress_lyt, null);
	    TextView tvContent = view.findViewById(R.id.tv_content);
	    TextView tvVideoProgress = view.findViewById(R.id.tv_video_progress);
	    ProgressBar progressBar = view.findViewById(R.id.progressbar);
	    // A null or empty content keeps the layout's default text.
	    if (!TextUtils.isEmpty(content)) {
	    	tvContent.setText(content);
	    }
		
		MediaProgressDialog dialog = new MediaProgressDialog(context);
		dialog.setView(view);
		dialog.setCancelable(false);
		// The progress text and bar are handed to the dialog before init() is called; this dialog
		// sits at the bottom of the window instead of the center.
		dialog.setTvProgress(tvVideoProgress);
		dialog.setProgressBar(progressBar);
		dialog.init();
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
    	return dialog;
    }
    
    /**
     * Despite the name, the dialog is returned unshown, and its cancel flags keep their defaults.
     * Each of the three views forwards to the callback with the dialog; with a null callback,
     * clicks do nothing and nothing dismisses the dialog.
     */
    public AlertDialog showAeExitDialog(Context context, AeExitCallback exitCallback) {
    	View view = LayoutInflater.from(context).inflate(R.layout.dialog_ae_drafts, null);
    	
    	TextView exitBtn = view.findViewById(R.id.tv_exit);
		TextView saveBtn = view.findViewById(R.id.tv_save);
		TextView cancleBtn = view.findViewById(R.id.tv_cancle);
		
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setView(view);
		
		exitBtn.setOnClickListener(v -> {
            if (exitCallback != null) {
            	exitCallback.onExit(dialog);
            }
        });

		saveBtn.setOnClickListener(v -> {
            if (exitCallback != null) {
            	exitCallback.onSave(dialog);
            }
        });

		cancleBtn.setOnClickListener(v -> {
            if (exitCallback != null) {
            	exitCallback.onCancle(dialog);
            }
        });
    	return dialog;
    }
    
    
    /**
     * Every method receives the exit dialog, so the implementation chooses whether to dismiss it.
     */
    public static interface AeExitCallback {
    	public void onExit(AlertDialog dialog);
    	public void onSave(AlertDialog dialog);
    	public void onCancle(AlertDialog dialog);
    }
    
    
    public AlertDialog createShareDialog(Context context, int titleImageResId, int wxImageResId, 
    		int pyqImageResId, int qqImageResId, int qqZoneImageResId, ShareHelper.ShareCallback callback) {
    	// Item images, visibility and click handling are set by initialContent; this method only
    	// centers the result.
    	View view = LayoutInflater.from(context).inflate(R.layout.dialog_share_bottom2, null);
    	AlertDialog alertDialog = initialContent(context, wxImageResId, pyqImageResId, qqImageResId, qqZoneImageResId, callback, view);
		alertDialog.getWindow().setGravity(Gravity.CENTER);
		return alertDialog;
    }


    
    public AlertDialog createCommonProgress(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.load_net_layout, null);
        // The TransparentDialog style is used here; like the AE dialogs, it cannot be cancelled by
        // the user.
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.TransparentDialog).create();
        dialog.setView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setGravity(Gravity.CENTER);
        return dialog;
    }


    /**
     * A positive resource id replaces an item's layout image. At zero or below, the WeChat and QQ
     * items keep their layout image, while the pyq and QQ-zone items are set to GONE. For example,
     * passing 0 for qqZoneImageResId hides that item, while passing 0 for qqImageResId leaves QQ
     * visible with its default icon.
     */
    private AlertDialog initialContent(final Context context, int wxImageResId, 
    		int pyqImageResId, int qqImageResId, int qqZoneImageResId, 
    		final ShareHelper.ShareCallback callback, View view) {
    	RioImgText wxItem = view.findViewById(R.id.share_wx);
    	if (wxImageResId > 0) {
    		wxItem.setImageResource(wxImageResId);
    	}
    	
    	RioImgText pyqItem = view.findViewById(R.id.share_pyq);
    	if (pyqImageResId > 0) {
    		pyqItem.setImageResource(pyqImageResId);
    	} else {
    		pyqItem.setVisibility(View.GONE);
    	}
    	
    	RioImgText qqItem = view.findViewById(R.id.share_qq);
    	if (qqImageResId > 0) {
			qqItem.setImageResource(qqImageResId);
		}
    	
    	RioImgText qqZoneItem = view.findViewById(R.id.share_qq_zone);
    	if (qqZoneImageResId > 0) {
			qqZoneItem.setImageResource(qqZoneImageResId);
		} else {
			qqZoneItem.setVisibility(View.GONE);
		}
    	
    	Button btnCancel = view.findViewById(R.id.btn_my_cancel);
    	
    	final AlertDialog dialog = new AlertDialog.Builder(context, com.tang.v.R.style.dialog_share).create();
    	dialog.setView(view);
    	
    	// Each listener captures the final dialog and passes it to the callback, which handles
    	// dismissal; cancel does not close the dialog here.
    	wxItem.setOnClickListener(v -> callback.onWX(dialog));

        pyqItem.setOnClickListener(v -> callback.onPYQ(dialog));

        qqItem.setOnClickListener(v -> callback.onQQ(dialog));

        qqZoneItem.setOnClickListener(v -> callback.onQQZone(dialog));

        btnCancel.setOnClickListener(v -> callback.onCancle(dialog));
    	return dialog;
    }

    /**
     * Makes the title image visible with the given resource and returns it for the margin
     * adjustments below.
     */
    private ImageView initialTitleImage(int titleImageResId, View view) {
    	ImageView dialogTitleImg = view.findViewById(R.id.dialog_title_img);
    	dialogTitleImg.setVisibility(View.VISIBLE);
    	dialogTitleImg.setImageResource(titleImageResId);
    	return dialogTitleImg;
    }

    /**
     * getMeasuredHeight is 0 until the image has been measured, so adjustShareContentLayoutPos
     * must run first. Example: a measured height of 200 px gives a top margin of 100 px plus
     * dp2px(30). The cast needs ll_share_content to sit inside a LinearLayout.
     */
    private void adjustMarginTopOfContent(View view, ImageView dialogTitleImg) {
    	LinearLayout llShareContainer = view.findViewById(R.id.ll_share_content);
    	LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llShareContainer.getLayoutParams();
    	layoutParams.topMargin = dialogTitleImg.getMeasuredHeight() / 2 + GraphicUtils.dp2px(30);
    	llShareContainer.setLayoutParams(layoutParams);
    }

    private void adjustShareContentLayoutPos(View view, ImageView dialogTitleImg) {
    	LinearLayout llShareLayout = view.findViewById(R.id.ll_share_layout);
    	RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llShareLayout.getLayoutParams();
    	// Unconstrained measure specs give the image's natural size before layout, so half its
    	// height can push ll_share_layout down and let the image overlap its top edge. The cast
    	// requires a RelativeLayout parent.
    	dialogTitleImg.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
    			  View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));    	
    	layoutParams.setMargins(0, dialogTitleImg.getMeasuredHeight() / 2, 0, 0);
    	llShareLayout.setLayoutParams(layoutParams);
    } 
    
    
    
    
    /**
     * Receives the edit and delete choices from showCycleEditDialog.
     */
    public static interface OnAnyLayerClickListener {
    	public void onEdit();
    	public void onDelete();
    }



    public static void createEditDialog(Context context,final OnDialogClickListener sureListener) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_rename3, null);
		EditText editText = view.findViewById(R.id.id_edit_text);
		Button cancel = view.findViewById(com.tang.project.R.id.btn_cancel);
        Button sure = view.findViewById(com.tang.project.R.id.btn_ok);
		AlertDialog dialog = new AlertDialog.Builder(context,com.tang.v.R.style.NiceDialogStyle).create();
		dialog.setView(view);
        // The dialog is shown before the listeners are attached; both reach it through the
        // captured local.
        dialog.show();
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isEmpty checks only for zero length, so whitespace passes. Empty input shows a
                // toast and keeps the dialog open for another try.
                if(TextUtils.isEmpty(editText.getText().toString())){
                    MyUtils.showToast(context,"昵称不能空！");
                }else {
                    if(sureListener != null){
                        // The EditText itself, not its string, is passed, so the listener reads
                        // the text.
                        sureListener.onClick(editText);
                    }
                    dialog.dismiss();
                }
            }
        });
    }


	/**
	 * Shown immediately. Edit and delete each notify the listener if one is set, then always
	 * dismiss; with a null listener they simply close the dialog, as cancel does.
	 */
	public static void showCycleEditDialog(Context context, final OnAnyLayerClickListener listener) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_cycle_edit, null);
		TextView tvEdit = view.findViewById(R.id.tv_edit);
		TextView tvDelte = view.findViewById(R.id.tv_delete);
		TextView tvCancel = view.findViewById(R.id.tv_cancel);
		AlertDialog dialog = new AlertDialog.Builder(context,com.tang.v.R.style.NiceDialogStyle).create();
		dialog.setView(view);
		dialog.show();
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		tvEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.onEdit();
				}
				dialog.dismiss();
			}
		});
		tvDelte.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.onDelete();
				}
				dialog.dismiss();
			}
		});
    }




}
