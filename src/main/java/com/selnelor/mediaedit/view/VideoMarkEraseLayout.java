/*
 * Lets the user place rectangular marks over a preview frame, then runs a video composer that, for
 * each frame in a chosen range, reads the frame region under each mark, shrinks it, blurs it,
 * scales it back and draws it onto the frame canvas. Marks live as Rect objects in the crop view,
 * and each has a VideoMarkEraseData entry holding the same Rect; the Rect's identity hash code is
 * the mark id given to the listeners. startProcess rebuilds those entries from the crop view's
 * rects, so every per-mark cache starts empty and fills on the first frames of a run. Composer
 * callbacks reach the process listener by posting to the main looper. The preview image must be
 * set before a run, and stop sets the flag handed to the current run.
 */
package com.selnelor.mediaedit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.vellatro.mediaeditbase.util.BitmapUtil;
import com.vellatro.mediaeditbase.view.SimpleCropImageView;
import com.vellatro.mediaeditbase.view.SimpleCropOverlayView;
import com.selnelor.mediaedit.tool.VideoBaseMarkComposer;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.qiujuer.genius.blur.StackBlur;

/**
 * 智能消除界面布局控件
 */
public class VideoMarkEraseLayout extends FrameLayout {

    //点击类型（用于区分点击了某一个组件中的某部分）
    public enum EMarkClickType {
        //点下空白区域
        EClickBlank,
        //点击标记内的区域
        EClickInBounds,
        //点击左上角按钮
        EClickButtonLeftTop,
        //点击右上角按钮
        EClickButtonTopRight,
        //点击右下角按钮
        EClickButtonRightBottom,
        //点击左下角按钮
        EClickButtonBottomLeft,
    }

    /**
     * 擦除模型（和一个区域相关联）
     */
    public class VideoMarkEraseData{
        /**
         * 标记组件边界框（相对预览图宽高）
         */
        public Rect cropRect;
        /**
         * 标记组件实际边界框（相对视频宽高）
         */
        public Rect actualRect;
        /**
         * 标记组件实际边界框（相对视频宽高）的比例，用于取视频帧位图
         */
        public RectF actualRectRatio;
        /**
         * 视频解码像素缓存
         */
        public ByteBuffer pixelBuffer;
        /**
         * 首次取得的帧位图
         */
        public Bitmap baseBitmap;
        /**
         * 第二次取得的帧位图
         */
        public Bitmap overlayBitmap;
        /**
         * 缩放处理的中间位图
         */
        public Bitmap scaledBitmap;
        /**
         * 模糊后反向缩放得到的位图
         */
        public Bitmap blurredBitmap;
        /**
         * 图像缩放因子
         */
        public float scaleFactor = -1;
        /**
         * 图像反向缩放因子
         */
        public float inverseScaleFactor = -1;
        /**
         * 模糊半径
         */
        public int blurRadius = -1;

    }

    /**
     * 视频处理数据
     */
    public class VideoProcessData{
        /**
         * 擦除数据表
         */
        public ArrayList<VideoMarkEraseData> eraseDataList;
        /**
         * 绘制画笔
         */
        public Paint maskPaint;
        /**
         * 开始帧
         */
        public long startFrame;
        /**
         * 结束帧
         */
        public long endFrame = -1;

        /**
         * Private, so only the enclosing layout creates it; it does so once, in the processData
         * field initializer, and that instance is shared by the touch callbacks, the add and
         * remove calls and the composer callbacks.
         */
        private VideoProcessData(){}
    }

    /**
     * 智能标记通用界面层按钮点击事件监听器
     */
    public interface OnLayerButtonClickListener {
        /**
         * 某一标记层被点击
         * @param hash          该标记的hash值
         * @param clickType     该标记被点击的哪一部分/类型
         */
        void onLayerButtonClicked(int hash, EMarkClickType clickType);

        /**
         * 点击空白区域（在该点上无标记区域）
         */
        void onBlankClicked(float x, float y);
    }

    /**
     * 标记组件焦点（或被选中状态）改变监听器（当选中或取消某个标记）
     */
    public interface OnLayerFocusChangeListener {
        /**
         * 某个标记层被选中
         * @param hash          该标记的hash值
         * @param isClickLayer  是否点击层
         */
        void onLayerFocusChanged(int hash, boolean isClickLayer);
    }

    /**
     * 视频处理状态改变监听器
     */
    public interface OnProcessStateListener{
        /**
         * 处理进度
         * @param inputVideoPath    原视频
         * @param outputVideoPath   输出视频
         * @param progress          进度
         */
        void onProgress(String inputVideoPath, String outputVideoPath, int progress);

        /**
         * 完成处理
         * @param inputVideoPath    原视频
         * @param outputVideoPath   输出视频
         */
        void onProcessFinished(String inputVideoPath, String outputVideoPath);

        /**
         * 处理失败
         * @param inputVideoPath    原视频
         * @param outputVideoPath   输出视频
         * @param displayText       错误描述
         */
        void onProcessFailed(String inputVideoPath, String outputVideoPath, String displayText);
    }

    /**
     * 焦点改变监听器
     */
    public OnLayerFocusChangeListener focusChangeListener;

    /**
     * 用户点击按钮事件监听器
     */
    public OnLayerButtonClickListener buttonClickListener;

    /**
     * 处理状态改变监听器
     */
    public OnProcessStateListener processStateListener;

    /**
     * 文件输入原路径
     */
    public String inputVideoPath;

    /**
     * 处理后的文件路径
     */
    public String outputVideoPath;

    /**
     * 预览图
     */
    public Bitmap previewImage;

    /**
     * 视频处理数据
     */
    public VideoProcessData processData = new VideoProcessData();

    /**
     * 裁剪视图
     */
    public SimpleCropImageView    cropImageView;

    /**
     * 初始化标记层是否添加
     */
    public boolean  initialLayerAdded;

    /**
     * 视频消除处理提前停止指示变量
     */
    public AtomicBoolean stopped = new AtomicBoolean(false);

    public VideoMarkEraseLayout(Context context) {
        super(context);
        // initCropView has to run before setupCropTouchListener, because the listener is
        // registered on cropImageView and would hit a null reference otherwise.
        initCropView();
        setupCropTouchListener();
    }

    /**
     * Every constructor creates the crop view and its touch listener.
     */
    public VideoMarkEraseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCropView();
        setupCropTouchListener();
    }

    public VideoMarkEraseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCropView();
        setupCropTouchListener();
    }

    /**
     * 手势点击事件接收与处理（用于焦点选之与按钮点击之辨别）
     */
    public final void setupCropTouchListener(){
        cropImageView.setOnCropRectTouchEventListener(new SimpleCropOverlayView.OnCropRectTouchEventListener(){
            @Override
            public void onClick(final Rect cropRect, float x, float y,
                                SimpleCropOverlayView.ETouchedEdgeType edgeType) {

                // No click is reported, not even a blank one, until some mark has been added and
                // the list exists.
                if(processData.eraseDataList == null)
                    return;

                if(buttonClickListener == null)
                    return;

                // A null rect means the touch landed outside every mark, so only the coordinates
                // are reported.
                if(cropRect == null) {
                    buttonClickListener.onBlankClicked(x, y);
                    return;
                }

                //按钮点击区域
                EMarkClickType clickType = null;
                // Maps the touched corner to a click type; an edge type not listed here leaves
                // clickType null, and that null is passed to the listener as it is.
                if(edgeType == SimpleCropOverlayView.ETouchedEdgeType.ELeftTop)
                    clickType = EMarkClickType.EClickButtonLeftTop;
                else if(edgeType == SimpleCropOverlayView.ETouchedEdgeType.ETopRight)
                    clickType = EMarkClickType.EClickButtonTopRight;
                else if(edgeType == SimpleCropOverlayView.ETouchedEdgeType.ERightBottom)
                    clickType = EMarkClickType.EClickButtonRightBottom;
                else if(edgeType == SimpleCropOverlayView.ETouchedEdgeType.EBottomLeft)
                    clickType = EMarkClickType.EClickButtonBottomLeft;
                else if(edgeType == SimpleCropOverlayView.ETouchedEdgeType.ENone)
                    clickType = EMarkClickType.EClickBlank;

                // Searches from the newest entry down and matches by reference, so only the exact
                // Rect object the crop view holds counts; a rect with equal bounds does not. A
                // rect that is not in the list reports nothing.
                for(int index = processData.eraseDataList.size() - 1; index >= 0; index--) {
                    Rect hitRect = processData.eraseDataList.get(index).cropRect;
                    if(hitRect == cropRect){
                        // The reported id is the rect's identity hash code, the id add returned.
                        buttonClickListener.onLayerButtonClicked(System.identityHashCode(hitRect), clickType);
                        return;
                    }
                }

            }


            @Override
            public void onDown(Rect cropRect, int x, int y) {
                // Pressing down on a mark reports focus with isClickLayer set to true; pressing on
                // empty space reports nothing.
                if(cropRect == null)
                    return;

                if(processData.eraseDataList == null)
                    return;

                for(int index = processData.eraseDataList.size() - 1; index >= 0; index--) {
                    Rect hitRect = processData.eraseDataList.get(index).cropRect;
                    if(hitRect == cropRect){
                        if(focusChangeListener != null)
                            focusChangeListener.onLayerFocusChanged(System.identityHashCode(hitRect), true);
                        break;
                    }
                }
            }

            // Dragging and releasing report nothing. The crop view changes the Rect in place, so
            // the entry holding it already sees the new bounds.
            @Override
            public void onMove(Rect cropRect, int x, int y, int startX, int startY) {

            }

            @Override
            public void onUp(Rect cropRect, boolean isCropRectMoved, int x, int y) {

            }
        });
    }

    /**
     * 初始化处理视图
     */
    public final void initCropView(){
        // The crop view fills the whole layout and is the only child added here; it draws the
        // preview and the marks.
        cropImageView = new SimpleCropImageView(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(cropImageView, layoutParams);
    }

    /**
     * 添加一个消除标记
     * @return           mark id
     */
    public int addEraseLayer(){
        // The crop view picks where the new rect goes; null means it declined to add one, and 0 is
        // returned as "no mark".
        Rect cropRect = cropImageView.addCropRect();
        if(cropRect == null)
            return 0;

        // Redraws the overlay so the new mark shows before the caller gets its id.
        cropImageView.refreshOverlayView();


        VideoMarkEraseData data = new VideoMarkEraseData();
        // The list is created lazily, so every reader checks for null.
        if(processData.eraseDataList == null)
            processData.eraseDataList = new ArrayList<VideoMarkEraseData>();
        processData.eraseDataList.add(data);

        data.cropRect = cropRect;

        // The id is the rect's identity hash code, so it survives moves and two marks with
        // identical bounds keep their own ids.
        return System.identityHashCode(cropRect);
    }

    /**
     * 添加一个消除标记
     * @param x          中心点x坐标
     * @param y          中心点y坐标
     * @return           mark id
     */
    public int addEraseLayer(float x, float y){
        // Same as the overload with no arguments, except the new rect is centred on (x, y) in view
        // coordinates.
        Rect cropRect = cropImageView.addCropRectWithCenterPoint(x, y);
        if(cropRect == null)
            return 0;

        cropImageView.refreshOverlayView();


        VideoMarkEraseData data = new VideoMarkEraseData();
        if(processData.eraseDataList == null)
            processData.eraseDataList = new ArrayList<VideoMarkEraseData>();
        processData.eraseDataList.add(data);

        data.cropRect = cropRect;

        return System.identityHashCode(cropRect);
    }

    /**
     * 设置视频输入文件路径
     * @param videoPath    文件路径
     */
    public void setInputVideoPath(String videoPath) {
        inputVideoPath = videoPath;
    }

    /**
     * 设置预览背景图源
     * @param bitmap        预览图位图
     */
    public void setPreviewImageSource(Bitmap bitmap){
        previewImage = bitmap;
        // A null bitmap is stored and the method returns without touching the crop view, so the
        // view keeps whatever image it had.
        if(previewImage == null)
            return;

        cropImageView.setImageBitmap(bitmap);

        // The first non-null preview adds one default mark. The flag is set only when that add
        // succeeds, so a failed add is tried again on the next call.
        if(!initialLayerAdded){
            int ret = addEraseLayer();
            if(ret == 0)
                return;

            initialLayerAdded = true;
        }
    }

    /**
     * 返回当前标记层数量
     */
    public int getMarkLayerCount(){
        int count = 0;
        // Counts this layout's entries, not the crop view's rects; it is 0 before any mark was
        // added.
        if(processData.eraseDataList != null)
            count += processData.eraseDataList.size();

        return count;
    }

    /**
     * 设置处理后文件路径
     * @param videoPath    文件路径
     */
    public void setOutputVideoPath(String videoPath) {
        outputVideoPath = videoPath;
    }

    /**
     * 删除一个消除标记
     * @param markId    标记的id （由add时返回）
     */
    public void removeEraseLayer(int markId){
        if(processData.eraseDataList == null)
            return;

        // Searches from the end and removes only the first match, from both the list and the crop
        // view; an unknown id leaves both unchanged.
        for(int index = processData.eraseDataList.size() - 1; index >= 0; index--) {
            VideoMarkEraseData data = processData.eraseDataList.get(index);
            // Skips entries with no rect instead of failing on them.
            if(data == null || data.cropRect == null)
                continue;

            // Ids are compared against the rect's identity hash code, so a mark still matches the
            // id add returned after its bounds changed.
            if(System.identityHashCode(data.cropRect) != markId)
                continue;

            VideoMarkEraseData oldData = processData.eraseDataList.remove(index);
            cropImageView.removeCropRect(oldData.cropRect);
            cropImageView.refreshOverlayView();
            return;
        }
    }

    /**
     * 设置标记组件的默认按钮资源（目前4张位图分别代表4个点）
     * @param topLeft    左上角按钮位图
     * @param topRight   右上角按钮位图
     * @param bottomRight右下角按钮位图
     * @param bottomLeft 左下角按钮位图
     */
    public void setLayerButtonBitmap(Bitmap topLeft, Bitmap topRight, Bitmap bottomRight, Bitmap bottomLeft){
        // Only a guard: the constructors always create cropImageView.
        if(cropImageView == null)
            return;

        cropImageView.setCropOverlayCornerBitmap(topLeft, topRight, bottomRight, bottomLeft);
    }

    /**
     * 启动处理
     * @return      true = 处理开始       false = 处理失败
     */
    public boolean startProcess(){
        // The crop view's rects are the source of truth for what gets processed; with no marks,
        // processing does not start and false is returned.
        List<Rect> cropRectList = cropImageView.getCropRectList();
        if(cropRectList == null || cropRectList.size() <= 0)
            return false;

        if(processData.eraseDataList == null)
            processData.eraseDataList = new ArrayList<>();
        // Rebuilds the entries with fresh data objects, so cached rects, buffers, bitmaps, scale
        // factors and blur radii from an earlier run are dropped and computed again from the
        // current mark bounds.
        processData.eraseDataList.clear();

        for(Rect rect : cropRectList){
            VideoMarkEraseData data = new VideoMarkEraseData();
            processData.eraseDataList.add(data);

            data.cropRect = rect;
        }

        // The entries are rebuilt even when this check then fails; the input must exist and be a
        // regular file, not a directory.
        File inputFile = new File(inputVideoPath);
        if(!inputFile.exists() || !inputFile.isFile())
            return false;

        //启动处理
        stopped = new AtomicBoolean(false);
        // The result of start is returned directly, so false can also come from the composer
        // refusing to begin.
        VideoBaseMarkComposer markComposer = new VideoBaseMarkComposer();
        return markComposer.start(inputVideoPath, outputVideoPath, null,
                VideoBaseMarkComposer.EComposeQualityType.EQualityNormal, stopped,
                new VideoBaseMarkComposer.OnComposerStateListener(){
                    @Override
                    public void onProgress(String inputPath, String outputPath, int progress) {
                        if(processStateListener == null)
                            return;

                        // The composer may call this off the main thread, so a new main-looper
                        // handler delivers the progress; progress is captured from the parameter,
                        // while the paths are read from the layout's fields when the message is
                        // handled.
                        Handler UIHandler = new Handler(Looper.getMainLooper()){
                            @Override
                            public void handleMessage(Message msg) {
                                if(msg == null)
                                    return;
                                // The listener is checked again on the main thread because it may
                                // have been cleared after the message was posted.
                                if(msg.what == 0x1210)
                                    if(processStateListener != null)
                                        processStateListener.onProgress(inputVideoPath, outputVideoPath,
                                                progress);
                            }
                        };
                        UIHandler.sendEmptyMessage(0x1210);
                    }

                    @Override
                    public void onFinish(String inputPath, String outputPath, long composeTime) {
                        // Finish is reported through the main looper, like progress; composeTime
                        // is not passed on.
                        if(processStateListener == null)
                            return;

                        Handler UIHandler = new Handler(Looper.getMainLooper()){
                            @Override
                            public void handleMessage(Message msg) {
                                if(msg == null)
                                    return;
                                if(msg.what == 0x1210) {
                                    if(processStateListener != null)
                                        processStateListener.onProcessFinished(inputVideoPath,
                                                outputVideoPath);
                                }
                            }
                        };
                        UIHandler.sendEmptyMessage(0x1210);
                    }

                    @Override
                    public boolean onFrameBitmapProcess(String inputPath, String outputPath, Canvas canvas, long frameTime,
                                                        Object frameObj) {
                        // Runs once per decoded frame. With no preview image the crop view has
                        // nothing to map marks against, so the failure is posted to the main
                        // thread and false is returned without drawing.
                        if(previewImage == null){
                            Handler UIHandler = new Handler(Looper.getMainLooper()){
                                @Override
                                public void handleMessage(Message msg) {
                                    if(msg == null)
                                        return;
                                    if(msg.what == 0x1210) {
                                        if(processStateListener != null)
                                            processStateListener.onProcessFailed(inputVideoPath, outputVideoPath,
                                                    "any preview image bitmap not set!");
                                    }
                                }
                            };
                            UIHandler.sendEmptyMessage(0x1210);

                            return false;
                        }

                        // The list exists once a mark was added or startProcess ran; a null list
                        // is reported as a failure and the frame is not drawn.
                        if(processData.eraseDataList == null) {
                            Handler UIHandler = new Handler(Looper.getMainLooper()){
                                @Override
                                public void handleMessage(Message msg) {
                                    if(msg == null)
                                        return;
                                    if(msg.what == 0x1210) {
                                        if(processStateListener != null)
                                            processStateListener.onProcessFailed(inputVideoPath, outputVideoPath,
                                                    "there is not any mark");
                                    }
                                }
                            };
                            UIHandler.sendEmptyMessage(0x1210);

                            return false;
                        }

                        // Frames outside the range are not drawn. With start 100 and end 200,
                        // frame times 50 and 250 return false and 100 to 200 go on; an end of -1
                        // removes the upper bound.
                        if(processData.startFrame > frameTime){
                            return false;
                        }
                        else if(processData.endFrame >=0 && processData.endFrame < frameTime) {
                            return false;
                        }

                        //有标记时先清空画布
                        if(processData.eraseDataList.size() > 0){
                            //初始化清除画笔
                            if(processData.maskPaint == null){
                                // The paint is created once per layout and kept in processData, so
                                // later frames and runs reuse it.
                                processData.maskPaint = new Paint();
                                processData.maskPaint.setColor(Color.TRANSPARENT);
                                processData.maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                            }
                            // CLEAR mode wipes the whole canvas to transparent, so after this
                            // frame the canvas holds only the blurred patches drawn below.
                            canvas.drawPaint(processData.maskPaint);
                        }

                        for(int index = 0; index < processData.eraseDataList.size(); index++) {
                            VideoMarkEraseData sampleData = processData.eraseDataList.get(index);

                            // Both rect forms are computed once per entry from the mark's bounds
                            // on the first frame handled, and reused for the rest of the run.
                            if(sampleData.actualRect == null)
                                sampleData.actualRect = cropImageView.getActualCropRect(sampleData.cropRect);

                            if(sampleData.actualRectRatio == null)
                                sampleData.actualRectRatio = cropImageView.getActualCropRectRatio(
                                        sampleData.cropRect);

                            // Four bytes per pixel of the actual rect; a 100 by 50 rect gives a
                            // 20000-byte direct buffer in native byte order, allocated once per
                            // entry.
                            if(sampleData.pixelBuffer == null) {
                                sampleData.pixelBuffer = ByteBuffer.allocateDirect(
                                        sampleData.actualRect.width() * sampleData.actualRect.height() * 4);
                                sampleData.pixelBuffer.order(ByteOrder.nativeOrder());
                            }

                            Bitmap currentSampleBitmap = null;
                            // The first frame's bitmap is kept as baseBitmap and the second's as
                            // overlayBitmap; from the third frame on both are passed back to the
                            // composer along with the buffer.
                            if(sampleData.baseBitmap == null){
                                currentSampleBitmap = markComposer.getCurrentFrameBitmap(frameObj,
                                        sampleData.pixelBuffer, null, null,
                                        sampleData.actualRectRatio.left, sampleData.actualRectRatio.top,
                                        sampleData.actualRectRatio.right, sampleData.actualRectRatio.bottom);
                                sampleData.baseBitmap = currentSampleBitmap;
                            }
                            else if(sampleData.overlayBitmap == null){
                                currentSampleBitmap = markComposer.getCurrentFrameBitmap(frameObj,
                                        sampleData.pixelBuffer, sampleData.baseBitmap, null,
                                        sampleData.actualRectRatio.left, sampleData.actualRectRatio.top,
                                        sampleData.actualRectRatio.right, sampleData.actualRectRatio.bottom);
                                sampleData.overlayBitmap = currentSampleBitmap;
                            }
                            else{
                                currentSampleBitmap = markComposer.getCurrentFrameBitmap(frameObj,
                                        sampleData.pixelBuffer, sampleData.baseBitmap, sampleData.overlayBitmap,
                                        sampleData.actualRectRatio.left, sampleData.actualRectRatio.top,
                                        sampleData.actualRectRatio.right, sampleData.actualRectRatio.bottom);
                            }

                            //缩小后模糊处理
                            int maxSide = 64;
                            // Patches with a side over 64 are shrunk before blurring. scaleFactor
                            // is computed once from the longer side, so a 256 by 128 patch gets 64
                            // / 256 = 0.25.
                            if(currentSampleBitmap.getWidth() > maxSide || currentSampleBitmap.getHeight() > maxSide){
                                if(sampleData.scaleFactor < 0.0f){
                                    float maxValue = currentSampleBitmap.getWidth() > currentSampleBitmap.getHeight() ?
                                            (float)currentSampleBitmap.getWidth() :
                                            (float)currentSampleBitmap.getHeight();
                                    sampleData.scaleFactor = maxSide / maxValue;
                                }

                                // Skips scaling when the factor is within 0.001 of 1. Otherwise
                                // the result goes into scaledBitmap, which is passed back on the
                                // next frame.
                                if(Math.abs(1.0f - sampleData.scaleFactor) > 0.001) {
                                    currentSampleBitmap = BitmapUtil.getScaleBitmap(
                                            currentSampleBitmap, sampleData.scaledBitmap,
                                            null, sampleData.scaleFactor, false, false);

                                    sampleData.scaledBitmap = currentSampleBitmap;
                                }

                            }

                            // The radius is fixed on the first frame as a quarter of the shorter
                            // side of the possibly scaled patch; a 64 by 32 patch gets 32 / 4 = 8.
                            if(sampleData.blurRadius < 0) {
                                sampleData.blurRadius = currentSampleBitmap.getWidth() > currentSampleBitmap.getHeight() ?
                                        currentSampleBitmap.getHeight() : currentSampleBitmap.getWidth();
                                sampleData.blurRadius = sampleData.blurRadius / 4;
                            }

                            // A patch whose shorter side is under 4 gets radius 0 and is drawn
                            // unblurred.
                            if(sampleData.blurRadius >= 1) {
                                currentSampleBitmap = StackBlur.blurNatively(
                                        currentSampleBitmap, sampleData.blurRadius, true);
                            }

                            // With scaleFactor 0.25, inverseScaleFactor is computed once as 1 /
                            // 0.25 = 4, and the blurred patch is scaled by it into blurredBitmap,
                            // which is passed back on later frames.
                            if(Math.abs(1.0f - sampleData.scaleFactor) > 0.001) {
                                Bitmap resultSample = null;
                                if(sampleData.inverseScaleFactor < 0.0f) {
                                    sampleData.inverseScaleFactor = 1.0f / sampleData.scaleFactor;
                                }

                                resultSample = BitmapUtil.getScaleBitmap(
                                        currentSampleBitmap, sampleData.blurredBitmap,
                                        null, sampleData.inverseScaleFactor, false, false);

                                sampleData.blurredBitmap = resultSample;
                                currentSampleBitmap = resultSample;
                            }

                            // Each patch is drawn unpainted at the actual rect's top-left corner
                            // in video coordinates; later entries draw over earlier ones where
                            // marks overlap.
                            canvas.drawBitmap(currentSampleBitmap, sampleData.actualRect.left,
                                    sampleData.actualRect.top, null);

                        }

                        // Reached for any frame in range, even with an empty list, when the canvas
                        // is left as it was.
                        return true;
                    }

                    @Override
                    public void onInterrupt(String inputPath, String outputPath) {
                        // An interruption is reported to the listener as a processing failure, on
                        // the main thread.
                        if(processStateListener == null)
                            return;

                        Handler UIHandler = new Handler(Looper.getMainLooper()){
                            @Override
                            public void handleMessage(Message msg) {
                                if(msg == null)
                                    return;
                                if(msg.what == 0x1210) {
                                    if(processStateListener != null)
                                        processStateListener.onProcessFailed(inputVideoPath, outputVideoPath,
                                                "internal error!");
                                }
                            }
                        };
                        UIHandler.sendEmptyMessage(0x1210);
                    }
                });
    }

    /**
     * 停止处理
     */
    public void stop(){
        // Sets the flag that was handed to the composer in startProcess. Each startProcess hands
        // the next run a fresh flag, so a stop affects only the current run.
        stopped.getAndSet(true);
    }

    /**
     * 设置标记的起始帧与结束帧，表示在此区间内参与重绘处理
     * @param startFrame    标记参与开始帧（0为从头开始）
     * @param endFrame      标记参与结束帧（-1无结束帧）
     */
    public void setMarkFrameStartFrame(long startFrame, long endFrame){
        // A call whose start is not below a non-negative end is ignored, and the previous range
        // stays in effect.
        if(endFrame >= 0 && startFrame >= endFrame)
            return;

        // Both values are read by the per-frame callback at each frame, so a change made during a
        // run applies to frames handled after it.
        processData.startFrame = startFrame;
        processData.endFrame = endFrame;
    }

    /**
     * 设置焦点改变监听器
     */
    public void setOnLayerFocusChangeListener(OnLayerFocusChangeListener listener){
        // The listener fields are public and read at event time, so assigning the field directly
        // works the same as these setters.
        focusChangeListener = listener;
    }

    /**
     * 设置可点击按钮事件监听器
     */
    public void setOnLayerButtonClickListener(OnLayerButtonClickListener listener){
        buttonClickListener = listener;
    }

    /**
     * 设置状态监听器
     */
    public void setOnProcessStateListener(OnProcessStateListener listener){
        processStateListener = listener;
    }

}
