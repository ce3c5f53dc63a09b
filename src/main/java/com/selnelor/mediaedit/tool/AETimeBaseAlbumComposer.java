/*
 * Renders an After Effects animation, parsed as Lottie JSON, into an MP4 whose image and video
 * slots are filled with the caller's files. The caller stores inputs with configure and then calls
 * start. start reads and parses the JSON on a background thread, sizes the output from the quality
 * and aspect settings, and hands a per-frame drawing callback to TimeBaseMarkComposer. Each output
 * frame clears the canvas, draws the current Lottie frame centred and advances one frame. Image
 * slots are decoded from disk with subsampling, and each video slot is fed by its own
 * ExtractVideoFrameThread through a one-slot queue. fetchAEInfo is a separate entry point that
 * only parses the JSON and reports canvas size, duration and asset sizes, while stop sets the
 * shared stopFlag that start passes to the composer.
 */
package com.selnelor.mediaedit.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieImageAsset;
import com.airbnb.lottie.LottieResult;
import com.airbnb.lottie.LottieVideoAsset;
import com.airbnb.lottie.VideoAssetDelegate;
import com.vellatro.mediaeditbase.tool.TimeBaseMarkComposer;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;

//时域相册合成器
public class AETimeBaseAlbumComposer {
    //e相册合成质量
    public enum EAlbumComposeQualityType
    {
        /**
         * Each level sets both outputHeight and maxEdge in start, to 960, 1280 or 1920 pixels.
         */
        EQualityLow,       //低质量, 960像素
        EQualityNormal,    //常规质量(默认), 1280像素
        EQualityHigh,      //高质量, 1920像素
    }
    //相册图像/视频宽高比类型枚举
    public enum EAlbumAspectRatioType
    {
        /**
         * start derives the output width from the height with these ratios, so frames are
         * portrait: 16:9 at normal quality is 1280*9/16 = 720 wide by 1280 high.
         */
        EAspect16V9,    //16:9, 默认
        EAspect4V3,     //4:3
        EAspect1V1,     //1:1 正方形
    }
    //AE信息项
    public class AssetInfo{
        /**
         * fetchAEInfo fills these from the Lottie asset's declared size and file name, and key is
         * the name that imagePaths and videoPaths must use, because the asset delegates look files
         * up by asset.getFileName().
         */
        public int     width;   //宽(像素)
        public int height;   //高(像素)
        public String key;       //AE图像/视频文件名
    }

    //AE信息回调监听接口
    public interface OnFetchAEInfoStateListener {
        //AE信息抓取成功
        void onGetAEInfoSuccess(String aePath, int width, int height, long duration, List<AssetInfo> imageInfoList, List<AssetInfo> videoInfoList);
        //AE信息抓取失败
        void onGetAEInfoFailed(String aePath, Exception e);
    }

    //相册合成回调监听接口
    public interface OnAlbumComposeStateListener {
        /**
         * onProgress is called on the composer's thread. onFinish and onInterrupt from the
         * composer are posted to the main thread, but parse failures early in start call
         * onInterrupt directly on the background thread.
         */
        void onProgress(String filePath, int percent); //合成进度
        void onInterrupt(String filePath,  Exception e); //合成错误
        void onFinish(String filePath, long duration); //合成完成
    }

    public Context appContext;
    public String filePath;         //AE资源文件路径
    public Map<String, String> imagePaths;  //相册图像资源列表, String-图像名; Map-图像文件路径
    public Map<String, String>  videoPaths;  //相册视频频资源列表, String-视频名; Map-视频文件路径
    public String outputPath;        //合成结果MP4文件路径
    public EAlbumAspectRatioType aspectRatio;    //相册图像/视频宽高比类型
    public EAlbumComposeQualityType qualityType;     //合成的视频质量类型
    /**
     * Longest edge allowed for decoded images and for the scale given to video extraction; start
     * sets it together with outputHeight.
     */
    public int maxEdge;
    /**
     * start recomputes outputWidth and outputHeight on every run from qualityType and aspectRatio,
     * so any values written here beforehand are overwritten.
     */
    public int outputWidth;
    public int outputHeight;
    /**
     * Each start sets the previous flag and then replaces it with a fresh one, so stop acts on the
     * latest run.
     */
    public AtomicBoolean stopFlag;      //标识合成是否停止

    public AETimeBaseAlbumComposer(Context context) {
        if(context == null) {
            throw new NullPointerException();
        }
        // Holding the application context rather than the caller's context keeps the ImageView
        // created during composition from referencing a shorter-lived context.
        this.appContext = context.getApplicationContext();
    }

    /**配置合成器
    * @param aeFilePath : AE资源文件路径,格式为JSON
    * @param imagePathMap ：相册图像资源列表:String-图像名称,必须同AE文件中的图像名相同; Map-图像文件路径
    *                     imagePathMap.size()必须大于0
    * @param aspectRatioType ：相册图像/视频宽高比类型
    * @param qualityType ：合成的视频质量类型
    */
    public void configure(String aeFilePath, Map<String, String> imagePathMap, Map<String, String> videoPathMap,
                          String outputVideoPath, EAlbumAspectRatioType aspectRatioType, EAlbumComposeQualityType qualityType)
    {
        // Values are only stored here. start validates them, requires a non-empty imagePathMap,
        // and falls back to 16:9 and normal quality when aspectRatioType or qualityType is null.
        // videoPathMap may be null.
        this.filePath = aeFilePath;
        this.imagePaths = imagePathMap;
        this.videoPaths = videoPathMap;
        this.outputPath = outputVideoPath;
        this.aspectRatio = aspectRatioType;
        this.qualityType = qualityType;
    }

    /**抓取AE信息
     * @param aeFilePath : AE资源文件路径,格式为JSON
    */
    public boolean fetchAEInfo(String aeFilePath, final AtomicBoolean stopFlag, final OnFetchAEInfoStateListener listener) {
        // A false return means no thread was started and the listener gets no call. A true return
        // means the outcome arrives later through the listener, on the background thread.
        if(aeFilePath == null || listener == null) {
            return false;
        }
        final String aePath = aeFilePath;
        File file = new File(aeFilePath);
        if(!file.exists() || !file.isFile()) {
            return false;
        }
        // The caller's flag is cleared first, so a flag left set by an earlier cancel does not end
        // this fetch straight away.
        if(stopFlag != null) {
            stopFlag.getAndSet(false);
        }

        //启动后台线程抓取AE信息
        new Thread() {
            @Override
            public void run() {
                String jsonString = "";
                FileInputStream fis = null;
                try {
                    // The file is read in 1 KB chunks that are appended to one string. A read
                    // error is only logged, so the run goes on with whatever was read before it.
                    byte[] buf = new byte[1024];
                    fis = new FileInputStream(aePath);
                    while (true) {
                        int str_len = fis.read(buf);
                        if (str_len <= 0) {
                            break;
                        }
                        String line = new String(buf, 0, str_len);
                        jsonString += line;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if(fis != null) {
                        try {
                            fis.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }


                // A stop requested while reading ends the thread without any callback; the same
                // holds after parsing.
                if(stopFlag != null  &&stopFlag.get()) {
                    return;
                }

                if(jsonString == null || jsonString.length() <= 0) {
                    if(listener != null) {
                        try {
                            listener.onGetAEInfoFailed(aePath, new Exception("invalid json data file!"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                }


                LottieResult<LottieComposition> lottieResult = null;
                // Parsing runs synchronously because this is already off the calling thread, and
                // no cache key is passed.
                lottieResult = LottieCompositionFactory.fromJsonStringSync(jsonString, null);
                if(stopFlag != null  &&stopFlag.get()) {
                    return;
                }
                if(lottieResult == null || lottieResult.getValue() == null)
                {
                    if(listener != null) {
                        try {
                            listener.onGetAEInfoFailed(aePath, new Exception("invalid json data file!"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                }
                LottieComposition comp = lottieResult.getValue();
                Rect bounds = comp.getBounds();         //AE区域Rect
                // The canvas size stays 0 by 0 when the composition reports no bounds.
                int width = 0, height = 0;
                if(bounds != null) {
                    width = bounds.width();
                    height = bounds.height();
                }
                long duration = comp.getDuration();     //AE总时长
                Map<String, LottieImageAsset> imageAssetMap = comp.getImages();   //AE包含的图像列表
                Map<String, LottieVideoAsset> videoAssetMap = comp.getVideos();   //AE包含的视频列表
                // A composition with neither images nor videos is reported as invalid, since it
                // has no slots to fill.
                if((imageAssetMap == null ||  imageAssetMap.size() <= 0) && (videoAssetMap == null ||  videoAssetMap.size() <= 0))
                {
                    if(listener != null) {
                        listener.onGetAEInfoFailed(aePath, new Exception("invalid json data file!"));
                    }
                    return;
                }

                // Each list stays null, not empty, when its map has no entries, so
                // onGetAEInfoSuccess can receive null lists.
                List<AssetInfo> imageInfoList = null;
                for (Map.Entry<String, LottieImageAsset> entry : imageAssetMap.entrySet()) {
                    if(entry == null)
                    {
                        continue;
                    }
                    if(imageInfoList == null) {
                        imageInfoList = new ArrayList<AssetInfo>();
                    }
                    LottieImageAsset lottieImageAsset = entry.getValue();
                    AssetInfo ssetInfo = new AssetInfo();
                    ssetInfo.width = lottieImageAsset.getWidth();
                    ssetInfo.height = lottieImageAsset.getHeight();
                    ssetInfo.key = lottieImageAsset.getFileName();
                    imageInfoList.add(ssetInfo);
                }
                List<AssetInfo> videoInfoList = null;
                for (Map.Entry<String, LottieVideoAsset> entry : videoAssetMap.entrySet()) {
                    if(entry == null)
                    {
                        continue;
                    }
                    if(videoInfoList == null) {
                        videoInfoList = new ArrayList<AssetInfo>();
                    }
                    LottieVideoAsset lottieVideoAsset = entry.getValue();
                    AssetInfo ssetInfo = new AssetInfo();
                    ssetInfo.width = lottieVideoAsset.getWidth();
                    ssetInfo.height = lottieVideoAsset.getHeight();
                    ssetInfo.key = lottieVideoAsset.getFileName();
                    videoInfoList.add(ssetInfo);
                }

                if(listener != null) {
                    listener.onGetAEInfoSuccess(aePath, width, height, duration, imageInfoList, videoInfoList);
                }
            }
        }.start();
        return true;
    }

    /**开始合成
     * @param listener :编辑回调监听
     */
    public boolean start(final OnAlbumComposeStateListener listener) {
        // Only the image map has to be non-empty. A false return means nothing started and the
        // listener is not called.
        if(this.filePath == null || this.imagePaths == null || this.outputPath == null || this.imagePaths.size() <= 0) {
            return false;
        }
        File file = new File(this.filePath);
        if(!file.exists() || !file.isFile()) {
            return false;
        }
        if(this.stopFlag != null) {
            // An earlier run that has already handed the old flag object to its composer is asked
            // to stop before the field points at a new flag.
            this.stopFlag.getAndSet(true);
        }
        this.stopFlag = new AtomicBoolean(false);
        new Thread() {
            @Override
            public void run() {
                //获取加载json字符串
                String jsonString = "";
                FileInputStream fis = null;
                try {
                    // The JSON is read the same way as in fetchAEInfo, and read errors are only
                    // logged.
                    byte[] buf = new byte[1024];
                    fis = new FileInputStream(filePath);
                    while (true) {
                        int str_len = fis.read(buf);
                        if (str_len <= 0) {
                            break;
                        }
                        String line = new String(buf, 0, str_len);
                        jsonString += line;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if(fis != null) {
                        try {
                            fis.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Empty content, including a read that failed before any bytes came in, interrupts
                // the run.
                if(jsonString == null || jsonString.length() <= 0) {
                    if(listener != null) {
                        listener.onInterrupt(outputPath, new Exception("invalid json data file!"));
                    }
                    return;
                }

                if(aspectRatio == null) {
                    aspectRatio = EAlbumAspectRatioType.EAspect16V9;
                }
                if(qualityType == null) {
                    qualityType = EAlbumComposeQualityType.EQualityNormal;
                }
                // For example, EQualityLow with EAspect4V3 gives outputHeight 960, maxEdge 960 and
                // outputWidth 960*3/4 = 720.
                if (qualityType == EAlbumComposeQualityType.EQualityNormal) {
                    outputHeight = 1280;
                    maxEdge = 1280;
                } else if (qualityType == EAlbumComposeQualityType.EQualityLow) {
                    outputHeight = 960;
                    maxEdge = 960;
                } else if (qualityType == EAlbumComposeQualityType.EQualityHigh) {
                    outputHeight = 1920;
                    maxEdge = 1920;
                }
                if (aspectRatio == EAlbumAspectRatioType.EAspect16V9) {
                    outputWidth = (outputHeight*9/16);
                } else if (aspectRatio == EAlbumAspectRatioType.EAspect4V3) {
                    outputWidth = (outputHeight*3/4);
                } else if (aspectRatio == EAlbumAspectRatioType.EAspect1V1) {
                    outputWidth = outputHeight;
                }

                LottieResult<LottieComposition> lottieResult = LottieCompositionFactory.fromJsonStringSync(jsonString, null);
                if(lottieResult == null || lottieResult.getValue() == null) {
                    if(listener != null) {
                        listener.onInterrupt(outputPath, new Exception("invalid json data file!"));
                    }
                    return;
                }
                LottieComposition comp = lottieResult.getValue();
                //初始化AE渲染模块
                final LottieDrawable drawable = new LottieDrawable();
                drawable.setComposition(comp);
                // The drawable keeps the composition's own bounds and is scaled so its width
                // matches outputWidth. With a 540-wide composition and a 720 output width, the
                // scale is 720/540, about 1.33.
                int width = comp.getBounds().width();
                int height = comp.getBounds().height();
                drawable.setScale((float)outputWidth / (float)width);
                drawable.setBounds(0, 0, width, height);
                // 初始化视频解码模块列表
                final Map<String, VideoAssetFrameExtractorData> extractors = new HashMap<String, VideoAssetFrameExtractorData>();
                if(videoPaths != null) {
                    for (Map.Entry<String, String> entry : videoPaths.entrySet())
                    {// 设置视频对象为null
                        extractors.put(entry.getKey(), null);
                    }
                }

                TimeBaseMarkComposer.ComposeConfigure composeConfigure = new TimeBaseMarkComposer.ComposeConfigure();
                composeConfigure.outputVideoWidth = outputWidth;
                composeConfigure.outputVideoHeight = outputHeight;
                composeConfigure.duration = comp.getDuration();      //AE时长
                // A CLEAR-mode paint wipes the whole canvas to transparent before each frame, so
                // pixels from the previous frame do not show through transparent areas of the
                // animation.
                final Paint paint = new Paint();
                paint.setColor(0);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                drawable.setVideoAssetDelegate(new VideoAssetDelegate() {
                    @Override
                    public String onGetAssetPath(LottieVideoAsset asset) {
                        String videoPath = null;
                        if(asset != null && videoPaths != null && asset.getFileName() != null) {
                            videoPath = videoPaths.get(asset.getFileName());
                        }
                        return videoPath;
                    }

                    @Override
                    public Bitmap fetchBitmap(LottieVideoAsset asset, long time) {
                        // The time argument is not used. Each call takes the next frame the
                        // extractor decoded, so frames come out in decode order, one per call.
                        Bitmap bitmap = null;
                        if(asset != null && videoPaths != null && asset.getFileName() != null) {
                            String fileName = asset.getFileName();
                            if(fileName == null) {
                                return bitmap;
                            }
                            String videoPath = videoPaths.get(fileName);
                            if(videoPath == null) {
                                return bitmap;
                            }
                            //初始化AE中包含的视频抽帧线程
                            VideoAssetFrameExtractorData extractorData = extractors.get(fileName);
                            if (extractorData == null) {
                                extractorData = new VideoAssetFrameExtractorData();
                                extractors.put(fileName, extractorData);
                                int videoW = asset.getWidth();
                                int videoH = asset.getHeight();
                                float scale = 1.0f;
                                // Taking the smaller ratio keeps both sides within maxEdge. A
                                // 1920x1080 video at maxEdge 1280 gives 0.667 and 1.185, so 0.667;
                                // a 640x360 video gives 2.0 and 3.56, so the scale can exceed 1.
                                float width_scale = ((float) maxEdge / (float) (videoW));
                                float height_scale = ((float) maxEdge / (float) (videoH));
                                if (width_scale > height_scale) {
                                    scale = height_scale;
                                } else {
                                    scale = width_scale;
                                }
                                ExtractVideoFrameThread thread = new ExtractVideoFrameThread();
                                extractorData.extractor = thread;
                                thread.videoPath = videoPath;
                                thread.scale = scale;
                                // The thread receives the same flag and queue objects held in
                                // extractorData, and that is how this render thread and the
                                // extractor share state.
                                thread.failedFlag = extractorData.failedFlag;
                                thread.frameQueue = extractorData.frameQueue;
                                thread.cancelFlag = extractorData.cancelFlag;
                                thread.start();
                            }

                            //提取当前时间的视频MV帧
                            boolean hasFailed = extractorData.failedFlag.get();
                            if (hasFailed) {
                                return extractorData.frameQueue.pollFirst();
                            }

                            try {
                                // An interrupt while waiting is only logged, and null is returned
                                // for this frame.
                                bitmap = extractorData.frameQueue.takeFirst();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return bitmap;
                    }
                });
                drawable.setImageAssetDelegate(new ImageAssetDelegate() {
                    @Override
                    public Bitmap fetchBitmap(LottieImageAsset asset) {
                        // Each call decodes the file again, because this delegate keeps no cache
                        // of its own.
                        Bitmap bitmap = null;
                        if(asset != null && asset.getFileName() != null) {
                            String imagePath = imagePaths.get(asset.getFileName());
                            if(imagePath == null) {
                                return bitmap;
                            }
                            try {
                                //计算采样比例
                                BitmapFactory.Options option = new BitmapFactory.Options();
                                // The first decode reads only the dimensions, and no pixels are
                                // allocated.
                                option.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(imagePath, option);
                                int bitmapWidth = option.outWidth;
                                int bitmapHeight = option.outHeight;
                                int scale = 1;
                                // The loop body runs at most once and picks a sample size only
                                // when a side exceeds maxEdge; unknown sizes keep 1. The larger
                                // ratio is truncated and rounded up when its fraction exceeds 0.5:
                                // 4000x3000 at 1280 gives 3.125, so 3, and 4600x3000 gives 3.59,
                                // so 4.
                                while (bitmapWidth > 0 && bitmapHeight > 0) {
                                    if(bitmapWidth > maxEdge || bitmapHeight > maxEdge) {
                                        float widthRatio = (float)bitmapWidth/(float)maxEdge;
                                        float heightRatio = (float)bitmapHeight/(float)maxEdge;
                                        if(widthRatio > heightRatio) {
                                            scale = (int)widthRatio;
                                            if(widthRatio > ((float)scale + 0.5f)) {
                                                scale += 1;
                                            }
                                        } else {
                                            scale = (int)heightRatio;
                                            if(heightRatio > ((float)scale + 0.5f)) {
                                                scale += 1;
                                            }
                                        }
                                        break;
                                    }
                                    break;
                                }
                                option = new BitmapFactory.Options();
                                option.inSampleSize = scale;  //设置缩放比例
                                bitmap = BitmapFactory.decodeFile(imagePath, option);
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return bitmap;
                    }
                });

                TimeBaseMarkComposer worker = new TimeBaseMarkComposer();
                // qualityType cannot be null at this point because of the default applied above,
                // and the composer's quality follows the same three levels.
                if(qualityType != null) {
                    if (qualityType == EAlbumComposeQualityType.EQualityLow) {
                        composeConfigure.qualityType = TimeBaseMarkComposer.EComposeQualityType.EQualityLow;
                    } else if (qualityType == EAlbumComposeQualityType.EQualityNormal) {
                        composeConfigure.qualityType = TimeBaseMarkComposer.EComposeQualityType.EQualityNormal;
                    } else if (qualityType == EAlbumComposeQualityType.EQualityHigh) {
                        composeConfigure.qualityType = TimeBaseMarkComposer.EComposeQualityType.EQualityHigh;
                    }
                }
                // The view is never attached to a window. It only serves as the Drawable.Callback
                // set on the first frame.
                final ImageView lottieView = new ImageView(appContext);
                boolean hasStarted = worker.start(outputPath, composeConfigure, stopFlag, new TimeBaseMarkComposer.OnComposerStateListener() {
                    @Override
                    public boolean onFrameBitmapProcess(String filePath, Canvas canvas, long timeMs, Object userObj) {
                        if(drawable.getCallback() == null) {
                            drawable.setCallback(lottieView);
                        }//核心绘制
                        canvas.drawPaint(paint);  //清空Canvas画布
                        // These offsets centre the drawable on the canvas. When its intrinsic size
                        // equals the canvas size both are zero and the canvas is left
                        // untranslated, and the reverse translate afterwards restores the canvas
                        // for the composer.
                        int canvasWidth = canvas.getWidth();
                        int canvasHeight = canvas.getHeight();
                        int drawWidth = drawable.getIntrinsicWidth();
                        int drawHeight = drawable.getIntrinsicHeight();
                        int toX = (canvasWidth - drawWidth)/2;
                        int toY = (canvasHeight - drawHeight)/2;
                        if(toX != 0 || toY != 0) {
                            canvas.translate(toX, toY);
                        }
                        drawable.draw(canvas);
                        if(toX != 0 || toY != 0) {
                            canvas.translate(-toX, -toY);
                        }
                        // timeMs is not used. The animation advances one frame per output frame
                        // and wraps to 0 after its last frame, so the output timing depends on how
                        // often the composer calls this method.
                        int frame = drawable.getFrame();
                        if(frame >= drawable.getMaxFrame()) {
                            drawable.setFrame(0);
                        } else {
                            drawable.setFrame(frame + 1);
                        }
                        return true;
                    }

                    @Override
                    public void onProgress(String filePath, int percent) {
                        if(listener != null) {
                            // The caller always receives outputPath, not the composer's filePath
                            // argument.
                            listener.onProgress(outputPath, percent);
                        }
                    }

                    @Override
                    public void onFinish(String filePath, long duration) {
                        //本地视频帧处理 回收
                        for (Map.Entry<String, VideoAssetFrameExtractorData> entry : extractors.entrySet())
                        {
                            VideoAssetFrameExtractorData data = entry.getValue();
                            if(data != null) {
                                data.cancelFlag.getAndSet(true);
                                data.frameQueue.clear();
                            }
                        }
                        if(listener != null) {
                            // The listener is called on the main thread through a one-off Handler
                            // that handles only the message it sends to itself.
                            new Handler(Looper.getMainLooper()) {
                                @Override
                                public void handleMessage(android.os.Message msg) {
                                    if (msg != null) {
                                        if (msg.what == 0x6200) {
                                            if (listener != null) {
                                                listener.onFinish(outputPath, duration);
                                            }
                                        }
                                    }
                                }
                            }.sendEmptyMessage(0x6200);
                        }
                    }

                    @Override
                    public void onInterrupt(String filePath) {
                        // Same extractor cleanup as in onFinish, then the interrupt is reported on
                        // the main thread with a generic exception.
                        for (Map.Entry<String, VideoAssetFrameExtractorData> entry : extractors.entrySet())
                        {
                            VideoAssetFrameExtractorData data = entry.getValue();
                            if(data != null) {
                                data.cancelFlag.getAndSet(true);
                                data.frameQueue.clear();
                            }
                        }
                        new Handler(Looper.getMainLooper()) {
                            @Override
                            public void handleMessage(android.os.Message msg) {
                                if (msg != null) {
                                    if (msg.what == 0x6200) {
                                        if (listener != null) {
                                            listener.onInterrupt(outputPath, new Exception("internal error!"));
                                        }
                                    }
                                }
                            }
                        }.sendEmptyMessage(0x6200);
                    }
                });
                // A composer that refuses to start is reported through onInterrupt on the main
                // thread, even though start has already returned true.
                if(!hasStarted){
                    new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(android.os.Message msg) {
                            if (msg != null) {
                                if (msg.what == 0x6200) {
                                    if (listener != null) {
                                        listener.onInterrupt(outputPath, new Exception("internal error!"));
                                    }
                                }
                            }
                        }
                    }.sendEmptyMessage(0x6200);
                }
            }
        }.start();
        // true only means the background thread was launched, and every later failure arrives
        // through the listener.
        return true;
    }

    public void stop() {
        // Acts on the flag created by the latest start, the same object that was passed to the
        // composer.
        stopFlag.getAndSet(true);
    }



    /**
     * 从视频路径抽取所有视频帧
     */
    public class VideoAssetFrameExtractorData {
        /**
         * With capacity 1 the extractor can run at most one frame ahead, because put blocks until
         * the render thread takes the pending frame.
         */
        public LinkedBlockingDeque<Bitmap> frameQueue = new LinkedBlockingDeque<Bitmap>(1);
        /**
         * failedFlag means no more real frames will come, whether from an error or the end of the
         * video. cancelFlag tells the extractor to discard frames.
         */
        public AtomicBoolean failedFlag = new AtomicBoolean(false);
        public AtomicBoolean cancelFlag = new AtomicBoolean(false);
        public ExtractVideoFrameThread extractor;
    }

    /**
     * Decodes one video into the shared queue. Each ending path sets failedFlag before queuing a
     * 1x1 placeholder, so a fetchBitmap call that is waiting gets released.
     */
    public class ExtractVideoFrameThread extends Thread {
        public String videoPath;
        public float scale = 1.0f;
        public AtomicBoolean failedFlag;
        public AtomicBoolean cancelFlag;
        public LinkedBlockingDeque<Bitmap> frameQueue;
        @Override
        public void run() {
            if(videoPath != null && frameQueue != null) {
                // A false result from extractMedia is handled below the same way as a decode
                // failure.
                boolean hasStarted = VideoRetriever.extractMedia(this.videoPath, scale, true, cancelFlag, new VideoRetriever.OnExtractorStateListener() {
                    @Override
                    public void onVideoInfoExtract(String filePath, long duration, int width, int height, int rotation) {

                    }

                    @Override
                    public void onFrameExtract(Bitmap bitmap, long presentationTimeUs, boolean isFirstFrame) {
                        // Frames that arrive after cancel are dropped and never queued.
                        if (bitmap == null || (cancelFlag != null && cancelFlag.get())) {
                            return;
                        }
                        try {
                            // put blocks while the previous frame is still queued, which keeps
                            // decoding paced to the render thread.
                            frameQueue.put(bitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFrameExtractFailed(String errMsg) {
                        try {
                            if(failedFlag != null) {
                                failedFlag.getAndSet(true);
                            }
                            // The failed flag is set before the 1x1 placeholder is queued. A
                            // fetchBitmap call already blocked in takeFirst() wakes up with the
                            // placeholder, and later calls see the flag and take what is still
                            // queued or null instead of blocking forever.
                            frameQueue.put(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // When the video has no more frames, later fetches take the frame still
                        // queued, if any, and then return null instead of waiting for a frame
                        // that never comes.
                        if(failedFlag != null) {
                            failedFlag.getAndSet(true);
                        }
                        // offer does not wait. If a frame is still queued the placeholder is
                        // dropped, and that queued frame is the last one the render thread
                        // receives.
                        frameQueue.offer(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
                    }
                });

                if(!hasStarted) {
                    try {
                        if(failedFlag != null) {
                            failedFlag.getAndSet(true);
                        }
                        frameQueue.put(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            else {
                // A missing path or queue ends the same way as a decode failure.
                try {
                    if(failedFlag != null) {
                        failedFlag.getAndSet(true);
                    }
                    frameQueue.put(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
