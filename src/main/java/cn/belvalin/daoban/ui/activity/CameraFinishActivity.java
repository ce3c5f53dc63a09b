/*
 * Shows a photo that was just taken and copies it into the DCIM folder, registering the copy with
 * the media album. getBundleExtras must supply "photoPath" and "pageComeFlag" before initData
 * runs, because the name and extension of the copy are built from them. Both bottom buttons and
 * the title back button simply close the screen.
 */
package cn.belvalin.daoban.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.belvalin.daoban.R;
import cn.sqcat.h5lib.statusbar.StatusBarUtils;

import com.bumptech.glide.Glide;
import com.green.mainlibrary.utils.BitmapUtils;
import com.green.mainlibrary.utils.CopyUtils;
import com.green.mainlibrary.utils.FileUtils;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class CameraFinishActivity extends BaseActivity {

    private String photoPath;
    private String newPath = "";
    private String pageComeFlag;

    @BindView(R.id.iv_photo)
    ImageView mIvPhoto;

    @BindView(R.id.tv_back)
    TextView mIvBack;
    @BindView(R.id.tv_use)
    TextView mIvUse;

    @BindView(R.id.pub_title_back)
    FrameLayout pub_title_back;
    @BindView(R.id.pub_title_title)
    TextView pub_title_title;

    @Override
    protected void getBundleExtras(Bundle extras) {
        super.getBundleExtras(extras);
        photoPath = extras.getString("photoPath");
        pageComeFlag = extras.getString("pageComeFlag");
    }

    @Override
    protected void initView() {
        StatusBarUtils.setFullView(mContext).setTextBlack(true);
    }

    @Override
    protected void initData() {
        Glide.with(mContext).load(photoPath).into(mIvPhoto);

        // Takes everything after the last dot, so "/a/b.jpg" gives "jpg". A path with no dot
        // yields the whole path, since lastIndexOf returns -1 and substring starts at 0.
        String extension = photoPath.substring(photoPath.lastIndexOf(".") + 1);

        // The copy is named flag + current millis + extension, so flag "clock" gives
        // DCIM/clock<millis>.jpg. Repeated shots collide only if taken in the same millisecond.
        newPath = FileUtils.getDCIMPath() + "/" +pageComeFlag+ System.currentTimeMillis() + "." + extension;

        CopyUtils.copyFile(photoPath , newPath);

        BitmapUtils.add2Album(mContext, new File(newPath));

        pub_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        pub_title_title.setText("打卡成功");
    }

    @Override
    protected void initEvent() {

    }

    @OnClick({R.id.tv_back, R.id.tv_use})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
            // tv_back and tv_use share the finish path, and the photo has already been copied by
            // the time either is clicked.
            case R.id.tv_use:
                finish();
                break;
        }
    }

    private void doPic() {
        if (TextUtils.isEmpty(photoPath)) {
            return;
        }

        if (photoPath.equals("0")) {
            return;
        }

        final File file = new File(photoPath);
        RequestBody requestBody = RequestBody.create(file, MediaType.parse("multipart/form-data"));
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), requestBody);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_camera_finish;
    }
}
