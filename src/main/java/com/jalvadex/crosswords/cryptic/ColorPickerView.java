/*
 * Draws an HSV color picker and edits one shared hsv array: a hue/saturation disc in the middle, a
 * left half ring filled with the current color, and a right half ring for brightness.
 * onSizeChanged derives every radius, path, the wheel bitmap and the rotation matrix from the
 * width, so it must run before onDraw. onTouchEvent writes hue and saturation or value into the
 * array and invalidates, and onDraw repaints from it. getColor and setColor convert between the
 * array and ARGB, and the array is saved and restored with the view state.
 */
package com.jalvadex.crosswords.cryptic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {

  /**
   * Hue in degrees, then saturation and value in 0..1; it starts as white. setColor overwrites it
   * in place, and restoring state replaces the whole array.
   */
  private float[] hsv = { 0.0f, 0.0f, 1.0f};
  /**
   * Width of the band outside the outer ring that holds the triangle marker; while it is still 0,
   * onDraw skips drawTriangle.
   */
  private int gap;
  /**
   * outerRadius and innerRadius bound both half rings; wheelRadius is the radius of the
   * hue/saturation disc and the scale for touch saturation.
   */
  private int innerRadius, outerRadius, wheelRadius;
  private RectF outerRect, innerRect, handleRect;
  private Paint trianglePaint, indicatorPaint, huePaint, valuePaint, colorPaint,
                circlePaint;
  private Path huePath, valuePath, trianglePath;
  private Matrix rotationMatrix;
  private Bitmap wheelBitmap;

  public ColorPickerView(Context context) {
    super(context);
    initPaints();
  }

  /**
   * Helper method to generate the image of the color wheel.
   *
   * @param width  Width of the resulting bitmap
   * @param height Height of the resulting bitmap
   * @return A new color wheel pattern
   */
  private Bitmap createWheelBitmap(int width, int height) {
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

    // Thirteen stops, one every 30 degrees starting at hue 180: i=0 gives 180, i=6 gives
    // (180+180)%360=0 (red), and i=12 gives 180 again. Hue 180 sits at the sweep's start on the
    // right, which matches the +180 offset in onTouchEvent.
    int colors[] = new int[13];
    float hsv[] = new float[]{0.0f, 1.0f, 1.0f};
    for (int i=0; i<colors.length; i++) {
      hsv[0] = (float) ((i*30+180)%360);
      colors[i] = Color.HSVToColor(hsv);
    }
    // The last stop repeats the first so the sweep closes without a seam where 360 degrees meets
    // 0.
    colors[12] = colors[0];
    Shader sweepGradient = new SweepGradient(width / 2, height / 2, colors, null);
    // The radial gradient runs from opaque white at the centre to transparent at wheelRadius. It
    // is drawn over the sweep, so saturation rises from 0 at the centre to 1 at the rim, as
    // d/wheelRadius does in onTouchEvent.
    Shader radialGradient = new RadialGradient(width / 2, height / 2, wheelRadius,
      0xFFFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP);
    ComposeShader composeShader = new ComposeShader(sweepGradient, radialGradient, PorterDuff.Mode.SRC_OVER);
    huePaint.setShader(composeShader);
    // The bitmap is 2*wheelRadius square, so the circle fills it exactly; onDraw offsets it by
    // wheelRadius to centre it in the view.
    new Canvas(bitmap).drawCircle(width / 2, height / 2, wheelRadius, huePaint);
    return bitmap;
  }

  /**
   * Initializes the paint objects for drawing the view.
   */
  private void initPaints() {
    //-- Cursors --//
    circlePaint = new Paint();
    circlePaint.setStyle(Paint.Style.STROKE);
    circlePaint.setStrokeWidth(2f);
    circlePaint.setARGB(0x80, 0x00, 0x00, 0x00);

    //-- Value bar pointer --//
    indicatorPaint = new Paint();
    indicatorPaint.setStyle(Paint.Style.STROKE);
    indicatorPaint.setStrokeWidth(2.0f);

    trianglePaint = new Paint();
    //-- Hue wheel --//
    huePaint = new Paint();
    huePaint.setAntiAlias(true);
    huePaint.setDither(true);

    //-- Value bar --//
    valuePaint = new Paint();
    valuePaint.setAntiAlias(true);
    valuePaint.setDither(true);

    //-- Color display box --//
    colorPaint = new Paint();
    colorPaint.setAntiAlias(true);

    huePath = new Path();
    valuePath = new Path();
    trianglePath = new Path();

    outerRect = new RectF();
    innerRect = new RectF();
    handleRect = new RectF();
  }

  /**
   * Draws a triangular marker on the hue wheel.
   *
   * @param canvas canvas object to draw on
   */
  private void drawTriangle(Canvas canvas) {
    int centerX = getWidth() / 2;
    int centerY = getHeight() / 2;
    // Maps value to an angle with y pointing down: v=0 gives -pi/2 (top), v=0.5 gives 0 (right),
    // v=1 gives pi/2 (bottom). This is the same mapping that onDraw's line and onTouchEvent's
    // inverse use.
    double valuePtr = (hsv[2] - 0.5f) * Math.PI;
    // The base spreads pi/96 (1.875 degrees) to each side. The tip sits on outerRadius and the
    // base on outerRadius+gap, so the marker fills the gap and points inward.
    double valuePtrWidth = Math.PI / 96.0;
    double x1 = Math.cos(valuePtr) * outerRadius;
    double y1 = Math.sin(valuePtr) * outerRadius;
    double x2 = Math.cos(valuePtr + valuePtrWidth) * (outerRadius + gap);
    double y2 = Math.sin(valuePtr + valuePtrWidth) * (outerRadius + gap);
    double x3 = Math.cos(valuePtr - valuePtrWidth) * (outerRadius + gap);
    double y3 = Math.sin(valuePtr - valuePtrWidth) * (outerRadius + gap);

    trianglePath.reset();
    trianglePath.moveTo(centerX + (float) x1, centerY + (float) y1);
    trianglePath.lineTo(centerX + (float) x2, centerY + (float) y2);
    trianglePath.lineTo(centerX + (float) x3, centerY + (float) y3);
    trianglePath.lineTo(centerX + (float) x1, centerY + (float) y1);
    // The marker is filled with the current color, then outlined in black. The paint is left in
    // STROKE mode and set back to FILL on the next call.
    trianglePaint.setColor(Color.HSVToColor(hsv));
    trianglePaint.setStyle(Paint.Style.FILL);
    canvas.drawPath(trianglePath, trianglePaint);
    trianglePaint.setStyle(Paint.Style.STROKE);
    trianglePaint.setStrokeJoin(Paint.Join.ROUND);
    trianglePaint.setColor(0xFF000000);
    canvas.drawPath(trianglePath, trianglePaint);
  }

  /**
   * Returns the currently selected color.
   *
   * @return picker color value
   */
  public int getColor() {
    return Color.HSVToColor(hsv);
  }

  /**
   * Called to redraw the picker.
   *
   * @param canvas The canvas on which the view is to be drawn
   */
  @Override
  @SuppressLint("DrawAllocation")
  protected void onDraw(Canvas canvas) {
    int centerX = getWidth() / 2;
    int centerY = getHeight() / 2;

    //-- Draw the hue color wheel --//
    canvas.drawBitmap(wheelBitmap, centerX - wheelRadius, centerY - wheelRadius, null);
    colorPaint.setColor(Color.HSVToColor(hsv));

    //-- Draw the left bar filled with the selected color --//
    canvas.drawPath(huePath, colorPaint);

    //-- Draw the value bar as a gradient from black through the hue to white --//
    float[] valueShaderHsv = new float[]{hsv[0], hsv[1], 1.0f};
    Shader valueShader = new SweepGradient(centerX, centerY,
      new int[]{
          0xFF000000,
          Color.HSVToColor(valueShaderHsv),
          0xFFFFFFFF},
      null);
    // The rotation moves the sweep's start from 3 o'clock to 12 o'clock. Going clockwise, the
    // right half runs from black at the top to the full-value color at the bottom, and the white
    // end lies under the left half, which valuePath never covers.
    valueShader.setLocalMatrix(rotationMatrix);
    valuePaint.setShader(valueShader);
    canvas.drawPath(valuePath, valuePaint);

    //-- Draw the hue cursor --//
    double hueAngle = (float) Math.toRadians(hsv[0]);
    int pointerX = (int) (-Math.cos(hueAngle) * hsv[1] * wheelRadius) + centerX;
    int pointerY = (int) (-Math.sin(hueAngle) * hsv[1] * wheelRadius) + centerY;
    // The cursor is a circle 7.5% of wheelRadius across, shifted by half its size so it is centred
    // on the point.
    final float pointerSize = wheelRadius * 0.075f;
    final float pointerOff = pointerSize / 2.0f;
    handleRect.set(
        (int) (pointerX - pointerOff),
        (int) (pointerY - pointerOff),
        (int) (pointerX - pointerOff) + pointerSize,
        (int) (pointerY - pointerOff) + pointerSize
    );
    canvas.drawOval(handleRect, circlePaint);

    // A grey of brightness 1-v: light where the bar is dark near the top, and dark near the bright
    // bottom.
    final float[] indicatorHsv = { 0.0f, 0.0f, 1.0f - hsv[2] };
    indicatorPaint.setColor(Color.HSVToColor(indicatorHsv));
    double valuePtr = (hsv[2] - 0.5f) * Math.PI;

    float valuePtrX = (float) Math.cos(valuePtr);
    float valuePtrY = (float) Math.sin(valuePtr);
    // The line crosses the ring from innerRadius to outerRadius at the value angle.
    canvas.drawLine(centerX + innerRadius * valuePtrX,
                    centerY + innerRadius * valuePtrY,
                    centerX + outerRadius * valuePtrX,
                    centerY + outerRadius * valuePtrY, indicatorPaint);
    if (gap > 0) drawTriangle(canvas);
  }

  /**
   * Called to determine the size requirements for this view.
   *
   * @param widthMeasureSpec  horizontal space requirements as imposed by the parent
   * @param heightMeasureSpec vertical space requirements as imposed by the parent
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    //-- Lock the view to a square --//
    int size = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    // Forces a square view so the centre and radii derived from the width in onSizeChanged also
    // fit the height.
    setMeasuredDimension(size, size);
  }

  /**
   * Restores the selected color.
   */
  @Override
  protected void onRestoreInstanceState(Parcelable p) {
    if (p instanceof Bundle) {
      Bundle pack = (Bundle) p;
      // The key matches the one written in onSaveInstanceState; the saved array replaces the
      // current one outright.
      hsv = pack.getFloatArray("color");
      // Unwraps the parent's own state before passing it to super.
      p = pack.getParcelable("super");
    }
    super.onRestoreInstanceState(p);
  }

  /**
   * Saves the selected color.
   */
  @Override
  protected Parcelable onSaveInstanceState() {
    Bundle pack = new Bundle();
    pack.putFloatArray("color", hsv);
    // The View's own state is nested under "super" so onRestoreInstanceState can hand it back
    // unchanged.
    pack.putParcelable("super", super.onSaveInstanceState());
    return pack;
  }

  /**
   * Called when the view's size changes.
   *
   * @param width  New width
   * @param height New height
   */
  @Override
  protected void onSizeChanged(int width, int height, int oldw, int oldh) {
    int centerX = width / 2;
    int centerY = height / 2;

    // Every dimension is a share of the width. For width 400: pad 20, boundPad 8, gap 16 and
    // half-thickness 40 give outerRadius 200-8-16=176, innerRadius 136 and wheelRadius 116, so the
    // bitmap is 232 square.
    int pad = 5 * width / 100;
    int boundPad = 2 * width / 100;

    gap = 4 * width / 100;
    int barPointerHalfThickness = 10 * width / 100;

    outerRadius = centerX - boundPad - gap;
    innerRadius = outerRadius - barPointerHalfThickness;

    wheelRadius = innerRadius - pad;

    outerRect.set(centerX - outerRadius, centerY - outerRadius, centerX + outerRadius, centerY + outerRadius);
    innerRect.set(centerX - innerRadius, centerY - innerRadius, centerX + innerRadius, centerY + innerRadius);

    // The wheel is rebuilt on every resize because its size and gradient radius depend on
    // wheelRadius.
    wheelBitmap = createWheelBitmap(wheelRadius * 2, wheelRadius * 2);

    rotationMatrix = new Matrix();
    // The rotation pivots on the view centre so the value sweep's start points straight up; onDraw
    // attaches it to each new value shader.
    rotationMatrix.preRotate(270.0f, centerX, centerY);

    huePath.reset();
    // From the top, the outer arc sweeps counter-clockwise through the left to the bottom, and the
    // inner arc returns clockwise, giving the left half ring.
    huePath.arcTo(outerRect, 270.0f, -180.0f);
    huePath.arcTo(innerRect, 90.0f, 180.0f);

    valuePath.reset();
    // The mirror of huePath: the right half ring that carries the value gradient.
    valuePath.arcTo(outerRect, 270.0f, 180.0f);
    valuePath.arcTo(innerRect, 90.0f, -180.0f);
  }

  /**
   * Called when a touch event is dispatched to a view.
   *
   * @param event The motion event
   * @return True if the event was handled, false otherwise
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
      case MotionEvent.ACTION_MOVE:
        int x = (int) event.getX();
        int y = (int) event.getY();
        int cx = x - getWidth() / 2;
        int cy = y - getHeight() / 2;
        // Distance from the view centre decides which control the touch belongs to.
        double d = Math.sqrt(cx * cx + cy * cy);

        if (d <= wheelRadius) {
          // atan2 gives -180..180 degrees; adding 180 gives hue 0..360. A touch straight to the
          // right at half the radius gives hue 180 and saturation 0.5.
          hsv[0] = (float) (Math.toDegrees(Math.atan2(cy, cx)) + 180.0f);
          hsv[1] = Math.max(0.0f, Math.min(1.0f, (float) (d / wheelRadius)));
        } else if (x >= getWidth() / 2 && d >= innerRadius) {
          hsv[2] = (float) Math.max(0.0, Math.min(1.0, Math.atan2(cy, cx) / Math.PI + 0.5f));
        } else {
          // Touches in the pad between disc and ring, or on the left ring, are consumed without
          // changing the color or redrawing.
          return true;
        }

        invalidate();
        return true;
      case MotionEvent.ACTION_UP:
        // Lifting the finger counts as a click for click listeners and accessibility, and the
        // event still reaches super.
        performClick();
        break;
    }
    return super.onTouchEvent(event);
  }

  /**
   * Called when a view is clicked.
   *
   */
  @Override
  public boolean performClick() {
    // Always reports the click as handled, whatever super returns.
    super.performClick();
    return true;
  }

  /**
   * Sets the currently selected color.
   *
   * @param color 32-bit ARGB value of the color
   */
  public void setColor(int color) {
    // Converts into the existing array, so no redraw happens here; the next draw shows the new
    // color.
    Color.colorToHSV(color, hsv);
  }
}
