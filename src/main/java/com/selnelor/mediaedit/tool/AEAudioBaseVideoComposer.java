/*
 * Renders a Lottie animation read from a JSON file onto every frame that AudioBaseMarkComposer
 * produces while it writes the source file to the output path. fetchAEInfo parses the JSON on its
 * own thread and reports the composition's bounds, duration and image and video assets. configure
 * must run before start, because start reads only the fields configure sets. In start, image
 * assets are decoded from imagePaths, and each video asset gets an ExtractVideoFrameThread that
 * feeds frames through a one-slot blocking deque. The composer shares cancelFlag with stop(), and
 * finish and interrupt results reach the listener on the main looper.
 */
package com.selnelor.mediaedit.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieImageAsset;
import com.airbnb.lottie.LottieResult;
import com.airbnb.lottie.LottieVideoAsset;
import com.airbnb.lottie.VideoAssetDelegate;
import com.vellatro.mediaeditbase.tool.AudioBaseMarkComposer;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;

public class AEAudioBaseVideoComposer {

    /**
     * Size and key of one image or video asset; the key is the asset's file name, which is the key
     * start looks up in imagePaths and videoPaths.
     */
    public class AssetInfo {
        public int width;
        public int height;
        public String key;
    }

    /**
     * Callbacks for fetchAEInfo, called on its worker thread, not the main thread; on success,
     * either list is null when the composition has no assets of that kind.
     */
    public interface OnFetchAEInfoStateListener {

        void onGetAEInfoSuccess(String jsonPath, int width, int height, long duration,
                                List<AssetInfo> images, List<AssetInfo> videos);

        void onGetAEInfoFailed(String jsonPath, Exception e);
    }

    /**
     * Callbacks for start; the sourcePath argument always carries aeJsonPath, onFinish and most
     * onInterrupt calls arrive on the main looper, and onProgress runs on whatever thread the
     * composer reports from.
     */
    public interface OnVideoComposeStateListener {

        void onProgress(String sourcePath, String outputPath, int progress);

        void onFinish(String sourcePath, String outputPath, long duration);

        void onInterrupt(String sourcePath, String outputPath, Exception e);
    }

    /**
     * In start the ratio sets outputWidth from outputHeight: EAspect16V9 at height 1280 gives
     * width 1280*9/16 = 720, EAspect4V3 gives 960, EAspect1V1 gives 1280.
     */
    public enum EVideoAspectRatioType {
        EAspect16V9, //宽:高
        EAspect4V3, //宽:高
        EAspect1V1 //宽:高
    }

    /**
     * Chooses outputHeight, and with it maxDimension, the cap used to downsample image assets and
     * scale video frames.
     */
    public enum EVideoComposeQualityType {
        EQualityLow, //960x540/540x960
        EQualityNormal, //1280*720/720*1280
        EQualityHigh   //1920x1080/1080x1920
    }

    public Context context;
    public String sourcePath;
    public String aeJsonPath;
    public Map<String, String> imagePaths;
    public Map<String, String> videoPaths;
    public String outputPath;
    public EVideoAspectRatioType aspectRatioType;
    public EVideoComposeQualityType qualityType;
    /**
     * Cancel flag of the most recent start; each start sets the previous one to true and replaces
     * it, and stop() sets the current one.
     */
    public AtomicBoolean cancelFlag;
    /**
     * outputWidth, outputHeight and maxDimension are computed inside start's worker thread and are
     * not valid before it runs.
     */
    public int outputWidth;
    public int outputHeight;
    public int maxDimension;

    /**
     * A null context makes throw null raise a NullPointerException; only the application context
     * is kept, and it is later used to build the ImageView callback.
     */
    public AEAudioBaseVideoComposer(Context context) {
        if(context==null) {
            throw null;
        }
        this.context = context.getApplicationContext();
    }

    /**
     * Only stores the arguments; the maps are held by reference, and all checks happen in start.
     */
    public void configure(String sourcePath,
                          String aeJsonPath,
                          Map<String, String> imagePaths,
                          Map<String, String> videoPaths,
                          String outputPath,
                          EVideoAspectRatioType aspectRatioType,
                          EVideoComposeQualityType qualityType) {
        this.sourcePath = sourcePath;
        this.aeJsonPath = aeJsonPath;
        this.imagePaths = imagePaths;
        this.videoPaths = videoPaths;
        this.outputPath = outputPath;
        this.aspectRatioType = aspectRatioType;
        this.qualityType = qualityType;
    }

    /**
     * Returns false at once for a null path or listener or a path that is not an existing file;
     * otherwise it returns true and the answer arrives later through the listener.
     */
    public boolean fetchAEInfo(String jsonPath, AtomicBoolean cancelFlag, OnFetchAEInfoStateListener listener) {
        if(jsonPath==null||listener==null) {
            return false;
        }
        File f = new File(jsonPath);
        if(!f.exists()) {
            return false;
        }
        if(!f.isFile()) {
            return false;
        }

        // The caller's flag is reset so a stale cancel does not stop this fetch; setting it to
        // true later suppresses every callback, and no failure is reported either.
        if(cancelFlag!=null) {
            cancelFlag.getAndSet(false);
        }

        Thread thread = new Thread(){
            public void run() {
                // Read errors are only printed, so a failed read leaves jsonData empty or partial,
                // and an empty string is reported as a failure below.
                String jsonData = "";
                // 读取json文件
                FileInputStream inputStream = null;
                try {
                    byte[] buff = new byte[1024];
                    inputStream = new FileInputStream(jsonPath);
                    while (true) {
                        int size = inputStream.read(buff);
                        if (size <= 0) {
                            break;
                        } else {
                            jsonData += new String(buff, 0, size);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Cancellation is checked after reading and again after parsing, the two slow
                // steps.
                if(cancelFlag!=null && cancelFlag.get()) {
                    return;
                }

                if(jsonData.length()<=0) {
                    //解析失败
                    if(listener!=null) {
                        listener.onGetAEInfoFailed(jsonPath, new Exception("invalid json data file!"));
                    }
                    return;
                }

                // The null cache key makes Lottie parse the string without caching the
                // composition.
                LottieResult<LottieComposition> result = LottieCompositionFactory.fromJsonStringSync(jsonData, null);
                if(cancelFlag!=null && cancelFlag.get()) {
                    return;
                }

                if(result==null||result.getValue()==null) {
                    //解析失败
                    if(listener!=null) {
                        listener.onGetAEInfoFailed(jsonPath, new Exception("invalid json data file!"));
                    }
                    return;
                }

                LottieComposition composition = result.getValue();
                Rect rect = composition.getBounds();
                // Width and height stay 0 when the composition has no bounds.
                int width = 0;
                int height = 0;
                if(rect!=null) {
                    width = rect.width();
                    height = rect.height();
                }
                long duration = composition.getDuration();
                Map<String, LottieImageAsset> imageAssetMap = composition.getImages();
                Map<String, LottieVideoAsset> videoAssetMap = composition.getVideos();
                // A composition with neither images nor videos is treated as invalid input.
                if(!((imageAssetMap!=null&&imageAssetMap.size()>0)
                    ||(videoAssetMap!=null&&videoAssetMap.size()>0))) {
                    if(listener!=null) {
                        listener.onGetAEInfoFailed(jsonPath, new Exception("invalid json data file!"));
                    }
                    return;
                }
                // Each list is created only when its first entry is seen, so a kind with no
                // entries is passed to the listener as null.
                List<AssetInfo> images = null;
                List<AssetInfo> videos = null;
                for (Map.Entry<String, LottieImageAsset> entry : imageAssetMap.entrySet()) {
                    if(entry==null) {
                        continue;
                    }
                    if(images==null) {
                        images = new ArrayList<>();
                    }
                    LottieImageAsset asset = entry.getValue();
                    AssetInfo assetInfo = new AssetInfo();
                    assetInfo.width = asset.getWidth();
                    assetInfo.height = asset.getHeight();
                    assetInfo.key = asset.getFileName();
                    images.add(assetInfo);
                }
                for (Map.Entry<String, LottieVideoAsset> entry : videoAssetMap.entrySet()) {
                    if(entry==null) {
                        continue;
                    }
                    if(videos==null) {
                        videos = new ArrayList<>();
                    }
                    LottieVideoAsset asset = entry.getValue();
                    AssetInfo assetInfo = new AssetInfo();
                    assetInfo.width = asset.getWidth();
                    assetInfo.height = asset.getHeight();
                    assetInfo.key = asset.getFileName();
                    videos.add(assetInfo);
                }
                if(listener!=null) {
                    listener.onGetAEInfoSuccess(jsonPath, width, height, duration, images, videos);
                }
            }
        };
        thread.start();
        return true;
    }

    /**
     * Returns false synchronously when a required path is null, imagePaths is empty, or the source
     * or JSON path is not an existing file; videoPaths may be null, and after true, failures come
     * only through listener.onInterrupt.
     */
    public boolean start(OnVideoComposeStateListener listener) {
        if(sourcePath==null || aeJsonPath==null || imagePaths==null || outputPath==null) {
            return false;
        }
        if(imagePaths.size()<=0) {
            return false;
        }
        final String absSourcePath = sourcePath;
        File sourceFile = new File(absSourcePath);
        if(!sourceFile.exists()) {
            return false;
        }
        if(!sourceFile.isFile()) {
            return false;
        }
        File aeJsonFile = new File(aeJsonPath);
        if(!aeJsonFile.exists()) {
            return false;
        }
        if(!aeJsonFile.isFile()) {
            return false;
        }
        // Signals any previous run to stop before this run gets a fresh flag, which the composer
        // below receives.
        if(cancelFlag!=null) {
            cancelFlag.getAndSet(true);
        }
        cancelFlag = new AtomicBoolean(false);
        Thread thread = new Thread(){
            public void run() {
                String jsonData = "";
                // 读取json文件
                FileInputStream inputStream = null;
                try {
                    byte[] buff = new byte[1024];
                    inputStream = new FileInputStream(aeJsonPath);
                    while (true) {
                        int size = inputStream.read(buff);
                        if (size <= 0) {
                            break;
                        } else {
                            jsonData += new String(buff, 0, size);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // This failure path calls onInterrupt directly on the worker thread, not on the
                // main looper.
                if(jsonData==null||jsonData.length()<=0) {
                    if(listener!=null) {
                        listener.onInterrupt(sourcePath, outputPath, new Exception("invalid json data file!"));
                    }
                    return;
                }

                // The defaults are written back into the fields, so they also apply to later
                // starts.
                if(aspectRatioType==null) {
                    aspectRatioType = EVideoAspectRatioType.EAspect16V9;
                }
                if(qualityType==null) {
                    qualityType = EVideoComposeQualityType.EQualityNormal;
                }
                // Example: EQualityLow with EAspect4V3 gives height 960 and width 960*3/4 = 720;
                // EQualityHigh with EAspect1V1 gives 1920x1920; maxDimension always equals the
                // height.
                if(qualityType==EVideoComposeQualityType.EQualityNormal) {
                    outputHeight = 1280;
                    maxDimension = outputHeight;
                } else if(qualityType==EVideoComposeQualityType.EQualityLow) {
                    outputHeight = 960;
                    maxDimension = outputHeight;
                } else if(qualityType==EVideoComposeQualityType.EQualityHigh) {
                    outputHeight = 1920;
                    maxDimension = outputHeight;
                }
                if(aspectRatioType==EVideoAspectRatioType.EAspect16V9) {
                    outputWidth = outputHeight*9/16;
                } else if(aspectRatioType==EVideoAspectRatioType.EAspect4V3) {
                    outputWidth = outputHeight*3/4;
                } else if(aspectRatioType==EVideoAspectRatioType.EAspect1V1) {
                    outputWidth = outputHeight;
                }

                LottieResult<LottieComposition> result = LottieCompositionFactory.fromJsonStringSync(jsonData, null);
                if(result==null||result.getValue()==null) {
                    if(listener!=null) {
                        listener.onInterrupt(sourcePath, outputPath, new Exception("invalid json data file!"));
                    }
                    return;
                }
                LottieComposition composition = result.getValue();
                final LottieDrawable drawable = new LottieDrawable();
                drawable.setComposition(composition);
                int compositionWidth = composition.getBounds().width();
                int compositionHeight = composition.getBounds().height();
                // Scale maps the composition width onto the output width, e.g. a 360-wide
                // composition and 720 output give 2.0; the bounds stay in composition units, and
                // the scaled intrinsic size is what gets centred on the canvas.
                float scale = outputWidth/(float)compositionWidth;
                drawable.setScale(scale);
                drawable.setBounds(0, 0, compositionWidth, compositionHeight);

                // Keys are pre-registered with null values; a VideoAssetFrameExtractorData is
                // created only on the first fetch for that asset, so null entries mean extraction
                // never started.
                final Map<String, VideoAssetFrameExtractorData> map = new HashMap<String, VideoAssetFrameExtractorData>();
                if(videoPaths!=null) {
                    //init
                    Iterator<Map.Entry<String, String>> it;
                    for (it = videoPaths.entrySet().iterator(); it.hasNext();) {
                        Map.Entry<String, String> pairs = it.next();
                        map.put(pairs.getKey(), null);
                    }
                }
                AudioBaseMarkComposer.ComposeConfigure composeConfigure = new AudioBaseMarkComposer.ComposeConfigure();
                composeConfigure.outputVideoWidth = outputWidth;
                composeConfigure.outputVideoHeight = outputHeight;
                composeConfigure.duration = composition.getDuration();
                // CLEAR mode makes drawPaint erase every pixel, so each frame starts fully
                // transparent before the animation is drawn.
                final Paint paint = new Paint();
                paint.setColor(Color.TRANSPARENT);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

                drawable.setVideoAssetDelegate(new VideoAssetDelegate() {

                    @Override
                    public String onGetAssetPath(LottieVideoAsset asset) {
                        if(asset==null||videoPaths==null||asset.getFileName()==null) {
                            return null;
                        }
                        return videoPaths.get(asset.getFileName());
                    }

                    @Override
                    public Bitmap fetchBitmap(LottieVideoAsset asset, long position) {
                        if(asset==null||videoPaths==null||asset.getFileName()==null) {
                            return null;
                        }
                        String fileName = asset.getFileName();
                        if(fileName==null) {
                            return null;
                        }
                        String path = videoPaths.get(fileName);
                        if(path==null) {
                            return null;
                        }
                        VideoAssetFrameExtractorData data = map.get(fileName);
                        // First request for this asset: start its extractor thread, sharing the
                        // queue and flags held in data.
                        if(data==null) {
                            data = new VideoAssetFrameExtractorData();
                            //创建线程抽取视频帧
                            map.put(fileName, data);
                            int width = asset.getWidth();
                            int height = asset.getHeight();
                            // Scale makes the larger side fit maxDimension, e.g. a 540x960 asset
                            // at maxDimension 1280 gives 2.37 and 1.33, and the smaller, 1.33, is
                            // used.
                            float scaleWidth = maxDimension/(float)width;
                            float scaleHeight = maxDimension/(float)height;
                            float scale = scaleWidth>scaleHeight?scaleHeight:scaleWidth;
                            data.extractorThread = new ExtractVideoFrameThread();
                            data.extractorThread.mediaPath = path;
                            data.extractorThread.scale = scale;
                            data.extractorThread.failedFlag = data.failedFlag;
                            data.extractorThread.frameQueue = data.frameQueue;
                            data.extractorThread.cancelFlag = data.cancelFlag;
                            data.extractorThread.start();
                        }
                        // After failure or end of video, pollFirst returns the one frame still
                        // queued, or null, without blocking.
                        if(data.failedFlag.get()) {
                            return data.frameQueue.pollFirst();
                        }
                        Bitmap bmp = null;
                        try {
                            // Blocks until the extractor queues the next frame; an interrupt ends
                            // the wait and the asset gets null.
                            bmp = data.frameQueue.takeFirst();
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                        return bmp;
                    }
                });

                drawable.setImageAssetDelegate(new ImageAssetDelegate() {

                    @Override
                    public Bitmap fetchBitmap(LottieImageAsset asset) {
                        if(asset==null) {
                            return null;
                        }
                        if(asset.getFileName()==null) {
                            return null;
                        }
                        String path = imagePaths.get(asset.getFileName());
                        if(path==null) {
                            return null;
                        }
                        Bitmap bmp = null;
                        try {
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            opts.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(path, opts);
                            int width = opts.outWidth;
                            int height = opts.outHeight;
                            int sampleSize = 1;
                            if(width>0&&height>0) {
                                // Example: 4000x3000 at maxDimension 1280 gives scales 3.125 and
                                // 2.34; the larger is used, and since .125 is not above .5 the
                                // sample size is 3, which BitmapFactory rounds down to a power of
                                // two, so 2.
                                if(width>maxDimension||height>maxDimension) {
                                    float widthScale = width/(float)maxDimension;
                                    float heightScale = height/(float)maxDimension;
                                    if(widthScale>heightScale) {
                                        sampleSize = (int)widthScale;
                                        if(widthScale-sampleSize>0.5f) {
                                            sampleSize++;
                                        }
                                    } else {
                                        sampleSize = (int)heightScale;
                                        if(heightScale-sampleSize>0.5f) {
                                            sampleSize++;
                                        }
                                    }
                                }
                            }
                            opts = new BitmapFactory.Options();
                            opts.inSampleSize = sampleSize;
                            bmp = BitmapFactory.decodeFile(path, opts);
                        } catch( OutOfMemoryError e ) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return bmp;
                    }
                });

                // Maps this class's quality onto the composer's own enum; the values correspond
                // one to one.
                if(qualityType==EVideoComposeQualityType.EQualityLow) {
                    composeConfigure.qualityType = AudioBaseMarkComposer.EComposeQualityType.EQualityLow;
                }  else if(qualityType==EVideoComposeQualityType.EQualityNormal) {
                    composeConfigure.qualityType = AudioBaseMarkComposer.EComposeQualityType.EQualityNormal;
                } else if(qualityType==EVideoComposeQualityType.EQualityHigh) {
                    composeConfigure.qualityType = AudioBaseMarkComposer.EComposeQualityType.EQualityHigh;
                }
                // The ImageView is used only as the drawable's callback in onFrameBitmapProcess.
                final ImageView imageView = new ImageView(context);
                final AudioBaseMarkComposer composer = new AudioBaseMarkComposer();
                // The composer gets the same cancelFlag that stop() sets, which is how stop() ends
                // the composition.
                boolean ret = composer.start(sourcePath, outputPath, composeConfigure, cancelFlag, new AudioBaseMarkComposer.OnComposerStateListener() {
                    @Override
                    public void onFinish(String sourcePath, String outputPath, long duration) {
                        // Stops every extractor that was started: the cancel flag ends extraction,
                        // and the interrupt wakes a thread blocked in put on the full queue.
                        Iterator<Map.Entry<String, VideoAssetFrameExtractorData>> it;
                        for (it = map.entrySet().iterator(); it.hasNext();) {
                            Map.Entry<String, VideoAssetFrameExtractorData> pairs = it.next();
                            VideoAssetFrameExtractorData data = pairs.getValue();
                            if(data!=null) {
                                data.cancelFlag.getAndSet(true);
                                if(data.extractorThread!=null) {
                                    data.extractorThread.interrupt();
                                }
                            }
                        }
                        if(listener!=null) {
                            // Posts to the main looper; the handler acts only on the same message
                            // value it is sent.
                            new Handler(Looper.getMainLooper()){
                                @Override
                                public void handleMessage(Message msg){
                                    if(msg!=null&&msg.what==25088){
                                        if(listener!=null) {
                                            try {
                                                listener.onFinish(aeJsonPath, AEAudioBaseVideoComposer.this.outputPath, duration);
                                            } catch(Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }.sendEmptyMessage(25088);
                        }
                    }

                    @Override
                    public void onProgress(String sourcePath, String outputPath, int progress) {
                        if(listener!=null) {
                            // Forwarded at once on the composer's thread, with aeJsonPath reported
                            // as the source.
                            listener.onProgress(aeJsonPath, AEAudioBaseVideoComposer.this.outputPath, progress);
                        }
                    }

                    @Override
                    public void onInterrupt(String sourcePath, String outputPath) {
                        // Same extractor cleanup as onFinish, since an interrupted run also leaves
                        // producers waiting on their queues.
                        Iterator<Map.Entry<String, VideoAssetFrameExtractorData>> it;
                        for (it = map.entrySet().iterator(); it.hasNext();) {
                            Map.Entry<String, VideoAssetFrameExtractorData> pairs = it.next();
                            VideoAssetFrameExtractorData data = pairs.getValue();
                            if(data!=null) {
                                data.cancelFlag.getAndSet(true);
                                if(data.extractorThread!=null) {
                                    data.extractorThread.interrupt();
                                }
                            }
                        }
                        new Handler(Looper.getMainLooper()){
                            @Override
                            public void handleMessage(Message msg){
                                if(msg!=null&&msg.what==25088){
                                    if(listener!=null) {
                                        try {
                                            listener.onInterrupt(aeJsonPath, AEAudioBaseVideoComposer.this.outputPath, new Exception("internal error!"));
                                        } catch(Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }.sendEmptyMessage(25088);
                    }

                    @Override
                    public boolean onFrameBitmapProcess(String sourcePath, String outputPath, Canvas canvas, long presentationTimeUs, Object data) {
                        // Attached once, before the first draw, so the drawable has a View
                        // callback when it resolves assets.
                        if(drawable.getCallback()==null) {
                            drawable.setCallback(imageView);
                        }
                        canvas.drawPaint(paint);
                        int srcWidth = canvas.getWidth();
                        int srcHeight = canvas.getHeight();
                        int areaWidth = drawable.getIntrinsicWidth();
                        int areaHeight = drawable.getIntrinsicHeight();
                        // Centres the scaled animation, e.g. a 720x1280 canvas with a 720x720
                        // drawable gives offsetY 280; the translate is undone afterwards so the
                        // composer gets the canvas back unchanged.
                        int offsetX = (srcWidth - areaWidth)/2;
                        int offsetY = (srcHeight - areaHeight)/2;
                        if(offsetX!=0||offsetY!=0) {
                            canvas.translate(offsetX, offsetY);
                        }
                        drawable.draw(canvas);
                        if(offsetX!=0||offsetY!=0) {
                            canvas.translate(-offsetX, -offsetY);
                        }
                        // Advances one animation frame per output frame, wrapping to 0 after the
                        // last, so playback speed follows the output frame count, not
                        // presentationTimeUs.
                        int frame = drawable.getFrame();
                        int maxFrame = drawable.getMaxFrame();
                        if(frame>=maxFrame) {
                            drawable.setFrame(0);
                        } else {
                            drawable.setFrame(frame+1);
                        }
                        return true;
                    }
                });
                // The composer did not start: the listener is told on the main looper, and no
                // extractor has run yet because frames are fetched only while drawing.
                if(!ret) {
                    new Handler(Looper.getMainLooper()){
                        @Override
                        public void handleMessage(Message msg){
                            if(msg!=null&&msg.what==25088){
                                if(listener!=null) {
                                    listener.onInterrupt(aeJsonPath, outputPath, new Exception("internal error!"));
                                }
                            }
                        }
                    }.sendEmptyMessage(25088);
                }
            }
        };

        thread.start();
        return true;
    }

    /**
     * Sets the flag of the latest start; extractor threads are stopped afterwards by the
     * composer's onFinish or onInterrupt handlers.
     */
    public void stop() {
        cancelFlag.getAndSet(true);
    }

    /**
     * Producer for one video asset; all fields must be set before start(). With the queue's single
     * slot, it stays at most one frame ahead of the renderer.
     */
    public class ExtractVideoFrameThread extends Thread {
        public String mediaPath;
        public float scale = 1.0f;
        public AtomicBoolean failedFlag;
        public AtomicBoolean cancelFlag;
        public LinkedBlockingDeque<Bitmap> frameQueue;

        public void run() {
            if(mediaPath==null || frameQueue==null) {
                try {
                    if(failedFlag!=null) {
                        failedFlag.getAndSet(true);
                    }
                    // A 1x1 bitmap is queued on every failure path so that a renderer already
                    // blocked in takeFirst wakes up instead of waiting forever; failedFlag is set
                    // first so later fetches take what is still queued or null without blocking.
                    frameQueue.put(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));//失败了，构造空的frame
                } catch(Exception e) {
                    e.printStackTrace();
                }
                return;
            }

            // Each frame scaled by scale is pushed into the queue; the per-asset cancelFlag, set
            // by the compose callbacks, ends extraction.
            boolean ret = VideoRetriever.extractMedia(mediaPath, scale, true, cancelFlag, new VideoRetriever.OnExtractorStateListener() {
                @Override
                public void onVideoInfoExtract(String path, long duration, int sourceWidth, int sourceHeight, int rotation) {

                }

                @Override
                public void onFrameExtract(Bitmap frame, long presentationTimeUs, boolean isFirstFrame) {
                    // Null frames are skipped, so the renderer keeps waiting for the next real
                    // frame.
                    if(frame==null) {
                        return;
                    }
                    try {
                        // put blocks while the previous frame is still queued; an interrupt during
                        // that wait drops this frame.
                        frameQueue.put(frame);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFrameExtractFailed(String errMsg) {
                    try {
                        if(failedFlag!=null) {
                            failedFlag.getAndSet(true);
                        }
                        frameQueue.put(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));//失败了，构造空的frame
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinish() {
                    // The video has no more frames: later fetches take the frame still queued,
                    // if any, and then return null instead of waiting.
                    if(failedFlag!=null) {
                        failedFlag.getAndSet(true);
                    }
                    // offer does not block: if a frame is still queued this 1x1 bitmap is dropped,
                    // and that queued frame is what pollFirst returns.
                    frameQueue.offer(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
                }
            });
            // A false result from extractMedia is handled like a failed extraction.
            if(!ret) {
                try {
                    if(failedFlag!=null) {
                        failedFlag.getAndSet(true);
                    }
                    frameQueue.put(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));//失败了，构造空的frame
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Per-asset state shared by the renderer and its extractor thread; the thread gets these same
     * deque and flag objects, so changes are seen on both sides.
     */
    public class VideoAssetFrameExtractorData {
        /**
         * Capacity 1 makes the producer wait until the renderer takes each frame.
         */
        public LinkedBlockingDeque<Bitmap> frameQueue = new LinkedBlockingDeque<>(1);//最多一个
        public AtomicBoolean failedFlag = new AtomicBoolean(false);
        /**
         * Separate from the composer's flag; set only by the compose callbacks to end this asset's
         * extraction.
         */
        public AtomicBoolean cancelFlag = new AtomicBoolean(false);
        public ExtractVideoFrameThread extractorThread;
    }

}
