/*
 * A layout that shows one camera feed chosen by the type of its CameraSource: an MJPEG stream, a
 * web page, a still image fetched with basic auth, an RTSP stream played through Vitamio, or a
 * device camera through CameraView. The caller sets the public feature flags and callbacks, then
 * calls initFromCameraSource, which wires the child views and, for device cameras, a single frame
 * processor and picture listener. start() and stop() then open and close the feed and toggle the
 * active flag that the frame workers check. Device-camera frames go to barcode decoding, periodic
 * bitmap delivery and face detection, each on its own worker thread guarded by a busy flag.
 * Captured pictures land in capturedBitmap and reach the caller through the capture, OK and retake
 * buttons as the CaptureMode directs.
 */
package com.leaf.cctv.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.media.FaceDetector;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.leaf.cctv.R;
import com.leaf.cctv.object.CameraSource;
import com.leaf.cctv.object.MjpegView;
import com.leaf.cctv.util.CctvUtils;
import com.leaf.common.LeafUI;
import com.leaf.common.LeafUtility;
import com.leaf.common.object.Base64;
import com.leaf.common.view.MyActivity;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.frame.Frame;
import com.otaliastudios.cameraview.frame.FrameProcessor;
import com.otaliastudios.cameraview.gesture.Gesture;
import com.otaliastudios.cameraview.gesture.GestureAction;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;

import java.nio.ByteBuffer;
import java.text.ParseException;
import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * Implements the Vitamio player and surface callbacks itself so start() can register this view as
 * the listener for each new RTSP player.
 */
public class CctvView extends RelativeLayout implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener,
		SurfaceHolder.Callback {
	
	/**
	 * Receives the decoded text of a barcode or QR code on the UI thread; a ParseException thrown
	 * here is caught and printed by the posting worker.
	 */
	public interface MyCameraQRCodeDetectedCallback {
		public void onDetectedQRCode(String qrcode) throws ParseException;
	}
	/**
	 * Gets an RGB_565 copy of the captured picture when OK is pressed; stop() runs right after it
	 * returns.
	 */
	public interface MyCameraOKButtonCallback {
		public void onGotBitmap(Bitmap bmp);
	}
	/**
	 * Called on a worker thread with a sampled camera frame converted to a bitmap, at most once
	 * per bitmapCallbackEveryMilliseconds plus conversion time.
	 */
	public interface MyCameraBitmapCallback {
		public void onGotBitmap(Bitmap bmp);
	}
	/**
	 * Called on the face worker thread with the rotated, mirrored RGB_565 frame in which a large
	 * enough face was found.
	 */
	public interface MyCameraFaceDetectionCallback {
		public void onGotFace(Bitmap bmp);
	}
	/**
	 * Runs before start() reopens the feed when retake is pressed.
	 */
	public interface MyCameraRetakeButtonCallback {
		public void onClick();
	}

	/**
	 * NoCaptureButton leaves the buttons hidden as initUI set them; NoCaptureButtonAutoCapture
	 * hides all three on start(); the two CaptureButton modes show only the capture button on
	 * start(). Every mode except NoCaptureButton swaps to OK and retake after a capture, and
	 * CaptureButtonConfirmImmediately then presses OK at once.
	 */
	public enum CaptureMode {
		NoCaptureButton,
		NoCaptureButtonAutoCapture,
		CaptureButtonNeedConfirm,
		CaptureButtonConfirmImmediately
	}

    /**
     * Used for toasts, sounds, runOnUiThread and as the Vitamio player context, so it must be set
     * through initFromCameraSource before start().
     */
    private MyActivity ctx;

	private View qrcodeAreaView;
	public View faceOverlayView;
	/**
	 * Counts face detections that passed the size test; nothing in this class resets it, so
	 * onGotFace fires at most once per view instance.
	 */
	private int faceCount = 0;
	
	public Button captureBtn;	
	public Button okBtn, retakeBtn;
	public CameraSource cameraSource;
	public MyCameraQRCodeDetectedCallback cameraQRCodeDetectedCallback;
	public MyCameraOKButtonCallback cameraOkBtnCallback;
	public MyCameraRetakeButtonCallback cameraRetakeBtnCallback;
	public MyCameraBitmapCallback cameraBitmapCallback;
	
	public MyCameraFaceDetectionCallback cameraFaceDetectionCallback;
	/**
	 * Guards so repeated initUI calls on the same view add the picture listener and the shared
	 * frame processor only once.
	 */
	public boolean cameraViewAddedCameraListener,cameraViewAddedFrameProcessor;
	public CameraView cameraView;
	
	/**
	 * True between start() and stop(); the frame workers and the picture listener drop work while
	 * it is false.
	 */
	public boolean active = false;
	public String myname = "";
	
	public CaptureMode showCaptureButtonMode = CaptureMode.NoCaptureButton;
	/**
	 * These flags are read in initUI, so for a webcam source they must be set before
	 * initFromCameraSource; a feature switched on later only takes effect if another feature
	 * already caused the frame processor to be added.
	 */
	public boolean qrCodeDecodingEnabled = false, showQrcodeAreaView = false,faceDetectionEnabled = false,faceMarkingEnabled = false;
	/**
	 * Four comma-separated numbers: height and width factors applied to the eyes distance, then x
	 * and y divisors applied to the face midpoint.
	 */
	public String faceMarkingAttribute = "";
	public int bitmapCallbackEveryMilliseconds = 0; // >0 means callback for each X milliseconds passed
	
	/**
	 * One busy flag per frame feature, set on the frame thread before a worker starts and cleared
	 * by that worker, so at most one worker per feature runs and frames arriving meanwhile are
	 * skipped.
	 */
	private boolean isProcessingFrameForQRCode;
	private boolean isProcessingFrameForBitmap;
	private boolean isProcessingFrameForFace;
	/**
	 * capturedBitmap holds the last picture from the capture button or picture listener until OK
	 * copies it; faceBitmap is scratch space for the face worker.
	 */
	private Bitmap capturedBitmap, faceBitmap;

	// falls back to zxing once Google Vision is found not operational
	private static boolean googleVisionReady = true;
	
	/*** ImageView Stuff Start ****/
	private WebView wv; // for iFrame webview
	/**
	 * Created only for mjpeg sources; null otherwise, which start() and stop() check.
	 */
	private MjpegView mv;
	private ImageView iv; // for image sources
	/*** ImageView Stuff End ****/
	
	/*** MediaPlayer (For RTSP Links ) Stuff Start ****/
	private SurfaceHolder holder; 
	/**
	 * Built anew on every RTSP start() and released by stop(); destroy() only drops the reference.
	 */
	private MediaPlayer mMediaPlayer;
	private SurfaceView mPreview;
	/**
	 * Set by the first RTSP error, real or forced by the timer in start(); nothing in this class
	 * clears it, so the local URL is tried at most once.
	 */
	private boolean rtspPlayerFailedUrl1 = false;
	/**
	 * Keeps the failure toast to a single showing per view.
	 */
	private boolean rtspPlayFailedToasted = false;
	/**
	 * On the first error, when a local URL exists, it replaces the main URL and the stream
	 * restarts; because localurl is then emptied, start() schedules no second timer and any
	 * further error only shows the toast. Without a local URL the first error goes straight to the
	 * toast.
	 */
	private MediaPlayer.OnErrorListener rtspError = new MediaPlayer.OnErrorListener() {			
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {			
			if (rtspPlayerFailedUrl1 == false) {
				rtspPlayerFailedUrl1 = true;
				if (cameraSource.localurl != null && cameraSource.localurl.length() > 0) {

					cameraSource.url = cameraSource.localurl;
					cameraSource.localurl = "";
					// When the 8-second check forces this path, stop() has already released it.
					if (active) mp.release();
					start();
				} else {
					if (rtspPlayFailedToasted == false) {
						LeafUtility.toast(ctx, R.string.video_failed_to_load);
					}
					rtspPlayFailedToasted = true;
				}
			} else {
				if (rtspPlayFailedToasted == false) {
					LeafUtility.toast(ctx, R.string.video_failed_to_load);
				}
				rtspPlayFailedToasted = true;
			}			
			return false;
		}
	};
	private int mVideoWidth;  
	private int mVideoHeight;  
	/**
	 * Playback starts only when both onPrepared and a nonzero onVideoSizeChanged have arrived, in
	 * either order; these two flags record each half.
	 */
	private boolean mIsVideoReadyToBePlayed = false;  
	private boolean mIsVideoSizeKnown = false;  
	/*** MediaPlayer (For RTSP Links ) Stuff End ****/
	
	public CctvView(Context context, AttributeSet attrs) {
		super(context, attrs);					
		// The inflated children become children of this view, which initUI relies on when it looks
		// them up by id.
		LayoutInflater inflater = (LayoutInflater) context
			      .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.cctv_view, this, true); // inflate into 'this'
	}
	
	public CctvView(Context ctx) {
		this(ctx, null);
	}
	
	public void initManually(MyActivity ctx, String type) {
		// Shortcut for sources that need no address or credentials, such as device cameras.
		initManually(ctx, type, "", "", "");
	}
	
	/**
	 * cred is expected as Base64 of user:pass; start() decodes it for image and RTSP sources.
	 */
	public void initManually(MyActivity ctx, String type, String url, String localurl, String cred) {
		CameraSource cs = new CameraSource();
		cs.type = type;
		cs.url = url;
		cs.localurl = localurl;
		cs.cred = cred;
		initFromCameraSource(ctx, cs);
	}
	
	/**
	 * Must run before start(); with a null source initUI does nothing, and start() and stop()
	 * return at once.
	 */
	public void initFromCameraSource(MyActivity ctx, CameraSource camSource) {
		this.ctx = ctx;
		this.cameraSource = camSource;
		initUI();
	}

	public void promptIfUnsupported(Runnable runIfUnsupported) {
		// The callback runs for a null source as well as for any type that initUI and start() do
		// not handle.
		if (cameraSource != null && (
				cameraSource.type.equals("mjpeg") 
			||	cameraSource.type.equals("iframe") 
			||	cameraSource.type.equals("image")
			|| 	cameraSource.type.equals("rtsp")
			|| 	cameraSource.type.startsWith("webcam"))) {
			// all supported
		} else if (runIfUnsupported != null) {
			runIfUnsupported.run();
		}
	}
		
	private void initUI() {
		
		if (cameraSource == null) {
			return;
		}

		captureBtn = (Button) findViewById(R.id.captureBtn);
		okBtn = (Button) findViewById(R.id.okBtn);
		retakeBtn = (Button) findViewById(R.id.retakeBtn);
		faceOverlayView = findViewById(R.id.faceRectangle);
		qrcodeAreaView = findViewById(R.id.qrcodeArea);
		// All three buttons start hidden; start() shows the capture button in the button modes.
		captureBtn.setVisibility(View.GONE);
		okBtn.setVisibility(View.GONE);
		retakeBtn.setVisibility(View.GONE);
		
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Only a live, unrecycled capture is handed over; the copy gives the callback
					// an RGB_565 bitmap of its own.
					if (cameraOkBtnCallback != null && capturedBitmap != null && capturedBitmap.isRecycled() == false) {
						LeafUtility.log(myname + ": CctvView okBtn clicked. capturedBitmap not null");

						Bitmap newBitmap = capturedBitmap.copy(Bitmap.Config.RGB_565, false);
						
						cameraOkBtnCallback.onGotBitmap(newBitmap);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Runs whether or not a bitmap was delivered, so pressing OK always ends the feed.
				stop();
			}
		});
		retakeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LeafUtility.log(myname + ": CctvView retakeBtn clicked");
				if (cameraRetakeBtnCallback != null) {
					cameraRetakeBtnCallback.onClick();
				}
				// start() reopens the feed and, in the button modes, shows the capture button
				// again in place of OK and retake.
				start();
			}
		});
		
		LeafUtility.log(myname + ": CctvView initUI()");
		if (cameraSource.type.equals("mjpeg")) {
			
			// The mjpeg container stays hidden in the layout until this branch makes it visible
			// and adds the player view.
			mv = new MjpegView(getContext());
			mv.setVisibility(View.VISIBLE);			
			
			((LinearLayout) findViewById(R.id.mjpegcontainer)).setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.mjpegcontainer)).addView(mv);
		} else if (cameraSource.type.equals("iframe")) {
			
			wv = (WebView) findViewById(R.id.webview);
			wv.setVisibility(View.VISIBLE);
			wv.getSettings().setJavaScriptEnabled(true);
			wv.getSettings().setLoadsImagesAutomatically(true);
			wv.getSettings().setDomStorageEnabled(true);
			wv.setWebChromeClient(new WebChromeClient());
			// Returning false from shouldOverrideUrlLoading keeps link navigation inside this
			// WebView instead of handing it to another app.
			wv.setWebViewClient(new WebViewClient() {
				
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					return false;
				}
			});
		} else if (cameraSource.type.equals("image")) {
			
			iv = (ImageView) findViewById(R.id.cctvimg);
			iv.setVisibility(View.VISIBLE);
			
			captureBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Nothing is captured until the image loader has set a drawable; the cast
					// expects a BitmapDrawable.
					if (iv.getDrawable() == null) {
						return;
					}

					// Copying detaches the capture from the drawable's own bitmap before stop().
					capturedBitmap = ((BitmapDrawable)iv.getDrawable()).getBitmap().copy(Bitmap.Config.RGB_565, false);
					
					stop();
					LeafUtility.log(myname + ": CctvView image onBitmapReady()");
				if (showCaptureButtonMode != CaptureMode.NoCaptureButton) 
					ctx.runOnUiThread(new Runnable() { public void run() {
						captureBtn.setVisibility(View.GONE);
						okBtn.setVisibility(View.VISIBLE);
						retakeBtn.setVisibility(View.VISIBLE);
					}});
						
				if (showCaptureButtonMode == CaptureMode.CaptureButtonConfirmImmediately) {
					// performClick runs the OK listener at once, delivering the bitmap and
					// stopping the feed.
					okBtn.performClick();
				}
				}
			});
		} else if (cameraSource.type.equals("rtsp")) {
			
			Vitamio.isInitialized(ctx);
			
			mPreview = (SurfaceView) findViewById(R.id.rtspSurfaceView);
			mPreview.setVisibility(View.VISIBLE);
		    	    
		    holder = mPreview.getHolder();
		    // This view receives the surface callbacks; the holder is handed to each player in
		    // start().
		    holder.addCallback(this);
		    holder.setFormat(PixelFormat.RGBA_8888);
		}
		else if (cameraSource.type.startsWith("webcam")) {
			Log.d("Webcam", "initUI: webcam detected");
			cameraView = (CameraView) findViewById(R.id.cameraView); 
			// Tapping the preview triggers autofocus.
			cameraView.mapGesture(Gesture.TAP, GestureAction.AUTO_FOCUS); 
			// The three feature blocks share one frame processor: whichever enabled feature comes
			// first adds it, and oneFrameProcessor checks every flag on each frame.
			if (qrCodeDecodingEnabled) {
				if (showQrcodeAreaView) {
					qrcodeAreaView.setVisibility(View.VISIBLE);
				} else {
					qrcodeAreaView.setVisibility(View.GONE);
				}
				if(!cameraViewAddedFrameProcessor) {
					cameraViewAddedFrameProcessor = true;
					cameraView.addFrameProcessor(new FrameProcessor() { public void process(Frame frame) {
						oneFrameProcessor(frame);					
					}});
				}
			}
			if (bitmapCallbackEveryMilliseconds > 0 && cameraBitmapCallback != null) {
				LeafUtility.log("CctvView initUI() bitmapCallbackEveryMilliseconds > 0 ");
				if(!cameraViewAddedFrameProcessor) {
					cameraViewAddedFrameProcessor = true;
					LeafUtility.log("CctvView initUI() bitmapCallbackEveryMilliseconds > 0 added FrameProcessor");
					cameraView.addFrameProcessor(new FrameProcessor() { public void process(Frame frame) {
						oneFrameProcessor(frame);					
					}});
				}
			}
			if (faceDetectionEnabled) {
				LeafUtility.log("CctvView initUI() FaceDetectionEnabled ");
				if(!cameraViewAddedFrameProcessor) {
					cameraViewAddedFrameProcessor = true;
					LeafUtility.log("CctvView initUI() FaceDetectionEnabled added FrameProcessor");
					cameraView.addFrameProcessor(new FrameProcessor() { public void process(Frame frame) {
						oneFrameProcessor(frame);
					}});
				}
			}
			
			
			if(!cameraViewAddedCameraListener) {
				cameraViewAddedCameraListener = true;
				// Handles pictures from the capture button; results arriving after stop() are
				// ignored.
				cameraView.addCameraListener(new CameraListener() {
					
					@Override
					public void onPictureTaken(PictureResult result) {
						if(!active) {
							LeafUtility.log(myname + ": CctvView onPictureTaken() not active return");
							return;
						}
						LeafUtility.log(myname + ": CctvView onPictureTaken()");
						super.onPictureTaken(result);
						// The camera is closed before decoding; decodeBitmap with zero sizes
						// decodes the full picture without subsampling.
						stop();

						byte[] data = result.getData();
						capturedBitmap = decodeBitmap(data, 0, 0);
					LeafUtility.log(myname + ": CctvView onPictureTaken webcam onBitmapReady()");
								if (showCaptureButtonMode != CaptureMode.NoCaptureButton) 
									ctx.runOnUiThread(new Runnable() { public void run() {
										captureBtn.setVisibility(View.GONE);
										okBtn.setVisibility(View.VISIBLE);
										retakeBtn.setVisibility(View.VISIBLE);
									}});
								
								if (showCaptureButtonMode == CaptureMode.CaptureButtonConfirmImmediately) {
									okBtn.performClick();
								}
							
						}
					});
				}
				
			cameraView.setVisibility(View.VISIBLE);
			captureBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The picture arrives later in the listener's onPictureTaken.
					cameraView.takePicture();
				}
			});
		}
	}

	/**
	 * Runs on CameraView's frame thread for every preview frame. Each section freezes the frame so
	 * its worker can read it after this method returns. A QR or bitmap section that is busy or
	 * inactive returns from the whole method, so a busy QR worker also skips the bitmap and face
	 * sections for that frame, and a busy bitmap worker skips face detection.
	 */
	private void oneFrameProcessor(Frame frame) {
		if (frame == null) {
			return;
		}
		if (qrCodeDecodingEnabled) {
			if (!active || isProcessingFrameForQRCode) {
				
				LeafUtility.log("oneFrameProcessor QRCodeDecodingEnabled callback got frame! but not active or isProcessingFrameForQRCode");
				return;
			} else {
				isProcessingFrameForQRCode = true;
				
				Frame frozen = frame.freeze();
				LeafUtility.log("oneFrameProcessor QRCodeDecodingEnabled callback got frame!");
				new Thread(new Runnable() {

					String result = null;

					@Override
					public void run() {
						result = detectQRCodeFromFrame(getContext(), 
								(byte[]) frozen.getData(), 
								frozen.getSize().getWidth(),
								frozen.getSize().getHeight()
								);					
						// An empty string counts as no result, so the worker pauses 500 ms before
						// allowing the next attempt; a hit clears the busy flag at once.
						if (result != null && result.length() > 0 && cameraQRCodeDetectedCallback != null) {
											
							LeafUtility.log(myname + ": CctvView found bar/QRCode = " + result);
							LeafUtility.playSoundEffect(ctx, R.raw.scanned_beep);										
							// View.post moves the callback onto the UI thread.
							post(new Runnable() { public void run() {
								try {
									cameraQRCodeDetectedCallback.onDetectedQRCode(result);
								} catch (ParseException e) {
									e.printStackTrace();
								}
							}});
							
							isProcessingFrameForQRCode = false;
						} 
						else {
							try {
								Thread.sleep(500);
							} catch (Exception e) {
								e.printStackTrace();
							}
							isProcessingFrameForQRCode = false;
						}
					}
					
				}).start();
			}
		}

		if (bitmapCallbackEveryMilliseconds > 0) {
			if (active == false || isProcessingFrameForBitmap == true) {
				return;
			}
			else {
				Frame frozen = frame.freeze();
				isProcessingFrameForBitmap = true;
				
				LeafUtility.log("oneFrameProcessor bitmapCallbackEveryMilliseconds callback got frame!");
				new Thread(new Runnable() {
									
					@Override
					public void run() {	
						// The callback is invoked here on the worker thread, not the UI thread.
						if (cameraBitmapCallback != null) {
							cameraBitmapCallback.onGotBitmap(
									CctvUtils.convertCameraFrameToBitmap(frozen));
						}
						
						try {
							// Sleeping before clearing the busy flag spaces deliveries: with 1000,
							// frames are converted at most about once a second plus conversion
							// time.
							Thread.sleep(bitmapCallbackEveryMilliseconds);
						} catch (Exception e) {
							e.printStackTrace();
						}
						isProcessingFrameForBitmap = false;
						
					}
					
				}).start();
			}
		}
		if (faceDetectionEnabled){

			LeafUtility.log("oneFrameProcessor FaceDetectionEnabled callback got frame! (1)");
			if (active == false || isProcessingFrameForFace == true) {
				// busy or inactive, skip this frame
			}
			else {
			Frame f = frame.freeze();
				isProcessingFrameForFace = true;
				LeafUtility.log("oneFrameProcessor FaceDetectionEnabled callback got frame! (2)");
			new Thread(new Runnable() {

				@Override
				public void run() {
					// A null conversion clears the busy flag and ends the attempt without the
					// usual pause.
					faceBitmap = CctvUtils.convertCameraFrameToBitmap(f);
					if(faceBitmap ==null) {
						isProcessingFrameForFace = false;

						return;
					}
					// The frame is rotated by 90 degrees and then mirrored horizontally by
					// preScale(-1, 1), so face coordinates refer to this transformed image.
					faceBitmap = LeafUI.getRotatedBitmap(faceBitmap, 90);
						LeafUtility.log("faceBitmap=" + faceBitmap);
					Matrix matrix = new Matrix();
					matrix.preScale(-1,1);
					faceBitmap = Bitmap.createBitmap(faceBitmap,0,0,faceBitmap.getWidth(),faceBitmap.getHeight(),matrix,true);
					// android.media.FaceDetector accepts only RGB_565 bitmaps, and is set up here
					// to report at most one face.
					Bitmap bitmap565 = faceBitmap.copy(Bitmap.Config.RGB_565,true);
					FaceDetector faceDetector = new FaceDetector(bitmap565.getWidth(), bitmap565.getHeight(),1);
					FaceDetector.Face[] faces = new FaceDetector.Face[1];
					int foundFaces = faceDetector.findFaces(bitmap565, faces);

					// A face counts only if its eyes are at least 47 pixels apart in the
					// transformed bitmap, which screens out small or distant faces.
					if (foundFaces > 0 && cameraFaceDetectionCallback != null && faces[0].eyesDistance() >= 47)
					{
								if(faceMarkingEnabled){
									ctx.runOnUiThread(new Runnable() {
										@Override
										public void run() {

											// faceMarkingAttribute must hold four numbers. Example
											// with 3,2,1.5,1.5, eyes 60 pixels apart and midpoint
											// (300, 450): the overlay becomes 180 high and 120
											// wide, with leftMargin 200 and topMargin 300.
											String[] separated = faceMarkingAttribute.split(",");
											FaceDetector.Face trackedFace = faces[0];
											PointF centerPoint = new PointF();
											trackedFace.getMidPoint(centerPoint);
											float faceWidth = trackedFace.eyesDistance();
											RelativeLayout.LayoutParams newParams = (RelativeLayout.LayoutParams) faceOverlayView.getLayoutParams();
											newParams.height = (int) (Float.parseFloat(separated[0]) * faceWidth);
											newParams.width = (int) (Float.parseFloat(separated[1]) * faceWidth);
											newParams.topMargin = (int) (centerPoint.y / Float.parseFloat(separated[3]));
											newParams.leftMargin = (int) (centerPoint.x / Float.parseFloat(separated[2]));
											faceOverlayView.setLayoutParams(newParams);
											faceOverlayView.requestLayout();
											faceOverlayView.setVisibility(View.VISIBLE);
											Log.d("FaceMark","Face Position: "+centerPoint.x + "|" + centerPoint.y + "|" + faceWidth);
										}
									});
								}
								// only the second qualifying detection is reported
								if(faceCount == 1) {
										cameraFaceDetectionCallback.onGotFace(bitmap565);
									}
									faceCount++;

					}else{
						// Without a qualifying face the overlay is hidden; INVISIBLE keeps its
						// layout space.
						post(new Runnable() { public void run() {
							faceOverlayView.setVisibility(View.INVISIBLE);
						}});
					}
					try {
						// The 500 ms pause limits face detection to about two attempts per second
						// plus processing time.
						Thread.sleep(500);
					} catch (Exception e) {
						e.printStackTrace();
					}
					isProcessingFrameForFace = false;
				}
			}).start();
		}}
	}
	
	/**
	 * Returns the text of the first barcode found, or an empty string when none is found or
	 * decoding fails. While googleVisionReady is true, a new Google Vision detector is built and
	 * released on each call; the first call where it is not operational or fails to build switches
	 * the whole process to zxing for good through the static flag.
	 */
	public static String detectQRCodeFromFrame(Context ctx, byte[] data, int width, int height) {
			String result = "";
			BarcodeDetector detector = null;
			if (googleVisionReady) {
				try {
					detector =
						    new BarcodeDetector.Builder(ctx)
						        .setBarcodeFormats(Barcode.ALL_FORMATS)
						        .build();
					googleVisionReady = detector.isOperational();
				} catch (Exception e) {
					googleVisionReady = false;
				}
			}
			if (googleVisionReady) {
				try {
					com.google.android.gms.vision.Frame frame = new com.google.android.gms.vision.Frame.Builder()
							.setImageData(ByteBuffer.wrap(data), width, height, ImageFormat.NV21).build();
					SparseArray<Barcode> barcodes = detector.detect(frame);
					LeafUtility.log("google vision detected bar/qr count = " + barcodes.size());
					if (barcodes.size() > 0) {
							Barcode barcode = barcodes.valueAt(0); // only 1 is enough
							result = barcode.displayValue;							
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					detector.release();
				}
			} else {	
				LeafUtility.log("google vision not working, use zxing");
				Bitmap detectQRCodeBitmap = 
				CctvUtils.convertFrameByteArrayToBitmap(data, width, height);
				if (detectQRCodeBitmap == null) { return ""; }			
				// zxing tries the frame rotated by 90 degrees first, then, after resetting the
				// reader, the unrotated frame.
				Bitmap b2 = LeafUI.getRotatedBitmap(detectQRCodeBitmap, 90);
				BinaryBitmap bitmap = CctvUtils.convertBitmapToBinaryBitmap(detectQRCodeBitmap);
				BinaryBitmap bitmap2 = CctvUtils.convertBitmapToBinaryBitmap(b2);
				Reader reader = new MultiFormatReader();
				try {
					Result scanResult = reader.decode(bitmap2, getDecodeHintsMap());
					result = scanResult.getText();
				} catch (Exception e) {
					e.printStackTrace();
					try {
						reader.reset();
						Result scanResult = reader.decode(bitmap, getDecodeHintsMap());
						result = scanResult.getText();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				} finally {
					reader.reset();
				}
			}
		return result;
	}
	
	public CameraView getCameraViewObject() {
		return cameraView;
	}
	
	/**
	 * Zero or negative sizes mean no limit; with both unlimited the picture is decoded at full
	 * size in one pass. Otherwise a first pass reads only the bounds, computeSampleSize picks a
	 * power-of-two factor, and a second pass decodes the reduced bitmap. This class only uses the
	 * 0, 0 form.
	 */
	private Bitmap decodeBitmap(byte[] data, int outWidth, int outHeight) {
		if (outWidth <= 0) { outWidth = Integer.MAX_VALUE; }
		if (outHeight <= 0) { outHeight = Integer.MAX_VALUE; }
		Bitmap b = null;
		if (outWidth >= Integer.MAX_VALUE && outHeight >= Integer.MAX_VALUE) {
			b = BitmapFactory.decodeByteArray(data, 0, data.length);
		} else {
		
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			options.inSampleSize = computeSampleSize(options.outWidth, options.outHeight, outWidth, outHeight);
		    options.inJustDecodeBounds = false;
		    b = BitmapFactory.decodeByteArray(data, 0, data.length, options);	    
		}
		return b;
	}
	
	/**
	 * Doubles the factor until both reduced sides fall below the requested ones. Example: a 4000
	 * by 3000 picture with a 1000 by 1000 request goes 1, 2, 4, 8, because at 4 the width is still
	 * exactly 1000; at 8 it is 500 by 375, so 8 is returned.
	 */
	private int computeSampleSize(int outWidth, int outHeight, int reqWidth, int reqHeight) {
	    int inSampleSize = 1;
	    
	    if (outHeight > reqHeight || outWidth > reqWidth) {
	        while ((outHeight / inSampleSize) >= reqHeight	                
	                || (outWidth / inSampleSize) >= reqWidth
	                ) {
	            inSampleSize *= 2;
	        }
	    }
		return inSampleSize;
	}
	
	/** qrcode stuff start **/
	public static Map<DecodeHintType,Object> getDecodeHintsMap() {
		// Hints for the zxing fallback: TRY_HARDER trades speed for accuracy, and decoding is
		// limited to QR and seven linear formats.
		Map<DecodeHintType,Object> decodeHints = new EnumMap<DecodeHintType,Object>(DecodeHintType.class);
		decodeHints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);			
		Vector<BarcodeFormat> decodeFormats;
		decodeFormats = new Vector<BarcodeFormat>();
		decodeFormats.add(BarcodeFormat.QR_CODE);
		decodeFormats.add(BarcodeFormat.CODE_128);
		decodeFormats.add(BarcodeFormat.CODE_39);
		decodeFormats.add(BarcodeFormat.CODE_93);
		decodeFormats.add(BarcodeFormat.EAN_8);
		decodeFormats.add(BarcodeFormat.EAN_13);
		decodeFormats.add(BarcodeFormat.UPC_E);
		decodeFormats.add(BarcodeFormat.UPC_A);		
		decodeHints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);		
		return decodeHints;
	}	
	/** qrcode stuff end **/
	
	public void start() {
		if (cameraSource == null) {
			return;
		}
        LeafUtility.log(myname + ": CctvView start()");
		// Set before the feed opens so the frame workers and the picture listener accept work as
		// soon as frames arrive.
		active = true;
		
		if (cameraSource.type.equals("mjpeg") && mv != null) {
			CctvUtils.loadMotionJpegToMjpegViewAsync(ctx, mv, cameraSource.url, cameraSource.localurl, cameraSource.cred);
		} else if (cameraSource.type.equals("iframe") && wv != null) {		
			
			LeafUtility.log(myname + ": iframe url=" + cameraSource.url + ";");
			wv.loadUrl(cameraSource.url);			
		} else if (cameraSource.type.equals("image") && iv != null) {
			int scaleType = 2;
			if (LeafUtility.api11above()) {
				scaleType = 0;
			}
			// Clears the stop marker that stop() puts in the tag.
			iv.setTag(null);
			
			String user = "", pass = "";
			// cred holds Base64 of user:pass; without a colon, or when decoding fails, the image
			// is fetched with empty credentials.
			if (cameraSource.cred.length() > 0) {

			    try {
					String c = new String(Base64.decode(cameraSource.cred), "UTF-8");
					if (c.contains(":")) {
						String[] s = c.split(":");
						user = s[0];
						pass = s[1];
					}
				} catch (Exception e) {
					e.printStackTrace();
				}			   
			}
			
			LeafUI.loadPhotoWithAuthToImageViewAsync(ctx, cameraSource.url, cameraSource.localurl, true, user, pass, iv, LeafUI.getScreenWidth(ctx), 
					LeafUI.getScreenHeight(ctx), scaleType
					);
		} else if (cameraSource.type.equals("rtsp")) {
			
			String playUrl = cameraSource.url;
			if (cameraSource.cred != null && cameraSource.cred.length() > 0) {

				try {
					String c = new String(Base64.decode(cameraSource.cred), "UTF-8");
					playUrl = playUrl.replace("rtsp://", "rtsp://" + c + "@");
				} catch (Exception e) {
					e.printStackTrace();
				}			   
			}			
			
			try {
				mMediaPlayer = new MediaPlayer(ctx);  
	    	    mMediaPlayer.setDataSource(playUrl);
		    	    
	    	    mMediaPlayer.setDisplay(holder);  
	    	    mMediaPlayer.setOnBufferingUpdateListener(this);  
	    	    mMediaPlayer.setOnCompletionListener(this);  
	    	    mMediaPlayer.setOnPreparedListener(this);  
	    	    mMediaPlayer.setOnVideoSizeChangedListener(this);
	    	    mMediaPlayer.setOnErrorListener(rtspError);
	    	    mMediaPlayer.prepareAsync(); // prepare asynchronously to not block main thread  
	    	    
	    	    if (cameraSource.localurl != null && cameraSource.localurl.length() > 0) {
	    	    	
		    	    // If the main URL has not raised an error within 8 seconds, the timer stops
		    	    // the player and calls the error listener itself, which switches to the local
		    	    // URL; this happens whether or not the main URL is already playing.
		    	    getHandler().postDelayed(new Runnable() { public void run() {
		    	    	
		    	    	if (mMediaPlayer != null && 
		    	    			cameraSource.localurl != null && cameraSource.localurl.length() > 0 &&
		    	    			rtspPlayerFailedUrl1 == false) {
		    	    		
		    	    		stop();
		    	    		rtspError.onError(mMediaPlayer, 0, 0);
		    	    	}
		    	    }}, 8000);
	    	    }
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
		else if (cameraSource.type.startsWith("webcam")) {

			if (cameraSource.type.startsWith("webcam@")) {
				// webcam@N forces camera index N; text that is not a number gives -1.
				int deviceIndex = LeafUtility.parseIntOrDefault(cameraSource.type.replace("webcam@", ""), -1);			
				cameraView.setForceCameraIndex(deviceIndex);
				
			} else {
				// webcam.1 selects the front camera, any other webcam type the back one.
				if (cameraSource.type.equals("webcam.1")) {					
					cameraView.setFacing(Facing.FRONT);
				} else {
					cameraView.setFacing(Facing.BACK);
				}
			}
			
			// -1 leaves the orientation to CameraView.
			if (cameraSource.orientation != -1) {
				cameraView.setForceCameraOrientation(cameraSource.orientation);
			}
			cameraView.open();
		}

		if (showCaptureButtonMode == CaptureMode.NoCaptureButtonAutoCapture) {
			captureBtn.setVisibility(View.GONE);
			okBtn.setVisibility(View.GONE);
			retakeBtn.setVisibility(View.GONE);
		} 
		
		else if (showCaptureButtonMode != CaptureMode.NoCaptureButton) {
			captureBtn.setVisibility(View.VISIBLE);
			okBtn.setVisibility(View.GONE);
			retakeBtn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Only the retake button is shown; the capture and OK buttons keep their state.
	 */
	public void showRetakeButton() {
		if (showCaptureButtonMode != CaptureMode.NoCaptureButton) {
			retakeBtn.setVisibility(View.VISIBLE);
		}
	}
	
	public void stop() {
		if (cameraSource == null) {
			return;
		}
        
		LeafUtility.log(myname + ": CctvView stop()");
		active = false;
				
		if (cameraSource.type.equals("mjpeg") && mv != null) {
			try {
				mv.stopPlayback();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
		else if (cameraSource.type.equals("iframe") && wv != null) {
			// nothing to stop for an iframe
		} 
		else if (cameraSource.type.equals("image") && iv != null) {			
			iv.setTag("stop");
		} 
		else if (cameraSource.type.equals("rtsp") && mMediaPlayer != null) {
			// The released player is not reused; start() always builds a new one.
			mMediaPlayer.release();
		} 
		else if (cameraSource.type.startsWith("webcam")) {
			cameraView.close();
		}
		
		if (showCaptureButtonMode != CaptureMode.NoCaptureButton) {
			captureBtn.setVisibility(View.GONE);
			okBtn.setVisibility(View.GONE);
			retakeBtn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Unlike stop(), it does not release the RTSP player or stop the MJPEG view; it only drops
	 * their references.
	 */
	public void destroy() {
		
		active = false;
		mv = null;
		mMediaPlayer = null;
		if (cameraView != null) {
			cameraView.destroy();
		}		
		System.gc();	
	}
	
	/** rtsp stuff start **/
	
	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		
	}
	
	@Override
	public void onBufferingUpdate(MediaPlayer arg0, int percent) {
		
	}

	@Override
	public void onCompletion(MediaPlayer arg0) {
		
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		LeafUtility.log(myname + ": onVideoSizeChanged called");  
		
		// Zero sizes are ignored, so playback waits for a later call with a real size.
		if (width == 0 || height == 0) {
			LeafUtility.log(myname + ": invalid video width(" + width + ") or height(" + height + ")");
			return;  
		}  
		mIsVideoSizeKnown = true;  
		mVideoWidth = width;  
		mVideoHeight = height;  
		
		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {  
			startVideoPlayback();  
		}		
	}
	
	@Override
	public void onPrepared(MediaPlayer mediaplayer) {
		 LeafUtility.log(myname + ": onPrepared called");  
		 mIsVideoReadyToBePlayed = true;  
		 if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {  
		     startVideoPlayback();  
		 }  
	}
	
	private void startVideoPlayback() {  
		 // Sizing the surface to the video's own dimensions before starting makes the stream
		 // render at its native size.
		 holder.setFixedSize(mVideoWidth, mVideoHeight);  
		 mMediaPlayer.start();  		 
	}
	/** rtsp stuff end **/
}
