package com.meltetra.qmadc2x;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * The C++ game's side of the bridge, as the start example and the tests play it: it calls
 * adC2xActivity's private static methods as JNI would, and answers the three native callbacks by
 * printing and recording them. Robolectric hands those native methods to this shadow under
 * {@code @Config(shadows = CxxSide.class, instrumentedPackages = "com.meltetra.qmadc2x")}; a shadow of an
 * activity extends ShadowActivity.
 */
@Implements(adC2xActivity.class)
public class CxxSide extends ShadowActivity {
	/** Each native callback received, such as "onCloseAd(1)". */
	public static final List<String> callbacks = Collections.synchronizedList(new ArrayList<String>());

	@Implementation
	protected static void onCloseAd(int id) {
		answer("onCloseAd(" + id + ")");
	}

	@Implementation
	protected static void onLoadedHtml(int id) {
		answer("onLoadedHtml(" + id + ")");
	}

	@Implementation
	protected static void onReciveEvent(int id, String param) {
		answer("onReciveEvent(" + id + ", " + param + ")");
	}

	private static void answer(String callback) {
		System.out.println("C++ <- " + callback);
		callbacks.add(callback);
	}

	/** Calls the bridge method of that name and number of arguments, as JNI would. */
	public static Object call(String name, Object... args) throws Exception {
		for (Method m : adC2xActivity.class.getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				return m.invoke(null, args);
			}
		}
		throw new NoSuchMethodException(name);
	}
}
