/*
 * A FrameLayout that inflates a layout holding a TextureView and relays that view's surface
 * callbacks to a listener of the SDK's own interface. Each constructor calls initView, which finds
 * the TextureView and builds a single platform listener. setSurfaceTextureListener stores the
 * caller's listener and attaches the platform listener to the TextureView. On every callback the
 * platform listener reads the current caller listener through listenerOf, so a listener swapped
 * later is picked up at once and a null listener simply drops events.
 */
package com.syvonex.player.sdk;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

/**
 * A simple view that provides a render target surface for the syvonex player.
 *
 * <pre>
 *     <{@link SyvonexPlayer}
 *         android:layout_width="match_parent"
 *         android:layout_height="match_parent"
 *         android:id="@+id/syvonex_player" />
 * </pre>
 *
 * And then
 *
 * <pre>
 *     val player = findViewById<SyvonexPlayer>(R.id.syvonex_player)
 *     player.setSurfaceTextureListener(object : SurfaceTextureListener {
 *          //..your code...
 *     })
 * </pre>
 */
public class SyvonexPlayer
        extends FrameLayout {
    public SyvonexPlayer(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public SyvonexPlayer(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SyvonexPlayer(@NonNull Context context, @NonNull AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public TextureView textureView;
    public SurfaceTextureListener listener;

    /**
     * Delegates to the TextureView, whose surface texture stays null until the surface becomes
     * available.
     */
    public SurfaceTexture getSurfaceTexture() {
        return textureView.getSurfaceTexture();
    }

    public SurfaceTextureListener getSurfaceTextureListener() {
        return listener;
    }

    public TextureView getTextureView() {
        return textureView;
    }

    /**
     * Callbacks only start flowing once this is called, because the platform listener is attached
     * to the TextureView here and not in initView. Passing null leaves the platform listener
     * attached but forwards nothing.
     */
    public void setSurfaceTextureListener(SurfaceTextureListener surfaceTextureListener) {
        this.listener = surfaceTextureListener;
        textureView.setSurfaceTextureListener(this.platformListener);
    }

    private void initView(@NonNull Context context) {
        // Inflating with this view as the root makes the layout's children children of this
        // FrameLayout, which is what lets findViewById below locate the TextureView.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.syvonex_player, this);

        textureView = findViewById(R.id.textureView);
        // Built once per view; each callback looks the listener up at call time instead of
        // capturing it, so replacing the listener needs no new platform listener.
        platformListener = new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
                SurfaceTextureListener listener = listenerOf(SyvonexPlayer.this);
                // Available, size-changed and updated events are dropped while no listener is set.
                if (listener != null) listener.onSurfaceTextureAvailable(surface, width, height);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
                // The user's return value is passed through: true lets TextureView release the
                // surface, false leaves releasing it to the listener. Without a listener the view
                // releases it, as TextureView does.
                SurfaceTextureListener listener = listenerOf(SyvonexPlayer.this);
                return listener == null || listener.onSurfaceTextureDestroyed(surface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
                SurfaceTextureListener listener = listenerOf(SyvonexPlayer.this);
                if (listener != null) listener.onSurfaceTextureSizeChanged(surface, width, height);
            }

            @Override
            public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
                SurfaceTextureListener listener = listenerOf(SyvonexPlayer.this);
                if (listener != null) listener.onSurfaceTextureUpdated(surface);
            }
        };
    }

    /**
     * Assigned in initView during construction, so it is already set whenever
     * setSurfaceTextureListener runs.
     */
    public TextureView.SurfaceTextureListener platformListener;

    /**
     * Static accessor the platform callbacks use to read the listener field as it is at call time.
     */
    public static SurfaceTextureListener listenerOf(@NonNull SyvonexPlayer player) {
        return player.listener;
    }

    /**
     * Mirrors the four TextureView surface callbacks so callers implement the SDK's own type
     * rather than the platform one.
     */
    public interface SurfaceTextureListener {
        void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height);

        boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface);

        void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height);

        void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface);
    }
}
