/*
 * Maps app screens to their analytics screen names. The nested Companion reads every name once
 * through Res when it is first initialised and keeps each in a private field behind a getter. The
 * interface then exposes a subset of those getters through constant fields and static methods,
 * several of whose method names point at a different screen than the one whose name they return.
 * Callers depend only on the String returned, so renaming a method changes no reported name, while
 * changing which getter it calls does.
 */
package code.utils.consts;

import code.utils.Res;

import vom.cleanfm.R;

public interface ScreenName {

    /**
     * Companion here names this field, so the interface fields below call the getters on this
     * shared instance; interface fields are initialised in textual order, so it is set before
     * them.
     */
    public static final Companion Companion = ScreenName.Companion.instance;

    final public class Companion {
        /**
         * If any Res call in this block throws, Companion fails to initialise and every later
         * access to ScreenName's fields or methods fails with it.
         */
        private static final String mainName = Res.Companion.getString(R.string.analytics_screen_name_main);
        private static final String splashName = Res.Companion.getString(R.string.analytics_screen_name_splash);
        private static final String accelerationDetailName = Res.Companion.getString(R.string.analytics_screen_name_acceleration_detail);
        private static final String memoryDetailName = Res.Companion.getString(R.string.analytics_screen_name_memory_detail);
        private static final String coolerDetailName = Res.Companion.getString(R.string.analytics_screen_name_cooler_detail);
        private static final String fileWorkName = Res.Companion.getString(R.string.analytics_screen_name_file_work);

        /**
         * The cleaner section and its memory, apps and cooler sub-screens.
         */
        private static final String sectionCleanerName = Res.Companion.getString(R.string.analytics_screen_name_section_cleaner);
        private static final String sectionCleanerMemoryName = Res.Companion.getString(R.string.analytics_screen_name_section_cleaner_memory);
        private static final String sectionCleanerAppsName = Res.Companion.getString(R.string.analytics_screen_name_section_cleaner_apps);
        private static final String sectionCleanerCoolerName = Res.Companion.getString(R.string.analytics_screen_name_section_cleaner_cooler);

        private static final String sectionWallpaperName = Res.Companion.getString(R.string.analytics_screen_name_section_wallpaper);

        /**
         * The manager section, the web browser and the manager's multimedia and files-to-PC
         * screens.
         */
        private static final String sectionManagerName = Res.Companion.getString(R.string.analytics_screen_name_section_manager);
        private static final String webBrowserName = Res.Companion.getString(R.string.analytics_screen_name_web_browser);
        private static final String sectionManagerMultimediaName = Res.Companion.getString(R.string.analytics_screen_name_section_manager_multimedia);
        private static final String sectionManagerFilePcName = Res.Companion.getString(R.string.analytics_screen_name_section_manager_file_pc);

        private static final String settingsGeneralName = Res.Companion.getString(R.string.analytics_screen_name_settings_general);
        private static final String settingsMainName = Res.Companion.getString(R.string.analytics_screen_name_settings_main);
        private static final String settingsNotificationName = Res.Companion.getString(R.string.analytics_screen_name_settings_notification);

        /**
         * The wallpaper search, detail, install and category-detail screens.
         */
        private static final String searchWallpaperName = Res.Companion.getString(R.string.analytics_screen_name_search_wallpaper);
        private static final String detailWallpaperName = Res.Companion.getString(R.string.analytics_screen_name_detail_wallpaper);
        private static final String installWallpaperName = Res.Companion.getString(R.string.analytics_screen_name_install_wallpaper);
        private static final String categoryWallpaperDetailName = Res.Companion.getString(R.string.analytics_screen_name_category_wallpaper_detail);


        /**
         * The only instance; the private constructor keeps any other from being made.
         */
        static final Companion instance = new Companion();

        private Companion() { }

        /**
         * Each getter returns the String read at initialisation, so the same object comes back on
         * every call.
         */
        public final String getMainName() {
            return mainName;
        }

        public final String getSplashName() {
            return splashName;
        }

        public final String getAccelerationDetailName() {
            return accelerationDetailName;
        }

        public final String getMemoryDetailName() {
            return memoryDetailName;
        }

        public final String getCoolerDetailName() {
            return coolerDetailName;
        }

        public final String getFileWorkName() {
            return fileWorkName;
        }

        public final String getSectionCleanerName() {
            return sectionCleanerName;
        }

        public final String getSectionCleanerMemoryName() {
            return sectionCleanerMemoryName;
        }

        public final String getSectionCleanerAppsName() {
            return sectionCleanerAppsName;
        }

        public final String getSectionCleanerCoolerName() {
            return sectionCleanerCoolerName;
        }

        public final String getSectionWallpaperName() {
            return sectionWallpaperName;
        }

        public final String getSectionManagerName() {
            return sectionManagerName;
        }

        public final String getWebBrowserName() {
            return webBrowserName;
        }

        public final String getSectionManagerMultimediaName() {
            return sectionManagerMultimediaName;
        }

        public final String getSectionManagerFilePcName() {
            return sectionManagerFilePcName;
        }

        public final String getSettingsGeneralName() {
            return settingsGeneralName;
        }

        /**
         * getSettingsMainName, getSectionManagerMultimediaName and getCategoryWallpaperDetailName
         * have no alias in the interface, so a caller needing them goes through
         * ScreenName.Companion.
         */
        public final String getSettingsMainName() {
            return settingsMainName;
        }

        public final String getSettingsNotificationName() {
            return settingsNotificationName;
        }

        public final String getSearchWallpaperName() {
            return searchWallpaperName;
        }

        public final String getDetailWallpaperName() {
            return detailWallpaperName;
        }

        public final String getInstallWallpaperName() {
            return installWallpaperName;
        }

        public final String getCategoryWallpaperDetailName() {
            return categoryWallpaperDetailName;
        }
    }

    /*
     * The names the screens read, each the screen's own name. getScreenName() and screenName are
     * read by more than one screen (splash, settings, multimedia; files-to-PC, category detail)
     * and stand for the first of them.
     */
    String main = Companion.getMainName();
    /**
     * WEB_BROWSER, coolerDetail and fileWork hold their own screens' names, and imageInstaller
     * holds the install-wallpaper name.
     */
    String WEB_BROWSER = Companion.getWebBrowserName();
    String coolerDetail = Companion.getCoolerDetailName();
    String fileWork = Companion.getFileWorkName();
    String imageInstaller = Companion.getInstallWallpaperName();
    String screenName = Companion.getSectionManagerFilePcName();

    /**
     * Interface static methods are not inherited by implementing classes, so each is called as
     * ScreenName.getScreenName() and so on; ScreenName.getName() differs from Action.getName() and
     * Category.getName().
     */
    static String getScreenName() {
        return Companion.getSplashName();
    }

    static String accelerationDetail() {
        return Companion.getAccelerationDetailName();
    }

    static String memoryDetail() {
        return Companion.getMemoryDetailName();
    }

    /**
     * Returns the cleaner apps-section name, not the acceleration detail name that
     * accelerationDetail() gives.
     */
    static String cleanerAcceleration() {
        return Companion.getSectionCleanerAppsName();
    }

    /**
     * Returns the cleaner cooler section name; coolerDetail holds the separate cooler detail
     * screen name.
     */
    static String getCleanerCooler() {
        return Companion.getSectionCleanerCoolerName();
    }

    /**
     * Returns the cleaner memory section name for every caller rather than tracking which screen
     * is current.
     */
    static String getCurrentScreenName() {
        return Companion.getSectionCleanerMemoryName();
    }

    /**
     * Returns the cleaner section name, distinct from its three sub-screens.
     */
    static String getName() {
        return Companion.getSectionCleanerName();
    }

    /**
     * General and notification settings each have their own name and method.
     */
    static String getGeneralSettings() {
        return Companion.getSettingsGeneralName();
    }

    static String getNotificationSettings() {
        return Companion.getSettingsNotificationName();
    }

    /**
     * Returns the manager section name; its multimedia and files-to-PC screens have separate
     * names.
     */
    static String getSectionManager() {
        return Companion.getSectionManagerName();
    }

    static String searchWallpaper() {
        return Companion.getSearchWallpaperName();
    }

    static String wallpaperDetail() {
        return Companion.getDetailWallpaperName();
    }

    /**
     * Returns the wallpaper section name, distinct from the search, detail and install wallpaper
     * screens.
     */
    static String wallpapers() {
        return Companion.getSectionWallpaperName();
    }
}
