/*
 * Binds annotated fields to views found by id under a root view, and can also wire a click to a
 * named method. inject() walks the holder's class and its superclasses. setClick() looks up a
 * public method taking one View, and climbs to the enclosing instance when the holder lacks that
 * method. Any reflection failure is rethrown unchecked.
 */
package com.zenrovel.base;

import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 注入 @ViewInject 字段：按 id 从 root 取 view，click 指向持有者的 public 方法(View)
 */
public class ViewUtil {

	public static void inject(Object holder, View root) {
		try {
			// 持有者的类及其父类，到 android 的类为止
			for (Class<?> c = holder.getClass(); c != null && !c.getName().startsWith("android."); c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					ViewInject inject = field.getAnnotation(ViewInject.class);
					if (inject == null) {
						continue;
					}
					View view = root.findViewById(inject.id());
					field.setAccessible(true);
					// The field is assigned even when the id is absent, which leaves it null.
					field.set(holder, view);
					if (view != null && inject.click().length() > 0) {
						setClick(view, holder, inject.click());
					}
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static void setClick(View view, Object holder, String name) throws Exception {
		Object target = holder;
		Method method;
		while (true) {
			try {
				// getMethod finds public methods only, including inherited ones.
				method = target.getClass().getMethod(name, View.class);
				break;
			} catch (NoSuchMethodException e) {
				// 内部类的 holder 没有该方法时，交给外部类的实例
				Field outer = target.getClass().getDeclaredField("this$0");
				outer.setAccessible(true);
				// If the target has no this$0 field, getDeclaredField throws and inject() wraps
				// the failure in a RuntimeException.
				target = outer.get(target);
			}
		}
		method.setAccessible(true);
		final Object t = target;
		final Method m = method;
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Exceptions thrown by the handler arrive wrapped and are rethrown unchecked.
					m.invoke(t, v);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}
}
