/*
 * Drawable that paints a red circular count badge with a light-grey ring near the top-right of its
 * bounds. setText stores the count string, hides the badge when it is "0", and asks for a redraw.
 * draw picks circle sizes by text length. Text longer than two characters shows as "99+".
 */
package sia.filetransfer.sharefile.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.share.transfer.receive.sender.R;

public final class BadgeDrawable
  extends Drawable
{
  /**
   * False after setText("0"), in any case, and also before the first setText call.
   */
  private boolean visible;
  private Paint badgePaint;
  private Paint borderPaint;
  private Paint textPaint;
  private Rect textBounds = new Rect();

  private String text = "";

  public BadgeDrawable(Context context)
  {
    float textSize = context.getResources().getDimension(R.dimen.badge_text_size);

    badgePaint = new Paint();
    badgePaint.setColor(Color.RED);
    badgePaint.setAntiAlias(true);
    badgePaint.setStyle(Paint.Style.FILL);

    borderPaint = new Paint();
    borderPaint.setColor(ContextCompat.getColor(context.getApplicationContext(),R.color.light_grey));
    borderPaint.setAntiAlias(true);
    borderPaint.setStyle(Paint.Style.FILL);

    textPaint = new Paint();
    textPaint.setColor(Color.WHITE);
    textPaint.setTypeface(Typeface.DEFAULT);
    textPaint.setTextSize(textSize);
    textPaint.setAntiAlias(true);
    textPaint.setTextAlign(Paint.Align.CENTER);
  }

  public final void setText(String text)
  {
    this.text = text;
    // equalsIgnoreCase makes only the exact string "0" hide the badge; "00" still shows.
    this.visible = !text.equalsIgnoreCase("0");
    invalidateSelf();
  }

  public final void draw(Canvas canvas)
  {
    if (this.visible)
    {
      Rect bounds = getBounds();
      float width = bounds.right - bounds.left;
      float height = bounds.bottom - bounds.top;

      // The radius is a quarter of the larger side. For 48x48 bounds the radius is 12, centerX is
      // 48-12-1+5=40, and centerY is 12-5=7.
      float radius = Math.max(width, height) / 2 / 2;
      float centerX = width - radius - 1 + 5;
      float centerY = radius - 5;

      // For one or two characters, the ring radius is (int)19.5=19 and the fill radius is
      // (int)17.5=17 when the radius is 12. Longer text gets radii one larger, 20 and 18.
      if (this.text.length() <= 2) {

        // The grey ring is drawn first and is two pixels larger, so the red fill on top leaves a
        // border showing.
        canvas.drawCircle(centerX, centerY, (float) ((int) (radius + 7.5D)), borderPaint);
        canvas.drawCircle(centerX, centerY, (float) ((int) (radius + 5.5D)), badgePaint);

      } else {
        canvas.drawCircle(centerX, centerY, (float) ((int) (radius + 8.5D)), borderPaint);
        canvas.drawCircle(centerX, centerY, (float) ((int) (radius + 6.5D)), badgePaint);
      }


      // Bounds are measured on the real text even when "99+" is drawn, and are used to lower the
      // baseline by half the text height so the glyphs sit centred on centerY.
      textPaint.getTextBounds(this.text, 0, this.text.length(), textBounds);
      float textHeight = textBounds.bottom - textBounds.top;
      float textY = centerY + textHeight / 2;


      if (this.text.length() > 2) {
        canvas.drawText("99+", centerX, textY, textPaint);
      } else {
        canvas.drawText(this.text, centerX, textY, textPaint);
      }
    }
  }

  /**
   * Alpha and color filters are ignored; the paints keep their fixed colors.
   */
  public final void setAlpha(int alpha) {}

  public final void setColorFilter(ColorFilter cf) {}

  @SuppressLint({"WrongConstant"})
  public final int getOpacity() {
    return PixelFormat.UNKNOWN;
  }
}
