/*
 * Builds and draws a card's drop shadow. createShadowBitmap renders a rounded rectangle with a
 * blurred shadow layer into a new bitmap, and the drawable then paints that bitmap scaled to the
 * canvas width. The constructor takes the bitmap with an anchor point and the reference width the
 * bitmap was laid out for. Once the bitmap is null or recycled, draw paints nothing and logs a
 * warning.
 */
package com.vivo.livewallpaper.behavior.settings.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Size;

import com.vivo.livewallpaper.behavior.util.Logger;

public final class BehaviorShadowDrawable extends Drawable {
    private static final String TAG = "BehaviorShadowDrawable";

    private Paint paint;
    private Bitmap bitmap = null;
    private float offsetX;
    private float offsetY;
    private float referenceWidth;

    public BehaviorShadowDrawable(Bitmap bitmap, float offsetX, float offsetY, float referenceWidth) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.referenceWidth = referenceWidth;
        this.bitmap = bitmap;
        this.paint = new Paint();
    }

    public static Bitmap createShadowBitmap(RectF cardRect, Size bitmapSize, int radius, int offsetY, int shadowRadius) {
        Logger.logDebug(TAG, "[createBitmap]");
        Paint shadowPaint = new Paint();
        shadowPaint.setColor(0x26000000);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setShadowLayer(shadowRadius, 0, offsetY, 0x26000000);
        // The shape is inset 4 px on every side of the card, so a card of 0,0-200,100 gives
        // 4,4-196,96, and the shadow blur then spreads outward from those edges.
        RectF shadowRect = new RectF(
                cardRect.left + 4,
                cardRect.top + 4,
                cardRect.right - 4,
                cardRect.bottom - 4);
        Bitmap tmpBitmap = Bitmap.createBitmap(bitmapSize.getWidth(), bitmapSize.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tmpBitmap);
        canvas.drawRoundRect(shadowRect, (float) radius, (float) radius, shadowPaint);
        return tmpBitmap;
    }

    @Override
    public final void draw(Canvas canvas) {
        if (bitmap != null && !bitmap.isRecycled()) {
            /* grow the bitmap with the canvas width, scaling about the offset point */
            float scale = (canvas.getWidth() - bitmap.getWidth() + referenceWidth) / referenceWidth;
            float left = (canvas.getWidth() - bitmap.getWidth()) / 2.0f + offsetX - offsetX * scale;
            float top = (canvas.getWidth() - bitmap.getWidth()) / 2.0f + offsetY - offsetY * scale;
            float right = bitmap.getWidth() * scale + left;
            float bottom = bitmap.getHeight() * scale + top;
            canvas.drawBitmap(bitmap, null, new RectF(left, top, right, bottom), null);
        } else {
            Logger.logWarn(TAG, "[draw]:bitmap has release");
        }
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public final void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }
}
