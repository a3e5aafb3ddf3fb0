/*
 * Operations of the theme content service: read a theme's proxy or one published item, publish zip
 * bytes, delete content.
 */
package com.ralnoro.themecontent;

public interface WIPThemeContentServiceInterface {

    WIPThemeContentRep getThemeProxy(String themeId);

    WIPThemeContentService.ThemeContentHolder getPublishedContent(String themeId, String path);

    WIPThemeContentRep publishThemeContent(String themeId, byte[] themeContentBytes, boolean partialUpdate, String ifMatchString);

    String deleteThemeContent(String themeId);
}
