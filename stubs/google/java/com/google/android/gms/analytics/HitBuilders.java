// Stand-in for Google Analytics HitBuilders: builds the parameter map of a hit.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	@SuppressWarnings({"rawtypes", "unchecked"})
	public static class HitBuilder<T extends HitBuilder> {
		private final Map<String, String> mMap = new HashMap<>();

		public final T set(String paramName, String paramValue) {
			if (paramName != null)
				mMap.put(paramName, paramValue);
			return (T) this;
		}

		public T setCustomDimension(int index, String dimension) {
			return set("&cd" + index, dimension);
		}

		public Map<String, String> build() {
			return new HashMap<>(mMap);
		}
	}

	public static class EventBuilder extends HitBuilder<EventBuilder> {
		public EventBuilder() {
			set("&t", "event");
		}
	}

	public static class AppViewBuilder extends HitBuilder<AppViewBuilder> {
		public AppViewBuilder() {
			set("&t", "screenview");
		}
	}
}
