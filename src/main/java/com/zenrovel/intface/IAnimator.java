/*
 * Builds Android property animators for common View properties: alpha, translation, scale,
 * absolute x/y and rotation. Each method creates a new ObjectAnimator, sets its duration to the
 * caller's value or to a 300 ms default, and returns it without starting it, so the caller must
 * call start(). Only show and hide attach listeners; they switch the view's visibility at the
 * start or end of the fade. All callers share one instance, reached through getintanse.
 */
package com.zenrovel.intface;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.view.View;

@SuppressLint("NewApi")
public final class IAnimator implements IAnimaBase {
	/**
	 * Duration in milliseconds used by every overload that takes no time argument.
	 */
	private static final int normalTime = 300;
	private static IAnimator intanse;

	/**
	 * Creates the shared instance lazily on the first call and hands back that same object on
	 * every later call.
	 */
	public static IAnimator getintanse() {
		if (intanse == null) {
			intanse = new IAnimator();
			// The second call now finds the field set, so it falls through to return the new
			// instance; it recurses only once.
			return getintanse();
		}
		return intanse;
	}

	/**
	 * Fades the view's alpha from 0 to 1 over the default duration, whatever its alpha was before.
	 */
	@Override
	public ObjectAnimator show(final View v) {
		ObjectAnimator mAnim = ObjectAnimator.ofPropertyValuesHolder(v, PropertyValuesHolder.ofFloat("alpha",0f,1f));
		mAnim.setDuration(normalTime);
		mAnim.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				// The view is made visible as the fade begins, so a view that was GONE or
				// INVISIBLE shows the fade instead of animating unseen.
				v.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {

			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		return mAnim;
	}

	/**
	 * Same fade-in as show(View), but the duration comes from num in milliseconds.
	 */
	@Override
	public ObjectAnimator show(final View v,long num) {
		ObjectAnimator mAnim = ObjectAnimator.ofPropertyValuesHolder(v, PropertyValuesHolder.ofFloat("alpha",0f,1f));
		mAnim.setDuration(num);
		mAnim.addListener(new Animator.AnimatorListener()  {

			@Override
			public void onAnimationStart(Animator animation) {
				v.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {

			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		return mAnim;
	}

	/**
	 * Fades alpha from 1 to 0 over the default duration; the view keeps its space in the layout
	 * until the fade ends.
	 */
	@Override
	public ObjectAnimator hide(final View v) {
		ObjectAnimator mAnim = ObjectAnimator.ofPropertyValuesHolder(v, PropertyValuesHolder.ofFloat("alpha",1f,0f));
		mAnim.setDuration(normalTime);
		mAnim.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// GONE is applied only at the end, so the fade stays visible and the layout
				// collapses only after the view is fully transparent.
				v.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		return mAnim;
	}

	/**
	 * Same fade-out as hide(View), with the duration taken from time in milliseconds.
	 */
	@Override
	public ObjectAnimator hide(final View v,long time) {
		ObjectAnimator mAnim = ObjectAnimator.ofPropertyValuesHolder(v, PropertyValuesHolder.ofFloat("alpha",1f,0f));
		mAnim.setDuration(time);
		mAnim.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				v.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		return mAnim;
	}


	/**
	 * ObjectAnimator resolves "translationX" to View.setTranslationX through reflection. A single
	 * value animates from the current value to it, and two or more values act as keyframes.
	 */
	@Override
	public ObjectAnimator transX(View view, float... values) {
		ObjectAnimator mAnim = ObjectAnimator.ofFloat(view, "translationX",
				values);
		mAnim.setDuration(normalTime);
		return mAnim;
	}

	/**
	 * translationX is an offset from the view's layout position, so a value of 0 returns the view
	 * to where the layout placed it.
	 */
	@Override
	public ObjectAnimator transX(int time, View view, float... values) {
		ObjectAnimator mAnim = ObjectAnimator.ofFloat(view, "translationX",
				values);
		mAnim.setDuration(time);
		return mAnim;
	}

	@Override
	public ObjectAnimator transY(View view, float... values) {
		ObjectAnimator mAnim = ObjectAnimator.ofFloat(view, "translationY",
				values);
		mAnim.setDuration(normalTime);
		return mAnim;
	}

	@Override
	public ObjectAnimator transY(int time, View view, float... values) {
		ObjectAnimator mAnim = ObjectAnimator.ofFloat(view, "translationY",
				values);
		mAnim.setDuration(time);
		return mAnim;
	}

	@Override
	public ObjectAnimator alpha(View view, float... values) {
		ObjectAnimator mAnim = ObjectAnimator.ofFloat(view, "alpha",
				values);
		mAnim.setDuration(normalTime);
		return mAnim;
	}


	@Override
	public ObjectAnimator alpha(int time, View view, float... values) {
		ObjectAnimator mAnim = ObjectAnimator.ofFloat(view, "alpha",
				values);
		mAnim.setDuration(time);
		return mAnim;
	}

	@Override
	public ObjectAnimator scaleX(View view, float... values) {
		ObjectAnimator mAnim = ObjectAnimator.ofFloat(view, "scaleX",
				values);
		mAnim.setDuration(normalTime);
		return mAnim;
	}

	@Override
	public ObjectAnimator scaleX(int time, View view, float... values) {
		ObjectAnimator mAnim = ObjectAnimator.ofFloat(view, "scaleX",
				values);
		mAnim.setDuration(time);
		return mAnim;
	}

	@Override
	public ObjectAnimator scaleY(View view, float... values) {
		ObjectAnimator mAnim = ObjectAnimator.ofFloat(view, "scaleY",
				values);
		mAnim.setDuration(normalTime);
		return mAnim;
	}

	@Override
	public ObjectAnimator scaleY(int time, View view, float... values) {
		ObjectAnimator mAnim = ObjectAnimator.ofFloat(view, "scaleY",
				values);
		mAnim.setDuration(time);
		return mAnim;
	}

	/**
	 * "x" is the absolute position in the parent, which equals the layout left plus translationX.
	 * Animating it to 100 moves the view there by changing its translation, whatever the layout
	 * left is.
	 */
	@Override
	public ObjectAnimator X(View view, float... values) {
		ObjectAnimator mAnim = ObjectAnimator.ofFloat(view, "x",
				values);
		mAnim.setDuration(normalTime);
		return mAnim;
	}

	@Override
	public ObjectAnimator X(int time, View view, float... values) {
		ObjectAnimator mAnim = ObjectAnimator.ofFloat(view, "x",
				values);
		mAnim.setDuration(time);
		return mAnim;
	}

	@Override
	public ObjectAnimator Y(View view, float... values) {
		ObjectAnimator mAnim = ObjectAnimator.ofFloat(view, "y",
				values);
		mAnim.setDuration(normalTime);
		return mAnim;
	}

	@Override
	public ObjectAnimator Y(int time, View view, float... values) {
		ObjectAnimator mAnim = ObjectAnimator.ofFloat(view, "y",
				values);
		mAnim.setDuration(time);
		return mAnim;
	}

	/**
	 * Rotation values are degrees around the view's pivot in the screen plane, so animating from 0
	 * to 360 makes one full turn.
	 */
	@Override
	public ObjectAnimator rotation(View view, float... values) {
		ObjectAnimator mAnim = ObjectAnimator.ofFloat(view, "rotation",
				values);
		mAnim.setDuration(normalTime);
		return mAnim;
	}

	@Override
	public ObjectAnimator rotation(int time, View view, float... values) {
		ObjectAnimator mAnim = ObjectAnimator.ofFloat(view, "rotation",
				values);
		mAnim.setDuration(time);
		return mAnim;
	}

	/**
	 * rotationX and rotationY tilt the view in 3D around the horizontal or vertical axis through
	 * the pivot, also in degrees.
	 */
	@Override
	public ObjectAnimator rotationX(View view, float... values) {
		ObjectAnimator mAnim = ObjectAnimator.ofFloat(view, "rotationX",
				values);
		mAnim.setDuration(normalTime);
		return mAnim;
	}

	@Override
	public ObjectAnimator rotationX(int time, View view, float... values) {
		ObjectAnimator mAnim = ObjectAnimator.ofFloat(view, "rotationX",
				values);
		mAnim.setDuration(time);
		return mAnim;
	}

	@Override
	public ObjectAnimator rotationY(View view, float... values) {
		ObjectAnimator mAnim = ObjectAnimator.ofFloat(view, "rotationY",
				values);
		mAnim.setDuration(normalTime);
		return mAnim;
	}

	@Override
	public ObjectAnimator rotationY(int time, View view, float... values) {
		ObjectAnimator mAnim = ObjectAnimator.ofFloat(view, "rotationY",
				values);
		mAnim.setDuration(time);
		return mAnim;
	}

}
