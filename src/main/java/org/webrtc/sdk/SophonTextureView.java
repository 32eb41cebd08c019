/*
 * A TextureView that passes its SurfaceTexture lifecycle to a native renderer and to an optional
 * Java listener. When the texture becomes available it wraps it in a Surface and notifies the
 * native side through the handle mNative; size changes and destruction take the same path.
 * Listener calls depend on the isAddDisplayWindow flag in the shared view status. Creation fires
 * only while the flag is false and then sets it, size changes fire only while it is true, and
 * destruction fires while it is true and clears it. mNativeLock guards the handle and native
 * calls, while mLock guards the listener and status; each listener call gets a copy made under
 * mLock and runs after the lock is released.
 */
package org.webrtc.sdk;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.alivc.rtc.AliRtcEngine;
import com.alivc.rtc.AlivcLog;
import com.alivc.rtc.NativeLibraryLoader;

import java.lang.ref.WeakReference;

import org.webrtc.model.SophonViewStatus;

public class SophonTextureView extends TextureView implements TextureView.SurfaceTextureListener, IVideoRenderSink {

    private static final String TAG = "SophonTextureView";

    /**
     * Wraps the current SurfaceTexture from availability until destruction; null outside that
     * span.
     */
    private Surface mSurface = null;
    /**
     * Last size sent to the native side; destruction resets it to zero.
     */
    private int mWidth = 0;
    private int mHeight = 0;
    private boolean isCreate;
    /**
     * Guards surfaceChange and sophonViewStatus.
     */
    private final Object mLock = new Object();
    private SophonSurfaceChange surfaceChange;
    private SophonViewStatus sophonViewStatus;
    /**
     * Guards mNative and every native notification.
     */
    private final Object mNativeLock = new Object();
    /**
     * Native renderer handle passed to every native call; it starts at 0 and is written through
     * setNative.
     */
    private long mNative = 0;
    public SophonTextureView(Context context) {
        super(context);
        // The native library is loaded before any surface callback can reach the native methods.
        if (!NativeLibraryLoader.loaded) {
            NativeLibraryLoader.load(context, "");
        }
        // The view listens to its own texture, so the lifecycle methods below run on this view's
        // texture events.
        setSurfaceTextureListener(this);
        AlivcLog.i(TAG,"[SophonTextureView:" + this + "] ctor");
    }

    /**
     * Taking mNativeLock means the handle cannot change while a native notification is running.
     */
    private void setNative(long nativeId) {
        synchronized (mNativeLock) {
            mNative = nativeId;
        }
    }

    @Override
    public Surface getSurface() {
        return mSurface;
    }

    @Override
    public boolean isCreate() {
        return isCreate;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // A Surface is created only when none exists, so a repeated availability callback keeps
        // the same Surface.
        if (mSurface == null) {
            mSurface = new Surface(surface);
        }
        mWidth = width;
        mHeight = height;
        isCreate = true;
        // Both created and changed are sent, so the native side learns the initial size at once.
        synchronized (mNativeLock) {
            AlivcLog.i(TAG,"[SophonTextureView:" + this + "] [Native:" + mNative + "] onSurfaceTextureAvailable surface " + mSurface
                    + " width " + mWidth + " height " + mHeight);
            // 将Java层的Surface传递给Native层
            nativeNotifySurfaceCreated(mNative, mSurface);
            nativeNotifySurfaceChanged(mNative, mSurface, mWidth, mHeight);
        }
        // 通知Java层的其他组件
        SophonViewStatus sophonViewStatusCopy = null;
        SophonSurfaceChange sophonSurfaceChangeCopy = null;
        // The status is copied under mLock and the listener is called after the lock is released.
        // The listener therefore runs without mLock held and sees a snapshot that later status
        // updates cannot alter.
        synchronized (mLock) {
            try {
                boolean isAddDisplayWindow = sophonViewStatus != null && sophonViewStatus.isAddDisplayWindow;
                AlivcLog.i(TAG, "surfaceCreated " + mSurface + " sophonSurfaceChange is " + surfaceChange);
                // The copy is made only while the flag is still false, and it keeps that false
                // value, which the check after the lock requires.
                if (surfaceChange != null && sophonViewStatus != null && !isAddDisplayWindow) {
                    sophonViewStatusCopy = new SophonViewStatus();
                    sophonViewStatusCopy.setAddDisplayWindow(sophonViewStatus.isAddDisplayWindow);
                    sophonViewStatusCopy.setWidth(sophonViewStatus.width);
                    sophonViewStatusCopy.setHeight(sophonViewStatus.height);
                    sophonViewStatusCopy.setUid(sophonViewStatus.uId);
                    sophonViewStatusCopy.setVideoTrack(sophonViewStatus.videoTrack);
                    sophonViewStatusCopy.flip = sophonViewStatus.flip;
                    // The copy gets a new weak reference to the same view, and only while that
                    // view is still reachable.
                    if (sophonViewStatus.view != null && sophonViewStatus.view.get() != null) {
                        sophonViewStatusCopy.view = new WeakReference<>(sophonViewStatus.view.get());
                    }
                    // The canvas is copied field by field into a new object, so the listener's
                    // status does not share the original canvas instance.
                    AliRtcEngine.AliRtcVideoCanvas videoCanvas = new AliRtcEngine.AliRtcVideoCanvas();
                    videoCanvas.textureId = sophonViewStatus.videoCanvas.textureId;
                    videoCanvas.textureWidth = sophonViewStatus.videoCanvas.textureWidth;
                    videoCanvas.textureHeight = sophonViewStatus.videoCanvas.textureHeight;
                    videoCanvas.sharedContext = sophonViewStatus.videoCanvas.sharedContext;
                    videoCanvas.renderMode = sophonViewStatus.videoCanvas.renderMode;
                    videoCanvas.mirrorMode = sophonViewStatus.videoCanvas.mirrorMode;
                    videoCanvas.rotationMode = sophonViewStatus.videoCanvas.rotationMode;
                    videoCanvas.enableBeauty = sophonViewStatus.videoCanvas.enableBeauty;
                    videoCanvas.backgroundColor = sophonViewStatus.videoCanvas.backgroundColor;
                    videoCanvas.view = sophonViewStatus.videoCanvas.view;
                    sophonViewStatusCopy.setVideoCanvas(videoCanvas);
                }
                // Setting the flag marks the display window as added. A repeated availability
                // callback then does not fire onsurfaceCreated again until destruction clears the
                // flag.
                if (sophonViewStatus != null && !isAddDisplayWindow) {
                    sophonViewStatus.setAddDisplayWindow(true);
                }
                sophonSurfaceChangeCopy = surfaceChange;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (sophonSurfaceChangeCopy != null && sophonViewStatusCopy != null && !sophonViewStatusCopy.isAddDisplayWindow) {
            // Passes the view's laid-out size from getWidth and getHeight, not the texture size
            // this method received.
            sophonSurfaceChangeCopy.onsurfaceCreated(mSurface, getWidth(), getHeight(), sophonViewStatusCopy);
        } else {
            AlivcLog.i(TAG,"surfaceCreated,Surface:" + mSurface+" sophonSurfaceChange is:"+ surfaceChange);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // Only a real size change is forwarded; a repeat of the current width and height does
        // nothing.
        if (mWidth != width || mHeight != height) {
            mWidth = width;
            mHeight = height;
            synchronized (mNativeLock) {
                AlivcLog.i(TAG,"[SophonTextureView:" + this + "] [Native:" + mNative + "] onSurfaceTextureAvailable surface " + mSurface
                        + " width " + mWidth + " height " + mHeight);
                nativeNotifySurfaceChanged(mNative, mSurface, mWidth, mHeight);
            }
            SophonViewStatus sophonViewStatusCopy = null;
            SophonSurfaceChange sophonSurfaceChangeCopy = null;
            synchronized (mLock) {
                AlivcLog.i(TAG,"surfaceChanged " + mSurface + " sophonSurfaceChange is " + surfaceChange);
                try {
                    boolean isAddDisplayWindow = sophonViewStatus != null && sophonViewStatus.isAddDisplayWindow;
                    // Size changes reach the listener only after creation has set the flag.
                    if (surfaceChange != null && sophonViewStatus != null && isAddDisplayWindow) {
                        sophonViewStatusCopy = new SophonViewStatus();
                        sophonViewStatusCopy.setAddDisplayWindow(sophonViewStatus.isAddDisplayWindow);
                        sophonViewStatusCopy.setWidth(sophonViewStatus.width);
                        sophonViewStatusCopy.setHeight(sophonViewStatus.height);
                        sophonViewStatusCopy.setUid(sophonViewStatus.uId);
                        sophonViewStatusCopy.setVideoTrack(sophonViewStatus.videoTrack);
                        sophonViewStatusCopy.flip = sophonViewStatus.flip;
                        if (sophonViewStatus.view != null && sophonViewStatus.view.get() != null) {
                            sophonViewStatusCopy.view = new WeakReference<>(sophonViewStatus.view.get());
                        }
                        AliRtcEngine.AliRtcVideoCanvas videoCanvas = new AliRtcEngine.AliRtcVideoCanvas();
                        videoCanvas.textureId = sophonViewStatus.videoCanvas.textureId;
                        videoCanvas.textureWidth = sophonViewStatus.videoCanvas.textureWidth;
                        videoCanvas.textureHeight = sophonViewStatus.videoCanvas.textureHeight;
                        videoCanvas.sharedContext = sophonViewStatus.videoCanvas.sharedContext;
                        videoCanvas.renderMode = sophonViewStatus.videoCanvas.renderMode;
                        videoCanvas.mirrorMode = sophonViewStatus.videoCanvas.mirrorMode;
                        videoCanvas.rotationMode = sophonViewStatus.videoCanvas.rotationMode;
                        videoCanvas.enableBeauty = sophonViewStatus.videoCanvas.enableBeauty;
                        videoCanvas.backgroundColor = sophonViewStatus.videoCanvas.backgroundColor;
                        videoCanvas.view = sophonViewStatus.videoCanvas.view;
                        sophonViewStatusCopy.setVideoCanvas(videoCanvas);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sophonSurfaceChangeCopy = surfaceChange;
            }
            if (sophonSurfaceChangeCopy != null && sophonViewStatusCopy != null && sophonViewStatusCopy.isAddDisplayWindow) {
                // Passes the new texture size, which equals the mWidth and mHeight just stored.
                sophonSurfaceChangeCopy.onSurfaceChange(mSurface, width, height, sophonViewStatusCopy);
            }
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The native side is told before the Surface is released, so it still receives the live
        // Surface.
        synchronized (mNativeLock) {
            AlivcLog.i(TAG,"[SophonTextureView:" + this + "] [Native:" + mNative + "] onSurfaceTextureAvailable surface " + mSurface
                    + " width " + mWidth + " height " + mHeight);
            nativeNotifySurfaceDestroyed(mNative, mSurface);
        }
        isCreate = false;
        if (mSurface != null) {
            AlivcLog.i(TAG,"onSurfaceTextureDestroyed mSurface is:"+mSurface);
            // The Surface is released and cleared before the listener runs, so onSurfaceDestroyed
            // receives null as its surface.
            mSurface.release();
            mSurface = null;
        }
        SophonViewStatus sophonViewStatusCopy = null;
        SophonSurfaceChange sophonSurfaceChangeCopy = null;
        synchronized (mLock) {
            try {
                boolean isAddDisplayWindow = sophonViewStatus != null && sophonViewStatus.isAddDisplayWindow;
                AlivcLog.i(TAG, "surfaceDestroyed listener is " + surfaceChange);
                if (surfaceChange != null && sophonViewStatus != null && isAddDisplayWindow) {
                    sophonViewStatusCopy = new SophonViewStatus();
                    sophonViewStatusCopy.setAddDisplayWindow(sophonViewStatus.isAddDisplayWindow);
                    sophonViewStatusCopy.setWidth(sophonViewStatus.width);
                    sophonViewStatusCopy.setHeight(sophonViewStatus.height);
                    sophonViewStatusCopy.setUid(sophonViewStatus.uId);
                    sophonViewStatusCopy.setVideoTrack(sophonViewStatus.videoTrack);
                    sophonViewStatusCopy.flip = sophonViewStatus.flip;
                    if (sophonViewStatus.view != null && sophonViewStatus.view.get() != null) {
                        sophonViewStatusCopy.view = new WeakReference<>(sophonViewStatus.view.get());
                    }
                    AliRtcEngine.AliRtcVideoCanvas videoCanvas = new AliRtcEngine.AliRtcVideoCanvas();
                    videoCanvas.textureId = sophonViewStatus.videoCanvas.textureId;
                    videoCanvas.textureWidth = sophonViewStatus.videoCanvas.textureWidth;
                    videoCanvas.textureHeight = sophonViewStatus.videoCanvas.textureHeight;
                    videoCanvas.sharedContext = sophonViewStatus.videoCanvas.sharedContext;
                    videoCanvas.renderMode = sophonViewStatus.videoCanvas.renderMode;
                    videoCanvas.mirrorMode = sophonViewStatus.videoCanvas.mirrorMode;
                    videoCanvas.rotationMode = sophonViewStatus.videoCanvas.rotationMode;
                    videoCanvas.enableBeauty = sophonViewStatus.videoCanvas.enableBeauty;
                    videoCanvas.backgroundColor = sophonViewStatus.videoCanvas.backgroundColor;
                    videoCanvas.view = sophonViewStatus.videoCanvas.view;
                    sophonViewStatusCopy.setVideoCanvas(videoCanvas);
                }
                // Clearing the flag lets the next availability callback fire onsurfaceCreated
                // again.
                if (sophonViewStatus != null && isAddDisplayWindow) {
                    sophonViewStatus.setAddDisplayWindow(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            sophonSurfaceChangeCopy = surfaceChange;
        }
        if (sophonSurfaceChangeCopy != null && sophonViewStatusCopy != null && sophonViewStatusCopy.isAddDisplayWindow) {
            AlivcLog.i(TAG,"surfaceDestroyed listener is "+ sophonSurfaceChangeCopy);
            sophonSurfaceChangeCopy.onSurfaceDestroyed(mSurface, sophonViewStatusCopy);
        }
        // Zeroed so that no stale size is kept after the texture is gone.
        mWidth = 0;
        mHeight = 0;
        // Returning true tells TextureView to release the SurfaceTexture itself, and nothing may
        // render into it after this call.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        
    }

    /**
     * After removal, surface events still reach the native side and still toggle the status flag,
     * but no listener is called.
     */
    @Override
    public void removeListener() {
        synchronized (mLock) {
            if (surfaceChange != null) {
                surfaceChange = null;
            }
        }
    }

    @Override
    public void setListener(SophonSurfaceChange sophonSurfaceChange) {
        // Replaces any earlier listener; the next lifecycle event reads it under mLock.
        synchronized (mLock) {
            this.surfaceChange = sophonSurfaceChange;
        }
    }

    @Override
    public void setSophonViewStatus(SophonViewStatus sophonViewStatus) {
        // The status object is kept by reference, and the lifecycle methods change its
        // isAddDisplayWindow flag in place.
        synchronized (mLock) {
            this.sophonViewStatus = sophonViewStatus;
        }
    }


    /**
     * Each native method takes the handle first, and the code here calls them only while holding
     * mNativeLock.
     */
    private native void nativeNotifySurfaceCreated(long nativeRenderHandle, Surface surface);

    private native void nativeNotifySurfaceChanged(long nativeRenderHandle, Surface surface, int width, int height);

    private native void nativeNotifySurfaceDestroyed(long nativeRenderHandle, Surface surface);
}
