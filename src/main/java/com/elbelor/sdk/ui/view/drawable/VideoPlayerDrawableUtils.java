/*
 * Builds the drawables for video player controls. Most button getters load an embedded bitmap by
 * name and center it on a square made of a filled circle and a circular outline, via
 * getLayeredDrawableWithDrawable; the close button is drawn entirely from shapes. Sizes are given
 * in dp and converted to pixels, and a round-background flag chooses between a translucent black
 * disc with a white ring and fully transparent circles.
 */
package com.elbelor.sdk.ui.view.drawable;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.PathShape;

import com.elbelor.sdk.util.DipUtils;

public final class VideoPlayerDrawableUtils {

	/**
	 * Returns the bitmap unframed, unlike getLaunchBigButtonDrawable, which puts the same image on
	 * a 36 dp circle.
	 */
	public static Drawable getLaunchButtonDrawable(final Context ctx){
		return EmbededBitmapDrawableUtil.getEmbededDrawable(ctx, "sdk_video_launch");
	}
	
	public static Drawable getGetAppButtonDrawable(final Context ctx){
		return EmbededBitmapDrawableUtil.getEmbededDrawable(ctx, "sdk_video_getapp");
	}
	
	public static Drawable getLaunchBigButtonDrawable(final Context ctx){
		// Passing isMidSize true selects a 2 dp ring, and the background here is never
		// transparent.
		int bigSize = DipUtils.convertDipToPixel(36.0);
		return getLayeredDrawableWithDrawable(EmbededBitmapDrawableUtil.getEmbededDrawable(ctx, "sdk_video_launch"), bigSize, true, false);
	}
	
	public static Drawable getGetAppBigButtonDrawable(final Context ctx){
		int bigSize = DipUtils.convertDipToPixel(36.0);
		return getLayeredDrawableWithDrawable(EmbededBitmapDrawableUtil.getEmbededDrawable(ctx, "sdk_video_getapp"), bigSize, true, false);
	}
	
	public static Drawable getReplayButtonDrawable(final Context ctx){
		int midSize = DipUtils.convertDipToPixel(36.0);
		return getLayeredDrawableWithDrawable(EmbededBitmapDrawableUtil.getEmbededDrawable(ctx, "sdk_video_replay_small"), midSize, true, false);
	}
	
	public static Drawable getPlayButtonDrawable(final Context ctx){
		int midSize = DipUtils.convertDipToPixel(36.0);
		return getLayeredDrawableWithDrawable(EmbededBitmapDrawableUtil.getEmbededDrawable(ctx, "sdk_video_play_small"), midSize, true, false);
	}
	
	public static Drawable getPauseButtonDrawable(final Context ctx){
		int midSize = DipUtils.convertDipToPixel(36.0);
		return getLayeredDrawableWithDrawable(EmbededBitmapDrawableUtil.getEmbededDrawable(ctx, "sdk_video_pause_small"), midSize, true, false);
	}
	
	/**
	 * The flag is inverted on the way in: shouldHaveRoundBg false becomes shouldBeTransparent
	 * true, giving invisible circles around the icon; the 28 dp size gets a 1 dp ring.
	 */
	public static Drawable getMuteOffButtonDrawable(final Context ctx, boolean shouldHaveRoundBg){
		int smallSize = DipUtils.convertDipToPixel(28.0);
		Drawable d = EmbededBitmapDrawableUtil.getEmbededDrawable(ctx, "sdk_video_volume_on");
		return getLayeredDrawableWithDrawable(d, smallSize, false, !shouldHaveRoundBg);
	}
	
	public static Drawable getMuteOnButtonDrawable(final Context ctx, boolean shouldHaveRoundBg){
		int smallSize = DipUtils.convertDipToPixel(28.0);
		Drawable d = EmbededBitmapDrawableUtil.getEmbededDrawable(ctx, "sdk_video_volume_off");
		return getLayeredDrawableWithDrawable(d, smallSize, false, !shouldHaveRoundBg);
	}
	
	public static Drawable getCloseButtonDrawable(int width, int height, boolean shouldHaveRoundBg){
		int lineThickness = DipUtils.convertDipToPixel(1.0);
		int crossThickness = DipUtils.convertDipToPixel(2.0);
		
		// Unlike the icon buttons, the size comes from the caller in pixels and shouldHaveRoundBg
		// is used directly: false makes both circles transparent while the white cross stays
		// visible.
		ShapeDrawable inner = new ShapeDrawable(new OvalShape());
		inner.setIntrinsicHeight(height);
		inner.setIntrinsicWidth(width);
		inner.setBounds(new Rect(0, 0, width, height));
		inner.getPaint().setStyle(Paint.Style.FILL);
		inner.getPaint().setColor(shouldHaveRoundBg ? 0x40000000 : Color.TRANSPARENT);
		
		ShapeDrawable outer = new ShapeDrawable(new OvalShape());
		outer.setIntrinsicHeight(height);
		outer.setIntrinsicWidth(width);
		outer.setBounds(new Rect(0, 0, width, height));
		outer.getPaint().setStrokeWidth(lineThickness);
		outer.getPaint().setStyle(Paint.Style.STROKE);
		outer.getPaint().setColor(shouldHaveRoundBg ? Color.WHITE : Color.TRANSPARENT);
		
		// The cross lines start and end 8 dp in from each edge; if width and height are 90 px and
		// 8 dp converts to 24 px, the first line runs from (24,24) to (66,66). PathShape gets the
		// same width and height as its standard size, so the path keeps this scale when drawn at
		// that size.
		int margin = DipUtils.convertDipToPixel(8.0);
		Path crossLineTopLeftToBottomRight = new Path();
		crossLineTopLeftToBottomRight.moveTo(margin, margin);
		crossLineTopLeftToBottomRight.lineTo(width - margin, height - margin);
		ShapeDrawable cross1 = new ShapeDrawable(new PathShape(crossLineTopLeftToBottomRight, width, height));
		cross1.getPaint().setStrokeWidth(crossThickness);
		cross1.getPaint().setStyle(Paint.Style.STROKE);
		cross1.getPaint().setColor(Color.WHITE);
		
		Path crossLineBottomLeftToTopRight = new Path();
		crossLineBottomLeftToTopRight.moveTo(width - margin,  margin);
		crossLineBottomLeftToTopRight.lineTo(margin, height - margin);
		ShapeDrawable cross2 = new ShapeDrawable(new PathShape(crossLineBottomLeftToTopRight, width, height));
		cross2.getPaint().setStrokeWidth(crossThickness);
		cross2.getPaint().setStyle(Paint.Style.STROKE);
		cross2.getPaint().setColor(Color.WHITE);
		
		// Layers draw in array order, so the disc sits under the ring and both crosses are on top.
		Drawable[] d = {inner, outer, cross1, cross2};
		return new LayerDrawable(d);
	}
	
	public static Drawable getExpandButtonDrawable(final Context ctx, boolean shouldHaveRoundBg){
		// Expand and collapse share the 28 dp framing and the inverted round-background flag with
		// the mute buttons.
		int smallSize = DipUtils.convertDipToPixel(28.0);
		Drawable d = EmbededBitmapDrawableUtil.getEmbededDrawable(ctx, "sdk_video_fullscreen");
		return getLayeredDrawableWithDrawable(d, smallSize, false, !shouldHaveRoundBg);
	}
	
	public static Drawable getCollapseButtonDrawable(final Context ctx,  boolean shouldHaveRoundBg){
		int smallSize = DipUtils.convertDipToPixel(28.0);
		Drawable d = EmbededBitmapDrawableUtil.getEmbededDrawable(ctx, "sdk_video_fullscreen_exit");
		return getLayeredDrawableWithDrawable(d, smallSize, false, !shouldHaveRoundBg);
	}
	
	public static Drawable getButtonBackgroundDrawable(final Context ctx){
		return EmbededBitmapDrawableUtil.getEmbededDrawable(ctx, "sdk_video_button.9");
	}
	
	/**
	 * Composes three layers in a baseWidth square: a filled circle, a circle outline 2 dp wide
	 * when isMidSize or 1 dp otherwise, and the original drawable centered by insets;
	 * shouldBeTransparent clears the circle colors but keeps the icon.
	 */
	private static Drawable getLayeredDrawableWithDrawable(Drawable original, int baseWidth, boolean isMidSize, boolean shouldBeTransparent){
		
		// background round
		ShapeDrawable inner = new ShapeDrawable(new OvalShape());
		inner.setIntrinsicHeight(baseWidth);
		inner.setIntrinsicWidth(baseWidth);
		inner.setBounds(new Rect(0, 0, baseWidth, baseWidth));
		inner.getPaint().setStyle(Paint.Style.FILL);
		inner.getPaint().setColor(shouldBeTransparent ? Color.TRANSPARENT : 0x40000000);	// Alpha = 25%
		
		// border : white stroke
		ShapeDrawable outer = new ShapeDrawable(new OvalShape());
		outer.setIntrinsicHeight(baseWidth);
		outer.setIntrinsicWidth(baseWidth);
		outer.setBounds(new Rect(0, 0, baseWidth, baseWidth));
		outer.getPaint().setStyle(Paint.Style.STROKE);
		outer.getPaint().setStrokeWidth(DipUtils.convertDipToPixel((isMidSize ? 2.0 : 1.0)));
		outer.getPaint().setColor(shouldBeTransparent ? Color.TRANSPARENT : Color.WHITE);
		
		// drawable position
		int leftMargin = (baseWidth - original.getIntrinsicWidth()) / 2;
		int topMargin = (baseWidth - original.getIntrinsicHeight()) / 2;
		original.setBounds(leftMargin, topMargin, original.getIntrinsicWidth(), original.getIntrinsicHeight());
		
		// composite
		Drawable[] drawables = {inner, outer, original};
		LayerDrawable layerDrawable = new LayerDrawable(drawables);
		// Index 2 is the original icon; insetting it by the margins on all four sides leaves it
		// centered at its intrinsic size within the square.
		layerDrawable.setLayerInset(2, leftMargin, topMargin, leftMargin, topMargin);
		return layerDrawable;
	}

}
