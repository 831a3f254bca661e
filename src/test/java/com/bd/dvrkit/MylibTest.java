/*
 * Tests Mylib.export, which converts camera recordings to MP4, by calling it with real input files
 * made by an external ffmpeg binary on the PATH. A MOV recording must yield a file that starts
 * with an ftyp box, and a truncated one must fail and leave no output. An AVI recording goes
 * through Mp4Encoder on Robolectric's pass-through codecs; the test checks its output bytes and
 * progress, and checks that cancelling or an unopenable destination fails cleanly. A last test
 * checks the audio bitrate handed to Mp4Encoder. The export helper waits out any earlier export
 * before starting a new one and blocks on the callbacks.
 */
package com.bd.dvrkit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MylibTest {

    @Test
    public void movRecordingIsExportedToMp4ByFfmpegAndADamagedOneFails() throws Exception {
        File dir = Files.createTempDirectory("export").toFile();
        File src = new File(dir, "MOV_20240102153045.MOV");
        File dst = new File(dir, "MOV_20240102153045.mp4");
        // One second of a 160 × 90 test pattern at 10 frames a second, MJPEG-encoded, written as
        // the MOV source.
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-nostdin", "-f", "lavfi", "-i", "testsrc=size=160x90:rate=10",
                "-t", "1", "-c:v", "mjpeg", src.getPath()).start();
        assertEquals(0, p.waitFor());

        // Progress is not checked here, so a throwaway array takes it.
        assertTrue(export(src, dst, new int[3], false));
        byte[] head = new byte[8];
        try (java.io.FileInputStream in = new java.io.FileInputStream(dst)) {
            assertEquals(8, in.read(head));
        }
        // Bytes 0 to 3 of an MP4 hold the first box's size and bytes 4 to 7 its type, which must
        // be ftyp.
        assertEquals("ftyp", new String(head, 4, 4, "US-ASCII"));

        File damaged = new File(dir, "MOV_20240102153046.MOV");
        // Keeps only the first 64 bytes of a good recording.
        Files.write(damaged.toPath(), Arrays.copyOf(Files.readAllBytes(src.toPath()), 64));
        File none = new File(dir, "MOV_20240102153046.mp4");
        assertFalse(export(damaged, none, new int[3], false));
        // A failed export must not leave the destination behind.
        assertFalse(none.exists());
    }

    /**
     * Robolectric's codecs pass the frames through and its muxer writes the samples as they come,
     * so the exported file holds the decoded frames in the order Mp4Encoder muxed them.
     */
    @Test
    public void aviRecordingIsFedFrameByFrameToTheEncoderAndCancelDropsIt() throws Exception {
        // One YUV420 frame is 160 × 90 = 14400 luma bytes plus two 3600-byte chroma planes, 21600
        // bytes in all, which is also the video encoder's buffer size.
        int frame = 160 * 90 * 3 / 2;
        // Both encoders are registered so the codec lookups inside Mp4Encoder find them.
        addEncoder("test.avc.encoder", MediaFormat.MIMETYPE_VIDEO_AVC, frame);
        addEncoder("test.aac.encoder", MediaFormat.MIMETYPE_AUDIO_AAC, 4096);
        File dir = Files.createTempDirectory("export").toFile();
        File src = new File(dir, "REC_20240102153045.AVI");
        // The AVI holds MJPEG video and an 8000 Hz sine tone as 16-bit PCM, each one second long.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-v", "error", "-nostdin", "-f", "lavfi", "-i", "testsrc=size=160x90:rate=10",
                "-f", "lavfi", "-i", "sine=sample_rate=8000", "-t", "1", "-c:v", "mjpeg", "-c:a", "pcm_s16le", src.getPath())
                .start().waitFor());
        // Decodes the first video frame to raw yuv420p on stdout, which must be exactly one frame
        // long.
        Process decode = new ProcessBuilder("ffmpeg", "-v", "error", "-nostdin", "-i", src.getPath(), "-frames:v", "1",
                "-f", "rawvideo", "-pix_fmt", "yuv420p", "-").start();
        byte[] first = decode.getInputStream().readAllBytes();
        assertEquals(frame, first.length);

        File dst = new File(dir, "REC_20240102153045.mp4");
        int[] last = new int[3];
        assertTrue(export(src, dst, last, false));
        // onStart must have reported isNative = true exactly once.
        assertEquals(1, last[0]);
        // The last progress equals a positive total, so the export reported reaching the end.
        assertTrue(last[2] > 0 && last[1] == last[2]);
        assertFalse(new File(dst.getPath() + ".tmp").exists());
        byte[] out = Files.readAllBytes(dst.toPath());
        // Ten pass-through frames alone fill 10 × 21600 bytes, and audio and headers push the file
        // past that.
        assertTrue(out.length > 10 * frame);
        // With samples written as they come, the file must begin with the first decoded frame.
        assertArrayEquals(first, Arrays.copyOf(out, frame));

        File dropped = new File(dir, "REC_20240102153045_2.mp4");
        // Cancelling from the first progress callback must fail the export and leave neither the
        // file nor its .tmp.
        assertFalse(export(src, dropped, last, true));
        assertFalse(dropped.exists());
        assertFalse(new File(dropped.getPath() + ".tmp").exists());

        // a muxer that cannot open its file fails the export
        assertFalse(export(src, new File(dir, "missing/REC_20240102153045.mp4"), new int[3], false));
    }

    @Test
    public void audioIsEncodedAtTheCallersBitrate() throws Exception {
        addEncoder("test.avc.encoder", MediaFormat.MIMETYPE_VIDEO_AVC, 160 * 90 * 3 / 2);
        addEncoder("test.aac.encoder", MediaFormat.MIMETYPE_AUDIO_AAC, 4096);
        int[] bitrate = new int[1];
        // Registers the AAC encoder again under the same name, with a codec that records the
        // bitrate it is configured with.
        ShadowMediaCodec.addEncoder("test.aac.encoder", new ShadowMediaCodec.CodecConfig(4096, 4096,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    public void process(java.nio.ByteBuffer in, java.nio.ByteBuffer out) {
                        out.put(in);
                    }

                    public void onConfigured(MediaFormat format, android.view.Surface surface, android.media.MediaCrypto crypto, int flags) {
                        bitrate[0] = format.getInteger(MediaFormat.KEY_BIT_RATE);
                    }
                }));
        File dst = File.createTempFile("audio", ".mp4");
        // Constructing and releasing is enough, since the assert below relies on the encoder being
        // configured by then.
        new Mp4Encoder(dst.getPath(), 0, 160, 90, 10, 64000, 8000, 1, android.media.AudioFormat.CHANNEL_IN_MONO).release();
        assertEquals(64000, bitrate[0]);
    }

    /**
     * Registers a codec in the codec list so a lookup by MIME type finds it, plus a codec whose
     * input and output buffers are bufferSize bytes; a video encoder also advertises YUV420Planar.
     */
    private static void addEncoder(String name, String mime, int bufferSize) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mime);
        MediaCodecInfoBuilder.CodecCapabilitiesBuilder caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(format).setIsEncoder(true);
        if (mime.startsWith("video")) {
            caps.setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar});
        }
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(true)
                .setCapabilities(caps.build()).build());
        // Copies each input buffer straight to the output, so the encoded samples are the raw
        // input.
        ShadowMediaCodec.addEncoder(name, new ShadowMediaCodec.CodecConfig(bufferSize, bufferSize, (in, o) -> o.put(in)));
    }

    /** Exports src to dst; last gets {native starts, last progress, its total}. Returns true on success. */
    private static boolean export(File src, File dst, int[] last, boolean cancel) throws Exception {
        // Mylib drops an export asked for while the last one's thread has not yet finished
        java.lang.reflect.Field busy = Mylib.class.getDeclaredField("atomic");
        busy.setAccessible(true);
        // Polls Mylib's atomic counter for up to 600 × 50 ms = 30 s until it reads zero.
        for (int i = 0; i < 600 && ((java.util.concurrent.atomic.AtomicInteger) busy.get(null)).get() != 0; i++) {
            Thread.sleep(50);
        }
        CountDownLatch done = new CountDownLatch(1);
        boolean[] ok = new boolean[1];
        Mylib.export(src.getPath(), dst.getPath(), new Mylib.Callback() {
            public void onStart(boolean isNative) {
                // Counts only the starts that report isNative = true.
                last[0] += isNative ? 1 : 0;
            }

            public void onProgress(int progress, int duration) {
                last[1] = progress;
                last[2] = duration;
                if (cancel) {
                    // Cancels from inside the progress callback, so the export stops at its first
                    // progress report.
                    Mylib.cancel();
                }
            }

            public void onSuccess() {
                ok[0] = true;
                done.countDown();
            }

            public void onFailed() {
                done.countDown();
            }
        });
        // Either callback releases the latch; if neither comes within 30 s the test fails, and
        // onFailed leaves ok false.
        assertTrue(done.await(30, TimeUnit.SECONDS));
        return ok[0];
    }
}
