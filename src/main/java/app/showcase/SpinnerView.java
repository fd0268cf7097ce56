/*
 * A FrameLayout that draws a stroked rectangle over its children, set 5 dp inside its edges, and
 * that can fade the rectangle out as an Animatable. start records the animation clock and posts
 * animationRunnable, which recomputes outlineAlpha through the cubic ease-out about every 16 ms.
 * After 500 ms it sets the alpha to zero and calls stop. dispatchDraw reads the shared outline
 * color from JazzyViewPager and the current alpha each time the view draws.
 */
package app.showcase;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.util.TypedValue;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import tr.gov.elbedor.namazvaktim.futures.main.ui.widgets.JazzyViewPager;

public class SpinnerView extends FrameLayout
  implements Animatable
{
  public final Interpolator interpolator = CubicEaseOutInterpolator.instance;
  public Paint paint;
  public boolean running = false;
  public long startTimeMillis;
  public float outlineAlpha = 1.0F;

  public SpinnerView(Context context)
  {
    super(context);
    this.paint = new Paint();
    this.paint.setAntiAlias(true);
    this.paint.setStrokeWidth(dpToPx(getResources(), 2));
    // The starting color is transparent; dispatchDraw replaces it with the shared outline color on
    // the first draw.
    this.paint.setColor(getResources().getColor(android.R.color.transparent));
    this.paint.setStyle(Paint.Style.STROKE);
    // 10 dp of padding on every side keeps children clear of the outline, which sits 5 dp from the
    // edges.
    int padding = dpToPx(getResources(), 10);
    setPadding(padding, padding, padding, padding);
  }

  public final int dpToPx(Resources resources, int dp)
  {
    // The result is truncated: 10 dp at density 2.625 gives 26.25, which becomes 26
    // px.
    return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
  }

  public void dispatchDraw(Canvas canvas) {
    super.dispatchDraw(canvas);
    int inset = dpToPx(getResources(), 5);
    // The color is resynced on each draw, so a change to the static value appears on the next
    // redraw; setColor also resets alpha, which is why setAlpha follows it.
    if (this.paint.getColor() != JazzyViewPager.outlineColor)
      this.paint.setColor(JazzyViewPager.outlineColor);
    // Maps the 0–1 alpha to 0–255 by truncation; for example, 0.5 gives 127.
    this.paint.setAlpha((int)(255.0F * this.outlineAlpha));
    canvas.drawRect(new Rect(inset, inset, getMeasuredWidth() - inset, getMeasuredHeight() - inset), this.paint);
  }

  // Fades the outline out over 500 ms, redrawing about every 16 ms.
  public final Runnable animationRunnable = new Runnable() {
    public void run() {
      long elapsed = AnimationUtils.currentAnimationTimeMillis() - SpinnerView.this.startTimeMillis;
      if (elapsed >= 500L) {
        SpinnerView.this.outlineAlpha = 0.0F;
        SpinnerView.this.invalidate();
        SpinnerView.this.stop();

      }
      else {
        // Progress runs backwards into the ease-out: at 250 ms the input is 0.5, giving 1 +
        // (−0.5)³ = 0.875, about 223 of 255; at 0 ms it is 1.
        SpinnerView.this.outlineAlpha = SpinnerView.this.interpolator.getInterpolation(1.0F - (float)elapsed / 500.0F);
        SpinnerView.this.invalidate();
        SpinnerView.this.postDelayed(this, 16L);
      }
    }
  };

  public boolean isRunning() {
    return this.running;
  }

  public void setOutlineAlpha(float alpha) {
    this.outlineAlpha = alpha;
  }

  public void start()
  {
    // Without this guard, a second start would reset the clock and post a second runnable loop.
    if (this.running) {
      return;
    }
    this.running = true;
    this.startTimeMillis = AnimationUtils.currentAnimationTimeMillis();
    post(this.animationRunnable);
  }

  public void stop() {
    if (!this.running) {
      return;
    }
    // A posted animationRunnable is dropped too, so no loop outlives the stop.
    this.running = false;
    removeCallbacks(this.animationRunnable);
  }
}
