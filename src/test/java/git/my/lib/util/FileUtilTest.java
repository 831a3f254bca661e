/*
 * Checks FileUtil's MD5 hex for a small file and for one longer than 2 GiB, and checks that write
 * and copy report failure as false.
 */
package git.my.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtilTest {

    @Test
    public void bigFileMD5KeepsLeadingZerosAndReadsPast2GiB() throws Exception {
        File dir = Files.createTempDirectory("fileutil").toFile();
        File small = new File(dir, "small");
        Files.write(small.toPath(), "168".getBytes(StandardCharsets.US_ASCII));
        // The expected digest begins with "00", so the hex string must keep leading zero bytes and
        // stay 32 characters long.
        assertEquals("006f52e9102a8d3be2fe5614f42ba989", FileUtil.bigFileMD5(small));

        File big = new File(dir, "big");
        try (RandomAccessFile raf = new RandomAccessFile(big, "rw")) {
            // 2^31 + 1 = 2,147,483,649 bytes, one past the int range, so a read that counted its
            // offset in an int would fail.
            raf.setLength((1L << 31) + 1);
        }
        try {
            assertEquals("97cdd4bb45c3d5d652c0079901fb4eec", FileUtil.bigFileMD5(big));
        } finally {
            // Deleted in finally so that the file, over 2 GiB, is removed even when the assertion
            // fails.
            big.delete();
        }
    }

    @Test
    public void failedWritesAndCopiesReportFalse() throws Exception {
        File dir = Files.createTempDirectory("fileutil").toFile();
        File file = new File(dir, "data");
        assertTrue(FileUtil.writeStringToFile(file, "data"));
        // The parent folder "missing" does not exist, so the write is expected to return false
        // rather than throw.
        assertFalse(FileUtil.writeStringToFile(new File(dir, "missing/data"), "data"));
        assertTrue(FileUtil.copyFile(file, new File(dir, "copy")));
        assertFalse(FileUtil.copyFile(new File(dir, "missing"), new File(dir, "copy")));
    }
}
