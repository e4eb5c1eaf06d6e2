/*
 * Builds base URLs for the service's subdomains from a fixed domain suffix. Each Protocal getter
 * returns the subdomain URL while isOfficialServer holds, and otherwise returns baseUrl, the
 * shared static override. getBaseUrl fills an empty baseUrl lazily with DYNAMIC's im URL, and
 * resetBaseUrl empties it so the next call rebuilds it. DYNAMIC reads its scheme through
 * SessionStore with appContext, so setAppContext should run before those getters or getBaseUrl are
 * first used.
 */
package com.oblerio.yixin.common;

import android.content.Context;
import android.text.TextUtils;

/**
 * 接口地址配置
 */
public abstract class URLConfig {
	/**
	 * Empty or null means no override has been chosen yet; both getBaseUrl and isOfficialServer
	 * treat that state specially.
	 */
	public static String baseUrl;
	/** The test server: with baseUrl set to it, every getter returns baseUrl. */
	public static String testServerUrl = "http://10.0.0.221:8090";
	/**
	 * Read only by getUrlPrefix to look up the session's scheme.
	 */
	private static Context appContext;

	public static void setAppContext(Context context) {
		appContext = context;
	}

	public enum Protocal {
		/**
		 * Fixed schemes: each getter hardcodes https or http, and getProtocalBaseUrl returns the
		 * https im URL whatever baseUrl holds.
		 */
		STATIC {
			@Override
			public String getProtocalBaseUrl() {
				return "https://im" + DOMAIN_NAME;
			}

			@Override
			public String getHttpsIMBaseUrl() {
				if (isOfficialServer()) {
					return "https://im" + DOMAIN_NAME;
				}
				return getBaseUrl();
			}

			@Override
			public String getHttpIMBaseUrl() {
				if (isOfficialServer()) {
					return "http://im" + DOMAIN_NAME;
				}

				return getBaseUrl();
			}

			@Override
			public String getHttpsMBaseUrl() {
				if (isOfficialServer()) {
					return "https://m" + DOMAIN_NAME;
				}

				return getBaseUrl();
			}

			@Override
			public String getHttpMBaseUrl() {
				if (isOfficialServer()) {
					return "http://m" + DOMAIN_NAME;
				}

				return getBaseUrl();
			}

			@Override
			public String getHttpsYugeBaseUrl() {
				if (isOfficialServer()) {
					return "https://www" + DOMAIN_NAME;
				}
				return getBaseUrl();
			}

			@Override
			public String getHttpYugeBaseUrl() {
				if (isOfficialServer()) {
					return "http://www" + DOMAIN_NAME;
				}

				return getBaseUrl();
			}

			@Override
			public String getHttpsLcBaseUrl() {
				if (isOfficialServer()) {
					return "https://lc" + DOMAIN_NAME;
				}

				return getBaseUrl();
			}

			@Override
			public String getHttpsZzBaseUrl() {
				if (isOfficialServer()) {
					return "https://zz" + DOMAIN_NAME;
				}

				return getBaseUrl();
			}
		},

		DYNAMIC {
			@Override
			public String getProtocalBaseUrl() {
				return getUrlPrefix() + "im" + DOMAIN_NAME;
			}

			@Override
			public String getHttpsIMBaseUrl() {
				if (isOfficialServer()) {
					return getUrlPrefix() + "im" + DOMAIN_NAME;
				}
				return getBaseUrl();
			}

			@Override
			public String getHttpIMBaseUrl() {
				if (isOfficialServer()) {
					return getUrlPrefix() + "im" + DOMAIN_NAME;
				}

				return getBaseUrl();
			}

			@Override
			public String getHttpsMBaseUrl() {
				if (isOfficialServer()) {
					return getUrlPrefix() + "m" + DOMAIN_NAME;
				}

				return getBaseUrl();
			}

			@Override
			public String getHttpMBaseUrl() {
				if (isOfficialServer()) {
					return getUrlPrefix() + "m" + DOMAIN_NAME;
				}

				return getBaseUrl();
			}

			@Override
			public String getHttpsYugeBaseUrl() {
				if (isOfficialServer()) {
					return getUrlPrefix() + "www" + DOMAIN_NAME;
				}
				
				return getBaseUrl();
			}

			@Override
			public String getHttpYugeBaseUrl() {
				if (isOfficialServer()) {
					return getUrlPrefix() + "www" + DOMAIN_NAME;
				}

				return getBaseUrl();
			}

			@Override
			public String getHttpsLcBaseUrl() {
				if (isOfficialServer()) {
					return getUrlPrefix() + "lc" + DOMAIN_NAME;
				}

				return getBaseUrl();
			}

			@Override
			public String getHttpsZzBaseUrl() {
				if (isOfficialServer()) {
					return getUrlPrefix() + "zz" + DOMAIN_NAME;
				}

				return getBaseUrl();
			}
		};

		public abstract String getProtocalBaseUrl();
		public abstract String getHttpsIMBaseUrl();
		public abstract String getHttpIMBaseUrl();
		public abstract String getHttpsMBaseUrl();
		public abstract String getHttpMBaseUrl();
		public abstract String getHttpsYugeBaseUrl();
		public abstract String getHttpYugeBaseUrl();
		public abstract String getHttpsLcBaseUrl();
		public abstract String getHttpsZzBaseUrl();
	}

	/**
	 * Starts with a dot so it joins a bare subdomain label, e.g. "lc" becomes
	 * "lc.service.example".
	 */
	private static final String DOMAIN_NAME = ".service.example";

	/**
	 * Caches lazily: the result stays fixed until resetBaseUrl or a direct assignment changes
	 * baseUrl, even if the session scheme changes later.
	 */
	public static String getBaseUrl() {
		if (TextUtils.isEmpty(baseUrl)) {
			baseUrl = Protocal.DYNAMIC.getProtocalBaseUrl();
		}

		return baseUrl;
	}

	/**
	 * The empty string makes isOfficialServer true again and lets the next getBaseUrl rebuild from
	 * the current scheme.
	 */
	public static void resetBaseUrl() {
		baseUrl = "";
	}

	public static String getUrlPrefix() {
		String scheme = SessionStore.getScheme(appContext);
		return scheme + "://";
	}

	public static boolean isOfficialServer() {
		// An empty baseUrl counts as official. Only the test server's address makes every getter
		// return baseUrl instead of a subdomain URL.
		return TextUtils.isEmpty(baseUrl) || !baseUrl.equals(testServerUrl);
	}
}
