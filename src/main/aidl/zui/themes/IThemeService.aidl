package zui.themes;

/**
 * The system theme service ("zuithemes"), as ThemeManager calls it.
 */
interface IThemeService {
    void changeSystemFont(String fontPath, String fontName);

    void changeThemeIcons(String themeName);

    String convertFileNameToUri(String filename);

    void enableOverlays(in List<String> packages);

    boolean enableThemeOverlays(String theme);

    void enableThemeOverlaysWithCategory(String theme, String category);

    String getCurrentTheme();

    String getEnabledTheme(String category);

    List<String> getPreviewImagesList(String theme);

    String getPreviewImagesPath(String theme);

    String getSystemFont();

    String getThemeDisplayName(String filename);

    List<String> getThemeOverlaysList(String category);

    List<String> getThemesList();

    List<String> getWallpapersList(String theme);

    String getWallpapersPath(String theme);

    boolean isOverlayEnabled(String packageName, String category);

    void loadPreInstalledResources();

    void setOverlayEnabled(String packageName, boolean enable);

    void updateMultiThemeInfo(String theme, in List<String> overlays, int action);
}
