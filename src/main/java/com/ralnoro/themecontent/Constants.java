package com.ralnoro.themecontent;

/**
 * Path segments and property names shared by the routes. THEME_PROXY_COLLECTION and
 * THEMES_COLLECTION are both "themes" but belong to different services.
 */
public class Constants {

	/**
	 * The context root for the Theme Content Service.
	 */
	public static final String CONTEXT_ROOT = "/themeContent";

	/**
	 * The collection of theme proxy objects (for modern themes).
	 */
	public static final String THEME_PROXY_COLLECTION = "themes";

	/**
	 * The sub-resource having to do with theme content.
	 */
	public static final String THEME_CONTENT_RESOURCE = "content";

	/**
	 * The property for the theme id in the theme proxy.
	 */
	public static final String THEME_ID = "themeId";

	/**
	 * The path of the themes collection (relative to the Theme Service context root).
	 */
	public static final String THEMES_COLLECTION = "themes";
	
	/**
	 * The context root of the Theme Service.
	 */
	public static final String THEMES_CONTEXT_ROOT = "/themes";
}
