// Stand-in for xUtils 2 (com.lidroid.xutils.ViewUtils), not served by any registry: injects the
// @ViewInject views and sets the listeners of the event annotations, by reflection.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

public class ViewUtils {

	public static void inject(Activity activity) {
		inject(activity, activity.getWindow().getDecorView());
	}

	public static void inject(final Object handler, View root) {
		Class<?> type = handler.getClass();
		for (Field field : type.getDeclaredFields()) {
			ViewInject vi = field.getAnnotation(ViewInject.class);
			View view = vi == null ? null : root.findViewById(vi.value());
			if (view != null) {
				try {
					field.setAccessible(true);
					field.set(handler, view);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		}
		// Only these three event annotations are wired; xUtils also handles others, such as
		// OnLongClick and OnItemClick.
		for (final Method method : type.getDeclaredMethods()) {
			method.setAccessible(true);
			OnClick click = method.getAnnotation(OnClick.class);
			if (click != null) {
				for (int id : click.value()) {
					View view = root.findViewById(id);
					if (view != null) {
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								call(handler, method, v);
							}
						});
					}
				}
			}
			OnRadioGroupCheckedChange radio = method.getAnnotation(OnRadioGroupCheckedChange.class);
			if (radio != null) {
				for (int id : radio.value()) {
					View view = root.findViewById(id);
					if (view != null) {
						((RadioGroup) view).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(RadioGroup group, int checkedId) {
								call(handler, method, group, checkedId);
							}
						});
					}
				}
			}
			OnCompoundButtonCheckedChange check = method.getAnnotation(OnCompoundButtonCheckedChange.class);
			if (check != null) {
				for (int id : check.value()) {
					View view = root.findViewById(id);
					if (view != null) {
						((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								call(handler, method, buttonView, isChecked);
							}
						});
					}
				}
			}
		}
	}

	/** Calls the handler method with as many of the listener's arguments as it takes. */
	private static void call(Object handler, Method method, Object... args) {
		try {
			method.invoke(handler, Arrays.copyOf(args, method.getParameterTypes().length));
		} catch (InvocationTargetException e) {
			Throwable t = e.getCause();
			if (t instanceof RuntimeException) throw (RuntimeException) t;
			if (t instanceof Error) throw (Error) t;
			throw new RuntimeException(t);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
