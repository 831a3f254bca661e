/*
 * Plays an RTSP stream from a loopback server through RtspPlayer and checks what reaches
 * Robolectric's shadow AudioTrack. The accept thread gives each connection its own serve thread,
 * which answers the RTSP requests. On PLAY, serve starts ffmpeg and a send thread that wraps its
 * PCM in RTP packets interleaved on the same socket. A listener on ShadowAudioTrack records the
 * bytes written, the loudest sample and the channel count. The test needs ffmpeg on the path.
 */
package com.bd.phonedvr.xlibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

@RunWith(RobolectricTestRunner.class)
public class RtspPlayerTest {

    @Test
    public void rtspStereoSoundIsPlayedUntilClosed() throws Exception {
        // Port 0 picks any free port on the loopback address.
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            try {
                // Loops until server.close in the finally block makes accept throw, which ends the
                // thread.
                while (true) {
                    Socket s = server.accept();
                    new Thread(() -> serve(s)).start();
                }
            } catch (Exception ignored) {
            }
        });
        accept.start();
        AtomicLong bytes = new AtomicLong();
        AtomicInteger loud = new AtomicInteger();
        AtomicInteger channels = new AtomicInteger();
        // Runs on every AudioTrack write and reads samples as 16-bit little-endian, low byte
        // first.
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
            bytes.addAndGet(data.length);
            channels.set(format.getChannelCount());
            for (int i = 0; i + 1 < data.length; i += 2) {
                // For example, bytes 0xE8 then 0x03 read as 1000.
                loud.set(Math.max(loud.get(), Math.abs((short) ((data[i] & 0xff) | (data[i + 1] << 8)))));
            }
        };
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            // open returns with the player already playing; the second argument is null.
            RtspPlayer.open("rtsp://127.0.0.1:" + server.getLocalPort() + "/live", null);
            assertTrue(RtspPlayer.isPlaying());
            // Waits up to 600 times 50 ms, 30 s, for 8000 bytes. At 8000 Hz, two channels and 2
            // bytes per sample, that is a quarter of the 32000 bytes per second.
            for (int i = 0; i < 600 && bytes.get() < 8000; i++) {
                Thread.sleep(50);
            }
            assertTrue(bytes.get() >= 8000);
            assertTrue(loud.get() > 1000);
            // Rate and channels must match the SDP line L16/8000/2.
            assertEquals(8000, RtspPlayer.sAudioPlayer.getSampleRate());
            assertEquals(2, RtspPlayer.sAudioPlayer.getChannelCount());
            assertEquals(2, channels.get());
            assertTrue(RtspPlayer.isPlaying());

            RtspPlayer.close();
            assertFalse(RtspPlayer.isPlaying());
            long played = bytes.get();
            // After close, no more audio may be written, so the byte count must stay the same over
            // 300 ms.
            Thread.sleep(300);
            assertEquals(played, bytes.get());
        } finally {
            ShadowAudioTrack.removeAudioDataListener(listener);
            // close is called again in finally so that a failed assertion still stops the player.
            RtspPlayer.close();
            server.close();
        }
    }

    /**
     * One RTSP session of a loopback camera: one audio track (L16, 8 kHz, stereo) of a sine that
     * ffmpeg makes in real time, sent as RTP interleaved on the RTSP connection.
     */
    private static void serve(Socket s) {
        Process source = null;
        try (Socket socket = s) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            String url = null;
            while (true) {
                int c = in.read();
                // An interleaved frame starts with $, followed by a channel byte and a 16-bit
                // length. The player's RTCP arrives this way and is skipped whole.
                if (c == '$') { // RTCP from the player
                    in.readUnsignedByte();
                    in.skipBytes(in.readUnsignedShort());
                    continue;
                }
                // End of stream means the player has closed the connection.
                if (c < 0) {
                    break;
                }
                StringBuilder request = new StringBuilder().append((char) c);
                // Reads byte by byte up to the blank line that ends an RTSP header; these requests
                // are treated as having no body.
                while (!request.toString().endsWith("\r\n\r\n")) {
                    request.append((char) in.readUnsignedByte());
                }
                String head = request.toString();
                String method = head.substring(0, head.indexOf(' '));
                if (url == null) {
                    // The first request's URL is sent back as Content-Base on DESCRIBE, so track0
                    // resolves under it.
                    url = head.split(" ")[1];
                }
                // Pulls out the CSeq number, which every reply echoes.
                String cseq = head.replaceAll("(?s).*CSeq: *(\\d+).*", "$1");
                String reply = "RTSP/1.0 200 OK\r\nCSeq: " + cseq + "\r\nSession: 1\r\n";
                String body = "";
                if (method.equals("OPTIONS")) {
                    reply += "Public: DESCRIBE, SETUP, PLAY, TEARDOWN\r\n";
                } else if (method.equals("DESCRIBE")) {
                    // SDP with one audio track: payload type 96, 16-bit linear PCM at 8000 Hz on 2
                    // channels.
                    body = "v=0\r\no=- 0 0 IN IP4 127.0.0.1\r\ns=live\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\n"
                            + "m=audio 0 RTP/AVP 96\r\na=rtpmap:96 L16/8000/2\r\na=control:track0\r\n";
                    reply += "Content-Base: " + url + "/\r\nContent-Type: application/sdp\r\n";
                } else if (method.equals("SETUP") && !head.contains("RTP/AVP/TCP")) {
                    reply = "RTSP/1.0 461 Unsupported Transport\r\nCSeq: " + cseq + "\r\n";
                } else if (method.equals("SETUP")) {
                    // Interleaved channel 0 carries RTP and channel 1 carries RTCP.
                    reply += "Transport: RTP/AVP/TCP;unicast;interleaved=0-1\r\n";
                }
                // Replies and RTP packets share this stream, so every write locks on it to keep
                // frames whole.
                synchronized (out) {
                    out.write((reply + "Content-Length: " + body.length() + "\r\n\r\n" + body)
                            .getBytes(StandardCharsets.US_ASCII));
                }
                if (method.equals("PLAY") && source == null) {
                    // Only the first PLAY starts ffmpeg. -re paces its output in real time, and
                    // s16be with -ac 2 gives big-endian stereo samples, as L16 requires.
                    source = new ProcessBuilder("ffmpeg", "-v", "error", "-nostdin", "-re", "-f", "lavfi",
                            "-i", "sine=frequency=440:sample_rate=8000", "-f", "s16be", "-ac", "2", "-").start();
                    InputStream pcm = source.getInputStream();
                    new Thread(() -> send(pcm, out)).start();
                } else if (method.equals("TEARDOWN")) {
                    break;
                }
            }
        } catch (Exception ignored) {
        } finally {
            if (source != null) {
                // Stopping ffmpeg ends its output, so the send thread's read fails and that thread
                // ends.
                source.destroy();
            }
        }
    }

    private static void send(InputStream pcm, OutputStream out) {
        // 4 bytes of interleave header, 12 of RTP header and 640 of payload: 640 bytes are 160
        // stereo 16-bit samples, 20 ms at 8 kHz.
        byte[] packet = new byte[4 + 12 + 640];
        try {
            for (int seq = 0; ; seq++) {
                // readFully blocks until a full payload has arrived and throws at end of stream,
                // which ends the loop.
                new DataInputStream(pcm).readFully(packet, 16, 640);
                // The timestamp counts samples per channel, 160 per packet, so packet 3 carries
                // 480.
                int ts = seq * 160;
                // $, channel 0, then the length 652 as two bytes, followed by RTP version 2
                // (0x80), payload type 96, the sequence number, the timestamp and SSRC 1.
                byte[] head = {'$', 0, (byte) ((packet.length - 4) >> 8), (byte) (packet.length - 4),
                        (byte) 0x80, 96, (byte) (seq >> 8), (byte) seq,
                        (byte) (ts >> 24), (byte) (ts >> 16), (byte) (ts >> 8), (byte) ts, 0, 0, 0, 1};
                System.arraycopy(head, 0, packet, 0, head.length);
                synchronized (out) {
                    out.write(packet);
                }
            }
        } catch (Exception ignored) {
        }
    }
}
