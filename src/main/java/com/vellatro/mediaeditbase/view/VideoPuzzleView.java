/*
 * Keeps a lock-guarded list of editable tracks on top of the player base class, giving each one a
 * view-level id (its hash code) that maps to a player track id and, once startProcess runs, a
 * composer track id. Camera preview runs a legacy Camera into a player surface texture; its
 * preview callback wakes the player's frame pull and, while composing, queues copies the composer
 * drains. Camera and record tracks can also record to a file through MediaRecorder, and the shared
 * recording flag blocks play, pause and removal meanwhile. Touch drags and pinches edit track
 * offsets that startProcess replays onto the composer.
 */
package com.vellatro.mediaeditbase.view;

import android.os.Message;

import android.os.Looper;

import android.os.Handler;

import android.graphics.Canvas;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.Size;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.vellatro.mediaeditbase.MediaComposer;
import com.vellatro.mediaeditbase.RenderFilter;
import com.vellatro.mediaeditbase.mediaplayer.MISOMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Public fields are read and written directly by the static listener classes at the end of the
 * class, which hold a reference to the view or to one of its tracks, so renaming or narrowing them
 * affects those callbacks too.
 */
public class VideoPuzzleView extends MISOVideoView {
	//摄像头状态
	private static final int CS_CLOSED = 266;
	/**
	 * Camera track state: CLOSED until startPreview succeeds, OPENED until the first preview
	 * callback, PREVIEW afterwards, and CLOSED again on release or close. Only PREVIEW lets
	 * startCameraRecord proceed and makes the player's frame pull wait for a real frame instead of
	 * returning a placeholder.
	 */
	private static final int CS_OPENED = 267;
	private static final int CS_PREVIEW = 268;
	
	/**
	 * The composer instance lives as long as the view; composerHandle stays null until
	 * createComposer succeeds, and every composer entry point below returns false while it is
	 * null.
	 */
	public MediaComposer mediaComposer = new MediaComposer();
	public Object composerHandle;
	/**
	 * View-wide busy flag, set by startMediaRecord, startCameraRecord and the composer's camera
	 * and mic onStart callbacks, and cleared by the finish paths, the failure paths and
	 * ComposerStateForwarder on finish or interrupt. While it is true, play, pause, resume,
	 * removeTrack and stopCameraPreview return without acting.
	 */
	public AtomicBoolean recording = new AtomicBoolean(false);
	//摄像头录制
	public CameraTrack cameraTrack;
	/**
	 * The one open Camera device. openCamera assigns it before validating parameters so
	 * closeCamera can still release it after an early null return; startCameraPreview closes any
	 * previous instance before opening another.
	 */
	public Camera camera;
	//录音轨道
	public MicTrack micTrack;
	/**
	 * Order matters: new tracks are appended, getTrackIndex and changeVideoTrackOrder work on list
	 * positions, and touch hit-testing walks from the end so the last track in the list wins
	 * overlapping touches. Every read or write goes through trackLock.
	 */
	public ArrayList<MediaTrack> tracks = new ArrayList<>();
	public ReentrantReadWriteLock trackLock = new ReentrantReadWriteLock();
	
	/**
	 * The caller's listener; the adapter installed by setPlayStateListenerInternal reads this
	 * field on every callback, so replacing it takes effect without touching the player.
	 */
	public MISOMediaPlayer.OnPlayStateListener playStateListener;
	public OnMediaTrackTouchEventListener touchEventListener;
	/**
	 * Pointer position of the last processed drag step; moves smaller than 3 px from it return
	 * early without updating it, so slow drags accumulate until they cross that threshold.
	 */
	public PointF lastTouchPoint = new PointF();
	/**
	 * Pointer positions saved at the end of each touch event; the next multi-pointer move measures
	 * the pinch scale against the distance between these.
	 */
	public float firstTouchX;
	public float firstTouchY;
	public float secondTouchX;
	public float secondTouchY;
	/**
	 * Set as soon as an event carries more than one pointer and cleared only on ACTION_DOWN, so
	 * after a pinch the remaining single finger no longer drags the track for the rest of that
	 * gesture.
	 */
	public boolean pinching;
	/**
	 * Track hit on ACTION_DOWN, or null if the touch missed every visual track; moves are applied
	 * to it and it is cleared on up or cancel.
	 */
	public MediaTrack selectedTrack;
	/**
	 * Reused on every ACTION_DOWN instead of allocating a rectangle per candidate track.
	 */
	public RectF hitRect = new RectF();
	/**
	 * Last positive layout size; startCameraPreview refuses to run while either value is still
	 * zero, and touch code converts between pixels and fractional offsets with these values.
	 */
	public int viewWidth;
	public int viewHeight;
	public View.OnAttachStateChangeListener attachStateListener;
	/**
	 * False by default, so onTouchEvent returns false for every event until
	 * setTrackTouchEnable(true) is called.
	 */
	public boolean touchEnabled;
	
	public VideoPuzzleView(Context context) {
		super(context);
		initAttachStateListener();
	}
	
	public VideoPuzzleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttachStateListener();
	}
	
	/**
	 * Registers a detach listener that tears down the mic, the player and the camera track, then
	 * unregisters itself so the teardown runs once. The mic and camera steps return early while
	 * their track is recording, so a recording in progress keeps its devices.
	 */
	private void initAttachStateListener() {
		attachStateListener = new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View view) {
			}
			
			@Override
			public void onViewDetachedFromWindow(View view) {
				releaseMicTrack();
				release();
				closeCameraTrack();
				removeOnAttachStateChangeListener(attachStateListener);
			}
		};
		addOnAttachStateChangeListener(attachStateListener);
	}
	
	/**
	 * Linear scan under the read lock, returning the first track whose view id matches, or null.
	 * The return sits in finally, so an exception during the scan is printed and whatever was
	 * found so far is returned.
	 */
	public final MediaTrack findTrack(int trackId) {
		MediaTrack result = null;
		trackLock.readLock().lock();
		try {
			for (MediaTrack track : tracks) {
				if (track != null && track.trackId == trackId) {
					result = track;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			trackLock.readLock().unlock();
			return result;
		}
	}
	
	/**
	 * Null is ignored and the same instance is never added twice, as MediaTrack does not override
	 * equals and contains compares identity; openCameraTrack relies on this when it reuses the
	 * existing camera track object.
	 */
	public final void addTrack(MediaTrack track) {
		if (track == null) {
			return;
		}
		trackLock.writeLock().lock();
		try {
			if (!tracks.contains(track)) {
				tracks.add(track);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			trackLock.writeLock().unlock();
		}
	}
	
	/**
	 * Checked before any camera or mic device is opened; a missing grant makes the caller return
	 * false or 0, except addMicTrack, which throws.
	 */
	public final String[] cameraPermissions = new String[] {
		Manifest.permission.CAMERA
	};
	
	public final String[] micPermissions = new String[] {
		Manifest.permission.RECORD_AUDIO
	};
	
	//Camera
	public static enum ECameraRecordQuality {
		/**
		 * Quality drives three values used below: requested capture width 320, 640 or 1280;
		 * recorder profile 480P, 720P or 1080P; and bit rate of width times height times 2, 4 or
		 * 8. For a 640x480 camera at Normal that is 640*480*4 = 1,228,800.
		 */
		EQualityLow,
		EQualityNormal,
		EQualityHigh
	}
	
	/**
	 * Result of openCamera: the opened device, the orientation in degrees handed to both the
	 * camera and the player track, the chosen size, and a frame rate fixed at 30.
	 */
	public class CameraContext {
		public Camera camera;
		public int displayRotation;
		public int width;
		public int height;
		public int frameRate;
	}
	
	/**
	 * Opens the camera for the camera track and binds it to a new player surface track. Returns
	 * false when there is no camera track, no layout size yet, a camera recording in progress, no
	 * permission, no matching camera, or startPreview fails; with autoPlay it returns the player's
	 * play result for that track.
	 */
	public final boolean startCameraPreview(boolean autoPlay) {
		if (cameraTrack == null
				|| viewWidth <= 0
				|| viewHeight <= 0) {
			return false;
		}
		if (cameraTrack.recording.get()) {
			return false;
		}
		// Releases any previously opened device first, since openCamera overwrites the camera
		// field without closing it.
		if (camera != null) {
			closeCamera();
		}
		for (String permission : cameraPermissions) {
			if (ContextCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		// Clears a stop request left by an earlier release or close so the frame-pull wait loop
		// below blocks again instead of returning at once.
		cameraTrack.stopRequested.getAndSet(false);
		int requestW = 640;
		ECameraRecordQuality quality = cameraTrack.quality;
		if (quality == ECameraRecordQuality.EQualityLow) {
			requestW = 320;
		}
		else if (quality == ECameraRecordQuality.EQualityHigh) {
			requestW = 1280;
		}
		CameraContext cameraContext = openCamera(requestW, cameraTrack.frontFacing);
		if (cameraContext == null) {
			return false;
		}
		cameraTrack.cameraContext = cameraContext;
		// Player-side frame source. Before the first preview frame (state CLOSED or OPENED) it
		// returns a placeholder at once; in PREVIEW it blocks until the preview callback signals a
		// new frame or a stop is requested. The same lastFrame object is returned every time,
		// carrying only a time stamp and the placeholder flag.
		cameraTrack.surfaceListener = new MISOMediaPlayer.OnSurfaceInputTrackListener() {
			@Override
			public void onStart(int id) {
				//ignore
			}
			
			@Override
			public void onStop(int id) {
				//ignore
			}
			
			@Override
			public void onInterrupt(int id) {
				//ignore
			}
			
			@Override
			public MISOMediaPlayer.VideoFrame onFrameAvailable(int id) {
				if (cameraTrack.state.get() == CS_CLOSED
						|| cameraTrack.state.get() == CS_OPENED) {
					if (cameraTrack.lastFrame == null) {
						cameraTrack.lastFrame = new MISOMediaPlayer.VideoFrame();
					}
					cameraTrack.lastFrame.presentationTimeUS = System.currentTimeMillis();
					cameraTrack.lastFrame.isPlaceHolder = true;
					return cameraTrack.lastFrame;
				}
				else {
					synchronized (cameraTrack.frameLock) {
						// Waits in 100 ms slices so stopRequested, set by release or close, is
						// rechecked even when no notify arrives; frameReady covers a notify that
						// came before the wait started.
						while (!cameraTrack.frameReady.get() && !cameraTrack.stopRequested.get()) {
							try {
								cameraTrack.frameLock.wait(100);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Consumes the signal, so one preview frame releases one pull and the next
						// pull waits for the next frame.
						cameraTrack.frameReady.getAndSet(false);
					}
					if (cameraTrack.lastFrame == null) {
						cameraTrack.lastFrame = new MISOMediaPlayer.VideoFrame();
					}
					cameraTrack.lastFrame.presentationTimeUS = System.currentTimeMillis();
					cameraTrack.lastFrame.isPlaceHolder = false;
					return cameraTrack.lastFrame;
				}
			}
			
			@Override
			public void onFrameConsumed(int id) {
				//ignore
			}
		};
		// Runs for each preview frame. The first call moves the state to PREVIEW. While the camera
		// track is recording for the composer and end of stream has not been signalled, the frame
		// is copied into a recycled VideoFrame and queued; for any non-empty frame the waiting
		// frame pull is woken.
		cameraTrack.previewCallback = new Camera.PreviewCallback() {
			@Override
			public void onPreviewFrame(byte[] bytes, Camera camera) {
				cameraTrack.state.getAndSet(CS_PREVIEW);
				if (bytes != null
						&& bytes.length > 0) {
					if (cameraTrack.recording.get() && !cameraTrack.endOfStream.get()) {
						try {
							// Frames handed back by the composer through onVideoFrameOnLock are
							// reused from freeFrameQueue; a new one is built only when that queue
							// is empty.
							MediaComposer.VideoFrame frame = cameraTrack.freeFrameQueue.poll();
							if (frame == null) {
								frame = new MediaComposer.VideoFrame();
							}
							// Reallocates only when the frame size changes, so a steady preview
							// keeps reusing the same buffers.
							if (frame.yuvBytes == null
									|| frame.yuvBytes.length != bytes.length) {
								frame.yuvBytes = new byte[bytes.length];
							}
							System.arraycopy(bytes, 0, frame.yuvBytes, 0, bytes.length);
							try {
								// frameQueue is an unbounded deque, so put returns without
								// blocking the camera callback.
								cameraTrack.frameQueue.put(frame);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Signalled under frameLock so a waiter cannot miss it between its check of
					// frameReady and its wait call.
					synchronized (cameraTrack.frameLock) {
						cameraTrack.frameReady.getAndSet(true);
						cameraTrack.frameLock.notifyAll();
					}
				}
			}
		};
		
		// Drops the player track from any earlier start before creating a new one; this goes
		// straight to the player and does not touch the tracks list.
		super.removeTrack(cameraTrack.playerTrackId);
		// Calls the base class directly: this class's own addSurfaceInputTrack override would wrap
		// the camera in a separate SurfaceInputTrack and append it to the tracks list.
		cameraTrack.playerTrackId = super.addSurfaceInputTrack(
				cameraTrack.cameraContext.width, cameraTrack.cameraContext.height,
				cameraTrack.cameraContext.frameRate,
				cameraTrack.cameraColorA, cameraTrack.cameraColorB,
				cameraTrack.cameraContext.displayRotation, cameraTrack.frontFacing,
				cameraTrack.surfaceListener);
		// Reapplies the offsets and scale type stored on the camera track, so position survives
		// restarts such as switchCamera or pause and resume.
		super.setVideoTrackOffset(cameraTrack.playerTrackId, cameraTrack.offsetLeft, cameraTrack.offsetTop, cameraTrack.offsetRight, cameraTrack.offsetBottom);
		MISOMediaPlayer.EVideoScaleType scaleType = null;
		if (cameraTrack.fillCrop) {
			scaleType = MISOMediaPlayer.EVideoScaleType.EFillCrop;
		}
		super.setVideoTrackScaleType(cameraTrack.playerTrackId, scaleType);
		// Preview pixels go to the player track's texture for display; the preview callback above
		// only signals and copies frames.
		SurfaceTexture surfaceTexture = super.getVideoTrackSurfaceTexture(cameraTrack.playerTrackId);
		try {
			cameraTrack.cameraContext.camera.setPreviewTexture(surfaceTexture);
			cameraTrack.cameraContext.camera.setPreviewCallback(cameraTrack.previewCallback);
			cameraTrack.cameraContext.camera.startPreview();
			// OPENED is set only after startPreview returns; the first preview callback then moves
			// the state to PREVIEW.
			cameraTrack.state.getAndSet(CS_OPENED);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		if (autoPlay) {
			return super.play(cameraTrack.playerTrackId);
		}
		
		return true;
	}
	
	/**
	 * Opens the first camera facing the requested way and configures preview size, focus, frame
	 * rate and orientation. Returns null when no camera faces that way, open yields null, or no
	 * picture sizes are reported; the width and height it reports follow the size chosen below.
	 */
	public final CameraContext openCamera(int requestWidth, boolean front) {
		int found = -1;
		Pair<Camera.CameraInfo, Integer> cameraInfo = null;
		Camera.CameraInfo info = new Camera.CameraInfo();
		// Stops at the first match, so the reused CameraInfo still describes the chosen camera
		// when the loop exits.
		for (int i = 0, count = Camera.getNumberOfCameras(); i < count; ++i) {
			Camera.getCameraInfo(i, info);
			if (front && info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				found = i;
				cameraInfo = new Pair<>(info, found);
				break;
			}
			if (!front && info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				found = i;
				cameraInfo = new Pair<>(info, found);
				break;
			}
		}
		if (cameraInfo == null) {
			return null;
		}
		
		Camera camera = Camera.open(cameraInfo.second);
		if (camera == null) {
			return null;
		}
		this.camera = camera;
		Camera.Parameters parameters = camera.getParameters();
		List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
		
		if (sizes == null || sizes.size() <= 0) {
			return null;
		}
		
		CameraContext cameraContext = new CameraContext();
		cameraContext.camera = camera;
		Camera.CameraInfo cameraInfoValue = cameraInfo.first;
		
		// Maps the display rotation constant to degrees; any other value leaves 0.
		int rotation = 0;
		int displayRotation = ((Activity) getContext()).getWindowManager().getDefaultDisplay().getRotation();
		switch (displayRotation){
			case Surface.ROTATION_0:
				rotation = 0;
				break;
			case Surface.ROTATION_90:
				rotation = 90;
				break;
			case Surface.ROTATION_180:
				rotation = 180;
				break;
			case Surface.ROTATION_270:
				rotation = 270;
				break;
			default:
				break;
		}
		
		// Front cameras combine the sensor orientation with the display rotation and then invert,
		// while back cameras subtract. Example: a front camera mounted at 270 with the display at
		// 90 gives (270 + 90) % 360 = 0 and display rotation 0; a back camera at 90 with the
		// display at 0 gives (90 - 0 + 360) % 360 = 90.
		if (cameraInfoValue.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
		{
			rotation = (cameraInfoValue.orientation + rotation) % 360;
			cameraContext.displayRotation = (360 - rotation) % 360;
		}
		else
		{
			cameraContext.displayRotation = (cameraInfoValue.orientation - rotation + 360) % 360;
		}
		
		// Fixed at 30 regardless of quality; it is both requested from the camera and reported to
		// the player and composer.
		cameraContext.frameRate = 30;
		
		// Picks the width closest to the request, preferring sizes no wider than it; a wider size
		// is taken only as the first candidate. With a 640 request and sizes 1920, 1280, 640, 320:
		// 1920 is taken first (diff 1280), 1280 is skipped, 640 wins (diff 0), and 320 (diff 320)
		// loses. The >= comparison lets a later size of equal distance replace an earlier one.
		int bestWidthDiff = Integer.MAX_VALUE;
		Camera.Size choiceSize = null;
		for (Camera.Size size : sizes) {
			if (size.width <= requestWidth
					|| choiceSize == null) {
				int widthDiff = size.width - requestWidth;
				if (Math.abs(bestWidthDiff) >= Math.abs(widthDiff)) {
					bestWidthDiff = widthDiff;
					choiceSize = size;
				}
			}
		}
		Size cameraSize = new Size(choiceSize.width, choiceSize.height);
		// If either chosen dimension exceeds the preferred preview size for video, that preferred
		// size is used instead; a null preference leaves the choice as is.
		Camera.Size max = parameters.getPreferredPreviewSizeForVideo();
		if (max != null
				&& (choiceSize.width > max.width
				|| choiceSize.height > max.height)) {
			cameraSize = new Size(max.width, max.height);
		}
		
		int width, height;
		if (cameraContext.displayRotation == 90 || cameraContext.displayRotation == 270) {
			height = cameraSize.getHeight();
			width = cameraSize.getWidth();
		}
		else{
			width = cameraSize.getWidth();
			height = cameraSize.getHeight();
		}
		cameraContext.width = width;
		cameraContext.height = height;
		
		parameters.setPreviewSize(cameraSize.getWidth(), cameraSize.getHeight());
		List<Integer> supportedPreviewFormats = parameters.getSupportedPictureFormats();
		if (supportedPreviewFormats != null && supportedPreviewFormats.contains(ImageFormat.NV21)) {
			parameters.setPreviewFormat(ImageFormat.NV21);
		}
		
		// Continuous video focus is requested only when the camera lists it.
		List<String> supportedFocusModes = parameters.getSupportedFocusModes();
		if (supportedFocusModes != null && supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
		}
		
		// Parameter changes are collected first and applied together by the single setParameters
		// call below.
		parameters.setPreviewFrameRate(cameraContext.frameRate);
		camera.setDisplayOrientation(cameraContext.displayRotation);
		camera.setParameters(parameters);
		
		return cameraContext;
	}
	
	/**
	 * Stops and releases the camera track's device and player track but keeps the track in the
	 * list with its facing and offsets, so startCameraPreview can reopen it. Skipped while the
	 * camera track is recording. Unlike closeCameraTrack it resets playerTrackId to -1.
	 */
	public final void releaseCameraTrack() {
		if (cameraTrack == null || cameraTrack.recording.get()) {
			return;
		}
		// Set first so a frame pull blocked in onFrameAvailable leaves its wait loop within 100 ms
		// instead of waiting on a camera that is about to close.
		cameraTrack.stopRequested.getAndSet(true);
		super.removeTrack(cameraTrack.playerTrackId);
		closeCamera();
		cameraTrack.cameraContext = null;
		cameraTrack.frameQueue.clear();
		cameraTrack.freeFrameQueue.clear();
		cameraTrack.surfaceListener = null;
		cameraTrack.previewCallback = null;
		cameraTrack.playerTrackId = -1;
		cameraTrack.state.getAndSet(CS_CLOSED);
		cameraTrack.frameReady.getAndSet(false);
	}
	
	/**
	 * Clears the preview callback before stopping and releasing so no further frames reach the
	 * callback; the field is nulled in finally, so a failed release is not retried on the next
	 * call.
	 */
	public final void closeCamera() {
		if (camera == null) {
			return;
		}
		try {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			camera = null;
		}
	}
	
	/**
	 * Like releaseCameraTrack, but also resets frontFacing to false and removes the player track
	 * last, leaving the old playerTrackId value on the track. Used before reopening the track and
	 * on detach.
	 */
	public final void closeCameraTrack() {
		if (cameraTrack == null || cameraTrack.recording.get()) {
			return;
		}
		cameraTrack.stopRequested.getAndSet(true);
		closeCamera();
		cameraTrack.cameraContext = null;
		cameraTrack.frameQueue.clear();
		cameraTrack.freeFrameQueue.clear();
		cameraTrack.surfaceListener = null;
		cameraTrack.previewCallback = null;
		cameraTrack.frameReady.getAndSet(false);
		cameraTrack.frontFacing = false;
		cameraTrack.state.getAndSet(CS_CLOSED);
		super.removeTrack(cameraTrack.playerTrackId);
	}
	
	/**
	 * Creates or reconfigures the single camera track and returns its view id, or 0 when it is
	 * recording, when open is false and a track already exists, or when permission is missing. It
	 * does not open the device; startCameraPreview does that. With open true an existing track is
	 * closed and the same object is reconfigured, so its id stays the same.
	 */
	public final int openCameraTrack(boolean frontFacing, boolean fileRecordable, ECameraRecordQuality quality, boolean open) {
		if (cameraTrack != null
				&& cameraTrack.recording.get()) {
			return 0;
		}
		if (!open) {
			if (cameraTrack != null) {
				return 0;
			}
		}
		for (String permission : cameraPermissions) {
			if (ContextCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
				return 0;
			}
		}
		if (cameraTrack != null) {
			closeCameraTrack();
		}
		if (cameraTrack == null) {
			cameraTrack = new CameraTrack();
		}
		cameraTrack.frontFacing = frontFacing;
		cameraTrack.fileRecordable = fileRecordable;
		cameraTrack.quality = quality;
		// View ids come from hashCode, and 0 doubles as the failure value returned by the add
		// methods.
		cameraTrack.trackId = cameraTrack.hashCode();
		addTrack(cameraTrack);
		
		return cameraTrack.trackId;
	}
	
	/**
	 * Creates the view track first so the wrapping PlayerSurfaceInputListener can hold it before
	 * any ids exist; the caller's listener is stored on the track and is called with the view id
	 * rather than the player id. A player id of 0 means the player refused the track, and nothing
	 * is added to the list.
	 */
	@Override
	public int addSurfaceInputTrack(int sourceWidth, int sourceHeight, int frameRate, int sourceX, int sourceY, int orientation, boolean flipped, MISOMediaPlayer.OnSurfaceInputTrackListener surfaceListener) {
		SurfaceInputTrack track = new SurfaceInputTrack();
		int playerTrackId = super.addSurfaceInputTrack(sourceWidth, sourceHeight, frameRate, sourceX, sourceY, orientation, flipped, new PlayerSurfaceInputListener(this, track));
		if (playerTrackId == 0) {
			return 0;
		}
		track.trackId = track.hashCode();
		track.playerTrackId = playerTrackId;
		track.sourceWidth = sourceWidth;
		track.sourceHeight = sourceHeight;
		track.frameRate = frameRate;
		track.sourceX = sourceX;
		track.sourceY = sourceY;
		track.orientation = orientation;
		track.flipped = flipped;
		track.surfaceListener = surfaceListener;
		addTrack(track);
		
		return track.trackId;
	}
	
	/**
	 * Same pattern as addSurfaceInputTrack; the crop size and position are stored as the track's
	 * output fields, which startProcess passes on to the composer.
	 */
	@Override
	public int addColorsInputTrack(int inputWidth, int inputHeight, int cropWidth, int cropHeight, int cropX, int cropY, int colorA, int colorB, boolean frontFacing, MISOMediaPlayer.OnColorsInputTrackListener colorsInputListener) {
		ColorsInputTrack track = new ColorsInputTrack();
		int playerTrackId = super.addColorsInputTrack(
				inputWidth, inputHeight, cropWidth, cropHeight, cropX, cropY, colorA, colorB, frontFacing, new PlayerColorsInputListener(this, track));
		if (playerTrackId == 0) {
			return 0;
		}
		track.trackId = track.hashCode();
		track.playerTrackId = playerTrackId;
		track.sourceWidth = inputWidth;
		track.sourceHeight = inputHeight;
		track.outputWidth = cropWidth;
		track.outputHeight = cropHeight;
		track.outputX = cropX;
		track.outputY = cropY;
		track.colorModeA = colorA;
		track.colorModeB = colorB;
		track.flipped = frontFacing;
		track.colorsListener = colorsInputListener;
		addTrack(track);
		
		return track.trackId;
	}
	
	/**
	 * Same pattern for a canvas track: the caller's draw listener is reached through
	 * PlayerCanvasInputListener with the view id.
	 */
	@Override
	public int addCanvasInputTrack(int width, int height, MISOMediaPlayer.OnCanvasInputTrackListener canvasListener) {
		CanvasInputTrack track = new CanvasInputTrack();
		int playerTrackId = super.addCanvasInputTrack(width, height, new PlayerCanvasInputListener(this, track));
		if (playerTrackId == 0) {
			return 0;
		}
		track.trackId = track.hashCode();
		track.playerTrackId = playerTrackId;
		track.width = width;
		track.height = height;
		track.canvasListener = canvasListener;
		addTrack(track);
		
		return track.trackId;
	}
	
	/**
	 * Releases the AudioRecord and removes the mic track from the list unless it is recording. The
	 * micTrack field itself is left set, and addMicTrack returns 0 while it is non-null.
	 */
	public final void releaseMicTrack() {
		if (micTrack == null || micTrack.recording.get()) {
			return;
		}
		if (micTrack != null && !micTrack.recording.get()) {
			if (micTrack.audioRecord != null) {
				try {
					micTrack.audioRecord.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
				finally {
					micTrack.audioRecord = null;
				}
			}
		}
		removeTrackById(micTrack.trackId);
	}
	
	/**
	 * Creates the single mic track with an AudioRecord at 44100 Hz, 16-bit PCM, sized to the
	 * minimum buffer, and returns its view id; returns 0 if one exists or construction throws.
	 * Recording does not start here: ComposerMicAudioListener.onStart calls startRecording once
	 * composing begins.
	 */
	public int addMicTrack() {
		if (micTrack != null) {
			return 0;
		}
		for (String permission : micPermissions) {
			if (ContextCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
				// Unlike the camera methods, a missing mic permission throws instead of returning
				// 0.
				throw new IllegalStateException("MIC permission not granted!");
			}
		}
		int sampleRate = 44100;
		int channels = 1;
		int sampleFormat = AudioFormat.ENCODING_PCM_16BIT;
		int bitRate = 96000;
		try {
			int buffSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT);
			AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, sampleRate, AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT, buffSize);
			micTrack = new MicTrack();
			micTrack.trackId = micTrack.hashCode();
			micTrack.audioRecord = audioRecord;
			micTrack.sampleFormat = sampleFormat;
			micTrack.sampleRate = sampleRate;
			micTrack.bitRate = bitRate;
			micTrack.channels = channels;
			addTrack(micTrack);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		
		return micTrack.trackId;
	}
	
	public void removeMicTrack() {
		releaseMicTrack();
	}
	
	/**
	 * Asks the composer's mic pull loop to end, so its next pull returns null and the audio stream
	 * ends, and stops the AudioRecord. Returns true only when stop succeeds, and false when the
	 * mic is not recording.
	 */
	public boolean finishMicRecord() {
		if (micTrack == null
				|| !micTrack.recording.get()) {
			return false;
		}
		micTrack.stopRequested.getAndSet(true);
		try {
			micTrack.audioRecord.stop();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * The player track is created first, and the view track is recorded only if the player
	 * accepted the file; playMode is kept so startProcess can map it to a compose mode.
	 */
	@Override
	public int addMediaFileTrack(String filePath, MISOMediaPlayer.EPlayMode playMode) {
		int playerTrackId = super.addMediaFileTrack(filePath, playMode);
		if (playerTrackId == 0) {
			return 0;
		}
		MediaFileTrack track = new MediaFileTrack();
		track.trackId = track.hashCode();
		track.playerTrackId = playerTrackId;
		track.filePath = filePath;
		track.playMode = playMode;
		addTrack(track);
		
		return track.trackId;
	}
	
	/**
	 * Takes a view id for the source, resolves it, and hands the source's player id to the player.
	 * The track keeps a reference to its source; removeTrackById clears it when the source goes,
	 * and startProcess then skips the shared track.
	 */
	@Override
	public int addShareSourceVideoTrack(int trackId) {
		MediaTrack sourceTrack = findTrack(trackId);
		if (sourceTrack == null) {
			return 0;
		}
		ShareSourceVideoTrack track = new ShareSourceVideoTrack();
		track.sourceTrack = sourceTrack;
		track.trackId = track.hashCode();
		track.sourceTrack = sourceTrack;
		track.playerTrackId = super.addShareSourceVideoTrack(sourceTrack.playerTrackId);
		if (track.playerTrackId == 0) {
			return 0;
		}
		addTrack(track);
		
		return track.trackId;
	}
	
	/**
	 * Only registers a record track; no player track exists until startMediaRecord creates one, so
	 * playerTrackId stays 0 until then.
	 */
	public int addMediaRecordTrack(boolean flipped, ECameraRecordQuality quality) {
		MediaRecordTrack track = new MediaRecordTrack();
		track.flipped = flipped;
		track.quality = quality;
		track.trackId = track.hashCode();
		addTrack(track);
		return track.trackId;
	}
	
	/**
	 * Same wrapping pattern as the other input tracks; the stored format values are reused by
	 * startProcess for the composer's audio input track.
	 */
	@Override
	public int addAudioInputTrack(int channels, int sampleFormat, int sampleRate, int bitRate, MISOMediaPlayer.OnAudioInputTrackListener audioInputListener) {
		AudioInputTrack track = new AudioInputTrack();
		int playerTrackId = super.addAudioInputTrack(channels, sampleFormat, sampleRate, bitRate, new PlayerAudioInputListener(this, track));
		if (playerTrackId == 0) {
			return 0;
		}
		track.trackId = track.hashCode();
		track.playerTrackId = playerTrackId;
		track.channels = channels;
		track.sampleFormat = sampleFormat;
		track.sampleRate = sampleRate;
		track.bitRate = bitRate;
		track.audioListener = audioInputListener;
		addTrack(track);
		
		return track.trackId;
	}
	
	/**
	 * Records to audioOutputPath through MediaRecorder for a record track: video mode opens a
	 * camera and shows its preview through a player surface track, audio-only mode records the
	 * mic. Returns false on bad arguments, missing permission, a parent directory that cannot be
	 * created, an unknown or non-record track, or an active recording. Each failure after the
	 * flags are set releases the recorder, relocks and closes any camera, and clears both
	 * recording flags before returning false.
	 */
	public boolean startMediaRecord(int trackId, String audioOutputPath, boolean recordVideo, boolean recordAudio) {
		if (audioOutputPath == null || (!recordVideo && !recordAudio)) {
			return false;
		}
		if (recording.get()) {
			return false;
		}
		if (recordAudio) {
			for (String permission : micPermissions) {
				if (ContextCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		}
		if (recordVideo) {
			for (String permission : cameraPermissions) {
				if (ContextCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		}
		File file = new File(audioOutputPath);
		File parentsFile = file.getParentFile();
		if (!parentsFile.exists() || !parentsFile.isDirectory()) {
			if (!parentsFile.mkdirs()) {
				return false;
			}
		}
		MediaTrack track = findTrack(trackId);
		if (track == null) {
			return false;
		}
		if (!(track instanceof MediaRecordTrack)) {
			return false;
		}
		MediaRecordTrack recordTrack = (MediaRecordTrack) track;
		if (recordTrack.recording.get()) {
			return false;
		}

		// Runs before the recording flag is set, because stopCameraPreview does nothing once it is
		// true; it frees the device held by the camera track before openCamera below opens one.
		stopCameraPreview();
		recording.getAndSet(true);
		recordTrack.recording.getAndSet(true);
		recordTrack.outputPath = audioOutputPath;
		
		recordTrack.recorder = new MediaRecorder();
		recordTrack.recorder.reset();
		
		if (recordVideo) {
			try {
				int requestW = 640;
				ECameraRecordQuality quality = recordTrack.quality;
				if (quality == ECameraRecordQuality.EQualityLow) {
					requestW = 320;
				}
				else if (quality == ECameraRecordQuality.EQualityHigh) {
					requestW = 1280;
				}
				// flipped selects the front camera here and is also passed to the player as the
				// mirror flag.
				CameraContext cameraContext = openCamera(requestW, recordTrack.flipped);
				if (cameraContext == null) {
					try {
						try { recordTrack.recorder.stop(); } catch (Exception e2) { e2.printStackTrace(); }
						recordTrack.recorder.release();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					finally {
						recordTrack.recorder = null;
						recordTrack.outputPath = null;
						recordTrack.recording.getAndSet(false);
						recording.getAndSet(false);
					}
					return false;
				}
				recordTrack.cameraContext = cameraContext;
				
				// Preview is started before the camera is unlocked and handed to MediaRecorder.
				try {
					recordTrack.cameraContext.camera.startPreview();
				} catch (Exception e) {
					e.printStackTrace();
					try {
						try { recordTrack.recorder.stop(); } catch (Exception e2) { e2.printStackTrace(); }
						recordTrack.recorder.release();
						closeCamera();
						recordTrack.cameraContext = null;
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					finally {
						recordTrack.recorder = null;
						recordTrack.outputPath = null;
						recordTrack.recording.getAndSet(false);
						recording.getAndSet(false);
					}
					return false;
				}
				
				// The player track gets a listener that supplies no frames, as its surface is
				// handed to MediaRecorder as the preview display below; cropX and cropY go in as
				// the source position arguments.
				recordTrack.playerTrackId = super.addSurfaceInputTrack(
						recordTrack.cameraContext.width, recordTrack.cameraContext.height,
						recordTrack.cameraContext.frameRate,
						recordTrack.cropX, recordTrack.cropY,
						recordTrack.cameraContext.displayRotation, recordTrack.flipped,
						new PlayerRecordSurfaceListener(this));
				super.setVideoTrackOffset(
						recordTrack.playerTrackId,
						recordTrack.offsetLeft, recordTrack.offsetTop,
						recordTrack.offsetRight, recordTrack.offsetBottom);
				MISOMediaPlayer.EVideoScaleType scaleType = null;
				if (recordTrack.fillCrop) {
					scaleType = MISOMediaPlayer.EVideoScaleType.EFillCrop;
				}
				super.setVideoTrackScaleType(recordTrack.playerTrackId, scaleType);
				// The camera must be unlocked before MediaRecorder.setCamera can drive it; every
				// failure path below calls lock() before closing it again.
				recordTrack.cameraContext.camera.unlock();
				recordTrack.recorder.setCamera(recordTrack.cameraContext.camera);
				recordTrack.recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
				if (recordAudio) {
					recordTrack.recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				}
				
				recordTrack.recorder.setOrientationHint(recordTrack.cameraContext.displayRotation);
				// Use the same size for recording profile.
				int cameraFacingProfileFlag = recordTrack.flipped ? 1 : 0;
				int qualityProfileFlag = CamcorderProfile.QUALITY_720P;
				int bitRate = recordTrack.cameraContext.width * recordTrack.cameraContext.height * 4;
				if (recordTrack.quality == ECameraRecordQuality.EQualityLow) {
					bitRate = recordTrack.cameraContext.width * recordTrack.cameraContext.height * 2;
					qualityProfileFlag = CamcorderProfile.QUALITY_480P;
				}
				else if (recordTrack.quality == ECameraRecordQuality.EQualityHigh) {
					qualityProfileFlag = CamcorderProfile.QUALITY_1080P;
					bitRate = recordTrack.cameraContext.width * recordTrack.cameraContext.height * 8;
				}
				// The device profile for the chosen quality supplies the remaining encoder and
				// container settings; frame rate, bit rate and, when recording audio, 44100 Hz
				// mono at 96000 bit/s are overwritten before setProfile.
				CamcorderProfile profile = CamcorderProfile.get(cameraFacingProfileFlag, qualityProfileFlag);
				profile.videoFrameRate = 30;
				profile.videoBitRate = bitRate;
				profile.videoFrameWidth = recordTrack.cameraContext.width;
				profile.videoFrameWidth = recordTrack.cameraContext.height;
				if (recordAudio) {
					profile.audioSampleRate = 44100;
					profile.audioChannels = 1;
					profile.audioBitRate = 96000;
				}
				recordTrack.recorder.setProfile(profile);
				
				recordTrack.recorder.setVideoSize(recordTrack.cameraContext.width, recordTrack.cameraContext.height);
				Surface surface = getVideoTrackSurface(recordTrack.playerTrackId);
				recordTrack.recorder.setPreviewDisplay(surface);
				
				// Render mode 1 and direct input on the player track are switched on only after
				// every recorder setup call succeeds; each failure path sets render mode 0 and
				// direct input off again.
				setShouldClearWithBackgroundColorInternal(false);
				setRenderMode(1);
				setVideoTrackDirectInput(recordTrack.playerTrackId, true);
			} catch (Exception e) {
				e.printStackTrace();
				try {
					try { recordTrack.recorder.stop(); } catch (Exception e2) { e2.printStackTrace(); }
					recordTrack.recorder.release();
					if (recordTrack.cameraContext != null) {
						recordTrack.cameraContext.camera.lock();
						closeCamera();
						recordTrack.cameraContext = null;
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				finally {
					recordTrack.recorder = null;
					recordTrack.outputPath = null;
					recordTrack.recording.getAndSet(false);
					recording.getAndSet(false);
					setRenderMode(0);
					setVideoTrackDirectInput(recordTrack.playerTrackId, false);
				}
				return false;
			}
		}
		else {
			// Audio-only recording uses an MPEG-4 container, the default encoder, and the same
			// 44100 Hz mono 96000 bit/s values as the mic track.
			try {
				if (recordAudio) {
					recordTrack.recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
					recordTrack.recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
					recordTrack.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);

					recordTrack.recorder.setAudioSamplingRate(44100);
					recordTrack.recorder.setAudioChannels(1);
					recordTrack.recorder.setAudioEncodingBitRate(96000);
				}
			} catch (Exception e) {
				e.printStackTrace();
				try {
					try { recordTrack.recorder.stop(); } catch (Exception e2) { e2.printStackTrace(); }
					recordTrack.recorder.release();
					if (recordTrack.cameraContext != null) {
						recordTrack.cameraContext.camera.lock();
						closeCamera();
						recordTrack.cameraContext = null;
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				finally {
					recordTrack.recorder = null;
					recordTrack.outputPath = null;
					recordTrack.recording.getAndSet(false);
					recording.getAndSet(false);
					setRenderMode(0);
					setVideoTrackDirectInput(recordTrack.playerTrackId, false);
				}
				return false;
			}
		}

		// Shared by both modes: output file, prepare and start run only once the recorder is fully
		// configured, and the track's recording flag is set again after start.
		try {
			recordTrack.recorder.setOutputFile(recordAudio ? audioOutputPath : audioOutputPath);
			recordTrack.recorder.prepare();
			recordTrack.recorder.start();
			recordTrack.recording.getAndSet(true);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				try { recordTrack.recorder.stop(); } catch (Exception e2) { e2.printStackTrace(); }
				recordTrack.recorder.release();
				if (recordTrack.cameraContext != null) {
					recordTrack.cameraContext.camera.lock();
					closeCamera();
					recordTrack.cameraContext = null;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			finally {
				recordTrack.recorder = null;
				recordTrack.outputPath = null;
				recordTrack.recording.getAndSet(false);
				recording.getAndSet(false);
				setRenderMode(0);
				setVideoTrackDirectInput(recordTrack.playerTrackId, false);
			}
			return false;
		}
		
		return true;
	}
	
	/**
	 * Stops and releases the recorder, gives the camera back and closes it, and for video
	 * recordings resumes the player and reopens the camera track's preview. The record track's
	 * player track is then replaced by a media file track on outputPath so the recording plays
	 * back. Returns false only for an unknown, non-record or idle track.
	 */
	public boolean finishMediaRecord(int trackId) {
		MediaTrack track = findTrack(trackId);
		if (track == null) {
			return false;
		}
		if (!(track instanceof MediaRecordTrack)) {
			return false;
		}
		MediaRecordTrack recordTrack = (MediaRecordTrack) track;
		if (!recordTrack.recording.get()) {
			return false;
		}

		try {
			recordTrack.recorder.stop();
			recordTrack.recorder.release();
			if (recordTrack.cameraContext != null) {
				// Locked back from MediaRecorder before closeCamera releases it.
				recordTrack.cameraContext.camera.lock();
				closeCamera();
				recordTrack.cameraContext = null;
				recording.getAndSet(false);
				if (!recording.get()) {
					super.resume();
					startCameraPreview(true);
				}
			}
			super.removeTrack(recordTrack.playerTrackId);
		} catch (Exception e) {
			e.printStackTrace();
			// A failed stop clears outputPath, so startProcess skips this record track.
			recordTrack.outputPath = null;
		}
		finally {
			recordTrack.recorder = null;
			recordTrack.recording.getAndSet(false);
			recording.getAndSet(false);
			super.removeTrack(recordTrack.playerTrackId);

			//recorded file is played back as a media file track
			recordTrack.playerTrackId = super.addMediaFileTrack(recordTrack.outputPath, null);
		}
		
		return true;
	}
	
	/**
	 * Removes only the list entry; unlike removeTrack, it does not remove the player track.
	 */
	public void removeMediaRecord(int trackId) {
		removeTrackById(trackId);
	}
	
	/**
	 * Starts MediaRecorder on the camera track, writing to audioOutputPath. Requires a
	 * file-recordable camera track already in PREVIEW and not recording, and no other recording
	 * active. A failure after the recorder is created releases it, relocks the camera and restores
	 * the flags and render settings before returning false.
	 */
	public boolean startCameraRecord(String audioOutputPath, boolean recordAudio) {
		if (audioOutputPath == null
				|| cameraTrack == null
				|| cameraTrack.cameraContext == null
				|| !cameraTrack.fileRecordable
				|| cameraTrack.state.get() != CS_PREVIEW
				|| cameraTrack.recording.get()) {
			return false;
		}
		if (recording.get()) {
			return false;
		}
		File file = new File(audioOutputPath);
		File parentsFile = file.getParentFile();
		if (!parentsFile.exists() || !parentsFile.isDirectory()) {
			if (!parentsFile.mkdirs()) {
				return false;
			}
		}
		// The preview is torn down and reopened so recording starts on a freshly opened device and
		// player track; the checks above ran against the previous one.
		stopCameraPreview();
		startCameraPreview(true);
		recording.getAndSet(true);
		cameraTrack.recording.getAndSet(true);
		cameraTrack.recordPath = audioOutputPath;
		
		cameraTrack.mediaRecorder = new MediaRecorder();
		cameraTrack.mediaRecorder.reset();
		
		try {
			// Unlocked so MediaRecorder can drive the camera; finishCameraRecord and the failure
			// path below lock it again.
			cameraTrack.cameraContext.camera.unlock();
			cameraTrack.mediaRecorder.setCamera(cameraTrack.cameraContext.camera);
			
			cameraTrack.mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			
			if (recordAudio) {
				cameraTrack.mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			}
			
			cameraTrack.mediaRecorder.setOrientationHint(cameraTrack.cameraContext.displayRotation);
			cameraTrack.mediaRecorder.setOrientationHint(cameraTrack.cameraContext.displayRotation);
			// Use the same size for recording profile.
			int cameraFacingProfileFlag = cameraTrack.frontFacing ? 1 : 0;
			int qualityProfileFlag = CamcorderProfile.QUALITY_720P;
			int bitRate = cameraTrack.cameraContext.width * cameraTrack.cameraContext.height * 4;
			if (cameraTrack.quality == ECameraRecordQuality.EQualityLow) {
				qualityProfileFlag = CamcorderProfile.QUALITY_480P;
				bitRate = cameraTrack.cameraContext.width * cameraTrack.cameraContext.height * 2;
			}
			else if (cameraTrack.quality == ECameraRecordQuality.EQualityHigh) {
				qualityProfileFlag = CamcorderProfile.QUALITY_1080P;
				bitRate = cameraTrack.cameraContext.width * cameraTrack.cameraContext.height * 8;
			}
			CamcorderProfile profile = CamcorderProfile.get(cameraFacingProfileFlag, qualityProfileFlag);
			profile.videoFrameRate = 30;
			profile.videoBitRate = bitRate;
			profile.videoFrameWidth = cameraTrack.cameraContext.width;
			profile.videoFrameWidth = cameraTrack.cameraContext.height;
			if (recordAudio) {
				profile.audioSampleRate = 44100;
				profile.audioChannels = 1;
				profile.audioBitRate = 96000;
			}
			cameraTrack.mediaRecorder.setProfile(profile);
			
			cameraTrack.mediaRecorder.setVideoSize(cameraTrack.cameraContext.width, cameraTrack.cameraContext.height);
			Surface surface = getVideoTrackSurface(cameraTrack.playerTrackId);
			cameraTrack.mediaRecorder.setPreviewDisplay(surface);
			cameraTrack.mediaRecorder.setOutputFile(audioOutputPath);
			cameraTrack.mediaRecorder.prepare();
			cameraTrack.mediaRecorder.start();
			// Render settings change only after start succeeds; the failure path restores
			// clear-with-background, render mode 0 and direct input off.
			setShouldClearWithBackgroundColorInternal(false);
			setRenderMode(1);
			setVideoTrackDirectInput(cameraTrack.playerTrackId, true);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				try { cameraTrack.mediaRecorder.stop(); } catch (Exception e2) { e2.printStackTrace(); }
				cameraTrack.mediaRecorder.release();
				cameraTrack.cameraContext.camera.lock();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			finally {
				cameraTrack.mediaRecorder = null;
				cameraTrack.recordPath = null;
				cameraTrack.recording.getAndSet(false);
				recording.getAndSet(false);
				setShouldClearWithBackgroundColorInternal(true);
				setRenderMode(0);
				setVideoTrackDirectInput(cameraTrack.playerTrackId, false);
			}

			return false;
		}
		
		return true;
	}

	/**
	 * Ends a camera recording in either mode and returns false if the camera track is not
	 * recording. A non-file-recordable track is streaming to the composer, so this only signals
	 * end of stream and leaves the flags to the composer callbacks; a file-recordable track stops
	 * MediaRecorder and clears the flags here.
	 */
	public boolean finishCameraRecord() {
		if (cameraTrack == null
				|| !cameraTrack.recording.get()) {
			return false;
		}
		if (!cameraTrack.fileRecordable) {
			cameraTrack.endOfStream.getAndSet(true);
			try {
				// The empty frame only releases a composer pull already blocked in take(); later
				// pulls see endOfStream and return null.
				cameraTrack.frameQueue.put(new MediaComposer.VideoFrame());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
		if (cameraTrack.mediaRecorder == null) {
			return false;
		}
		
		boolean result = true;
		try {
			// On failure the result is false and recordPath is cleared, so startProcess and
			// deleteCameraRecordFile see no file; the flags and render mode are reset either way.
			cameraTrack.mediaRecorder.stop();
			cameraTrack.mediaRecorder.release();
			cameraTrack.cameraContext.camera.lock();
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
			cameraTrack.recordPath = null;
		}
		finally {
			cameraTrack.mediaRecorder = null;
			cameraTrack.recording.getAndSet(false);
			recording.getAndSet(false);
			
			setRenderMode(0);
			
			setVideoTrackDirectInput(cameraTrack.playerTrackId, false);
		}

		return result;
	}
	
	public void switchCamera() {
		if (cameraTrack == null
				|| cameraTrack.recording.get()) {
			return;
		}
		// Read before closeCameraTrack, which resets frontFacing to false.
		boolean frontFacing = cameraTrack.frontFacing;
		
		stopCameraPreview();
		closeCameraTrack();
		// open is true so the existing track object is closed and reconfigured with the opposite
		// facing; its view id and offsets carry over.
		openCameraTrack(!frontFacing, cameraTrack.fileRecordable, cameraTrack.quality, true);
		startCameraPreview(true);
	}
	
	/**
	 * Stored on the track as well as sent to the player, so startCameraPreview reapplies it
	 * whenever the camera's player track is recreated.
	 */
	public boolean setCameraTrackOffset(float left, float top, float right, float bottom) {
		if (cameraTrack == null) {
			return false;
		}
		cameraTrack.offsetLeft = left;
		cameraTrack.offsetTop = top;
		cameraTrack.offsetRight = right;
		cameraTrack.offsetBottom = bottom;
		super.setVideoTrackOffset(cameraTrack.playerTrackId, left, top, right, bottom);
		return true;
	}
	
	/**
	 * Deletes the last recorded file if any and forgets its path; the delete result is not
	 * checked, and true is returned even when there was no file.
	 */
	public boolean deleteCameraRecordFile() {
		if (cameraTrack == null
				|| cameraTrack.recording.get()) {
			return false;
		}
		if (cameraTrack.recordPath != null) {
			File file = new File(cameraTrack.recordPath);
			file.delete();
			cameraTrack.recordPath = null;
		}
		
		return true;
	}
	
	/**
	 * With open false this returns 0 if a camera track already exists; it never opens the device.
	 */
	public int addCameraTrack(boolean frontFacing, boolean fileRecordable, ECameraRecordQuality quality) {
		return openCameraTrack(frontFacing, fileRecordable, quality, false);
	}
	
	/**
	 * Closes the device and player track and drops the list entry; the cameraTrack field keeps
	 * pointing at the closed track.
	 */
	public void removeCameraTrack() {
		if (cameraTrack == null
				|| cameraTrack.recording.get()) {
			return;
		}
		closeCameraTrack();
		removeTrackById(cameraTrack.trackId);
	}

	/**
	 * No-op while recording; otherwise releases the camera track and stops the whole player.
	 */
	private void stopCameraPreview() {
		if (recording.get()) {
			return;
		}
		releaseCameraTrack();
		super.stop();
	}
	
	/**
	 * Moves a track within the list and then in the player. orderIndex must be between 0 and the
	 * list size; false is returned when the track is missing, the index is out of range, or the
	 * track is already at that index.
	 */
	@Override
	public boolean changeVideoTrackOrder(int trackId, int orderIndex) {
		MediaTrack track = findTrack(trackId);
		boolean continued = track != null;
		if (!continued) {
			return false;
		}
		continued = orderIndex >= 0;
		if (continued) {
			trackLock.writeLock().lock();
			try {
				if (orderIndex > tracks.size()) {
					continued = false;
				}
				else {
					int index = -1;
					for (int i = tracks.size() - 1; i >= 0; --i) {
						MediaTrack mediaTrack = tracks.get(i);
						if (mediaTrack != null && mediaTrack.trackId == trackId) {
							index = i;
							break;
						}
					}
					continued = index >= 0 && orderIndex != index;
					if (continued) {
						MediaTrack removedTrack = tracks.remove(index);
						// Removal shrinks the list, so the target is clamped to the new size. With
						// [A, B, C], moving A to 2 gives [B, C] then [B, C, A]; moving it to 3 is
						// also allowed and clamps to the same result.
						int newIndex = orderIndex;
						if (newIndex > tracks.size()) {
							newIndex = tracks.size();
						}
						tracks.add(newIndex, removedTrack);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				continued = false;
			}
			finally {
				trackLock.writeLock().unlock();
			}
		}
		boolean result = false;
		if (continued) {
			// The player receives the requested orderIndex, not the clamped one, together with the
			// player track id.
			result = super.changeVideoTrackOrder(track.playerTrackId, orderIndex);
		}
		else {
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Returns the list position used by changeVideoTrackOrder, or -1 when the id is unknown.
	 */
	@Override
	public int getTrackIndex(int trackId) {
		int result = -1;
		trackLock.readLock().lock();
		try {
			for (int i = 0; i < tracks.size(); ++i) {
				MediaTrack readTrack = tracks.get(i);
				if (readTrack != null && readTrack.trackId == trackId) {
					result = i;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			trackLock.readLock().unlock();
		}
		
		return result;
	}
	
	private void setIsClearScreenAfterPlayEndInternal(boolean immediately) {
		super.setIsClearScreenAfterPlayEnd(immediately);
	}
	
	private void setShouldClearWithBackgroundColorInternal(boolean shouldClear) {
		super.setIsClearScreenWithBackgroundColor(shouldClear);
	}
	
	private void setIsDrawBackgroundColorInternal(boolean isDrawBackgroundColor) {
		super.setIsDrawBackgroundColor(isDrawBackgroundColor);
	}
	
	/**
	 * Plays one track by view id. Refused while recording, for shared-source tracks, and for a
	 * recording camera or mic track; a camera track first gets its device reopened with autoPlay.
	 */
	@Override
	public boolean play(int trackId) {
		if (recording.get()) {
			return false;
		}
		MediaTrack track = findTrack(trackId);
		if (track == null) {
			return false;
		}
		if (track instanceof ShareSourceVideoTrack) {
			return false;
		}
		if (track instanceof CameraTrack) {
			if (((CameraTrack) track).recording.get()) {
				return false;
			}
			// startCameraPreview replaces the camera track's player id, so track.playerTrackId is
			// read only afterwards, in the final call.
			startCameraPreview(true);
		}
		if (track instanceof MicTrack) {
			if (((MicTrack) track).recording.get()) {
				return false;
			}
		}
		
		return super.play(track.playerTrackId);
	}
	
	/**
	 * Sets up the camera track, if any, without playing it on its own, then plays the whole
	 * player; without a camera track startCameraPreview simply returns false.
	 */
	@Override
	public boolean play() {
		if (recording.get()) {
			return false;
		}
		boolean result = false;
		startCameraPreview(false);
		result = super.play();
		
		return result;
	}
	
	/**
	 * Pausing closes the camera device instead of pausing it; resume reopens it through
	 * startCameraPreview.
	 */
	@Override
	public void pause() {
		if (recording.get()) {
			return;
		}
		releaseCameraTrack();
		super.pause();
	}
	
	/**
	 * False while recording; otherwise, with a camera track present, this answers true without
	 * asking the player, and without one the player decides.
	 */
	@Override
	public boolean canPause() {
		boolean cameraReady = true;
		if (recording.get()) {
			return false;
		}
		if (cameraTrack == null) {
			cameraReady = super.canPause();
		}
		if (!cameraReady) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public void resume() {
		if (recording.get()) {
			return;
		}
		super.resume();
		startCameraPreview(true);
	}
	
	/**
	 * Unlike canPause there is no recording check; with a camera track present the answer is true.
	 */
	@Override
	public boolean canResume() {
		boolean cameraReady = true;
		if (cameraTrack == null) {
			cameraReady = super.canResume();
		}
		
		return cameraReady;
	}
	
	/**
	 * Means the same as stopCameraPreview, so it is ignored while recording and closes the camera
	 * device.
	 */
	@Override
	public void stop() {
		stopCameraPreview();
	}
	
	/**
	 * Removes by view id from the list and then from the player. Refused while recording; a
	 * file-recordable camera track or a record track that is still recording is also kept.
	 */
	@Override
	public boolean removeTrack(int trackId) {
		if (recording.get()) {
			return false;
		}
		MediaTrack track = findTrack(trackId);
		if (track == null) {
			return false;
		}
		if (track instanceof CameraTrack) {
			if (((CameraTrack) track).fileRecordable
					&& ((CameraTrack) track).recording.get()) {
				return false;
			}
		}
		else if (track instanceof MediaRecordTrack) {
			if (((MediaRecordTrack) track).recording.get()) {
				return false;
			}
		}
		removeTrackById(trackId);
		return super.removeTrack(track.playerTrackId);
	}
	
	/**
	 * Removes only the list entry, searching from the end, and detaches any shared-source tracks
	 * pointing at it so startProcess skips them; the player is not touched.
	 */
	public final void removeTrackById(int trackId) {
		trackLock.writeLock().lock();
		try {
			MediaTrack target = null;
			for (int i = tracks.size() - 1; i >= 0; --i) {
				MediaTrack readTrack = tracks.get(i);
				if (readTrack == null) {
					continue;
				}
				if (readTrack.trackId == trackId) {
					target = readTrack;
					tracks.remove(i);
					break;
				}
			}
			if (target != null) {
				for (int i = tracks.size() - 1; i >= 0; --i) {
					MediaTrack readTrack = tracks.get(i);
					if (readTrack == null) {
						continue;
					}
					if (readTrack instanceof ShareSourceVideoTrack) {
						ShareSourceVideoTrack shareSourceVideoTrack = (ShareSourceVideoTrack) readTrack;
						if (shareSourceVideoTrack.sourceTrack == target) {
							shareSourceVideoTrack.sourceTrack = null;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			trackLock.writeLock().unlock();
		}
	}
	
	@Override
	public void setPlayStateListener(MISOMediaPlayer.OnPlayStateListener listener) {
		setPlayStateListenerInternal(listener);
	}

	@Override
	public void setIsDrawBackgroundColor(boolean isDrawBackgroundColor) {
		setIsDrawBackgroundColorInternal(isDrawBackgroundColor);
	}

	@Override
	public void setBackgroundColor(float r, float g, float b, float a) {
		super.setBackgroundColor(r, g, b, a);
	}

	@Override
	public void setIsClearScreenWithBackgroundColor(boolean clearWithBackgroundColor)
	{
		setShouldClearWithBackgroundColorInternal(clearWithBackgroundColor);
	}

	@Override
	public void setIsClearScreenAfterPlayEnd(boolean clearAfterPlayEnd) {
		setIsClearScreenAfterPlayEndInternal(clearAfterPlayEnd);
	}
	
	public void setOnMediaTrackTouchEventListener(OnMediaTrackTouchEventListener listener) {
		setOnMediaTrackTouchEventListenerInternal(listener);
	}
	
	/**
	 * Only records the size; zero-width or zero-height passes keep the previous values.
	 */
	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		int height = bottom - top;
		if (width > 0 && height > 0) {
			viewWidth = width;
			viewHeight = height;
		}
	}
	
	public void setTrackTouchEnable(boolean enable) {
		setTrackTouchEnableInternal(enable);
	}
	
	/**
	 * Stores the caller's listener and, the first time a non-null one is set while the player has
	 * none, installs a single forwarding adapter that reads the playStateListener field on each
	 * callback. Later non-null calls just swap the field. Passing null clears the field and
	 * removes the player's listener, so the next non-null call installs a new adapter.
	 */
	private void setPlayStateListenerInternal(MISOMediaPlayer.OnPlayStateListener listener) {
		this.playStateListener = listener;
		MISOMediaPlayer.OnPlayStateListener playListener = null;
		if (listener != null) {
			playListener = super.getPlayStateListener();
			if (playListener != null) {
				return;
			}
			playListener = new MISOMediaPlayer.OnPlayStateListener() {
				@Override
				public void onPlayStart() {
					if (playStateListener == null) {
						return;
					}
					playStateListener.onPlayStart();
				}
				
				@Override
				public void onPlayPaused() {
					if (playStateListener == null) {
						return;
					}
					playStateListener.onPlayPaused();
				}
				
				@Override
				public void onPlayResumed() {
					if (playStateListener == null) {
						return;
					}
					playStateListener.onPlayResumed();
				}
				
				@Override
				public void onPlayFinished() {
					if (playStateListener == null) {
						return;
					}
					playStateListener.onPlayFinished();
				}
				
				// Translates the player's track id back to the view id; finishes for tracks not in
				// the list are dropped.
				@Override
				public void onPlayFinished(int id) {
					if (playStateListener == null) {
						return;
					}
					MediaTrack track = null;
					trackLock.readLock().lock();
					try {
						for (MediaTrack readTrack : tracks) {
							if (readTrack != null && readTrack.playerTrackId == id) {
								track = readTrack;
								break;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					finally {
						trackLock.readLock().unlock();
					}
					if (track == null) {
						return;
					}
					playStateListener.onPlayFinished(track.trackId);
				}
				
				@Override
				public void onPlaying(long currentMS, long totalMS) {
					if (playStateListener == null) {
						return;
					}
					playStateListener.onPlaying(currentMS, totalMS);
				}
				
				@Override
				public void onInterrupt(Exception e) {
					if (playStateListener == null) {
						return;
					}
					playStateListener.onInterrupt(e);
				}
			};
		}
		super.setPlayStateListener(playListener);
	}
	
	private void setOnMediaTrackTouchEventListenerInternal(OnMediaTrackTouchEventListener listener) {
		this.touchEventListener = listener;
	}
	
	private void setTrackTouchEnableInternal(boolean enable) {
		this.touchEnabled = enable;
	}
	
	//------------------------------------------------------------------------------------------------------------
	//轨道
	public class MediaTrack {
		/**
		 * View-level id returned to callers; composerTrackId is assigned by startProcess and
		 * playerTrackId is the player's id for the same track.
		 */
		public int trackId;
		public int composerTrackId;
		public int playerTrackId;
		/**
		 * Milliseconds, -1 meaning unset; startProcess forwards a pair only when start is at least
		 * 0 and end above 0, multiplying both by 1000.
		 */
		public long sourceStart = -1, sourceEnd = -1;
		public long targetStart = -1, targetEnd = -1;
		public float speed = 1.0f;
		/**
		 * Edge insets as fractions of the view, each measured inward from its own edge. The
		 * visible rectangle is left*w, top*h, (1-right)*w, (1-bottom)*h: for a 1000x2000 view with
		 * insets 0.1, 0.2, 0.3, 0.4 that is 100, 400, 700, 1200.
		 */
		public float offsetLeft;
		public float offsetTop;
		public float offsetRight;
		public float offsetBottom;
		public float clipLeft;
		public float clipTop;
		public float clipRight;
		public float clipBottom;
		public boolean fillCrop;
		public float pitch = 1.0f;
		public float volume = 1.0f;
		public RenderFilter filter;
		
		/**
		 * Private, yet still reachable from the subclasses below, since they are nested in the
		 * same outer class.
		 */
		private MediaTrack() {
		}
	}
	
	/**
	 * The single camera track. Its fields are shared by the preview callback, the player's frame
	 * pull and the composer callbacks, so flags are atomic and the frame handshake uses frameLock.
	 */
	public class CameraTrack extends MediaTrack {
		public ECameraRecordQuality quality;
		public boolean frontFacing;
		public boolean fileRecordable;
		/**
		 * When true, the composer's onStart leaves the recording flags unset.
		 */
		public boolean disabled;
		public MISOMediaPlayer.OnSurfaceInputTrackListener surfaceListener;
		public CameraContext cameraContext;
		public String recordPath;
		public MediaRecorder mediaRecorder;
		public Camera.PreviewCallback previewCallback;
		/**
		 * Frame recycling loop: the preview callback fills a frame from freeFrameQueue (or a new
		 * one) and puts it on frameQueue; the composer takes it in onVideoInput and returns it in
		 * onVideoFrameOnLock. Both queues are cleared on release, close and composer stop.
		 */
		public LinkedBlockingDeque<MediaComposer.VideoFrame> frameQueue = new LinkedBlockingDeque<>();
		public LinkedBlockingDeque<MediaComposer.VideoFrame> freeFrameQueue = new LinkedBlockingDeque<>();
		
		/**
		 * Passed unchanged as the two color arguments to the player and composer input tracks.
		 */
		public int cameraColorA;
		public int cameraColorB = 1;
		public AtomicInteger state = new AtomicInteger(CS_CLOSED);
		public MISOMediaPlayer.VideoFrame lastFrame;
		/**
		 * Set by the preview callback and consumed by the player's frame pull under frameLock.
		 */
		public AtomicBoolean frameReady = new AtomicBoolean(false);
		public Object frameLock = new Object();
		/**
		 * Set by release and close to end the frame wait; cleared by startCameraPreview.
		 */
		public AtomicBoolean stopRequested = new AtomicBoolean(false);
		public AtomicBoolean processingRequested = new AtomicBoolean(false);
		/**
		 * True during either a MediaRecorder recording or composer streaming; camera open, close,
		 * switch and remove calls return early while it is set.
		 */
		public AtomicBoolean recording = new AtomicBoolean(false);
		/**
		 * Set by finishCameraRecord in streaming mode; stops frame queuing and makes the
		 * composer's pull return null. Reset by startProcess and by composer stop.
		 */
		public AtomicBoolean endOfStream = new AtomicBoolean(false);
	}
	
	/**
	 * Holds the single mic. stopRequested ends the composer's pull loop; recording is set by
	 * composer start and cleared by composer stop.
	 */
	public class MicTrack extends MediaTrack {
		public AudioRecord audioRecord;
		public AtomicBoolean recording = new AtomicBoolean(false);
		public AtomicBoolean stopRequested = new AtomicBoolean(false);
		public int bitRate;
		//采样频率
		public int sampleRate;
		//采样位数枚举
		public int sampleFormat;
		//录音声道枚举
		public int channels;
		/**
		 * Reused for every composer pull, with its 4096-byte buffer allocated once.
		 */
		public MediaComposer.AudioFrame audioFrame;
	}
	
	public class MediaFileTrack extends MediaTrack {
		public String filePath;
		public MISOMediaPlayer.EPlayMode playMode;
	}
	
	/**
	 * Created by addMediaRecordTrack and filled in by startMediaRecord. recorder and cameraContext
	 * are set only while a recording runs; outputPath outlives it so finishMediaRecord and
	 * startProcess can use the file.
	 */
	public class MediaRecordTrack extends MediaTrack {
		public String outputPath;
		public ECameraRecordQuality quality;
		public MediaRecorder recorder;
		public CameraContext cameraContext;
		public boolean flipped;
		/**
		 * Passed to the player as the source position arguments of the record track's surface
		 * input.
		 */
		public int cropX = 0, cropY = 1;
		public AtomicBoolean recording = new AtomicBoolean(false);
	}
	
	/**
	 * audioFrame is reused for the player path and composerAudioFrame for the composer path, so
	 * each path returns the same object on every pull.
	 */
	public class AudioInputTrack extends MediaTrack {
		public int bitRate;
		//采样频率
		public int sampleRate;
		//采样位数枚举
		public int sampleFormat;
		//录音声道枚举
		public int channels;
		public MISOMediaPlayer.OnAudioInputTrackListener audioListener;
		public MediaComposer.AudioFrame composerAudioFrame;
		public MISOMediaPlayer.AudioFrame audioFrame;
	}
	
	/**
	 * The two frame fields are reused per pull and carry only the time stamp from the caller's
	 * frame.
	 */
	public class SurfaceInputTrack extends MediaTrack {
		public int sourceWidth;
		public int sourceHeight;
		public int frameRate;
		public int sourceX;
		public int sourceY;
		public int orientation;
		public boolean flipped;
		public MISOMediaPlayer.OnSurfaceInputTrackListener surfaceListener;
		public MediaComposer.VideoFrame composerFrame;
		public MISOMediaPlayer.VideoFrame lastFrame;
	}
	
	/**
	 * frame serves the player path; placeholderFrame holds the caller's last frame during
	 * composing and is handed back in onVideoFrameOnLock.
	 */
	public class ColorsInputTrack extends MediaTrack {
		public int sourceWidth;
		public int sourceHeight;
		public int outputWidth;
		public int outputHeight;
		public int outputX;
		public int outputY;
		public int colorModeA;
		public int colorModeB;
		public boolean flipped;
		public MISOMediaPlayer.OnColorsInputTrackListener colorsListener;
		public MediaComposer.VideoFrame composerFrame;
		public MISOMediaPlayer.VideoFrame frame;
		public MISOMediaPlayer.VideoFrame placeholderFrame;
	}
	
	public class CanvasInputTrack extends MediaTrack {
		public int width;
		public int height;
		public MISOMediaPlayer.OnCanvasInputTrackListener canvasListener;
	}
	
	/**
	 * A second view of another track's video; sourceTrack is cleared when that track is removed.
	 */
	public class ShareSourceVideoTrack extends MediaTrack
	{
		public MediaTrack sourceTrack;
	}
	//------------------------------------------------------------------------------------------------------------
	public static interface OnMediaTrackTouchEventListener {
		/**
		 * The id is the view id of the touched track, or 0 when ACTION_DOWN missed every track or
		 * nothing was selected at up or cancel.
		 */
		public void onActionDown(int trackId, MotionEvent event);
		public void onMove(int trackId, MotionEvent event);
		public void onActionUp(int trackId, MotionEvent event);
		public void onActionCancel(int trackId, MotionEvent event);
	}
	
	/**
	 * Handles touches only when track touch and the view are both enabled, and then consumes every
	 * event. Down selects the topmost visual track under the finger; moves drag it with one
	 * pointer or scale it about its centre with two; up or cancel clears the selection. Offsets
	 * change through setVideoTrackOffset, so the track fields and the player stay in step.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!touchEnabled || !isEnabled()) {
			return false;
		}
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
			case MotionEvent.ACTION_DOWN: {
				pinching = false;
				lastTouchPoint.x = event.getX();
				lastTouchPoint.y = event.getY();
				MediaTrack touchTrack = null;
				trackLock.readLock().lock();
				try {
					// Scans from the end so the last track in the list is hit first; mic and audio
					// input tracks have no area and are skipped.
					for (int i = tracks.size() - 1; i >= 0; --i) {
						MediaTrack track = tracks.get(i);
						if (track != null
								&& !(track instanceof MicTrack)
								&& !(track instanceof AudioInputTrack)) {
							hitRect.left = viewWidth * track.offsetLeft;
							hitRect.top = viewHeight * track.offsetTop;
							hitRect.right = viewWidth * (1 - track.offsetRight);
							hitRect.bottom = viewHeight * (1 - track.offsetBottom);
							if (hitRect.contains(event.getX(), event.getY())) {
								touchTrack = track;
								break;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				finally {
					trackLock.readLock().unlock();
				}
				if (touchTrack == null) {
					if (touchEventListener != null) {
						touchEventListener.onActionDown(0, event);
					}
				}
				else {
					if (touchEventListener != null) {
						touchEventListener.onActionDown(touchTrack.trackId, event);
					}
				}
				selectedTrack = touchTrack;
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				// Deltas are truncated to int before the 3 px test, so a move of 2.9 px counts as
				// 2 and is ignored while 3.4 px passes; the event is ignored only when both axes
				// are below the threshold.
				if (Math.abs((int)(event.getX() - lastTouchPoint.x)) < 3.0f
						&& Math.abs((int)(event.getY() - lastTouchPoint.y)) < 3.0f) {
					break;
				}
				
				// Once movement passes the threshold the parent is asked not to intercept, so a
				// scrolling container does not take over the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
				if (selectedTrack == null) {
					break;
				}
				if (touchEventListener != null) {
					touchEventListener.onMove(selectedTrack.trackId, event);
				}
				// Two or more pointers: pinch-scale the selected track using the first two
				// pointers; the drag code below is not reached.
				if (event.getPointerCount() > 1) {
					float previousX1 = firstTouchX;
					float previousY1 = firstTouchY;
					float previousX2 = secondTouchX;
					float previousY2 = secondTouchY;
					
					float currentX1 = event.getX(0);
					float currentY1 = event.getY(0);
					float currentX2 = event.getX(1);
					float currentY2 = event.getY(1);
					
					float lastXPoint = previousX1 - previousX2;
					float lastYPoint = previousY1 - previousY2;
					float previousDis = (float)Math.sqrt(Math.abs((lastXPoint * lastXPoint) + (lastYPoint * lastYPoint)));
					lastXPoint = currentX1 - currentX2;
					lastYPoint = currentY1 - currentY2;
					float currentDis = (float)Math.sqrt(Math.abs((lastXPoint * lastXPoint) + (lastYPoint * lastYPoint)));
					
					// Ratio of the current finger spread to the spread saved at the end of the
					// previous event, so scaling is applied step by step.
					float scale = currentDis / previousDis;
					
					// Steps outside 0.5 to 5 are dropped; this also drops NaN and infinite ratios,
					// since comparisons with NaN are false and infinity exceeds 5.
					if (!(scale >= 0.5f && scale <= 5.0f)) {
						break;
					}
					
					float left = selectedTrack.offsetLeft;
					float top = selectedTrack.offsetTop;
					float right = selectedTrack.offsetRight;
					float bottom = selectedTrack.offsetBottom;
					
					// Each edge moves away from or toward the rectangle's centre by the scale.
					// Example: insets 0.25 on every side and scale 1.2 give centre 0.5, left 0.5 -
					// 0.25*1.2 = 0.2 and right 1 - (0.5 + 0.3) = 0.2, so the track grows from half
					// the view to 0.6 of it.
					float anchorX = left + ((1 - right - left) / 2);
					float anchorY = top + ((1 - bottom - top) / 2);
					
					float leftLen = left - anchorX;
					float topLen = top - anchorY;
					float rightLen = (1 - right) - anchorX;
					float bottomLen = (1 - bottom) - anchorY;
					
					left = anchorX + (leftLen * scale);
					top = anchorY + (topLen * scale);
					right = 1 - (anchorX + (rightLen * scale));
					bottom = 1 - (anchorY + (bottomLen * scale));
					
					// Edges are clamped at the view border rather than rejecting the step.
					if (left < 0) {
						left = 0;
					}
					if (top < 0) {
						top = 0;
					}
					if (right < 0) {
						right = 0;
					}
					if (bottom < 0) {
						bottom = 0;
					}
					// A step that would invert or collapse the rectangle is dropped.
					if (1 - right < left
							|| 1 - bottom < top) {
						break;
					}
					
					if (1 - right - left <= 0
							|| 1 - bottom - top <= 0) {
						break;
					}
					
					setVideoTrackOffset(selectedTrack.trackId, left, top, right, bottom);
					break;
				}
				// After a pinch, a single remaining pointer does not drag.
				if (pinching) {
					break;
				}
				//position
				float currentX = event.getX();
				float lastX = lastTouchPoint.x;
				float currentY = event.getY();
				float lastY = lastTouchPoint.y;
				float xPos = (currentX - lastX);
				float yPos = (currentY - lastY);
				// Updated before the bounds check, so a step rejected at an edge is discarded
				// rather than carried into the next move.
				lastTouchPoint.x = event.getX();
				lastTouchPoint.y = event.getY();
				
				// The delta becomes a fraction of the view and shifts opposite insets in opposite
				// directions, keeping the size. Example: a 50 px move in a 1000 px wide view adds
				// 0.05 to left and subtracts 0.05 from right.
				float proportionW = xPos / viewWidth;
				float proportionH = yPos / viewHeight;
				float left = selectedTrack.offsetLeft + proportionW;
				float top = selectedTrack.offsetTop + proportionH;
				float right = selectedTrack.offsetRight - proportionW;
				float bottom = selectedTrack.offsetBottom - proportionH;
				// A step that would push any edge past the view border is rejected whole, so the
				// track stops at the edge.
				if (left < 0
						|| top < 0
						|| right < 0
						|| bottom < 0) {
					break;
				}
				setVideoTrackOffset(selectedTrack.trackId, left, top, right, bottom);
				break;
			}
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: {
				getParent().requestDisallowInterceptTouchEvent(false);
				// Read before selectedTrack is cleared so the listener still learns which track
				// was released.
				int releasedTrackId = selectedTrack == null ? 0 : selectedTrack.trackId;
				firstTouchX = 0;
				firstTouchY = 0;
				secondTouchX = 0;
				secondTouchY = 0;
				selectedTrack = null;
				if (touchEventListener != null) {
					if (action == MotionEvent.ACTION_UP) {
						touchEventListener.onActionUp(releasedTrackId, event);
					}
					else {
						touchEventListener.onActionCancel(releasedTrackId, event);
					}
				}
				break;
			}
			default: {
				break;
			}
		}
		// Saves the pointer positions for the next pinch comparison; with one pointer the second
		// position is zeroed.
		if (event.getPointerCount() > 1) {
			pinching = true;
			firstTouchX = event.getX(0);
			firstTouchY = event.getY(0);
			secondTouchX = event.getX(1);
			secondTouchY = event.getY(1);
		}
		else {
			firstTouchX = event.getX();
			firstTouchY = event.getY();
			secondTouchX = 0;
			secondTouchY = 0;
		}
		
		return true;
	}
	
	//------------------------------------------------------------------------------------------------------------
	@Override
	public boolean setMediaFileTrackSourceDuration(int trackId, long startTimeMs, long endTimeMs) {
		// Each setter below resolves the view id, stores the value on the track so startProcess
		// can replay it onto the composer, and forwards it to the player under the player id; an
		// unknown id returns false.
		MediaTrack track = findTrack(trackId);
		if (track == null) {
			return false;
		}
		track.sourceStart = startTimeMs;
		track.sourceEnd = endTimeMs;
		return super.setMediaFileTrackSourceDuration(track.playerTrackId, startTimeMs, endTimeMs);
	}

	@Override
	public boolean setTrackTargetDuration(int trackId, long startTimeMs, long endTimeMs) {
		MediaTrack track = findTrack(trackId);
		if (track == null) {
			return false;
		}
		track.targetStart = startTimeMs;
		track.targetEnd = endTimeMs;
		return super.setTrackTargetDuration(track.playerTrackId, startTimeMs, endTimeMs);
	}

	@Override
	public boolean setTrackSpeed(int trackId, float speed) {
		MediaTrack track = findTrack(trackId);
		if (track == null) {
			return false;
		}
		track.speed = speed;
		return super.setTrackSpeed(track.playerTrackId, speed);
	}

	@Override
	public boolean setAudioTrackPitch(int trackId, float pitch) {
		MediaTrack track = findTrack(trackId);
		if (track == null) {
			return false;
		}
		track.pitch = pitch;
		return super.setAudioTrackPitch(track.playerTrackId, pitch);
	}

	@Override
	public boolean setAudioTrackVolume(int trackId, float volume) {
		MediaTrack track = findTrack(trackId);
		if (track == null) {
			return false;
		}
		track.volume = volume;
		return super.setAudioTrackVolume(track.playerTrackId, volume);
	}

	@Override
	public RectF getVideoTrackOffset(int trackId) {
		MediaTrack track = findTrack(trackId);
		if (track == null) {
			return null;
		}
		// Read back from the player rather than from the fields stored on the track.
		return super.getVideoTrackOffset(track.playerTrackId);
	}
	
	@Override
	public boolean setVideoTrackOffset(int trackId, float offsetLeft, float offsetTop, float offsetRight, float offsetBottom) {
		MediaTrack track = findTrack(trackId);
		if (track == null) {
			return false;
		}
		track.offsetLeft = offsetLeft;
		track.offsetTop = offsetTop;
		track.offsetRight = offsetRight;
		track.offsetBottom = offsetBottom;
		return super.setVideoTrackOffset(track.playerTrackId, offsetLeft, offsetTop, offsetRight, offsetBottom);
	}

	@Override
	public boolean setVideoTrackClip(int trackId, float clipLeft, float clipTop, float clipRight, float clipBottom) {
		MediaTrack track = findTrack(trackId);
		if (track == null) {
			return false;
		}
		track.clipLeft = clipLeft;
		track.clipTop = clipTop;
		track.clipRight = clipRight;
		track.clipBottom = clipBottom;
		return super.setVideoTrackClip(track.playerTrackId, clipLeft, clipTop, clipRight, clipBottom);
	}

	@Override
	public boolean setVideoTrackFilter(int trackId, RenderFilter filter, RenderFilter blend) {
		MediaTrack track = findTrack(trackId);
		if (track == null) {
			return false;
		}
		// Only filter is stored, so startProcess gives the composer the filter alone; blend
		// reaches only the player.
		track.filter = filter;
		return super.setVideoTrackFilter(track.playerTrackId, filter, blend);
	}

	@Override
	public boolean setVideoTrackScaleType(int trackId, MISOMediaPlayer.EVideoScaleType type) {
		MediaTrack track = findTrack(trackId);
		if (track == null) {
			return false;
		}
		// fillCrop is true only for EFillCrop; startProcess turns it back into the composer's
		// EFillCrop or null.
		track.fillCrop = type == MISOMediaPlayer.EVideoScaleType.EFillCrop;
		return super.setVideoTrackScaleType(track.playerTrackId, type);
	}
	
	//Mixer
	public static interface OnComposerStateListener extends MediaComposer.OnComposerStateListener {
		/**
		 * The int callbacks receive view ids translated by ComposerStateForwarder, and every
		 * callback is delivered on the main thread.
		 */
		public void onStart(int composerId);
		public void onStart(String temporaryProcessFilePath);
		public void onProgress(String temporaryProcessFilePath, long processTimeOffsetMS, int progress);
		public void onFinish(String temporaryProcessFilePath, long processTimeOffsetMS);
		public void onInterrupt(String temporaryProcessFilePath);
		public void onStop(int composerId);
	}
	
	/**
	 * Needs createComposer first; returns false while composerHandle is null.
	 */
	public boolean setAudioOutputParams(int bitRate, int sampleRate) {
		if (composerHandle == null) {
			return false;
		}
		return mediaComposer.setAudioOutputParams(composerHandle, bitRate, sampleRate);
	}
	
	public boolean setVideoOutputParams(int width, int height, int fps, MediaComposer.EComposeQualityType qualityType) {
		if (composerHandle == null) {
			return false;
		}
		return mediaComposer.setVideoOutputParams(composerHandle, width, height, fps, qualityType);
	}
	
	/**
	 * Replaces any previous handle; returns false when the composer could not create one.
	 */
	public boolean createComposer(MediaComposer.EComposeMode composeMode) {
		composerHandle = mediaComposer.createComposer(composeMode);
		return composerHandle != null;
	}
	
	/**
	 * Rebuilds the composer's tracks from the list and starts writing processSaveMP4Path. Returns
	 * false without a composer handle, with no tracks, or while the composer is already running.
	 * Each track is re-added in list order with the stored settings that apply to its type, and
	 * wrapped in a listener that feeds the composer from the same sources the player uses.
	 */
	public boolean startProcess(String processSaveMP4Path, final AtomicBoolean stopSignal, final OnComposerStateListener processStateListener) {
		if (composerHandle == null) {
			return false;
		}
		// Copies the list under the read lock so the long setup below runs without holding it; an
		// empty copy leaves null and returns false.
		ArrayList<MediaTrack> mediaTracks = null;
		trackLock.readLock().lock();
		try {
			for (MediaTrack track : tracks) {
				if (mediaTracks == null) {
					mediaTracks = new ArrayList<>();
				}
				mediaTracks.add(track);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			trackLock.readLock().unlock();
		}
		if (mediaTracks == null
				|| mediaTracks.size() <= 0) {
			return false;
		}
		if (mediaComposer.isComposing(composerHandle)) {
			return false;
		}
		// A streaming camera track that was closed, for example by pause, is reopened so the
		// composer has frames to take.
		if (cameraTrack != null
				&& !cameraTrack.fileRecordable
				&& cameraTrack.state.get() == CS_CLOSED) {
			stopCameraPreview();
			startCameraPreview(true);
		}
		// Clears tracks from the previous run; every composerTrackId below is freshly assigned.
		mediaComposer.removeAllTracks(composerHandle);
		for (MediaTrack track : mediaTracks) {
			if (track instanceof CameraTrack) {
				CameraTrack cameraTrack = (CameraTrack) track;
				// Reset so a stream ended by finishCameraRecord in an earlier run can deliver
				// frames again.
				cameraTrack.processingRequested.getAndSet(false);
				cameraTrack.endOfStream.getAndSet(false);
				// A file-recordable camera contributes its last recorded file, or nothing if none;
				// otherwise the live preview is streamed through ComposerCameraColorsListener,
				// skipped while the camera is closed.
				if (cameraTrack.fileRecordable) {
					if (cameraTrack.recordPath == null) {
						continue;
					}
					track.composerTrackId = mediaComposer.addMediaFileTrack(
							composerHandle, cameraTrack.recordPath,
							MediaComposer.EComposeMode.EComposeDefault);
				}
				else {
					if (cameraTrack.state.get() == CS_CLOSED) {
						continue;
					}
					track.composerTrackId = mediaComposer.addColorsInputTrack(
							composerHandle,
							cameraTrack.cameraContext.width,
							cameraTrack.cameraContext.height,
							cameraTrack.cameraContext.width,
							cameraTrack.cameraContext.height,
							cameraTrack.cameraContext.frameRate,
							cameraTrack.cameraColorA,
							cameraTrack.cameraColorB,
							cameraTrack.cameraContext.displayRotation,
							cameraTrack.frontFacing,
							new ComposerCameraColorsListener(this, cameraTrack));
				}
				mediaComposer.setVideoTrackOffset(composerHandle, track.composerTrackId, track.offsetLeft, track.offsetTop, track.offsetRight, track.offsetBottom);
				mediaComposer.setVideoTrackClip(composerHandle, track.composerTrackId, track.clipLeft, track.clipTop, track.clipRight, track.clipBottom);
				mediaComposer.setVideoTrackFilter(composerHandle, track.composerTrackId, track.filter);
				MediaComposer.EVideoScaleType videoScaleType = track.fillCrop ? MediaComposer.EVideoScaleType.EFillCrop : null;
				mediaComposer.setVideoTrackScaleType(composerHandle, track.composerTrackId, videoScaleType);
			}
			else if (track instanceof SurfaceInputTrack) {
				SurfaceInputTrack surfaceTrack = (SurfaceInputTrack) track;
				track.composerTrackId = mediaComposer.addSurfaceInputTrack(
						composerHandle,
						surfaceTrack.sourceWidth,
						surfaceTrack.sourceHeight,
						surfaceTrack.frameRate,
						surfaceTrack.sourceX, surfaceTrack.sourceY,
						surfaceTrack.orientation,
						surfaceTrack.flipped,
						new ComposerSurfaceInputListener(this, surfaceTrack));
				mediaComposer.setTrackSpeed(composerHandle, track.composerTrackId, track.speed);
				mediaComposer.setVideoTrackOffset(composerHandle, track.composerTrackId, track.offsetLeft, track.offsetTop, track.offsetRight, track.offsetBottom);
				mediaComposer.setVideoTrackClip(composerHandle, track.composerTrackId, track.clipLeft, track.clipTop, track.clipRight, track.clipBottom);
				mediaComposer.setVideoTrackFilter(composerHandle, track.composerTrackId, track.filter);
				MediaComposer.EVideoScaleType videoScaleType = track.fillCrop ? MediaComposer.EVideoScaleType.EFillCrop : null;
				mediaComposer.setVideoTrackScaleType(composerHandle, track.composerTrackId, videoScaleType);
			}
			else if (track instanceof ColorsInputTrack) {
				ColorsInputTrack colorsInputTrack = (ColorsInputTrack) track;
				track.composerTrackId = mediaComposer.addColorsInputTrack(
						composerHandle,
						colorsInputTrack.sourceWidth,
						colorsInputTrack.sourceHeight,
						colorsInputTrack.outputWidth,
						colorsInputTrack.outputHeight,
						colorsInputTrack.outputX,
						colorsInputTrack.outputY,
						colorsInputTrack.colorModeA,
						colorsInputTrack.colorModeB,
						colorsInputTrack.flipped,
						new ComposerColorsInputListener(this, colorsInputTrack));
				mediaComposer.setTrackSpeed(composerHandle, track.composerTrackId, track.speed);
				mediaComposer.setVideoTrackOffset(composerHandle, track.composerTrackId, track.offsetLeft, track.offsetTop, track.offsetRight, track.offsetBottom);
				mediaComposer.setVideoTrackClip(composerHandle, track.composerTrackId, track.clipLeft, track.clipTop, track.clipRight, track.clipBottom);
				mediaComposer.setVideoTrackFilter(composerHandle, track.composerTrackId, track.filter);
				MediaComposer.EVideoScaleType videoScaleType = track.fillCrop ? MediaComposer.EVideoScaleType.EFillCrop : null;
				mediaComposer.setVideoTrackScaleType(composerHandle, track.composerTrackId, videoScaleType);
			}
			else if (track instanceof CanvasInputTrack) {
				CanvasInputTrack canvasInputTrack = (CanvasInputTrack) track;
				track.composerTrackId = mediaComposer.addCanvasInputTrack(
						composerHandle,
						canvasInputTrack.width,
						canvasInputTrack.height,
						new ComposerCanvasInputListener(this, canvasInputTrack));
				mediaComposer.setTrackSpeed(composerHandle, track.composerTrackId, track.speed);
				mediaComposer.setVideoTrackOffset(composerHandle, track.composerTrackId, track.offsetLeft, track.offsetTop, track.offsetRight, track.offsetBottom);
				mediaComposer.setVideoTrackClip(composerHandle, track.composerTrackId, track.clipLeft, track.clipTop, track.clipRight, track.clipBottom);
				mediaComposer.setVideoTrackFilter(composerHandle, track.composerTrackId, track.filter);
				MediaComposer.EVideoScaleType videoScaleType = track.fillCrop ? MediaComposer.EVideoScaleType.EFillCrop : null;
				mediaComposer.setVideoTrackScaleType(composerHandle, track.composerTrackId, videoScaleType);
			}
			else if (track instanceof ShareSourceVideoTrack) {
				ShareSourceVideoTrack shareSourceVideoTrack = (ShareSourceVideoTrack) track;
				// Uses the source's composerTrackId as assigned so far in this loop, so the source
				// must come earlier in the list for this run's id to be passed.
				MediaTrack sourceTrack = shareSourceVideoTrack.sourceTrack;
				if (sourceTrack == null) {
					continue;
				}
				track.composerTrackId = mediaComposer.addShareSourceVideoTrack(
						composerHandle, sourceTrack.composerTrackId);
				mediaComposer.setTrackSpeed(composerHandle, track.composerTrackId, track.speed);
				mediaComposer.setVideoTrackOffset(composerHandle, track.composerTrackId, track.offsetLeft, track.offsetTop, track.offsetRight, track.offsetBottom);
				mediaComposer.setVideoTrackClip(composerHandle, track.composerTrackId, track.clipLeft, track.clipTop, track.clipRight, track.clipBottom);
				mediaComposer.setVideoTrackFilter(composerHandle, track.composerTrackId, track.filter);
				MediaComposer.EVideoScaleType videoScaleType = track.fillCrop ? MediaComposer.EVideoScaleType.EFillCrop : null;
				mediaComposer.setVideoTrackScaleType(composerHandle, track.composerTrackId, videoScaleType);
			}
			else if (track instanceof MediaFileTrack) {
				MediaFileTrack mediaTrack = (MediaFileTrack) track;
				// Play modes other than the three listed, including null, give a null compose
				// mode.
				MediaComposer.EComposeMode composeMode = null;
				if (mediaTrack.playMode == MISOMediaPlayer.EPlayMode.EPlayDefault) {
					composeMode = MediaComposer.EComposeMode.EComposeDefault;
				}
				else if (mediaTrack.playMode == MISOMediaPlayer.EPlayMode.EPlayOnyAudio) {
					composeMode = MediaComposer.EComposeMode.EComposeOnyAudio;
				}
				else if (mediaTrack.playMode == MISOMediaPlayer.EPlayMode.EPlayOnyVideo) {
					composeMode = MediaComposer.EComposeMode.EComposeOnyVideo;
				}
				track.composerTrackId = mediaComposer.addMediaFileTrack(composerHandle, mediaTrack.filePath, composeMode);
				mediaComposer.setTrackSpeed(composerHandle, track.composerTrackId, track.speed);
				mediaComposer.setAudioTrackPitch(composerHandle, track.composerTrackId, track.pitch);
				mediaComposer.setAudioTrackVolume(composerHandle, track.composerTrackId, track.volume);
				mediaComposer.setVideoTrackOffset(composerHandle, track.composerTrackId, track.offsetLeft, track.offsetTop, track.offsetRight, track.offsetBottom);
				mediaComposer.setVideoTrackClip(composerHandle, track.composerTrackId, track.clipLeft, track.clipTop, track.clipRight, track.clipBottom);
				mediaComposer.setVideoTrackFilter(composerHandle, track.composerTrackId, track.filter);
				MediaComposer.EVideoScaleType videoScaleType = track.fillCrop ? MediaComposer.EVideoScaleType.EFillCrop : null;
				mediaComposer.setVideoTrackScaleType(composerHandle, track.composerTrackId, videoScaleType);
			}
			else if (track instanceof AudioInputTrack) {
				AudioInputTrack audioTrack = (AudioInputTrack) track;
				track.composerTrackId = mediaComposer.addAudioInputTrack(
						composerHandle,
						audioTrack.channels,
						audioTrack.sampleFormat,
						audioTrack.sampleRate,
						audioTrack.bitRate,
						new ComposerAudioInputListener(this, audioTrack));
				mediaComposer.setTrackSpeed(composerHandle, track.composerTrackId, track.speed);
				mediaComposer.setAudioTrackPitch(composerHandle, track.composerTrackId, track.pitch);
				mediaComposer.setAudioTrackVolume(composerHandle, track.composerTrackId, track.volume);
			}
			else if (track instanceof MicTrack) {
				// stopRequested is left set by finishMicRecord; clearing it lets the mic pull loop
				// run again in this run.
				MicTrack micTrack = (MicTrack) track;
				//Reset pcm mic process state
				micTrack.stopRequested.getAndSet(false);
				track.composerTrackId = mediaComposer.addAudioInputTrack(
						composerHandle,
						micTrack.channels,
						micTrack.sampleFormat,
						micTrack.sampleRate,
						micTrack.bitRate,
						new ComposerMicAudioListener(this, micTrack));
				mediaComposer.setTrackSpeed(composerHandle, track.composerTrackId, track.speed);
				mediaComposer.setAudioTrackPitch(composerHandle, track.composerTrackId, track.pitch);
				mediaComposer.setAudioTrackVolume(composerHandle, track.composerTrackId, track.volume);
			}
			else if (track instanceof MediaRecordTrack) {
				MediaRecordTrack recordTrack = (MediaRecordTrack) track;
				// Record tracks with no file, such as one whose stop failed, are skipped.
				if (recordTrack.outputPath == null) {
					continue;
				}
				track.composerTrackId = mediaComposer.addMediaFileTrack(
						composerHandle, recordTrack.outputPath, MediaComposer.EComposeMode.EComposeDefault);
				mediaComposer.setTrackSpeed(composerHandle, track.composerTrackId, track.speed);
				mediaComposer.setAudioTrackPitch(composerHandle, track.composerTrackId, track.pitch);
				mediaComposer.setAudioTrackVolume(composerHandle, track.composerTrackId, track.volume);
				mediaComposer.setVideoTrackOffset(composerHandle, track.composerTrackId, track.offsetLeft, track.offsetTop, track.offsetRight, track.offsetBottom);
				mediaComposer.setVideoTrackClip(composerHandle, track.composerTrackId, track.clipLeft, track.clipTop, track.clipRight, track.clipBottom);
				mediaComposer.setVideoTrackFilter(composerHandle, track.composerTrackId, track.filter);
				MediaComposer.EVideoScaleType scaleType = track.fillCrop ? MediaComposer.EVideoScaleType.EFillCrop : null;
				mediaComposer.setVideoTrackScaleType(composerHandle, track.composerTrackId, scaleType);
			}
			// Times are applied only when set; the -1 default means unset. The view keeps them in
			// milliseconds and the composer takes microseconds.
			if (track.sourceStart >= 0 && track.sourceEnd > 0) {
				mediaComposer.setMediaFileTrackSourceDuration(composerHandle, track.composerTrackId, track.sourceStart * 1000, track.sourceEnd * 1000);
			}
			if (track.targetStart >= 0 && track.targetEnd > 0) {
				mediaComposer.setTrackTargetDuration(composerHandle, track.composerTrackId, track.targetStart * 1000, track.targetEnd * 1000);
			}
		}
		// The composer draws the background only if the player is set to.
		mediaComposer.setDrawBackgroundColor(composerHandle, getIsDrawBackgroundColor());
		
		// Starts the composer with a forwarder that clears the view's recording flag on finish or
		// interrupt and reposts callbacks to the main thread.
		return mediaComposer.start(
				composerHandle, processSaveMP4Path, stopSignal, new ComposerStateForwarder(this, processStateListener));
	}

	/**
	 * Bridges player audio pulls to the caller's listener on an AudioInputTrack, replacing the
	 * player id with the view id. The listener is read from the track on each call, so it can
	 * change while playing. The returned frame is the track's reused object pointing at the
	 * caller's byte array; nothing is copied.
	 */
	public static class PlayerAudioInputListener implements MISOMediaPlayer.OnAudioInputTrackListener {
	    public final VideoPuzzleView.AudioInputTrack track;

	    public PlayerAudioInputListener(VideoPuzzleView view, VideoPuzzleView.AudioInputTrack track) {
	        this.track = track;
	    }

	    @Override
	    public MISOMediaPlayer.AudioFrame onAudioInput(int trackID) {
	        MISOMediaPlayer.OnAudioInputTrackListener audioListener = track.audioListener;
	        if (null == audioListener) {
	            return null;
	        }

	        MISOMediaPlayer.AudioFrame audioFrame =
	                audioListener.onAudioInput(track.trackId);

	        if (null == audioFrame) {
	            return null;
	        }

	        if (null == track.audioFrame) {
	            track.audioFrame = new MISOMediaPlayer.AudioFrame();
	        }

	        MISOMediaPlayer.AudioFrame result = track.audioFrame;
	        result.audioBytes = audioFrame.audioBytes;
	        result.presentationTimeUS = audioFrame.presentationTimeUS;

	        return result;
	    }

	    @Override
	    public void onInterrupt(int trackID) {
	        MISOMediaPlayer.OnAudioInputTrackListener audioListener = track.audioListener;
	        if (null != audioListener) {
	            audioListener.onInterrupt(track.trackId);
	        }
	    }

	    @Override
	    public void onStart(int trackID) {
	        MISOMediaPlayer.OnAudioInputTrackListener audioListener = track.audioListener;
	        if (null != audioListener) {
	            audioListener.onStart(track.trackId);
	        }
	    }

	    @Override
	    public void onStop(int trackID) {
	        MISOMediaPlayer.OnAudioInputTrackListener audioListener = track.audioListener;
	        if (null != audioListener) {
	            audioListener.onStop(track.trackId);
	        }
	    }
	}

	/**
	 * Same bridge for surface tracks; the returned frame carries only the caller's time stamp.
	 */
	public static class PlayerSurfaceInputListener implements MISOMediaPlayer.OnSurfaceInputTrackListener {
	    public final VideoPuzzleView.SurfaceInputTrack track;

	    public PlayerSurfaceInputListener(VideoPuzzleView view, VideoPuzzleView.SurfaceInputTrack track) {
	        this.track = track;
	    }

	    @Override
	    public MISOMediaPlayer.VideoFrame onFrameAvailable(int trackID) {
	        MISOMediaPlayer.OnSurfaceInputTrackListener surfaceListener = track.surfaceListener;
	        if (null == surfaceListener) {
	            return null;
	        }

	        MISOMediaPlayer.VideoFrame frame = surfaceListener.onFrameAvailable(track.trackId);
	        if (null == frame) {
	            return null;
	        }

	        if (null == track.lastFrame) {
	            track.lastFrame = new MISOMediaPlayer.VideoFrame();
	        }
	        MISOMediaPlayer.VideoFrame lastFrame = track.lastFrame;
	        lastFrame.presentationTimeUS = frame.presentationTimeUS;

	        return lastFrame;
	    }

	    @Override
	    public void onFrameConsumed(int trackID) {
	        MISOMediaPlayer.OnSurfaceInputTrackListener surfaceListener = track.surfaceListener;
	        if (null != surfaceListener) {
	            surfaceListener.onFrameConsumed(track.trackId);
	        }
	    }

	    @Override
	    public void onInterrupt(int trackID) {
	        MISOMediaPlayer.OnSurfaceInputTrackListener surfaceListener = track.surfaceListener;
	        if (null != surfaceListener) {
	            surfaceListener.onInterrupt(track.trackId);
	        }
	    }

	    @Override
	    public void onStart(int trackID) {
	        MISOMediaPlayer.OnSurfaceInputTrackListener surfaceListener = track.surfaceListener;
	        if (null != surfaceListener) {
	            surfaceListener.onStart(track.trackId);
	        }
	    }

	    @Override
	    public void onStop(int trackID) {
	        MISOMediaPlayer.OnSurfaceInputTrackListener surfaceListener = track.surfaceListener;
	        if (null != surfaceListener) {
	            surfaceListener.onStop(track.trackId);
	        }
	    }
	}

	/**
	 * Same bridge for colors tracks; the reused frame points at the caller's YUV bytes and time
	 * stamp.
	 */
	public static class PlayerColorsInputListener implements MISOMediaPlayer.OnColorsInputTrackListener {
	    public final VideoPuzzleView.ColorsInputTrack track;

	    public PlayerColorsInputListener(VideoPuzzleView view, VideoPuzzleView.ColorsInputTrack track) {
	        this.track = track;
	    }

	    @Override
	    public void onInterrupt(int trackID) {
	        MISOMediaPlayer.OnColorsInputTrackListener colorsListener = track.colorsListener;
	        if (null != colorsListener) {
	            colorsListener.onInterrupt(track.trackId);
	        }
	    }

	    @Override
	    public void onStart(int trackID) {
	        MISOMediaPlayer.OnColorsInputTrackListener colorsListener = track.colorsListener;
	        if (null != colorsListener) {
	            colorsListener.onStart(track.trackId);
	        }
	    }

	    @Override
	    public void onStop(int trackID) {
	        MISOMediaPlayer.OnColorsInputTrackListener colorsListener = track.colorsListener;
	        if (null != colorsListener) {
	            colorsListener.onStop(track.trackId);
	        }
	    }

	    @Override
	    public void onVideoFrameOnLock(int trackID, MISOMediaPlayer.VideoFrame videoFrame) {
	        MISOMediaPlayer.OnColorsInputTrackListener colorsListener = track.colorsListener;
	        if (null != colorsListener) {
	            colorsListener.onVideoFrameOnLock(track.trackId, videoFrame);
	        }
	    }

	    @Override
	    public MISOMediaPlayer.VideoFrame onVideoInput(int trackID) {
	        MISOMediaPlayer.OnColorsInputTrackListener colorsListener = track.colorsListener;
	        if (null == colorsListener) {
	            return null;
	        }

	        MISOMediaPlayer.VideoFrame frame = colorsListener.onVideoInput(track.trackId);
	        if (null == frame) {
	            return null;
	        }

	        if (null == track.frame) {
	            track.frame = new MISOMediaPlayer.VideoFrame();
	        }
	        MISOMediaPlayer.VideoFrame result = track.frame;
	        result.yuvBytes = frame.yuvBytes;
	        result.presentationTimeUS = frame.presentationTimeUS;

	        return result;
	    }
	}

	/**
	 * Same bridge for canvas tracks; drawing reports false when no listener is set.
	 */
	public static class PlayerCanvasInputListener implements MISOMediaPlayer.OnCanvasInputTrackListener {
	    public final VideoPuzzleView.CanvasInputTrack track;

	    public PlayerCanvasInputListener(VideoPuzzleView view, VideoPuzzleView.CanvasInputTrack track) {
	        this.track = track;
	    }

	    @Override
	    public boolean onDraw(int trackID, Canvas canvas) {
	        MISOMediaPlayer.OnCanvasInputTrackListener canvasListener = track.canvasListener;
	        if (null == canvasListener) {
	            return false;
	        }

	        return canvasListener.onDraw(track.trackId, canvas);
	    }

	    @Override
	    public void onInterrupt(int trackID) {
	        MISOMediaPlayer.OnCanvasInputTrackListener canvasListener = track.canvasListener;
	        if (null != canvasListener) {
	            canvasListener.onInterrupt(track.trackId);
	        }
	    }

	    @Override
	    public void onStart(int trackID) {
	        if (null != track && null != track.canvasListener) {
	            track.canvasListener.onStart(track.trackId);
	        }
	    }

	    @Override
	    public void onStop(int trackID) {
	        if (null != track && null != track.canvasListener) {
	            track.canvasListener.onStop(track.trackId);
	        }
	    }
	}

	/**
	 * Frame source for a record track's player surface: it supplies no frames and ignores every
	 * event, since that surface is MediaRecorder's preview display.
	 */
	public static class PlayerRecordSurfaceListener implements MISOMediaPlayer.OnSurfaceInputTrackListener {
	    public PlayerRecordSurfaceListener(VideoPuzzleView view) {
	    }

	    @Override
	    public MISOMediaPlayer.VideoFrame onFrameAvailable(int trackID) {
	        return null;
	    }

	    @Override
	    public void onFrameConsumed(int trackID) {
	    }

	    @Override
	    public void onInterrupt(int trackID) {
	    }

	    @Override
	    public void onStart(int trackID) {
	    }

	    @Override
	    public void onStop(int trackID) {
	    }
	}

	/**
	 * Feeds the live camera to the composer. onStart turns on the recording flags so the preview
	 * callback starts queuing copies; onVideoInput takes them from frameQueue and
	 * onVideoFrameOnLock returns used frames to freeFrameQueue.
	 */
	public static class ComposerCameraColorsListener implements MediaComposer.OnColorsInputTrackListener {
	    public final VideoPuzzleView view;
	    public final VideoPuzzleView.CameraTrack track;

	    public ComposerCameraColorsListener(VideoPuzzleView view, VideoPuzzleView.CameraTrack track) {
	        this.view = view;
	        this.track = track;
	    }

	    @Override
	    public void onStart(int trackID) {
	        if (track.disabled) {
	            return;
	        }

	        track.processingRequested.getAndSet(true);
	        track.recording.getAndSet(true);
	        view.recording.getAndSet(true);
	    }

	    /**
	     * Clears the queues and the track flags; the view-wide recording flag is left to
	     * ComposerStateForwarder.
	     */
	    @Override
	    public void onStop(int trackID) {
	        track.frameQueue.clear();
	        track.freeFrameQueue.clear();

	        track.recording.getAndSet(false);
	        track.endOfStream.getAndSet(false);
	    }

	    /**
	     * Frames handed back here are reused by the preview callback for later copies.
	     */
	    @Override
	    public void onVideoFrameOnLock(int trackID, MediaComposer.VideoFrame videoFrame) {
	        if (null == videoFrame) {// 未取到数据
	            return;
	        }

	        // 重复入队
	        try {
	            track.freeFrameQueue.put(videoFrame);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }

	    /**
	     * Returns null once end of stream is signalled; otherwise blocks until a frame is queued,
	     * and returns null if the wait is interrupted.
	     */
	    @Override
	    public MediaComposer.VideoFrame onVideoInput(int trackID) {
	        if (track.endOfStream.get()) {
	            return null;
	        }

	        MediaComposer.VideoFrame frame = null;
	        try {
	            frame = track.frameQueue.take();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }

	        return frame;
	    }
	}

	/**
	 * Feeds the mic to the composer in 4096-byte blocks; at 44100 Hz mono 16-bit that is 2048
	 * samples, about 46 ms. Each pull reads until the block is full or a stop is requested,
	 * sleeping 100 ms whenever a read yields nothing; a partial block is returned with its length,
	 * and an empty one as null, which ends the track.
	 */
	public static class ComposerMicAudioListener implements MediaComposer.OnAudioInputTrackListener {
	    public final VideoPuzzleView view;
	    public final VideoPuzzleView.MicTrack track;

	    public ComposerMicAudioListener(VideoPuzzleView view, VideoPuzzleView.MicTrack track) {
	        this.view = view;
	        this.track = track;
	    }

	    @Override
	    public MediaComposer.AudioFrame onAudioInput(int trackID) {
	        if (track.stopRequested.get()) {
	            return null;
	        }

	        if (null == track.audioFrame) {
	            track.audioFrame = new MediaComposer.AudioFrame();
	        }
	        MediaComposer.AudioFrame audioFrame = track.audioFrame;
	        if (null == audioFrame.audioBytes) {
	            audioFrame.audioBytes =
	                    new byte[4096];
	        }

	        int size = 0;
	        while (!track.stopRequested.get()
	                && size < 4096) {
	            int count = view.micTrack.audioRecord.read(track.audioFrame.audioBytes, size, 4096 - size);
	            if (count > 0) {
	                size += count;
	            } else {// 无有效数据
	                try {
	                    Thread.currentThread().sleep(100);
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	            }
	        }

	        if (size <= 0) {
	            return null;
	        }

	        MediaComposer.AudioFrame result = track.audioFrame;
	        result.length = size;
	        return result;
	    }

	    /**
	     * Recording on the AudioRecord starts only here, when the composer starts this track.
	     */
	    @Override
	    public void onStart(int trackID) {
	        track.audioRecord.startRecording();
	        track.recording.getAndSet(true);
	        view.recording.getAndSet(true);
	    }

	    /**
	     * Clears the flags but does not stop the AudioRecord; finishMicRecord does that.
	     */
	    @Override
	    public void onStop(int trackID) {
	        track.recording.getAndSet(false);
	        track.stopRequested.getAndSet(false);
	    }
	}

	/**
	 * Copies each caller frame into a reused composer buffer, reallocating only when the length
	 * changes; null or empty frames return null.
	 */
	public static class ComposerAudioInputListener implements MediaComposer.OnAudioInputTrackListener {
	    public final VideoPuzzleView.AudioInputTrack track;

	    public ComposerAudioInputListener(VideoPuzzleView view, VideoPuzzleView.AudioInputTrack track) {
	        this.track = track;
	    }

	    @Override
	    public MediaComposer.AudioFrame onAudioInput(int trackID) {
	        MISOMediaPlayer.OnAudioInputTrackListener audioListener = track.audioListener;
	        if (null == audioListener) {
	            return null;
	        }

	        MISOMediaPlayer.AudioFrame audioFrame =
	                audioListener.onAudioInput(track.trackId);
	        if (null == audioFrame
	                || null == audioFrame.audioBytes
	                || 0 >= audioFrame.audioBytes.length) {
	            return null;
	        }

	        if (null == track.composerAudioFrame) {
	            track.composerAudioFrame = new MediaComposer.AudioFrame();
	        }
	        if (null == track.composerAudioFrame.audioBytes
	                || track.composerAudioFrame.audioBytes.length != audioFrame.audioBytes.length) {
	            track.composerAudioFrame.audioBytes =
	                    new byte[audioFrame.audioBytes.length];
	        }

	        System.arraycopy(audioFrame.audioBytes, 0,
	                track.composerAudioFrame.audioBytes, 0, audioFrame.audioBytes.length);

	        return track.composerAudioFrame;
	    }

	    @Override
	    public void onStart(int trackID) {

	    }

	    @Override
	    public void onStop(int trackID) {

	    }
	}

	/**
	 * Passes only the time stamp of the caller's frame on to the composer.
	 */
	public static class ComposerSurfaceInputListener implements MediaComposer.OnSurfaceInputTrackListener {
	    public final VideoPuzzleView.SurfaceInputTrack track;

	    public ComposerSurfaceInputListener(VideoPuzzleView view, VideoPuzzleView.SurfaceInputTrack track) {
	        this.track = track;
	    }

	    @Override
	    public MediaComposer.VideoFrame onFrameAvailable(int trackID) {
	        MISOMediaPlayer.OnSurfaceInputTrackListener surfaceListener = track.surfaceListener;
	        if (null == surfaceListener) {
	            return null;
	        }

	        MISOMediaPlayer.VideoFrame frame = surfaceListener.onFrameAvailable(track.trackId);
	        if (null == frame) {
	            return null;
	        }

	        if (null == track.composerFrame) {
	            track.composerFrame = new MediaComposer.VideoFrame();
	        }
	        MediaComposer.VideoFrame composerFrame = track.composerFrame;
	        composerFrame.presentationTimeUS = frame.presentationTimeUS;

	        return composerFrame;
	    }

	    @Override
	    public void onStart(int trackID) {

	    }

	    @Override
	    public void onStop(int trackID) {

	    }
	}

	/**
	 * Feeds a colors track to the composer from the caller's listener.
	 */
	public static class ComposerColorsInputListener implements MediaComposer.OnColorsInputTrackListener {
	    public final VideoPuzzleView.ColorsInputTrack track;

	    public ComposerColorsInputListener(VideoPuzzleView view, VideoPuzzleView.ColorsInputTrack track) {
	        this.track = track;
	    }

	    @Override
	    public void onStart(int trackID) {

	    }

	    @Override
	    public void onStop(int trackID) {

	    }

	    /**
	     * Hands the caller back its own last frame from onVideoInput rather than the composer's
	     * frame object.
	     */
	    @Override
	    public void onVideoFrameOnLock(int trackID, MediaComposer.VideoFrame videoFrame) {
	        MISOMediaPlayer.OnColorsInputTrackListener colorsListener = track.colorsListener;
	        if (null != colorsListener) {
	            colorsListener.onVideoFrameOnLock(track.trackId, track.placeholderFrame);
	        }
	    }

	    @Override
	    public MediaComposer.VideoFrame onVideoInput(int trackID) {
	        MISOMediaPlayer.OnColorsInputTrackListener colorsListener = track.colorsListener;
	        if (null == colorsListener) {
	            return null;
	        }

	        MISOMediaPlayer.VideoFrame frame = colorsListener.onVideoInput(track.trackId);
	        if (null == frame) {
	            return null;
	        }

	        // Kept even when it has no bytes, so onVideoFrameOnLock still has the caller's frame.
	        track.placeholderFrame = frame;

	        if (null == frame.yuvBytes
	                || 0 >= frame.yuvBytes.length) {
	            return null;
	        }

	        if (null == track.composerFrame) {
	            track.composerFrame = new MediaComposer.VideoFrame();
	        }
	        MediaComposer.VideoFrame composerFrame = track.composerFrame;
	        // The composer frame shares the caller's byte array; no copy is made.
	        composerFrame.yuvBytes = frame.yuvBytes;

	        return composerFrame;
	    }
	}

	/**
	 * Draw requests go to the caller's canvas listener with the view id; false when none is set.
	 */
	public static class ComposerCanvasInputListener implements MediaComposer.OnCanvasInputTrackListener {
	    public final VideoPuzzleView.CanvasInputTrack track;

	    public ComposerCanvasInputListener(VideoPuzzleView view, VideoPuzzleView.CanvasInputTrack track) {
	        this.track = track;
	    }

	    @Override
	    public boolean onDraw(int trackID, Canvas canvas) {
	        MISOMediaPlayer.OnCanvasInputTrackListener canvasListener = track.canvasListener;
	        return null == canvasListener
	                ? false : canvasListener.onDraw(track.trackId, canvas);
	    }

	    @Override
	    public void onStart(int trackID) {

	    }

	    @Override
	    public void onStop(int trackID) {

	    }
	}

	/**
	 * Relays composer state to the caller on the main thread. Each callback builds a Handler on
	 * the main looper and sends an empty message; handleMessage runs the callback only for the
	 * same what code it was sent with. Track-level callbacks translate composer ids back to view
	 * tracks and are dropped for unknown ids.
	 */
	public static class ComposerStateForwarder implements MediaComposer.OnComposerStateListener {
	    public final VideoPuzzleView view;
	    public final VideoPuzzleView.OnComposerStateListener listener;

	    public ComposerStateForwarder(VideoPuzzleView view, VideoPuzzleView.OnComposerStateListener listener) {
	        this.view = view;
	        this.listener = listener;
	    }

	    // 所有回调均转到主线程通知
	    @Override
	    public void onFinish(final String path, final long timeUS) {
	        // Cleared here, before the listener check, so the view unlocks even with no listener.
	        view.recording.getAndSet(false);
	        if (null == listener) {
	            return;
	        }

	        new Handler(Looper.getMainLooper()) {
	            @Override
	            public void handleMessage(Message message) {
	                if (message != null) {
	                    VideoPuzzleView.OnComposerStateListener stateListener = ComposerStateForwarder.this.listener;
	                    if (stateListener != null && message.what == 9360) {
	                        stateListener.onFinish(path, timeUS);
	                    }
	                }
	            }
	        }.sendEmptyMessage(9360);
	    }

	    @Override
	    public void onInterrupt(final String path) {
	        view.recording.getAndSet(false);
	        if (null == listener) {
	            return;
	        }

	        new Handler(Looper.getMainLooper()) {
	            @Override
	            public void handleMessage(Message message) {
	                if (message != null) {
	                    VideoPuzzleView.OnComposerStateListener stateListener = ComposerStateForwarder.this.listener;
	                    if (stateListener != null && message.what == 9360) {
	                        stateListener.onInterrupt(path);
	                    }
	                }
	            }
	        }.sendEmptyMessage(9360);
	    }

	    /**
	     * Progress does not touch the recording flag.
	     */
	    @Override
	    public void onProgress(final String path, final long timeUS, final int progress) {
	        if (null == listener) {
	            return;
	        }

	        new Handler(Looper.getMainLooper()) {
	            @Override
	            public void handleMessage(Message message) {
	                if (message != null) {
	                    VideoPuzzleView.OnComposerStateListener stateListener = ComposerStateForwarder.this.listener;
	                    if (stateListener != null && message.what == 9360) {
	                        stateListener.onProgress(path, timeUS, progress);
	                    }
	                }
	            }
	        }.sendEmptyMessage(9360);
	    }

	    @Override
	    public void onStart(int trackID) {
	        // Looked up now, on the calling thread, so the posted callback uses the track resolved
	        // at this moment.
	        final VideoPuzzleView.MediaTrack track = findTrack(trackID);
	        if (null != listener && null != track) {
	            new Handler(Looper.getMainLooper()) {
	                @Override
	                public void handleMessage(Message message) {
	                    if (message != null) {
	                        VideoPuzzleView.OnComposerStateListener stateListener = ComposerStateForwarder.this.listener;
	                        if (stateListener != null && message.what == 9360) {
	                            stateListener.onStart(track.trackId);
	                        }
	                    }
	                }
	            }.sendEmptyMessage(9360);
	        }
	    }

	    @Override
	    public void onStart(final String path) {
	        if (null == listener) {
	            return;
	        }

	        new Handler(Looper.getMainLooper()) {
	            @Override
	            public void handleMessage(Message message) {
	                if (message != null) {
	                    VideoPuzzleView.OnComposerStateListener stateListener = ComposerStateForwarder.this.listener;
	                    if (stateListener != null && message.what == 9360) {
	                        stateListener.onStart(path);
	                    }
	                }
	            }
	        }.sendEmptyMessage(9360);
	    }

	    @Override
	    public void onStop(int trackID) {
	        final VideoPuzzleView.MediaTrack track = findTrack(trackID);
	        if (null != listener && null != track) {
	            new Handler(Looper.getMainLooper()) {
	                @Override
	                public void handleMessage(Message message) {
	                    if (message != null) {
	                        VideoPuzzleView.OnComposerStateListener stateListener = ComposerStateForwarder.this.listener;
	                        if (stateListener != null && message.what == 9360) {
	                            stateListener.onStop(track.trackId);
	                        }
	                    }
	                }
	            }.sendEmptyMessage(9360);
	        }
	    }

	    // 按合成器轨道号查找轨道
	    private VideoPuzzleView.MediaTrack findTrack(int trackID) {
	        view.trackLock.readLock().lock();
	        VideoPuzzleView.MediaTrack track = null;
	        try {
	            for (VideoPuzzleView.MediaTrack candidate : view.tracks) {
	                // Matches the composerTrackId values assigned by the last startProcess run.
	                if (null != candidate && candidate.composerTrackId == trackID) {
	                    track = candidate;
	                    break;
	                }
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        } finally {
	            view.trackLock.readLock().unlock();
	        }
	        return track;
	    }
	}
}
