/*
 * Robolectric tests that check the video-player drawables from VideoPlayerDrawableUtils. Each big
 * or small round button is a LayerDrawable with a background shape at layer 0 and a bitmap icon at
 * layer 2. The sizes are given in dp and converted with DipUtils.
 */
package com.elbelor.sdk.ui.view.drawable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;

import com.elbelor.sdk.util.DipUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerDrawableUtilsTest {

    /** A round button of size dp with its icon centred; its background shows only when round. */
    private static void assertRoundButton(Drawable drawable, double dp, boolean round) {
        LayerDrawable button = (LayerDrawable) drawable;
        int size = DipUtils.convertDipToPixel(dp);
        assertEquals(size, button.getIntrinsicWidth());
        assertEquals(size, button.getIntrinsicHeight());
        Drawable icon = button.getDrawable(2);
        assertTrue(((BitmapDrawable) icon).getBitmap().getWidth() > 0);
        // The inset is integer-halved, so a 72 px button with a 48 px icon puts the icon 12 px
        // from the left.
        assertEquals((size - icon.getIntrinsicWidth()) / 2, button.getLayerInsetLeft(2));
        assertEquals((size - icon.getIntrinsicHeight()) / 2, button.getLayerInsetTop(2));
        // Round buttons paint their background translucent black, and the others paint it with
        // colour 0, which is fully transparent.
        assertEquals(round ? 0x40000000 : 0, ((ShapeDrawable) button.getDrawable(0)).getPaint().getColor());
    }

    @Test
    public void eachButtonHasItsDrawable() {
        Context ctx = RuntimeEnvironment.getApplication();
        // The three plain drawables are checked only for being non-empty.
        assertTrue(VideoPlayerDrawableUtils.getLaunchButtonDrawable(ctx).getIntrinsicWidth() > 0);
        assertTrue(VideoPlayerDrawableUtils.getGetAppButtonDrawable(ctx).getIntrinsicWidth() > 0);
        assertTrue(((BitmapDrawable) VideoPlayerDrawableUtils.getButtonBackgroundDrawable(ctx)).getBitmap().getHeight() > 0);

        // The five big buttons are always 36 dp and round; the four toggle buttons are 28 dp, and
        // their boolean argument decides whether the background shows.
        assertRoundButton(VideoPlayerDrawableUtils.getLaunchBigButtonDrawable(ctx), 36, true);
        assertRoundButton(VideoPlayerDrawableUtils.getGetAppBigButtonDrawable(ctx), 36, true);
        assertRoundButton(VideoPlayerDrawableUtils.getReplayButtonDrawable(ctx), 36, true);
        assertRoundButton(VideoPlayerDrawableUtils.getPlayButtonDrawable(ctx), 36, true);
        assertRoundButton(VideoPlayerDrawableUtils.getPauseButtonDrawable(ctx), 36, true);
        assertRoundButton(VideoPlayerDrawableUtils.getMuteOffButtonDrawable(ctx, true), 28, true);
        assertRoundButton(VideoPlayerDrawableUtils.getMuteOnButtonDrawable(ctx, false), 28, false);
        assertRoundButton(VideoPlayerDrawableUtils.getExpandButtonDrawable(ctx, false), 28, false);
        assertRoundButton(VideoPlayerDrawableUtils.getCollapseButtonDrawable(ctx, true), 28, true);

        // The close button takes its width and height in pixels directly, with no dp conversion,
        // so its intrinsic size equals the arguments.
        Drawable close = VideoPlayerDrawableUtils.getCloseButtonDrawable(48, 40, true);
        assertEquals(48, close.getIntrinsicWidth());
        assertEquals(40, close.getIntrinsicHeight());
    }
}
