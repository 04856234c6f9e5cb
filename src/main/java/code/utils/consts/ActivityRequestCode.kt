/*
 * Defines fixed integer codes for the screens, dialogs and outside apps an action can be started
 * for; the fifteen constants run from 0 to 14 without gaps, and the companion object is empty.
 */
package code.utils.consts

enum class ActivityRequestCode(val code: Int) {
    MAIN_ACTIVITY(0),
    ACCELERATION_DETAIL_ACTIVITY(1),
    MEMORY_DETAIL_ACTIVITY(2),
    COOLING_DETAIL_ACTIVITY(3),
    COPY_ACTIVITY(4),
    GOOGLE_PLAY(5),
    RATE_APP_GOOGLE_PLAY(6),
    WEB_BROWSER(7),
    FILES_PC(8),
    SETTINGS_ITEM_ACTIVITY(9),
    IMAGE_DETAIL_ACTIVITY(10),
    CATEGORY_DETAIL_ACTIVITY(11),
    IMAGE_INSTALLER_ACTIVITY(12),
    SEARCH_WALLPAPER_ACTIVITY(13),
    OFFER_DELETE_DIALOG(14);

    companion object
}
