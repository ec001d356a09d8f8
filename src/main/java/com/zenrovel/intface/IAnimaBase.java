package com.zenrovel.intface;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Builds ObjectAnimators for a View. Overloads without a time use 300 milliseconds. show and hide
 * take the duration as a long, and the other methods take it as an int. For the float varargs, a
 * single value animates from the property's current value to that value, and several values are
 * played as keyframes in order.
 */
public interface IAnimaBase {

	/** 显示一个View 默认300毫秒 **/
	ObjectAnimator show(View view);

	/** 显示一个View 指定时长 **/
	ObjectAnimator show(View view,long num);
	/** 隐藏一个View 默认300毫秒 **/
	ObjectAnimator hide(View view);

	/** 隐藏一个View 指定时长 **/
	ObjectAnimator hide(View view,long num);

	/** 设置X轴移动 **/
	ObjectAnimator transX(int time, View view, float... values);

	/** 设置X轴移动 默认300毫秒 **/
	ObjectAnimator transX(View view, float... values);

	/** 设置Y轴移动 **/
	ObjectAnimator transY(int time, View view, float... values);

	/** 设置Y轴移动 默认300毫秒 **/
	ObjectAnimator transY(View view, float... values);


	/** 设置透明度动画 **/
	ObjectAnimator alpha(int time, View view, float... values);

	/** 设置透明度动画 默认300毫秒 **/
	ObjectAnimator alpha(View view, float... values);

	/** 设置X轴缩放 **/
	ObjectAnimator scaleX(int time, View view, float... values);

	/** 设置X轴缩放 默认300毫秒 **/
	ObjectAnimator scaleX(View view, float... values);

	/** 设置Y轴缩放 **/
	ObjectAnimator scaleY(int time, View view, float... values);

	/** 设置Y轴缩放 默认300毫秒 **/
	ObjectAnimator scaleY(View view, float... values);

	/** 移动到 **/
	ObjectAnimator X(int time, View view, float... values);

	/** 移动到 默认300毫秒 **/
	ObjectAnimator X(View view, float... values);

	/** 移动到 **/
	ObjectAnimator Y(int time, View view, float... values);

	/** 移动到 默认300毫秒 **/
	ObjectAnimator Y(View view, float... values);

	/** 旋转 **/
	ObjectAnimator rotation(int time, View view, float... values);

	/** 旋转 默认300毫秒 **/
	ObjectAnimator rotation(View view, float... values);


	/** 旋转X轴 **/
	ObjectAnimator rotationX(int time, View view, float... values);

	/** 旋转X轴 默认300毫秒 **/
	ObjectAnimator rotationX(View view, float... values);

	/** 旋转Y轴 **/
	ObjectAnimator rotationY(int time, View view, float... values);

	/** 旋转Y轴 默认300毫秒 **/
	ObjectAnimator rotationY(View view, float... values);
	
}
