/*
 * Test helpers that stand in for device hardware Robolectric lacks. installDecoder registers a
 * named H.264 decoder with both the shadow codec list and the shadow codec factory. giveTexture
 * hands a SurfaceTexture to a SyvonexPlayer and tells its platform listener, as a first draw
 * would. Tests call installDecoder before the player asks for a decoder, so a lookup under DECODER
 * finds it.
 */
package com.syvonex.player.sdk;

import android.graphics.SurfaceTexture;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

/** The device's part under Robolectric, which has no video decoder until one is registered. */
public final class Device {
    /**
     * The single name under which the codec is both listed and created; tests also compare error
     * text against it, so changing it changes what they expect.
     */
    public static final String DECODER = "c2.device.avc.decoder";

    /** The device's H.264 decoder, as a pass-through codec; configure fails when broken. */
    public static void installDecoder(boolean broken) {
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 1920, 1080);
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel4;
        // Listing the codec lets it be found by mime type, profile and level; its behaviour is
        // attached separately below under the same name.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(DECODER)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{level})
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible})
                        .build()).build());
        ShadowMediaCodec.addDecoder(DECODER, new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    // Copies each input buffer unchanged into the output buffer, both 64 KiB (64 *
                    // 1024 bytes), so no real decoding happens.
                    public void process(java.nio.ByteBuffer in, java.nio.ByteBuffer out) { out.put(in); }
                    public void onConfigured(MediaFormat f, android.view.Surface s, android.media.MediaCrypto c, int flags) {
                        if (broken) throw new IllegalStateException("broken decoder");
                    }
                }));
    }

    /** A TextureView makes its SurfaceTexture when it is first drawn, which Robolectric never does. */
    public static void giveTexture(SyvonexPlayer view) {
        SurfaceTexture texture = new SurfaceTexture(0);
        view.getTextureView().setSurfaceTexture(texture);
        // Called directly because no draw ever fires it; the size passed is the view's current
        // one, which is 0 by 0 unless the view was laid out first.
        view.platformListener.onSurfaceTextureAvailable(texture, view.getWidth(), view.getHeight());
    }
}
