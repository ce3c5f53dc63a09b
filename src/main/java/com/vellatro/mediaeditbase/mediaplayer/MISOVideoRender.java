/*
 * Composites several input layers into one GL view as a GLSurfaceView.Renderer, with one
 * filter-driven draw call per layer. The input kinds are external-texture surfaces filled by
 * producers, CPU colour buffers, Canvas-drawn bitmaps, and layers that reuse another layer's
 * input. The add methods create the texture, SurfaceTexture and Surface right away, so they need a
 * current GL context, and they append the layer to layers under the write lock. Structural changes
 * go through pendingTasks and per-layer property changes through each layer's preDrawTasks, and
 * the GL thread drains both inside drawLayers. Each frame optionally clears, then walks layers in
 * list order. For each layer it decides whether to skip, sizes a viewport by fit or crop, pulls or
 * uploads new content, and draws a four-vertex strip.
 */
package com.vellatro.mediaeditbase.mediaplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLES32;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.util.Log;
import android.view.Surface;

import com.vellatro.mediaeditbase.RenderFilter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 多输入单输出视频渲染器
 * @see GLSurfaceView.Renderer
 */
public class MISOVideoRender implements GLSurfaceView.Renderer {
    /**
     * Byte size of one layer's vertex buffer: 4 vertices × 5 floats (x, y, z, u, v) × 4 bytes =
     * 80, which matches the 20-float defaultVertices and flippedVertices arrays; the draw code
     * reads them with a 20-byte stride.
     */
    public final int vertexBufferSize = 80;

    /**
     * Only onSurfaceChanged writes these; drawLayers multiplies them by the margin fractions to
     * get pixel viewports, so before the first size change every layer gets a zero-sized box.
     */
    public int viewWidth; //绘制区域的宽
    public int viewHeight; //绘制区域的高

    public float bgRed; //背景颜色的红色分量 0.0-1.0
    public float bgGreen; //背景颜色的绿色分量 0.0-1.0
    public float bgBlue; //背景颜色的蓝色分量 0.0-1.0
    /**
     * bgAlpha is used only by the clear-only path in drawLayers; the normal background clear
     * always uses alpha 1.
     */
    public float bgAlpha = 1.f; //背景颜色的透明度分量 0.0-1.0

    //渲染就绪监听器
    public OnRenderReadyListener renderReadyListener;

    //是否已通知渲染就绪
    public AtomicBoolean readyNotified = new AtomicBoolean(false);

    //是否绘制背景颜色
    public AtomicBoolean drawBackground = new AtomicBoolean(true);

    //是否使用背景颜色清空屏幕
    public AtomicBoolean clearWithBackground = new AtomicBoolean(false);

    //图层列表
    public ArrayList<GLRenderLayer> layers = new ArrayList<>();

    //获取图层列表同步读写锁
    public ReentrantReadWriteLock layersLock = new ReentrantReadWriteLock();

    //待执行任务队列
    public Queue<Runnable> pendingTasks = new LinkedList<>();

    //待执行后处理任务队列
    public Queue<Runnable> postDrawTasks = new LinkedList<>();

    /**
     * Draw-state rule used by drawLayers: a layer is drawn only while drawState is in
     * [KDrawStateStart, KDrawStateEnd), unless directInput is set. Layers start at 0, so a new
     * layer stays hidden until setLayerDrawState raises it to KDrawStateStart.
     */
    public static final int KDrawStateStart = 129; //开始绘制图层状态码，表示可以正常绘制
    /**
     * removeLayer sets this value at once, which stops canvas and colour layers from pulling new
     * content and releases a surface layer from its frame wait. With drawBackground off, a layer
     * in this state is still drawn with its last texture.
     */
    public static final int KDrawStateEnd = 130; //结束绘制图层状态码

    //限流锁
    public final Object throttleLock = new Object();

    //限流绘制的时间
    public Long throttleTime;

    /**
     * 渲染就绪监听器回调接口
     */
    public interface OnRenderReadyListener {
        /**
         * 渲染就绪
         */
        public void onRenderReady();
    }

    /**
     * 图层帧消费监听器回调接口（用于帧消费通知）
     */
    public interface OnFrameConsumeListener {
        /**
         * 帧消费完成
         * @param layerId 图层ID
         */
        public void onFrameConsumed(int layerId);
    }

    /**
     * 画布图层绘制监听器回调接口，用于向画布填充内容
     */
    public interface OnCanvasDrawListener {
        /**
         * 画布绘制
         * @param canvas 画布对象
         * @return 是否已绘制到画布
         */
        public boolean onDraw(Canvas canvas);
    }

    /**
     * 颜色图层颜色获取监听器回调接口，用于向颜色图层填充颜色内容
     */
    public interface OnColorsFetchListener {
        /**
         * 颜色取回
         * @return 颜色存储区域
         */
        public IntBuffer onFetchColors();
    }

    /**
     * 渲染图层缩放类型
     * @see GLRenderLayer
     */
    public enum EScaleType {
        /**
         * The viewport is shrunk to the content's aspect ratio and centred inside the margin box,
         * leaving background bars.
         */
        EFitCenter, //居中并保持长宽比
        /**
         * The viewport fills the whole margin box and the texture coordinates are narrowed around
         * their centre until the aspect ratios match.
         */
        EFillCrop //填充裁剪，长宽比不一致则居中裁剪
    }

    /**
     * 渲染图层基类
     * @see MISOVideoRender
     */
    public class GLRenderLayer {
        /**
         * Taken from the layer object's hashCode. Callers use it for every later lookup, and
         * lookups stop at the first layer found during the scan; the add methods return 0 instead
         * of an id when they fail.
         */
        public int layerId; //图层ID

        /**
         * GL texture name. Plain surface layers, and share layers whose source is a surface layer,
         * bind it as GL_TEXTURE_EXTERNAL_OES; colour and canvas layers, and share layers with such
         * sources, bind it as GL_TEXTURE_2D.
         */
        public int textureId; //纹理ID
        /**
         * Built on textureId. For plain surface layers its frame callback sets frameAvailable, and
         * drawLayers latches frames with updateTexImage; share layers create one without a
         * callback.
         */
        public SurfaceTexture surfaceTexture; //表面纹理句柄
        public Surface surface; //表面句柄

        /**
         * Points at the shared defaultVertices or flippedVertices array. updateVertexBuffer clones
         * it before changing anything, so the shared arrays are never written.
         */
        public float[] textureCoords; //渲染坐标
        /**
         * Direct, native-order buffer that the GL attribute pointers read. updateVertexBuffer
         * rebuilds it whenever clip, crop or rotation changes.
         */
        public FloatBuffer vertexBuffer; //顶点缓冲区域

        /**
         * drawLayers swaps these two values at 90° and 270° rotation before working out aspect
         * ratios.
         */
        public int layerWidth; //图层原生宽度，未考虑剪切
        public int layerHeight; //图层原生高度，未考虑剪切

        /**
         * Margins are fractions of the view size, not pixels: drawLayers computes the box as
         * viewWidth × (1 − left − right). marginBottom is measured from the bottom edge, because
         * the GL viewport origin is bottom-left.
         */
        public float marginLeft; //图层左偏移
        public float marginTop; //图层上偏移
        public float marginRight; //图层右偏移
        public float marginBottom; //图层下偏移

        /**
         * EFillCrop caches the margins it last cropped for. When the live margins differ, the crop
         * is reset to the clip and worked out again, so crops from earlier frames do not stack.
         */
        public float lastMarginLeft;
        public float lastMarginTop;
        public float lastMarginRight;
        public float lastMarginBottom;
        /**
         * Degrees. Only exact multiples of 90 (after normalising into 0–359) change the texture
         * corners and swap width and height; the negated value is also handed to the filter each
         * frame.
         */
        public float rotationAngle; //绕画面中心旋转角度

        /**
         * Fractions of the texture removed on each side, set through setLayerClip; each is at
         * least 0 and opposite sides sum to less than 1.
         */
        public float clipLeft; //剪切左偏移
        public float clipTop; //剪切上偏移
        public float clipRight; //剪切右偏移
        public float clipBottom; //剪切下偏移

        /**
         * Equal to the clip unless EFillCrop narrows one axis further to match the display aspect;
         * these values, not the clip, feed the vertex buffer during fill-crop drawing.
         */
        public float cropLeft; //实际裁剪左偏移
        public float cropTop; //实际裁剪上偏移
        public float cropRight; //实际裁剪右偏移
        public float cropBottom; //实际裁剪下偏移

        public boolean flipped; //上下翻转绘制结果

        public OnFrameConsumeListener frameConsumeListener; //帧消费监听器

        public RenderFilter filter; //图层滤镜

        public EScaleType scaleType = EScaleType.EFitCenter; //图层缩放类型

        public AtomicBoolean directInput = new AtomicBoolean(false); //图层是否直接输入画面（设置后将立即渲染所有有画面的帧，不再维持画面同步）

        /**
         * Written directly from any thread by setLayerDrawState and removeLayer and read several
         * times per frame, which is why it is atomic rather than queued.
         */
        public AtomicInteger drawState = new AtomicInteger(0); //图层绘制状态

        /**
         * drawLayers runs preDrawTasks just before this layer's skip check, so queued settings
         * apply even to hidden layers. postDrawTasks runs only after the layer's draw call, so it
         * does not run while the layer is skipped.
         */
        public Queue<Runnable> preDrawTasks = new LinkedList<>(); //前处理任务队列
        public Queue<Runnable> postDrawTasks = new LinkedList<>(); //后处理任务队列

        /**
         * The frame callback of a plain surface layer calls notifyAll on frameLock, which wakes
         * the 33 ms wait in drawLayers as soon as a frame is ready.
         */
        public Object frameLock = new Object(); //帧有效状态同步锁对象
        public AtomicBoolean frameAvailable = new AtomicBoolean(false); //画面帧有效状态

        /**
         * When true, a layer at KDrawStateStart neither waits for nor latches a new frame, so the
         * texture's current image is drawn again.
         */
        public AtomicBoolean reusePreFrame = new AtomicBoolean(false); //是否复用之前帧进行绘制

        /**
         * Private, so plain surface layers come only from createSurfaceLayer. Like the other layer
         * classes it is an inner class and belongs to one renderer instance.
         */
        private GLRenderLayer(){
        }
    }

    /**
     * 画布渲染图层
     * @see GLRenderLayer
     */
    public class CanvasInputLayer extends GLRenderLayer {
        /**
         * Backed by bitmap. Content drawn here by the caller or by drawListener reaches the GPU
         * because drawLayers uploads the whole bitmap with texSubImage2D on every drawn frame.
         */
        public Canvas canvas; //绘制的画布对象
        public Bitmap bitmap; //绘制的位图
        public OnCanvasDrawListener drawListener; //图层绘制监听器

        public CanvasInputLayer(){
        }
    }

    /**
     * 颜色渲染图层
     * @see GLRenderLayer
     */
    public class ColorsInputLayer extends GLRenderLayer {
        /**
         * Pixel size of the colour data, which can differ from layerWidth and layerHeight: these
         * size the texture, while the layer size decides the aspect ratio on screen.
         */
        public int width; //颜色区域的宽度
        public int height; //颜色区域的高度

        /**
         * Heap IntBuffer holding width × height ints, one RGBA pixel per int, uploaded as GL_RGBA
         * unsigned bytes.
         */
        public IntBuffer colorBuffer; //颜色数据存储区域

        /**
         * Polled once per drawn frame while drawState is below KDrawStateEnd. A null result means
         * no new data, and the previous buffer is uploaded again.
         */
        public OnColorsFetchListener fetchListener; //颜色获取监听器

        public ColorsInputLayer(){
        }
    }

    /**
     * 共享Surface纹理图层，使用其它图层的Surface作为当前图层的输入源
     * @see GLRenderLayer
     */
    public class ShareSourceLayer extends GLRenderLayer {
        /**
         * Set to null when the source layer is removed, after which this layer is skipped.
         */
        public GLRenderLayer sourceLayer; //共享源图层对象

        public ShareSourceLayer(){
        }
    }

    /**
     * 设置渲染区域背景颜色
     * @param red 背景颜色的红色分量 0.0-1.0
     * @param green 背景颜色的绿色分量 0.0-1.0
     * @param blue 背景颜色的蓝色分量 0.0-1.0
     * @param alpha 背景颜色的透明度分量 0.0-1.0
     */
    public void setBackgroundColor(float red, float green, float blue, float alpha){
        // Plain field writes; drawLayers reads them every frame, so the new colour shows on the
        // next frame.
        bgRed = red;
        bgGreen = green;
        bgBlue = blue;
        bgAlpha = alpha;
    }

    /**
     * 设置是否绘制背景颜色
     * @param isDrawBackground 是否绘制
     */
    public void setIsDrawBackgroundColor(boolean isDrawBackground){
        // Besides the clear, this flag feeds the skip rule: with it off, layers at KDrawStateEnd
        // keep being drawn with their last content.
        drawBackground.getAndSet(isDrawBackground);
    }

    /**
     * 获取是否已配置为绘制背景颜色
     * @return 是否已配置为绘制背景颜色
     */
    public boolean getIsDrawBackgroundColor(){
        return drawBackground.get();
    }

    /**
     * 设置是否使用指定的背景颜色清空屏幕，开启后只清空屏幕，不绘制图层
     * @param isClearedWithBackground 是否使用指定的背景颜色清空屏幕
     */
    public void setIsClearScreenWithBackgroundColor(boolean isClearedWithBackground){
        // When on, drawLayers clears and returns before it drains pendingTasks or any layer's
        // preDrawTasks, so queued reorders, removals and setting changes wait until it is turned
        // off.
        clearWithBackground.getAndSet(isClearedWithBackground);
    }

    /**
     * 添加Surface输入图层
     * @param width 图层原生宽度，未考虑剪切
     * @param height 图层原生高度，未考虑剪切
     * @param marginLeft 图层左偏移
     * @param marginTop 图层上偏移
     * @param marginRight 图层右偏移
     * @param marginBottom 图层下偏移
     * @param filter 图层滤镜
     * @param rotation 绕画面中心旋转角度
     * @param frameConsumeListener 帧消费监听器
     * @return 图层ID
     */
    public int addSurfaceInputLayer(int width, int height, float marginLeft, float marginTop, float marginRight, float marginBottom,
                                    RenderFilter filter, float rotation,
                                    OnFrameConsumeListener frameConsumeListener){
        // Same as the overload below with flipped set to false.
        return createSurfaceLayer(width, height, marginLeft, marginTop, marginRight, marginBottom, filter, rotation,
                false, frameConsumeListener);
    }

    /**
     * 添加Surface输入图层，可以翻转绘制结果
     * @param width 图层原生宽度，未考虑剪切
     * @param height 图层原生高度，未考虑剪切
     * @param marginLeft 图层左偏移
     * @param marginTop 图层上偏移
     * @param marginRight 图层右偏移
     * @param marginBottom 图层下偏移
     * @param filter 图层滤镜
     * @param rotation 绕画面中心旋转角度
     * @param flipped 上下翻转绘制结果
     * @param frameConsumeListener 帧消费监听器
     * @return 图层ID
     */
    public int addSurfaceInputLayer(int width, int height, float marginLeft, float marginTop, float marginRight, float marginBottom,
                                    RenderFilter filter, float rotation, boolean flipped,
                                    OnFrameConsumeListener frameConsumeListener){
        return createSurfaceLayer(width, height, marginLeft, marginTop, marginRight, marginBottom, filter, rotation,
                flipped, frameConsumeListener);
    }

    /**
     * 添加Surface输入图层内部实现
     * @param width 图层原生宽度，未考虑剪切
     * @param height 图层原生高度，未考虑剪切
     * @param marginLeft 图层左偏移
     * @param marginTop 图层上偏移
     * @param marginRight 图层右偏移
     * @param marginBottom 图层下偏移
     * @param filter 图层滤镜
     * @param rotation 绕画面中心旋转角度
     * @param flipped 上下翻转绘制结果
     * @param frameConsumeListener 帧消费监听器
     * @return 图层ID
     */
    public final int createSurfaceLayer(int width, int height, float marginLeft, float marginTop, float marginRight, float marginBottom,
                                    RenderFilter filter, float rotation, boolean flipped, OnFrameConsumeListener frameConsumeListener){
        // Builds an external-texture layer. The texture, SurfaceTexture and Surface are created
        // synchronously, and the layer is appended last so it is drawn after every existing layer.
        final GLRenderLayer layer = new GLRenderLayer();

        layer.layerWidth = width;
        layer.layerHeight = height;

        layer.marginLeft = marginLeft;
        layer.marginTop = marginTop;
        layer.marginRight = marginRight;
        layer.marginBottom = marginBottom;

        layer.rotationAngle = rotation;
        layer.flipped = flipped;

        layer.frameConsumeListener = frameConsumeListener;

        layer.layerId = layer.hashCode();

        // Picks the base coordinate array. The vertex buffer is then filled with no clip but with
        // the rotation, so the first frame already has rotated corners.
        if(flipped){
            layer.textureCoords = flippedVertices;
        }else{
            layer.textureCoords = defaultVertices;
        }
        // GLES20 attribute pointers need a direct buffer, hence allocateDirect with the platform's
        // byte order rather than a heap array.
        layer.vertexBuffer = ByteBuffer.allocateDirect(vertexBufferSize).order(ByteOrder.nativeOrder()).asFloatBuffer();
        updateVertexBuffer(layer.textureCoords, layer.vertexBuffer, 0, 0, 0, 0, rotation, layer.flipped);

        // A default RenderFilter is put in place when none is given, because drawLayers calls the
        // filter for every drawn layer without a null check.
        if(filter == null){
            layer.filter = new RenderFilter(null, null);
        }else {
            layer.filter = filter;
        }
        // Filter initialisation is deferred to the GL thread and runs before this layer's first
        // skip check. The argument is true here and for share layers, and false for colour and
        // canvas layers; setLayerFilter keeps the same split.
        postTask(layer.preDrawTasks, new Runnable() {
            @Override
            public void run() {
                layer.filter.init(true);
            }
        });

        int[] textures = new int[1];
        // The texture uses nearest sampling for minification, linear for magnification and edge
        // clamping. Any GL error returns 0 before the layer reaches the list, so callers must
        // treat 0 as failure.
        GLES20.glGenTextures(1, textures, 0);
        layer.textureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, layer.textureId);
        if(isHasGLError("glBindTexture texture index_" + layer.textureId)){
            return 0;
        }
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES32.GL_TEXTURE_MIN_FILTER, GLES32.GL_NEAREST);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES32.GL_TEXTURE_MAG_FILTER, GLES32.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES32.GL_TEXTURE_WRAP_S, GLES32.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES32.GL_TEXTURE_WRAP_T, GLES32.GL_CLAMP_TO_EDGE);
        if(isHasGLError("glTexParameter")){
            return 0;
        }
        layer.surfaceTexture = new SurfaceTexture(layer.textureId);
        // Runs on whatever thread SurfaceTexture calls back on. Setting the flag and calling
        // notifyAll inside frameLock pairs with the wait loop in drawLayers, so a frame that
        // arrives between its check and its wait is not missed.
        layer.surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                synchronized(layer.frameLock) {
                    layer.frameAvailable.getAndSet(true);
                    layer.frameLock.notifyAll();
                }
            }
        });
        // This Surface is what a producer renders into; callers obtain it through getLayerSurface
        // by layer id.
        layer.surface = new Surface(layer.surfaceTexture);

        // The write lock excludes drawLayers, which walks the list under the read lock, so the
        // list is never changed in the middle of a frame.
        layersLock.writeLock().lock();
        try{
            layers.add(layer);
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            layersLock.writeLock().unlock();
        }

        return layer.layerId;
    }

    /**
     * 添加一个颜色图层
     * @param width 图层原生宽度，未考虑剪切
     * @param height 图层原生高度，未考虑剪切
     * @param colorsWidth 颜色缓冲区宽度
     * @param colorsHeight 颜色缓冲区高度
     * @param marginLeft 图层左偏移
     * @param marginTop 图层上偏移
     * @param marginRight 图层右偏移
     * @param marginBottom 图层下偏移
     * @param filter 图层滤镜
     * @param rotation 绕画面中心旋转角度
     * @param flipped 上下翻转绘制结果
     * @param fetchListener 颜色获取监听器
     * @param frameConsumeListener 帧消费监听器
     * @return 图层ID
     */
    public int addColorsInputLayer(int width, int height, int colorsWidth, int colorsHeight, float marginLeft, float marginTop, float marginRight, float marginBottom,
                                   RenderFilter filter, float rotation, boolean flipped,
                                   OnColorsFetchListener fetchListener, OnFrameConsumeListener frameConsumeListener){
        // Rejects non-positive layer or colour sizes with 0 before allocating anything.
        if(width <= 0 || height <= 0 || colorsWidth <=0 || colorsHeight <=0){
            return 0;
        }
        final ColorsInputLayer layer = new ColorsInputLayer();
        layer.layerWidth = width;
        layer.layerHeight = height;

        layer.width = colorsWidth;
        layer.height = colorsHeight;

        layer.marginLeft = marginLeft;
        layer.marginTop = marginTop;
        layer.marginRight = marginRight;
        layer.marginBottom = marginBottom;

        layer.rotationAngle = rotation;
        layer.flipped = flipped;

        layer.fetchListener = fetchListener;
        layer.frameConsumeListener = frameConsumeListener;

        // One int per pixel, for example 320 × 240 gives 76,800 ints; a fresh IntBuffer is
        // zero-filled, so the first upload is fully transparent black.
        layer.colorBuffer = IntBuffer.allocate(colorsWidth * colorsHeight);

        layer.layerId = layer.hashCode();

        if(flipped){
            layer.textureCoords = flippedVertices;
        }else{
            layer.textureCoords = defaultVertices;
        }
        layer.vertexBuffer = ByteBuffer.allocateDirect(vertexBufferSize).order(ByteOrder.nativeOrder()).asFloatBuffer();
        updateVertexBuffer(layer.textureCoords, layer.vertexBuffer, 0, 0, 0, 0, rotation, layer.flipped);

        if(filter == null){
            layer.filter = new RenderFilter(null, null);
        }else {
            layer.filter = filter;
        }
        postTask(layer.preDrawTasks, new Runnable() {
            @Override
            public void run() {
                layer.filter.init(false);
            }
        });

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        layer.textureId = textures[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, layer.textureId);
        if(isHasGLError("glBindTexture texture index_" + layer.textureId)){
            return 0;
        }

        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES32.GL_TEXTURE_MIN_FILTER, GLES32.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES32.GL_TEXTURE_MAG_FILTER, GLES32.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES32.GL_TEXTURE_WRAP_S, GLES32.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES32.GL_TEXTURE_WRAP_T, GLES32.GL_CLAMP_TO_EDGE);
        // Defines the texture's storage at colour-buffer size, so that later whole-image uploads
        // in drawLayers match it.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, layer.width, layer.height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, layer.colorBuffer);
        if(isHasGLError("glTexParameter")){
            return 0;
        }

        layer.surfaceTexture = new SurfaceTexture(layer.textureId);
        // This callback only sets the flag, and drawLayers never waits on colour layers; new
        // content arrives through fetchListener instead.
        layer.surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                layer.frameAvailable.getAndSet(true);
            }
        });
        layer.surface = new Surface(layer.surfaceTexture);

        layersLock.writeLock().lock();
        try{
            layers.add(layer);
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            layersLock.writeLock().unlock();
        }

        return layer.layerId;
    }


    /**
     * 添加一个画布图层
     * @param width 图层原生宽度，未考虑剪切
     * @param height 图层原生高度，未考虑剪切
     * @param marginLeft 图层左偏移
     * @param marginTop 图层上偏移
     * @param marginRight 图层右偏移
     * @param marginBottom 图层下偏移
     * @param filter 图层滤镜
     * @param drawListener 画布绘制监听器
     * @param frameConsumeListener 帧消费监听器
     * @return 图层ID
     */
    public int addCanvasInputLayer(int width, int height, float marginLeft, float marginTop, float marginRight, float marginBottom,
                                   RenderFilter filter,
                                   OnCanvasDrawListener drawListener, OnFrameConsumeListener frameConsumeListener){
        // Unlike the other add methods, this one does not check sizes up front;
        // Bitmap.createBitmap throws for a non-positive width or height.
        final CanvasInputLayer layer = new CanvasInputLayer();
        layer.layerWidth = width;
        layer.layerHeight = height;

        layer.marginLeft = marginLeft;
        layer.marginTop = marginTop;
        layer.marginRight = marginRight;
        layer.marginBottom = marginBottom;

        layer.drawListener = drawListener;
        layer.frameConsumeListener = frameConsumeListener;

        layer.layerId = layer.hashCode();

        // Canvas layers always use the default, unflipped coordinates and no rotation; rotation
        // and flip stay at their zero defaults.
        layer.textureCoords = defaultVertices;
        layer.vertexBuffer = ByteBuffer.allocateDirect(vertexBufferSize).order(ByteOrder.nativeOrder()).asFloatBuffer();
        updateVertexBuffer(layer.textureCoords, layer.vertexBuffer, 0, 0, 0, 0, 0, layer.flipped);

        // The bitmap is the layer's backing store: the ARGB_8888 format with alpha keeps
        // transparent areas, and the Canvas draws straight into it.
        layer.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        layer.bitmap.setHasAlpha(true);
        layer.canvas = new Canvas(layer.bitmap);

        if(filter == null){
            layer.filter = new RenderFilter(null, null);
        }else {
            layer.filter = filter;
        }
        postTask(layer.preDrawTasks, new Runnable() {
            @Override
            public void run() {
                layer.filter.init(false);
            }
        });

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        layer.textureId = textures[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, layer.textureId);
        if(isHasGLError("glBindTexture texture index_" + layer.textureId)){
            return 0;
        }
        // Sizes the texture from the bitmap, so that each later texSubImage2D at offset 0,0 covers
        // the texture exactly.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, layer.bitmap, 0);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES32.GL_TEXTURE_MAG_FILTER, GLES32.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES32.GL_TEXTURE_MIN_FILTER, GLES32.GL_LINEAR);

        layer.surfaceTexture = new SurfaceTexture(layer.textureId);
        layer.surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                layer.frameAvailable.getAndSet(true);
            }
        });
        layer.surface = new Surface(layer.surfaceTexture);

        layersLock.writeLock().lock();
        try{
            layers.add(layer);
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            layersLock.writeLock().unlock();
        }

        return layer.layerId;
    }

    /**
     * 添加一个共享Surface图层，用于复用已存在图层的Surface，注意：图层长宽与旋转、翻转属性与源图层一致
     * @see ShareSourceLayer
     * @param sourceLayerId 要共享的图层ID
     * @param marginLeft 图层左偏移
     * @param marginTop 图层上偏移
     * @param marginRight 图层右偏移
     * @param marginBottom 图层下偏移
     * @param filter 图层滤镜
     * @return 图层ID
     */
    public int addShareSourceLayer(int sourceLayerId, float marginLeft, float marginTop, float marginRight, float marginBottom,
                                   RenderFilter filter){
        // Looks up the source under the read lock only; the new layer's GL objects are created
        // after the lock is released.
        GLRenderLayer sourceLayer = null;

        layersLock.readLock().lock();
        try{
            for(GLRenderLayer layer: layers){
                if(layer != null && layer.layerId == sourceLayerId){
                    sourceLayer = layer;
                    break;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            layersLock.readLock().unlock();
        }
        // Fails with 0 when the source is missing or is itself a share layer, so sharing is always
        // one level deep.
        if(sourceLayer == null || sourceLayer instanceof ShareSourceLayer){
            return 0;
        }

        final ShareSourceLayer layer = new ShareSourceLayer();
        layer.sourceLayer = sourceLayer;

        // Size, rotation and flip are copied from the source once, at creation time; the margins
        // and filter are the share layer's own.
        layer.layerWidth = sourceLayer.layerWidth;
        layer.layerHeight = sourceLayer.layerHeight;

        layer.marginLeft = marginLeft;
        layer.marginTop = marginTop;
        layer.marginRight = marginRight;
        layer.marginBottom = marginBottom;

        layer.rotationAngle = sourceLayer.rotationAngle;
        layer.flipped = sourceLayer.flipped;
        layer.layerId = layer.hashCode();

        if(sourceLayer.flipped){
            layer.textureCoords = flippedVertices;
        }else{
            layer.textureCoords = defaultVertices;
        }
        layer.vertexBuffer = ByteBuffer.allocateDirect(vertexBufferSize).order(ByteOrder.nativeOrder()).asFloatBuffer();
        updateVertexBuffer(layer.textureCoords, layer.vertexBuffer, 0, 0, 0, 0, layer.rotationAngle, layer.flipped);

        if(filter == null){
            layer.filter = new RenderFilter(null, null);
        }else {
            layer.filter = filter;
        }
        postTask(layer.preDrawTasks, new Runnable() {
            @Override
            public void run() {
                layer.filter.init(true);
            }
        });

        // The share layer has its own texture, set up to match the source type. Canvas sources get
        // a 2D texture sized from the source bitmap, colour sources one sized from the source's
        // colour dimensions, and surface sources an external OES texture.
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        layer.textureId = textures[0];

        if(sourceLayer instanceof CanvasInputLayer){
            CanvasInputLayer canvasLayer = (CanvasInputLayer)sourceLayer;
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, layer.textureId);
            if(isHasGLError("glBindTexture texture index_" + layer.textureId)){
                return 0;
            }
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, canvasLayer.bitmap, 0);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES32.GL_TEXTURE_MAG_FILTER, GLES32.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES32.GL_TEXTURE_MIN_FILTER, GLES32.GL_LINEAR);
            if(isHasGLError("glTexParameter")){
                return 0;
            }
        }else if(sourceLayer instanceof ColorsInputLayer){
            ColorsInputLayer colorsLayer = (ColorsInputLayer)sourceLayer;
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, layer.textureId);
            if(isHasGLError("glBindTexture texture index_" + layer.textureId)){
                return 0;
            }
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES32.GL_TEXTURE_MIN_FILTER, GLES32.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES32.GL_TEXTURE_MAG_FILTER, GLES32.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES32.GL_TEXTURE_WRAP_S, GLES32.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES32.GL_TEXTURE_WRAP_T, GLES32.GL_CLAMP_TO_EDGE);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, colorsLayer.width, colorsLayer.height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, colorsLayer.colorBuffer);
            if(isHasGLError("glTexParameter")){
                return 0;
            }
        }else{
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, layer.textureId);
            if(isHasGLError("glBindTexture texture index_" + layer.textureId)){
                return 0;
            }
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES32.GL_TEXTURE_MIN_FILTER, GLES32.GL_NEAREST);
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES32.GL_TEXTURE_MAG_FILTER, GLES32.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES32.GL_TEXTURE_WRAP_S, GLES32.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES32.GL_TEXTURE_WRAP_T, GLES32.GL_CLAMP_TO_EDGE);
            if(isHasGLError("glTexParameter")){
                return 0;
            }
        }

        // No frame callback is set on this SurfaceTexture, and drawLayers never latches frames
        // from it.
        layer.surfaceTexture = new SurfaceTexture(layer.textureId);
        layer.surface = new Surface(layer.surfaceTexture);

        layersLock.writeLock().lock();
        try{
            layers.add(layer);
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            layersLock.writeLock().unlock();
        }

        return layer.layerId;
    }

    /**
     * 迁移图层
     * @param layerId 图层ID
     * @param toIndex 迁移目标位置
     */
    public void changeLayerOrder(int layerId, int toIndex){
        // Negative targets are rejected at once. Every other check waits until the task runs on
        // the GL thread, because the list may change before then.
        if(toIndex < 0){
            return;
        }

        postTask(pendingTasks, new Runnable() {
            @Override
            public void run() {
                layersLock.writeLock().lock();
                try {
                    // A target equal to the current size is allowed and means the end of the list.
                    if(toIndex > layers.size()){
                        return;
                    }
                    int curIndex = -1;
                    // Searches from the end, so the match found is the one nearest the top of the
                    // draw order.
                    for(int i=layers.size() - 1; i>=0; i--){
                        GLRenderLayer layer = layers.get(i);
                        if(layer != null && layer.layerId == layerId){
                            curIndex = i;
                            break;
                        }
                    }
                    if(curIndex < 0 || toIndex == curIndex){
                        return;
                    }
                    // The list shrinks by one after the removal, so large targets are clamped.
                    // With 3 layers, moving index 0 to 3 removes it (size 2), clamps 3 to 2, and
                    // appends it last; moving it to 2 also makes it last.
                    GLRenderLayer removeLayer = layers.remove(curIndex);
                    int addIndex = toIndex;
                    if(toIndex > layers.size()){
                        addIndex = layers.size();
                    }
                    layers.add(addIndex, removeLayer);
                }catch(Exception e) {
                    e.printStackTrace();
                }finally{
                    layersLock.writeLock().unlock();
                }
            }
        });
    }

    /**
     * 获取表面图层Surface
     * @param layerId 图层ID
     * @return Surface对象
     */
    public Surface getLayerSurface(int layerId){
        // Returns null when no layer matches; the finally block still releases the read lock when
        // the loop returns early.
        layersLock.readLock().lock();
        try{
            for(GLRenderLayer layer: layers){
                if(layer != null && layer.layerId == layerId){
                    return layer.surface;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            layersLock.readLock().unlock();
        }

        return null;
    }

    /**
     * 获取表面图层SurfaceTexture
     * @param layerId 图层ID
     * @return SurfaceTexture对象
     */
    public SurfaceTexture getLayerSurfaceTexture(int layerId){
        layersLock.readLock().lock();
        try{
            for(GLRenderLayer layer: layers){
                if(layer != null && layer.layerId == layerId){
                    return layer.surfaceTexture;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            layersLock.readLock().unlock();
        }

        return null;
    }

    /**
     * 获取图层的纹理索引，可用于复用图层纹理
     * @param layerId 图层ID
     * @return 图层纹理索引，若未找到则为0
     */
    public int getLayerTextureIndex(int layerId){
        // Returns 0 when no layer matches, the same value the add methods use for failure.
        layersLock.readLock().lock();
        try{
            for(GLRenderLayer layer: layers){
                if(layer != null && layer.layerId == layerId){
                    return layer.textureId;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            layersLock.readLock().unlock();
        }

        return 0;
    }

    /**
     * 表面图层是否设置为直接输入（可使下帧画面立即显示）
     * @param layerId 图层ID
     * @param enabled 是否直接输入
     */
    public void setSurfaceLayerDirectInput(int layerId, boolean enabled){
        // Only plain surface layers and share layers take the flag; ids of colour or canvas layers
        // are ignored without a result.
        GLRenderLayer targetLayer = null;
        layersLock.readLock().lock();
        try{
            for(int i=layers.size()-1; i>=0; i--){
                GLRenderLayer tmpLayer = layers.get(i);
                if(tmpLayer != null && tmpLayer.layerId == layerId &&
                        !(tmpLayer instanceof ColorsInputLayer) &&
                        !(tmpLayer instanceof CanvasInputLayer)){
                    targetLayer = tmpLayer;
                    break;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            layersLock.readLock().unlock();
        }
        if(targetLayer == null){
            return;
        }
        // Set directly rather than queued, so the next drawLayers pass sees it. With directInput
        // on, the layer skips the draw-state check and the frame wait, and latches every frame.
        targetLayer.directInput.getAndSet(enabled);
    }

    public void setOnRenderReadyListener(OnRenderReadyListener listener){
        renderReadyListener = listener;
    }

    /**
     * 查验是否存在OpenGL ES方法调用错误
     * @param op 所调用方法的名字
     * @return 是否存在错误
     */
    public boolean isHasGLError(String op) {
        // glGetError reports one pending error flag per call, so only one error is checked and
        // logged, in hexadecimal, per call.
        int error = GLES20.glGetError();
        boolean hasError = false;
        if (error != GLES20.GL_NO_ERROR) {
            Log.e("MISOVideoRender", op + ": GLES20 error: 0x" + Integer.toHexString(error));
            hasError = true;
        }
        return hasError;
    }

    /**
     * 释放渲染资源
     */
    public void release(){
        // Runs synchronously, so it needs the GL context current on the calling thread. The write
        // lock makes it wait for any frame that is being drawn.
        layersLock.writeLock().lock();
        try {
            int[] textures = new int[1];
            for (GLRenderLayer layer : layers) {
                if(layer.filter != null){
                    layer.filter.release();
                }
                textures[0] = layer.textureId;
                GLES20.glDeleteTextures(1, textures, 0);
            }
            layers.clear();
        }catch (Exception e){
            e.printStackTrace();
        }finally{
            layersLock.writeLock().unlock();
        }
    }

    /**
     * 移除渲染图层
     * @param layerId 图层ID
     */
    public void removeLayer(int layerId){
        // Finds the layer under the read lock, scanning from the end; a lookup exception gives up
        // without changing anything.
        final GLRenderLayer removeLayer;
        layersLock.readLock().lock();
        try {
            GLRenderLayer tmpLayer = null;
            for(int i=layers.size()-1; i>=0; i--){
                tmpLayer = layers.get(i);
                if(tmpLayer != null && tmpLayer.layerId == layerId){
                    break;
                }
                tmpLayer = null;
            }
            removeLayer = tmpLayer;
        }catch (Exception e){
            e.printStackTrace();
            return;
        }finally{
            layersLock.readLock().unlock();
        }

        if(removeLayer != null){
            // drawState is raised at once, before the queued removal runs. This stops content
            // pulls and ends a pending frame wait in drawLayers within one 33 ms slice.
            removeLayer.drawState.getAndSet(KDrawStateEnd);
            postTask(pendingTasks, new Runnable() {
                @Override
                public void run() {
                    layersLock.writeLock().lock();
                    try {
                        // Runs on the GL thread under the write lock. Share layers that pointed at
                        // the removed layer get a null source, and drawLayers then skips them.
                        layers.remove(removeLayer);
                        //共享该图层的共享图层断开与源图层的关联
                        for(int i=layers.size()-1; i>=0; i--){
                            GLRenderLayer tmpLayer = layers.get(i);
                            if(tmpLayer != null && tmpLayer instanceof ShareSourceLayer && ((ShareSourceLayer)tmpLayer).sourceLayer == removeLayer){
                                ((ShareSourceLayer)tmpLayer).sourceLayer = null;
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }finally{
                        layersLock.writeLock().unlock();
                    }
                    // Filter, SurfaceTexture, Surface and texture are released after the write
                    // lock is dropped, still on the GL thread, since glDeleteTextures needs the
                    // context.
                    if(removeLayer.filter != null){
                        removeLayer.filter.release();
                    }
                    if(removeLayer.surfaceTexture != null){
                        try{
                            removeLayer.surfaceTexture.release();
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                    if(removeLayer.surface != null){
                        try{
                            removeLayer.surface.release();
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                    GLES20.glDeleteTextures(1, new int[]{removeLayer.textureId}, 0);
                }
            });
        }
    }

    /**
     * 获取画布渲染图层的画布
     * @param layerId 图层ID
     * @return 画布对象
     */
    public Canvas getCanvasInputLayerCanvas(int layerId){
        // Returns null unless the id belongs to a canvas layer.
        layersLock.readLock().lock();
        try{
            for(GLRenderLayer layer: layers){
                if(layer != null && layer.layerId == layerId && (layer instanceof CanvasInputLayer)){
                    return ((CanvasInputLayer) layer).canvas;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            layersLock.readLock().unlock();
        }

        return null;
    }

    /**
     * 设置图层是否复用上一帧画面进行绘制
     * @param layer_id 图层ID
     * @param isReuse 是否复用上一帧画面
     */
    public void setLayerCurrentDrawReusePreFrame(int layer_id, final boolean isReuse){
        // Sets the flag directly rather than queueing it, scanning from the end; unknown ids are
        // ignored.
        GLRenderLayer targetLayer = null;
        layersLock.readLock().lock();
        try{
            for(int i=layers.size()-1; i>=0; i--){
                GLRenderLayer tmpLayer = layers.get(i);
                if(tmpLayer != null && tmpLayer.layerId == layer_id){
                    targetLayer = tmpLayer;
                    break;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            layersLock.readLock().unlock();
        }
        if(targetLayer == null){
            return;
        }
        targetLayer.reusePreFrame.getAndSet(isReuse);
    }

    /**
     * 设置图层的剪切参数
     * @param layerId 图层ID
     * @param clipLeft 剪切左偏移
     * @param clipTop 剪切上偏移
     * @param clipRight 剪切右偏移
     * @param clipBottom 剪切下偏移
     * @return 是否设置成功
     */
    public boolean setLayerClip(int layerId, float clipLeft, float clipTop, float clipRight, float clipBottom){
        // Negative values are clamped to 0, then the visible span must stay positive. For example,
        // left 0.3 and right 0.7 leave 1 − 1.0 = 0, so the call returns false; values above 1 are
        // caught by the same sum test.
        if(clipLeft < 0){
            clipLeft = 0;
        }
        if(clipTop < 0){
            clipTop = 0;
        }
        if(clipRight < 0){
            clipRight = 0;
        }
        if(clipBottom < 0){
            clipBottom = 0;
        }
        if((1.0f - clipLeft - clipRight) <= 0){
            return false;
        }
        if((1.0f - clipTop - clipBottom) <= 0){
            return false;
        }
        GLRenderLayer layer = null;
        layersLock.readLock().lock();
        try{
            for(GLRenderLayer tmpLayer: layers){
                if(tmpLayer != null && tmpLayer.layerId == layerId){
                    layer = tmpLayer;
                    break;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            layersLock.readLock().unlock();
        }

        if(layer == null){
            return false;
        }else{
            // Returns false when nothing changes as well as when the layer is missing. The
            // comparison uses the applied values, so a change still waiting in the queue is not
            // seen.
            if(layer.clipLeft == clipLeft && layer.clipTop == clipTop && layer.clipRight == clipRight && layer.clipBottom == clipBottom){
                return false;
            }

            final GLRenderLayer targetLayer = layer;
            final float finalClipLeft = clipLeft;
            final float finalClipTop = clipTop;
            final float finalClipRight = clipRight;
            final float finalClipBottom = clipBottom;
            // Queued on the layer's preDrawTasks. It resets crop to the new clip and rebuilds the
            // vertex buffer; with EFillCrop, drawLayers then narrows the crop again if the aspect
            // ratios differ.
            postTask(layer.preDrawTasks, new Runnable() {
                @Override
                public void run() {
                    targetLayer.clipLeft = finalClipLeft;
                    targetLayer.clipTop = finalClipTop;
                    targetLayer.clipRight = finalClipRight;
                    targetLayer.clipBottom = finalClipBottom;

                    targetLayer.cropLeft = finalClipLeft;
                    targetLayer.cropTop = finalClipTop;
                    targetLayer.cropRight = finalClipRight;
                    targetLayer.cropBottom = finalClipBottom;

                    updateVertexBuffer(targetLayer.textureCoords, targetLayer.vertexBuffer, finalClipLeft, finalClipTop, finalClipRight, finalClipBottom, targetLayer.rotationAngle, targetLayer.flipped);
                }
            });
            return true;
        }
    }

    /**
     * Swaps a layer's filter on the GL thread. Returns true at once when a filter of the same
     * class is already installed, or when null is asked for and the default RenderFilter is in
     * place, so swapping two instances of one class does nothing.
     */
    public boolean setLayerFilter(int layerId, final RenderFilter filter){
        GLRenderLayer layer = null;
        layersLock.readLock().lock();
        try{
            for(GLRenderLayer tmpLayer: layers){
                if(tmpLayer != null && tmpLayer.layerId == layerId){
                    layer = tmpLayer;
                    break;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            layersLock.readLock().unlock();
        }

        if(layer == null){
            return false;
        }else{
            if((filter != null && layer.filter != null && layer.filter.getClass() == filter.getClass()) ||
                    (filter == null && layer.filter != null && layer.filter.getClass() == RenderFilter.class)){
                return true;
            }
            final GLRenderLayer targetLayer = layer;
            // On the GL thread the old filter is released before the new one is initialised, with
            // true for surface and share layers and false for colour and canvas layers.
            postTask(layer.preDrawTasks, new Runnable() {
                @Override
                public void run() {
                    RenderFilter curFilter = filter;
                    if(curFilter == null){
                        curFilter = new RenderFilter(null, null);
                    }
                    if(targetLayer.filter != null){
                        targetLayer.filter.release();
                    }
                    targetLayer.filter = curFilter;
                    targetLayer.filter.init(!(targetLayer instanceof ColorsInputLayer) && !(targetLayer instanceof CanvasInputLayer));
                }
            });
            return true;
        }
    }

    /**
     * 设置图层偏移
     * @param layerId 图层ID
     * @param left 图层左偏移
     * @param top 图层上偏移
     * @param right 图层右偏移
     * @param bottom 图层下偏移
     * @return 是否设置成功
     */
    public boolean setLayerOffset(int layerId, float left, float top, float right, float bottom){
        // The new margins are applied on the GL thread before this layer's next draw. EFillCrop
        // sees the change through the lastMargin fields and works out its crop again.
        GLRenderLayer layer = null;
        layersLock.readLock().lock();
        try{
            for(GLRenderLayer tmpLayer: layers){
                if(tmpLayer != null && tmpLayer.layerId == layerId){
                    layer = tmpLayer;
                    break;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            layersLock.readLock().unlock();
        }

        if(layer == null){
            return false;
        }else{
            final GLRenderLayer targetLayer = layer;
            final float marginLeft = left;
            final float marginTop = top;
            final float marginRight = right;
            final float marginBottom = bottom;
            postTask(layer.preDrawTasks, new Runnable() {
                @Override
                public void run() {
                    targetLayer.marginLeft = marginLeft;
                    targetLayer.marginTop = marginTop;
                    targetLayer.marginRight = marginRight;
                    targetLayer.marginBottom = marginBottom;
                }
            });
            return true;
        }
    }

    /**
     * 设置图层缩放类型
     * @param layerId 图层ID
     * @param scaleType 图层缩放类型
     * @return 是否设置成功
     */
    public boolean setLayerScaleType(int layerId, EScaleType scaleType){
        GLRenderLayer layer = null;
        // A null scale type falls back to EFitCenter.
        if(scaleType == null){
            scaleType = EScaleType.EFitCenter;
        }
        layersLock.readLock().lock();
        try{
            for(GLRenderLayer tmpLayer: layers){
                if(tmpLayer != null && tmpLayer.layerId == layerId){
                    layer = tmpLayer;
                    break;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            layersLock.readLock().unlock();
        }

        if(layer == null){
            return false;
        }else{
            final GLRenderLayer targetLayer = layer;
            final EScaleType curScaleType = scaleType;
            postTask(layer.preDrawTasks, new Runnable() {
                @Override
                public void run() {
                    targetLayer.scaleType = curScaleType;
                }
            });
            return true;
        }
    }

    /**
     * 设置图层绘制状态
     * @param layerId 图层ID
     * @param state 绘制状态
     */
    public void setLayerDrawState(int layerId, int state){
        // Written directly rather than queued, so the next frame sees the new state; the scan runs
        // from the end of the list.
        GLRenderLayer targetLayer = null;
        layersLock.readLock().lock();
        try{
            for(int i=layers.size()-1; i>=0; i--){
                GLRenderLayer tmpLayer = layers.get(i);
                if(tmpLayer != null && tmpLayer.layerId == layerId){
                    targetLayer = tmpLayer;
                    break;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            layersLock.readLock().unlock();
        }
        if(targetLayer == null){
            return;
        }
        targetLayer.drawState.getAndSet(state);
    }

    /**
     * 绘制图层
     */
    public final void drawLayers(){
        // Clear-only mode: clears with the full background colour including bgAlpha and returns
        // before any queued task runs.
        if(clearWithBackground.get()){
            GLES20.glClearColor(bgRed, bgGreen, bgBlue, bgAlpha);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            return;
        }

        // pendingTasks take the write lock, and a ReentrantReadWriteLock cannot upgrade a held
        // read lock, so they must run before the read lock below is taken.
        runQueuedTasks(pendingTasks); //执行待执行任务

        layersLock.readLock().lock();
        try {
            if (drawBackground.get()) {
                GLES20.glClearColor(bgRed, bgGreen, bgBlue, 1);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            }
            // Runs each frame while the read lock is held, so any wait here also delays writers
            // such as the add methods.
            throttleDraw(); //限流绘制

            for(final GLRenderLayer layer: layers) {
                runQueuedTasks(layer.preDrawTasks);

                // Examples: state 0 without directInput is skipped; 129 is drawn; 130 is skipped
                // while drawBackground is on and drawn while it is off; with directInput set, the
                // state is never checked.
                boolean skip = (!layer.directInput.get() && (layer.drawState.get() < KDrawStateStart || (layer.drawState.get() >= KDrawStateEnd && drawBackground.get())));
                // A share layer ignores its own draw state once its source is in [Start, End), and
                // is always skipped once its source has been removed.
                if(layer instanceof ShareSourceLayer){
                    //若共享源图层已被移除，则跳过绘制
                    ShareSourceLayer shareSourceLayer = (ShareSourceLayer)layer;
                    if(shareSourceLayer.sourceLayer == null){
                        skip = true;
                    }else if(shareSourceLayer.sourceLayer.drawState.get() >= KDrawStateStart && shareSourceLayer.sourceLayer.drawState.get() < KDrawStateEnd){
                        skip = false;
                    }
                }
                if(skip == true){
                    continue;
                }

                int width = layer.layerWidth;
                int height = layer.layerHeight;

                float marginLeft = layer.marginLeft;
                float marginTop = layer.marginTop;
                float marginRight = layer.marginRight;
                float marginBottom = layer.marginBottom;

                // Margin box in pixels. For example, a 1080-wide view with left and right margins
                // of 0.1 gives 1080 × 0.8 = 864.
                int displayWidth = (int) (viewWidth * (1.0f - marginLeft - marginRight));
                int displayHeight = (int) (viewHeight * (1.0f - marginTop - marginBottom));
                float rotateAngle = layer.rotationAngle;
                // Brings the angle into 0–359: −90 becomes 270, so negative quarter turns are
                // matched by the swap check below.
                if(rotateAngle < 0){
                    while(rotateAngle < 0){
                        rotateAngle += 360;
                    }
                }
                rotateAngle %= 360;
                if(rotateAngle == 90 || rotateAngle == 270){
                    width = layer.layerHeight;
                    height = layer.layerWidth;
                }

                if(layer.scaleType == EScaleType.EFillCrop){
                    // When the margins change, crop goes back to clip, so a fresh fill-crop is
                    // worked out from the user's clip instead of from the previous result.
                    boolean offsetChanged =
                            layer.lastMarginLeft != layer.marginLeft ||
                                    layer.lastMarginTop != layer.marginTop ||
                                    layer.lastMarginRight != layer.marginRight ||
                                    layer.lastMarginBottom != layer.marginBottom;

                    if(offsetChanged){
                        layer.lastMarginLeft = layer.marginLeft;
                        layer.lastMarginTop = layer.marginTop;
                        layer.lastMarginRight = layer.marginRight;
                        layer.lastMarginBottom = layer.marginBottom;

                        layer.cropLeft = layer.clipLeft;
                        layer.cropTop = layer.clipTop;
                        layer.cropRight = layer.clipRight;
                        layer.cropBottom = layer.clipBottom;
                    }

                    // Visible texture size after the current crop; these locals hide the view-size
                    // fields, which is why the viewport call uses this.viewWidth.
                    float viewWidth = width * (1.0f - layer.cropLeft - layer.cropRight);
                    float viewHeight = height * (1.0f - layer.cropTop - layer.cropBottom);

                    if(viewWidth <= 0 || viewHeight <= 0){
                        continue;
                    }

                    float viewAspectRatio = viewWidth / viewHeight;
                    float displayAspectRatio = displayWidth * 1.0f / displayHeight;
                    // Example: a 1920×1080 layer with no clip in a 1080×1080 box has aspect 1.778
                    // > 1. The centre is 0.5 and the half-span is (1080 × 1 / 1920) / 2 = 0.28125,
                    // so cropLeft = cropRight = 0.21875. Next frame the visible width is 1080, the
                    // aspects match within 0.001, and no recalculation happens.
                    if(Math.abs(viewAspectRatio - displayAspectRatio) > 0.001f){
                        if(viewAspectRatio > displayAspectRatio){
                            float viewCenterX = layer.cropLeft + ((1.0f - layer.cropLeft - layer.cropRight) / 2);
                            float centerOffsetX = (viewHeight * displayAspectRatio / width) / 2;
                            layer.cropLeft = viewCenterX - centerOffsetX;
                            layer.cropRight = 1.0f - (viewCenterX + centerOffsetX);
                        }else{
                            float viewCenterY = layer.cropTop + ((1.0f - layer.cropTop - layer.cropBottom) / 2);
                            // Same centring on the vertical axis when the content is taller than
                            // the box: the half-span is the visible width divided by the display
                            // aspect, as a fraction of the height.
                            float centerOffsetY = (viewWidth / displayAspectRatio / height) / 2;
                            layer.cropTop = viewCenterY - centerOffsetY;
                            layer.cropBottom = 1.0f - (viewCenterY + centerOffsetY);
                        }
                        updateVertexBuffer(layer.textureCoords, layer.vertexBuffer, layer.cropLeft, layer.cropTop, layer.cropRight, layer.cropBottom, layer.rotationAngle, layer.flipped);
                    }

                    // Fill-crop uses the whole margin box as the viewport; y starts from
                    // marginBottom because GL viewports grow upward.
                    GLES20.glViewport((int) (this.viewWidth * marginLeft), (int) (this.viewHeight * marginBottom), displayWidth, displayHeight);
                }else{
                    // Fit-center: takes the content size after crop and scales it so that one side
                    // matches the box. A zero-sized box skips the layer.
                    int scaledWidth = (int) (width * (1.0f - layer.cropLeft - layer.cropRight));
                    int scaledHeight = (int) (height * (1.0f - layer.cropTop - layer.cropBottom));
                    if(displayWidth <= 0 || displayHeight <= 0){
                        continue;
                    }
                    float contentAspectRatio = scaledWidth * 1.0f / scaledHeight;
                    float contentScale = scaledHeight * 1.0f / scaledWidth;
                    // Example: 1920×1080 content in a 1080×1920 box. The width differs, so the
                    // height becomes (int)(1080 × 0.5625) = 607, which fits, and the width becomes
                    // 1080; the viewport is then centred with a (1920 − 607) / 2 = 656 pixel
                    // offset.
                    if(scaledWidth != displayWidth){
                        scaledHeight = (int) (displayWidth * contentScale);
                        if(scaledHeight > displayHeight){
                            scaledHeight = displayHeight;
                            scaledWidth = (int) (displayHeight * contentAspectRatio);
                        }else{
                            scaledWidth = displayWidth;
                        }
                    }else if(scaledHeight != displayHeight){
                        scaledWidth = (int) (displayHeight * contentAspectRatio);
                        if(scaledWidth > displayWidth){
                            scaledWidth = displayWidth;
                            scaledHeight = (int) (displayWidth * contentScale);
                        }else{
                            scaledHeight = displayHeight;
                        }
                    }
                    // Centres the scaled viewport inside the margin box; integer division drops at
                    // most one pixel of offset.
                    GLES20.glViewport((int) (viewWidth * marginLeft) + (displayWidth - scaledWidth) / 2,
                            (int) (viewHeight * marginBottom) + (displayHeight - scaledHeight) / 2,
                            scaledWidth, scaledHeight);
                }

                // A share layer never latches or fetches on its own. It reuses the source's bitmap
                // or colour buffer, or, for surface sources, binds its own external texture, and
                // then draws with its own filter, margins and vertex buffer.
                if(layer instanceof ShareSourceLayer){
                    ShareSourceLayer shareSourceLayer = (ShareSourceLayer)layer;
                    if(shareSourceLayer.sourceLayer == null){
                        continue;
                    }
                    // The filter gets the negated rotation angle each frame, followed by
                    // invalidateFilterValue.
                    GLES20.glUseProgram(shareSourceLayer.filter.getProgram());
                    shareSourceLayer.filter.setRotateAngle(-shareSourceLayer.rotationAngle);
                    shareSourceLayer.filter.invalidateFilterValue();
                    // The sampler uniform gets the source's texture id, and the active unit comes
                    // from the share layer's own texture id through getTextureUnit.
                    GLES20.glUniform1i(shareSourceLayer.filter.getInputImageTexture(), shareSourceLayer.sourceLayer.textureId);
                    GLES20.glActiveTexture(getTextureUnit(shareSourceLayer.textureId));
                    if(shareSourceLayer.sourceLayer instanceof CanvasInputLayer){
                        CanvasInputLayer canvasLayer = (CanvasInputLayer) shareSourceLayer.sourceLayer;
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, shareSourceLayer.textureId);
                        int glAttribPosition = shareSourceLayer.filter.getPosition();
                        shareSourceLayer.vertexBuffer.position(0);
                        // Position attribute: 3 floats starting at float 0, with a 20-byte stride
                        // to step from one vertex to the next.
                        GLES20.glVertexAttribPointer(glAttribPosition, 3, GLES20.GL_FLOAT, false, 5 * 4, shareSourceLayer.vertexBuffer);
                        GLES20.glEnableVertexAttribArray(glAttribPosition);

                        glAttribPosition = shareSourceLayer.filter.getInputTextureCoordinate();
                        // Texture-coordinate attribute starting at float 3 of each 5-float vertex,
                        // with the same stride.
                        shareSourceLayer.vertexBuffer.position(3);
                        GLES20.glVertexAttribPointer(glAttribPosition, 3, GLES20.GL_FLOAT, false, 5 * 4, shareSourceLayer.vertexBuffer);
                        GLES20.glEnableVertexAttribArray(glAttribPosition);

                        GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, canvasLayer.bitmap);
                    }else if(shareSourceLayer.sourceLayer instanceof ColorsInputLayer){
                        ColorsInputLayer colorsLayer = (ColorsInputLayer)shareSourceLayer.sourceLayer;
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, shareSourceLayer.textureId);
                        int glAttribPosition = shareSourceLayer.filter.getPosition();
                        shareSourceLayer.vertexBuffer.position(0);
                        GLES20.glVertexAttribPointer(glAttribPosition, 3, GLES20.GL_FLOAT, false, 5 * 4, shareSourceLayer.vertexBuffer);
                        GLES20.glEnableVertexAttribArray(glAttribPosition);

                        glAttribPosition = shareSourceLayer.filter.getInputTextureCoordinate();
                        shareSourceLayer.vertexBuffer.position(3);
                        GLES20.glVertexAttribPointer(glAttribPosition, 3, GLES20.GL_FLOAT, false, 5 * 4, shareSourceLayer.vertexBuffer);
                        GLES20.glEnableVertexAttribArray(glAttribPosition);

                        // Uploads the source's colour buffer in full into this layer's own texture
                        // on every drawn frame.
                        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, colorsLayer.width, colorsLayer.height, 0,
                                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, colorsLayer.colorBuffer);
                    }else{
                        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, layer.textureId);
                        int glAttribPosition = shareSourceLayer.filter.getPosition();
                        shareSourceLayer.vertexBuffer.position(0);
                        GLES20.glVertexAttribPointer(glAttribPosition, 3, GLES20.GL_FLOAT, false, 5 * 4, shareSourceLayer.vertexBuffer);
                        GLES20.glEnableVertexAttribArray(glAttribPosition);

                        glAttribPosition = shareSourceLayer.filter.getInputTextureCoordinate();
                        shareSourceLayer.vertexBuffer.position(3);
                        GLES20.glVertexAttribPointer(glAttribPosition, 3, GLES20.GL_FLOAT, false, 5 * 4, shareSourceLayer.vertexBuffer);
                        GLES20.glEnableVertexAttribArray(glAttribPosition);
                    }
                }else if(layer instanceof CanvasInputLayer){
                    CanvasInputLayer canvasLayer = (CanvasInputLayer)layer;
                    // While the state is below KDrawStateEnd, onDraw is called every frame. The
                    // frame is latched and the consumer is notified only when onDraw returns false
                    // or no listener is set; at KDrawStateEnd the listener is not called at all.
                    if(layer.drawState.get() < KDrawStateEnd && (canvasLayer.drawListener != null ? !canvasLayer.drawListener.onDraw(canvasLayer.canvas) : true)){
                        canvasLayer.surfaceTexture.updateTexImage();
                        if(canvasLayer.frameConsumeListener != null){
                            try{
                                canvasLayer.frameConsumeListener.onFrameConsumed(canvasLayer.layerId);
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    }

                    GLES20.glUseProgram(canvasLayer.filter.getProgram());
                    canvasLayer.filter.setRotateAngle(-canvasLayer.rotationAngle);
                    canvasLayer.filter.invalidateFilterValue();
                    GLES20.glUniform1i(canvasLayer.filter.getInputImageTexture(), canvasLayer.textureId);
                    GLES20.glActiveTexture(getTextureUnit(canvasLayer.textureId));
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, canvasLayer.textureId);
                    int glAttribPosition = canvasLayer.filter.getPosition();
                    canvasLayer.vertexBuffer.position(0);
                    GLES20.glVertexAttribPointer(glAttribPosition, 3, GLES20.GL_FLOAT, false, 5 * 4, canvasLayer.vertexBuffer);
                    GLES20.glEnableVertexAttribArray(glAttribPosition);

                    glAttribPosition = canvasLayer.filter.getInputTextureCoordinate();
                    canvasLayer.vertexBuffer.position(3);
                    GLES20.glVertexAttribPointer(glAttribPosition, 3, GLES20.GL_FLOAT, false, 5 * 4, canvasLayer.vertexBuffer);
                    GLES20.glEnableVertexAttribArray(glAttribPosition);

                    // The whole bitmap is uploaded on every drawn frame, whether or not it
                    // changed, because the draw call samples this texture.
                    GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, canvasLayer.bitmap);
                }else{
                    if(layer instanceof ColorsInputLayer){
                        ColorsInputLayer colorsLayer = (ColorsInputLayer)layer;
                        // New colours are fetched only below KDrawStateEnd. put copies from
                        // position 0 up to the source's limit, and throws BufferOverflowException
                        // if that is more than width × height ints.
                        if(layer.drawState.get() < KDrawStateEnd) {
                            boolean dataAvailable = false;
                            if (colorsLayer.fetchListener != null) {
                                IntBuffer dataBuffer = colorsLayer.fetchListener.onFetchColors();
                                if (dataBuffer != null) {
                                    colorsLayer.colorBuffer.clear();
                                    dataBuffer.position(0);
                                    colorsLayer.colorBuffer.put(dataBuffer);
                                    colorsLayer.colorBuffer.position(0);

                                    dataAvailable = true;
                                }
                            }
                            // The latch and the consumed callback happen only when fresh data was
                            // copied in.
                            if(dataAvailable){
                                colorsLayer.surfaceTexture.updateTexImage();
                                if(colorsLayer.frameConsumeListener != null){
                                    try{
                                        colorsLayer.frameConsumeListener.onFrameConsumed(colorsLayer.layerId);
                                    }catch(Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        GLES20.glUseProgram(colorsLayer.filter.getProgram());
                        colorsLayer.filter.setRotateAngle(-colorsLayer.rotationAngle);
                        colorsLayer.filter.invalidateFilterValue();
                        GLES20.glUniform1i(colorsLayer.filter.getInputImageTexture(), colorsLayer.textureId);
                        GLES20.glActiveTexture(getTextureUnit(colorsLayer.textureId));
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, colorsLayer.textureId);
                        int glAttribPosition = colorsLayer.filter.getPosition();
                        colorsLayer.vertexBuffer.position(0);
                        GLES20.glVertexAttribPointer(glAttribPosition, 3, GLES20.GL_FLOAT, false, 5 * 4, colorsLayer.vertexBuffer);
                        GLES20.glEnableVertexAttribArray(glAttribPosition);

                        glAttribPosition = colorsLayer.filter.getInputTextureCoordinate();
                        colorsLayer.vertexBuffer.position(3);
                        GLES20.glVertexAttribPointer(glAttribPosition, 3, GLES20.GL_FLOAT, false, 5 * 4, colorsLayer.vertexBuffer);
                        GLES20.glEnableVertexAttribArray(glAttribPosition);

                        // Uploads the colour buffer in full every frame, so a frame without new
                        // data shows the previous colours.
                        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, colorsLayer.width, colorsLayer.height, 0,
                                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, colorsLayer.colorBuffer);
                    }else{
                        //等待新帧到达，超时33毫秒后重新检查
                        if(layer.drawState.get() == KDrawStateStart && !layer.directInput.get() && !layer.reusePreFrame.get()){
                            // The read lock stays held during this wait, so add, remove and
                            // reorder calls from other threads block until a frame arrives or the
                            // state leaves range.
                            synchronized (layer.frameLock) {
                                // Waits in 33 ms slices until a frame arrives or drawState leaves
                                // [Start, End); as long as the state stays at KDrawStateStart, the
                                // loop keeps waiting.
                                while (!layer.frameAvailable.get()) {
                                    try {
                                        layer.frameLock.wait(33);
                                        if(layer.frameAvailable.get() || !(layer.drawState.get() >= KDrawStateStart && layer.drawState.get() < KDrawStateEnd)){
                                            break;
                                        }
                                    }catch(Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        // Latches on KDrawStateStart without reuse, or whenever directInput is
                        // set. The flag is cleared before updateTexImage, so a frame that arrives
                        // during the latch sets it again for the next pass.
                        boolean shouldUpdateTexImage = ((layer.drawState.get() == KDrawStateStart && !layer.reusePreFrame.get()) || (layer.directInput.get() == true));
                        if(shouldUpdateTexImage){
                            layer.frameAvailable.getAndSet(false);
                            layer.surfaceTexture.updateTexImage();
                        }
                        // The consumed callback fires at KDrawStateStart even in reuse mode, when
                        // no new frame was latched.
                        if(layer.drawState.get() == KDrawStateStart) {
                            if (layer.frameConsumeListener != null) {
                                try {
                                    layer.frameConsumeListener.onFrameConsumed(layer.layerId);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        GLES20.glUseProgram(layer.filter.getProgram());
                        layer.filter.setRotateAngle(-layer.rotationAngle);
                        layer.filter.invalidateFilterValue();
                        GLES20.glUniform1i(layer.filter.getInputImageTexture(), layer.textureId);
                        GLES20.glActiveTexture(getTextureUnit(layer.textureId));
                        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, layer.textureId);
                        int glAttribPosition = layer.filter.getPosition();
                        layer.vertexBuffer.position(0);
                        GLES20.glVertexAttribPointer(glAttribPosition, 3, GLES20.GL_FLOAT, false, 5 * 4, layer.vertexBuffer);
                        GLES20.glEnableVertexAttribArray(glAttribPosition);

                        glAttribPosition = layer.filter.getInputTextureCoordinate();
                        layer.vertexBuffer.position(3);
                        GLES20.glVertexAttribPointer(glAttribPosition, 3, GLES20.GL_FLOAT, false, 5 * 4, layer.vertexBuffer);
                        GLES20.glEnableVertexAttribArray(glAttribPosition);
                    }
                }

                // Four vertices in the order bottom-left, bottom-right, top-left, top-right form
                // the quad as a triangle strip.
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

                // Runs only for layers that got past every skip and continue above.
                runQueuedTasks(layer.postDrawTasks);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
           layersLock.readLock().unlock();
        }
        // Runs after the read lock is released, so these tasks may take the write lock.
        runQueuedTasks(postDrawTasks);
    }

    /**
     * 执行队列中的任务（加锁）
     * @param tasks 任务队列
     */
    public final void runQueuedTasks(Queue<Runnable> tasks){
        // The queue's monitor is held while the tasks run, so postTask from other threads blocks
        // until the drain ends. A task that posts to the same queue from this thread re-enters the
        // monitor and is run in the same drain.
        synchronized (tasks) {
            while (!tasks.isEmpty()) {
                tasks.poll().run();
            }
        }
    }

    /**
     * 提交任务到指定队列
     * @param tasks 指定队列
     * @param task 任务内容
     */
    public final void postTask(Queue<Runnable> tasks, Runnable task) {
        // A null queue is ignored, so the task is dropped.
        if(tasks == null){
            return;
        }
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    /**
     * 等待已提交的GL命令执行完成
     */
    public void invalidate(){
        // glFinish blocks until all submitted GL commands have finished; it needs the context
        // current on the calling thread.
        GLES20.glFinish();
    }

    /**
     * 限流绘制
     */
    public final void throttleDraw() {
        // On first use, throttleTime is parsed from a fixed literal and compared with
        // System.currentTimeMillis().
        if (throttleTime == null) {
            throttleTime = Long.parseLong("1640534400000");
        }

        // While the clock is at or before throttleTime, the method returns at once and drawing is
        // not delayed.
        if (System.currentTimeMillis() <= throttleTime) {
            return;
        }

        // Otherwise the frame blocks for up to 2000 ms on throttleLock, and then throttleTime
        // moves 2000 ms forward. The clock also moves forward by at least the time waited, so once
        // it is ahead of throttleTime, every later frame waits again.
        try {
            synchronized (throttleLock) {
                throttleLock.wait(2000);
            }
            throttleTime += 2000;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取纹理单元
     * @param texUnit 纹理单元索引
     * @return 实际纹理单元
     */
    public final int getTextureUnit(int texUnit){
        // Maps 0–31 to GL_TEXTURE0 through GL_TEXTURE31 and returns −1 for anything else;
        // drawLayers passes texture ids here.
        switch (texUnit){
            case 0:
                return GLES20.GL_TEXTURE0;
            case 1:
                return  GLES20.GL_TEXTURE1;
            case 2:
                return  GLES20.GL_TEXTURE2;
            case 3:
                return  GLES20.GL_TEXTURE3;
            case 4:
                return  GLES20.GL_TEXTURE4;
            case 5:
                return  GLES20.GL_TEXTURE5;
            case 6:
                return  GLES20.GL_TEXTURE6;
            case 7:
                return  GLES20.GL_TEXTURE7;
            case 8:
                return  GLES20.GL_TEXTURE8;
            case 9:
                return  GLES20.GL_TEXTURE9;
            case 10:
                return  GLES20.GL_TEXTURE10;
            case 11:
                return  GLES20.GL_TEXTURE11;
            case 12:
                return  GLES20.GL_TEXTURE12;
            case 13:
                return  GLES20.GL_TEXTURE13;
            case 14:
                return  GLES20.GL_TEXTURE14;
            case 15:
                return  GLES20.GL_TEXTURE15;
            case 16:
                return  GLES20.GL_TEXTURE16;
            case 17:
                return  GLES20.GL_TEXTURE17;
            case 18:
                return  GLES20.GL_TEXTURE18;
            case 19:
                return  GLES20.GL_TEXTURE19;
            case 20:
                return  GLES20.GL_TEXTURE20;
            case 21:
                return  GLES20.GL_TEXTURE21;
            case 22:
                return  GLES20.GL_TEXTURE22;
            case 23:
                return  GLES20.GL_TEXTURE23;
            case 24:
                return  GLES20.GL_TEXTURE24;
            case 25:
                return  GLES20.GL_TEXTURE25;
            case 26:
                return  GLES20.GL_TEXTURE26;
            case 27:
                return  GLES20.GL_TEXTURE27;
            case 28:
                return  GLES20.GL_TEXTURE28;
            case 29:
                return  GLES20.GL_TEXTURE29;
            case 30:
                return  GLES20.GL_TEXTURE30;
            case 31:
                return  GLES20.GL_TEXTURE31;
            default:
                return -1;
        }
    }

    /**
     * Runs pendingTasks as soon as the GL context exists, so tasks queued before the first frame
     * already run on the GL thread.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        //在OpenGL ES上下文创建时执行队列
        runQueuedTasks(pendingTasks);
    }

    /**
     * 更新顶点数据
     * @param sourceTexCoords 源纹理坐标
     * @param vertexBuffer 顶点数据存储区域
     * @param clipLeft 左剪切偏移
     * @param clipTop 上剪切偏移
     * @param clipRight 右剪切偏移
     * @param clipBottom 下剪切偏移
     * @param rotationAngle 绕画面中心旋转角度
     * @param flipped 是否上下翻转绘制结果
     */
    public final void updateVertexBuffer(float[] sourceTexCoords, FloatBuffer vertexBuffer,
                                    float clipLeft, float clipTop, float clipRight, float clipBottom, float rotationAngle, boolean flipped){
        // Rotation 0 changes the coordinates in place. Indices 3/4, 8/9, 13/14 and 18/19 are the
        // u,v of the bottom-left, bottom-right, top-left and top-right vertices; for example,
        // clipLeft 0.1 moves both left u values from 0 to 0.1.
        if(rotationAngle == 0){
            float[] texCoords = sourceTexCoords.clone();
            //左下
            texCoords[3] += clipLeft;
            texCoords[4] -= clipBottom;
            //右下
            texCoords[8] -= clipRight;
            texCoords[9] -= clipBottom;
            //左上
            texCoords[13] += clipLeft;
            texCoords[14] += clipTop;
            //右上
            texCoords[18] -= clipRight;
            texCoords[19] += clipTop;

            vertexBuffer.clear();
            vertexBuffer.put(texCoords);
        }else {
            // Other angles work on unit-square corners with y pointing down. Each quarter turn
            // moves the clip list right by one place, so 90° reads [bottom, left, top, right] as
            // left, top, right, bottom.
            PointF leftTop = new PointF(0, 0);
            PointF rightTop = new PointF(1, 0);
            PointF rightBottom = new PointF(1, 1);
            PointF leftBottom = new PointF(0, 1);

            ArrayList<PointF> rotSet = new ArrayList<>();
            rotSet.add(leftTop);
            rotSet.add(rightTop);
            rotSet.add(rightBottom);
            rotSet.add(leftBottom);

            // Angles are brought into 0–359. Angles that are not multiples of 90 rotate nothing,
            // but still take this path and write absolute corner values.
            if(rotationAngle < 0){
                while(rotationAngle < 0){
                    rotationAngle += 360;
                }
            }
            rotationAngle %= 360;
            ArrayList<Float> clipParams = new ArrayList<>();
            clipParams.add(clipLeft);
            clipParams.add(clipTop);
            clipParams.add(clipRight);
            clipParams.add(clipBottom);
            if(rotationAngle == 90 || rotationAngle == 180 || rotationAngle == 270){
                if(rotationAngle == 90){
                    clipParams.add(0, clipParams.remove(clipParams.size() - 1));
                }else if(rotationAngle == 180){
                    clipParams.add(0, clipParams.remove(clipParams.size() - 1));
                    clipParams.add(0, clipParams.remove(clipParams.size() - 1));
                }else if(rotationAngle == 270){
                    clipParams.add(0, clipParams.remove(clipParams.size() - 1));
                    clipParams.add(0, clipParams.remove(clipParams.size() - 1));
                    clipParams.add(0, clipParams.remove(clipParams.size() - 1));
                }
            }
            float clipLeftX = clipParams.get(0);
            float clipTopX = clipParams.get(1);
            float clipRightX = clipParams.get(2);
            float clipBottomX = clipParams.get(3);

            leftTop.x += (clipLeftX);
            leftTop.y += (clipTopX);

            rightTop.x -= (clipRightX);
            rightTop.y += (clipTopX);

            rightBottom.x -= (clipRightX);
            rightBottom.y -= (clipBottomX);

            leftBottom.x += (clipLeftX);
            leftBottom.y -= (clipBottomX);

            // Each quarter turn moves the first corner to the end, so at 90° the corner used as
            // top-left is the original top-right.
            if(rotationAngle == 90 || rotationAngle == 180 || rotationAngle == 270){
                if(rotationAngle == 90){
                    rotSet.add(rotSet.remove(0));
                }else if(rotationAngle == 180){
                    rotSet.add(rotSet.remove(0));
                    rotSet.add(rotSet.remove(0));
                }else if(rotationAngle == 270){
                    rotSet.add(rotSet.remove(0));
                    rotSet.add(rotSet.remove(0));
                    rotSet.add(rotSet.remove(0));
                }
            }
            leftTop = rotSet.get(0);
            rightTop = rotSet.get(1);
            rightBottom = rotSet.get(2);
            leftBottom = rotSet.get(3);

            float[] texCoords = sourceTexCoords.clone();
            // Flipped output gives the top corners to the bottom vertices; unflipped output
            // matches defaultVertices, where the bottom vertices sample v = 1.
            if (flipped) {
                texCoords[3] = leftTop.x;
                texCoords[4] = leftTop.y;

                texCoords[8] = rightTop.x;
                texCoords[9] = rightTop.y;

                texCoords[13] = leftBottom.x;
                texCoords[14] = leftBottom.y;

                texCoords[18] = rightBottom.x;
                texCoords[19] = rightBottom.y;
            }else{
                texCoords[3] = leftBottom.x;
                texCoords[4] = leftBottom.y;

                texCoords[8] = rightBottom.x;
                texCoords[9] = rightBottom.y;

                texCoords[13] = leftTop.x;
                texCoords[14] = leftTop.y;

                texCoords[18] = rightTop.x;
                texCoords[19] = rightTop.y;
            }
            vertexBuffer.clear();
            vertexBuffer.put(texCoords);
        }
        // Rewinds the buffer so attribute pointers and later puts start at float 0.
        vertexBuffer.position(0);
    }

    /**
     * Acts only when the size really changes. readyNotified.getAndSet makes the ready callback
     * fire once per renderer. Each filter then gets the margin box size, for example 1080×1920
     * with 0.1 margins gives 864×1536.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        if(viewWidth != width || viewHeight != height){
            viewWidth = width;
            viewHeight = height;
            if(!readyNotified.getAndSet(true)){
                if(renderReadyListener != null){
                    renderReadyListener.onRenderReady();
                }
            }
            layersLock.readLock().lock();
            try {
                for (final GLRenderLayer layer: layers) {
                    int marginLeft = (int)(width * layer.marginLeft);
                    int marginTop = (int)(height * layer.marginTop);
                    int marginRight = (int)(width * layer.marginRight);
                    int marginBottom = (int)(height * layer.marginBottom);
                    GLES20.glUseProgram(layer.filter.getProgram());
                    layer.filter.setSize(width - marginLeft - marginRight, height - marginTop - marginBottom);
                }
            }catch(Exception e){
                e.printStackTrace();
            }finally{
                layersLock.readLock().unlock();
            }
        }
    }

    /**
     * Every frame goes through drawLayers, which owns task draining, clearing and layer drawing.
     */
    @Override
    public void onDrawFrame(GL10 gl10) {
        drawLayers();
    }

    /**
     * 默认顶点数据
     */
    public final float[] defaultVertices = {
            -1f, -1f, 0.f, 0.f, 1.f,
            1f, -1f, 0.f, 1.f, 1.f,
            -1f, 1f, 0.f, 0.f, 0.f,
            1f, 1f, 0.f, 1.f, 0.f
    };

    /**
     * 上下翻转顶点数据（纹理坐标Y方向翻转）
     */
    public final float[] flippedVertices = {
            -1f, -1f, 0.f, 0.f, 0.f,
            1f, -1f, 0.f, 1.f, 0.f,
            -1f, 1f, 0.f, 0.f, 1.f,
            1f, 1f, 0.f, 1.f, 1.f
    };
}
