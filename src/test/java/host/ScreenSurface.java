package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import static org.robolectric.util.reflector.Reflector.reflector;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's part of a SurfaceView: the surface a TV box would give, here a canvas on a
 * 1280x720 bitmap. Robolectric's own holder gives no canvas. When the view is shown, its
 * callbacks hear surfaceCreated and surfaceChanged as on a device (surfaceDestroyed when it is
 * hidden or detached); each posted frame is kept.
 */
@Implements(SurfaceView.class)
public class ScreenSurface extends ShadowSurfaceView {

    public static final int WIDTH = 1280;
    public static final int HEIGHT = 720;

    private final Holder holder = new Holder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @RealObject
    private SurfaceView realView;
    private boolean attached;
    private boolean created;

    @Implementation
    @Override
    protected void onAttachedToWindow() {
        reflector(SurfaceViewReflector.class, realView).onAttachedToWindow();
        attached = true;
        update();
    }

    @Implementation
    protected void onDetachedFromWindow() {
        reflector(SurfaceViewReflector.class, realView).onDetachedFromWindow();
        attached = false;
        update();
    }

    @Implementation
    protected void setVisibility(int visibility) {
        reflector(SurfaceViewReflector.class, realView).setVisibility(visibility);
        update();
    }

    /** As on a device, the view has a surface while it is attached and visible. */
    private void update() {
        boolean shown = attached && realView.getVisibility() == View.VISIBLE;
        if (shown == created) {
            return;
        }
        created = shown;
        holder.created = shown;
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.callbacks)) {
            if (shown) {
                callback.surfaceCreated(holder);
                callback.surfaceChanged(holder, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
            } else {
                callback.surfaceDestroyed(holder);
            }
        }
    }

    @ForType(SurfaceView.class)
    interface SurfaceViewReflector {
        @Direct
        void onAttachedToWindow();

        @Direct
        void onDetachedFromWindow();

        @Direct
        void setVisibility(int visibility);
    }

    /** The last frame the view posted, or null before its first. */
    public Bitmap frame() {
        synchronized (holder) {
            return holder.posted == null ? null : holder.posted.copy(Bitmap.Config.ARGB_8888, false);
        }
    }

    static final class Holder implements SurfaceHolder {
        final List<Callback> callbacks = new ArrayList<>();
        private final Bitmap drawing = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Bitmap posted;
        boolean created;

        @Override public void addCallback(Callback callback) { callbacks.add(callback); }
        @Override public void removeCallback(Callback callback) { callbacks.remove(callback); }
        @Override public boolean isCreating() { return false; }
        @Override public void setType(int type) { }
        @Override public void setFixedSize(int width, int height) { }
        @Override public void setSizeFromLayout() { }
        @Override public void setFormat(int format) { }
        @Override public void setKeepScreenOn(boolean screenOn) { }
        @Override public Canvas lockCanvas() { return created ? new Canvas(drawing) : null; }
        @Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        @Override public synchronized void unlockCanvasAndPost(Canvas canvas) { posted = drawing.copy(Bitmap.Config.ARGB_8888, false); }
        @Override public Rect getSurfaceFrame() { return new Rect(0, 0, WIDTH, HEIGHT); }
        @Override public Surface getSurface() { return null; }
    }
}
