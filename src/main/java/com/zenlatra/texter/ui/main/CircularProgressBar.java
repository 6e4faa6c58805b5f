/*
 * Custom view that draws a ring: a full background oval plus a foreground arc whose sweep is the
 * progress fraction, starting at the top. Colors, stroke widths and initial progress come from
 * styled attributes. onMeasure forces a square and fits the shared rectF inside the thicker
 * stroke, and onDraw paints into that rectangle. Each setter updates both the field and its paint
 * and requests a redraw, and progress can also be animated through the progress property.
 */
package com.zenlatra.texter.ui.main;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.ColorInt;
import androidx.annotation.Dimension;
import androidx.annotation.FloatRange;
import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.zenlatra.texter.R;

public class CircularProgressBar extends View {
	@ColorInt private int bgColor;
	private Paint bgPaint;
	private float bgStrokeWidth;
	@ColorInt private int fgColor;
	private Paint fgPaint;
	private float fgStrokeWidth;
	private RectF rectF;
	/**
	 * Progress as a fraction of a full turn; only the upper end is capped, at 1.
	 */
	private float progress;

	public CircularProgressBar(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, @Nullable AttributeSet attrs) {
		rectF = new RectF();
		// Unset attributes fall back to progress 0, a white background, a blue foreground and zero
		// stroke widths.
		TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable
				.CircularProgressBar, 0, 0);
		try {
			progress = array.getFloat(R.styleable.CircularProgressBar_cpbProgress, 0f);
			bgColor = array.getInt(R.styleable.CircularProgressBar_cpbProgressBackgroundColor, Color.WHITE);
			bgStrokeWidth = array.getDimension(R.styleable.CircularProgressBar_cpbProgressBackgroundWidth, 0f);
			fgColor = array.getInt(R.styleable.CircularProgressBar_cpbProgressForegroundColor, Color.BLUE);
			fgStrokeWidth = array.getDimension(R.styleable.CircularProgressBar_cpbProgressForegroundWidth, 0f);
		} finally {
			// Recycling in finally returns the TypedArray even if one of the reads throws.
			array.recycle();
		}
		bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bgPaint.setColor(bgColor);
		bgPaint.setStyle(Paint.Style.STROKE);
		bgPaint.setStrokeWidth(bgStrokeWidth);
		fgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fgPaint.setColor(fgColor);
		fgPaint.setStyle(Paint.Style.STROKE);
		fgPaint.setStrokeWidth(fgStrokeWidth);
	}

	@ColorInt
	public int getBackgroundColor() {
		return bgColor;
	}

	@Dimension
	public float getBackgroundProgressBarWidth() {
		return bgStrokeWidth;
	}

	@ColorInt
	public int getForegroundColor() {
		return fgColor;
	}

	@FloatRange(from = 0.0, to = 1.0)
	public float getProgress() {
		return progress;
	}

	@Dimension
	public float getProgressBarWidth() {
		return fgStrokeWidth;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawOval(rectF, bgPaint);
		// For progress 0.25 the sweep is 90 degrees; the arc starts at -90, the top, and runs
		// clockwise to the right side.
		float angle = 360 * progress;
		canvas.drawArc(rectF, -90, angle, false, fgPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int min = Math.min(width, height);
		// The rectangle is inset by half the thicker stroke so the whole stroke stays inside the
		// view. A 200 px square with a 10 px stroke gives a rectangle from 5 to 195.
		float stroke = fgStrokeWidth > bgStrokeWidth ? fgStrokeWidth : bgStrokeWidth;
		rectF.set(0f + stroke / 2f, 0f + stroke / 2f, min - stroke / 2f, min - stroke / 2f);
		// Both dimensions get the smaller side with EXACTLY, so the view always measures square.
		int size = MeasureSpec.makeMeasureSpec(min, MeasureSpec.EXACTLY);
		super.onMeasure(size, size);
	}

	@Override
	public void setBackgroundColor(@ColorInt int color) {
		bgColor = color;
		bgPaint.setColor(color);
		invalidate();
		requestLayout();
	}

	public void setBackgroundProgressBarWidth(float width) {
		bgStrokeWidth = width;
		bgPaint.setStrokeWidth(width);
		requestLayout();
		invalidate();
	}

	public void setForegroundColor(@ColorInt int color) {
		fgColor = color;
		fgPaint.setColor(color);
		invalidate();
		requestLayout();
	}

	@Keep
	public void setProgress(@FloatRange(from = 0.0, to = 1.0) float progress) {
		// Values above 1 become 1; negative values are kept as given.
		this.progress = progress < 1 ? progress : 1;
		invalidate();
	}

	public void setProgressAnimated(@FloatRange(from = 0.0, to = 1.0) float newProgress) {
		// A full turn takes 2000 ms at this default.
		setProgressAnimated(newProgress, 2000);
	}

	public void setProgressBarWidth(float width) {
		fgStrokeWidth = width;
		fgPaint.setStrokeWidth(width);
		requestLayout();
		invalidate();
	}

	public void setProgressAnimated(@FloatRange(from = 0.0, to = 1.0) float newProgress, int
			animationDuration) {
		clearAnimation();
		newProgress = newProgress < 1 ? newProgress : 1;
		float diff = Math.abs(progress - newProgress);
		// ObjectAnimator finds setProgress by the property name "progress", which is why
		// setProgress is marked @Keep so shrinking does not remove it.
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "progress", newProgress);
		// Duration scales with the distance moved. Going from 0.2 to 0.7 with 2000 ms takes 1000
		// ms, and an unchanged value takes 0 ms.
		objectAnimator.setDuration((long) (diff * animationDuration));
		objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		// Starting cancels a progress animation still running, so the newest target is kept.
		objectAnimator.setAutoCancel(true);
		objectAnimator.start();
	}
}
