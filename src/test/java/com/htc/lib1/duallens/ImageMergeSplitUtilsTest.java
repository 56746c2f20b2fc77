/*
 * Checks, under Robolectric with native graphics, that merging a 90 by 160 bitmap and a depth
 * buffer into a JPEG file, then loading that file in depth-only mode, gives back the same depth
 * bytes and a portrait flag, and that an oversized depth buffer is refused.
 */
package com.htc.lib1.duallens;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * A photo and its depth map merged into one JPEG file, and split back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageMergeSplitUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Bitmap portrait = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);

    @Test
    public void aMergedPortraitPhotoGivesBackItsDepthAlone() throws Exception {
        // 180 by 320 is 57,600 bytes, twice the bitmap's width and height; seed 7 makes the bytes
        // the same on every run.
        byte[] depth = new byte[180 * 320];
        new Random(7).nextBytes(depth);
        String merged = folder.newFile("merged.jpg").getPath();
        assertEquals(ImageMergeSplitUtils.ErrorMessage.NO_ERROR, new ImageMergeSplitUtils().mergeImages(portrait, depth, merged));

        ImageMergeSplitUtils split = new ImageMergeSplitUtils();
        split.setDepthOnly(true);
        assertEquals(ImageMergeSplitUtils.ErrorMessage.NO_ERROR, split.loadImage(merged, null, 0, 0));
        assertTrue(split.isPortrait());
        assertArrayEquals(depth, split.getDepthByteBuffer());
    }

    @Test
    public void aDepthThatTheFileCannotDescribeIsNotMerged() throws Exception {
        String merged = folder.newFile("merged.jpg").getPath();
        // 1280 × 720 × 2 is 1,843,200 bytes, which mergeImages is expected to reject with
        // DATAOUTPUT_ERROR.
        assertEquals(ImageMergeSplitUtils.ErrorMessage.DATAOUTPUT_ERROR,
                new ImageMergeSplitUtils().mergeImages(portrait, new byte[1280 * 720 * 2], merged));
    }
}
