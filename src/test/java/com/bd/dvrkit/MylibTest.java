package com.bd.dvrkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MylibTest {

    @Test
    public void movRecordingIsExportedToMp4ByFfmpeg() throws Exception {
        File dir = Files.createTempDirectory("export").toFile();
        File src = new File(dir, "MOV_20240102153045.MOV");
        File dst = new File(dir, "MOV_20240102153045.mp4");
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-nostdin", "-f", "lavfi", "-i", "testsrc=size=160x90:rate=10",
                "-t", "1", "-c:v", "mjpeg", src.getPath()).start();
        assertEquals(0, p.waitFor());

        CountDownLatch done = new CountDownLatch(1);
        Mylib.export(src.getPath(), dst.getPath(), new Mylib.Callback() {
            public void onStart(boolean isNative) {
            }

            public void onProgress(int progress, int duration) {
            }

            public void onSuccess() {
                done.countDown();
            }

            public void onFailed() {
            }
        });
        assertTrue(done.await(30, TimeUnit.SECONDS));
        byte[] head = new byte[8];
        try (java.io.FileInputStream in = new java.io.FileInputStream(dst)) {
            assertEquals(8, in.read(head));
        }
        assertEquals("ftyp", new String(head, 4, 4, "US-ASCII"));
    }
}
