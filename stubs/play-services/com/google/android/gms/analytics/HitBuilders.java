// Stand-in for Google Play Services' analytics library (not served here): builds hits as plain maps.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Keys here are plain words like category, unlike the real builders' wire parameter keys such as
 * &ec.
 */
public final class HitBuilders
{
	public static final class EventBuilder
	{
		private final Map<String, String> m_hit = new HashMap<String, String>();

		public EventBuilder setCategory(String category)
		{
			m_hit.put("category", category);
			return this;
		}

		public EventBuilder setAction(String action)
		{
			m_hit.put("action", action);
			return this;
		}

		public EventBuilder setLabel(String label)
		{
			m_hit.put("label", label);
			return this;
		}

		public Map<String, String> build()
		{
			return m_hit;
		}
	}

	public static final class ExceptionBuilder
	{
		private final Map<String, String> m_hit = new HashMap<String, String>();

		public ExceptionBuilder setDescription(String description)
		{
			m_hit.put("description", description);
			return this;
		}

		public ExceptionBuilder setFatal(boolean fatal)
		{
			m_hit.put("fatal", String.valueOf(fatal));
			return this;
		}

		public Map<String, String> build()
		{
			return m_hit;
		}
	}
}
