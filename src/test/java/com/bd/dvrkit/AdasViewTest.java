/*
 * Checks two AdasView rules under Robolectric. The first is that a drawing and a non-drawing
 * overlay both lock on the mSync object, so clear on one waits while the other holds it. The
 * second is that the TextureView at child 0 returns true from onSurfaceTextureDestroyed, so
 * TextureView releases the SurfaceTexture itself.
 */
package com.bd.dvrkit;

import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AdasViewTest {

    @Test
    public void overlaysShareOneLockAndTheTextureViewReleasesItsSurface() throws Exception {
        AdasView drawing = new AdasView(RuntimeEnvironment.getApplication(), true);
        AdasView receiving = new AdasView(RuntimeEnvironment.getApplication(), false);
        Field sync = AdasView.class.getDeclaredField("mSync");
        sync.setAccessible(true);
        Thread clear = new Thread(receiving::clear);
        // while one overlay draws the shared targets, the other may not change them
        synchronized (sync.get(drawing)) {
            clear.start();
            clear.join(500);
            // Still alive after 500 ms means clear is blocked on the lock held here; leaving the
            // block lets it finish, and the join below waits up to 10 s.
            assertTrue(clear.isAlive());
        }
        clear.join(10000);

        TextureView texture = (TextureView) drawing.getChildAt(0);
        assertTrue(texture.getSurfaceTextureListener().onSurfaceTextureDestroyed(new SurfaceTexture(0)));
    }
}
