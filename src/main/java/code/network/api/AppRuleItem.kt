package code.network.api

/**
 * One "package:type" entry of an ads notification's rule (AdsNotificationResponse.getAppRules).
 * rule says how the install state of appPackage decides whether the notification is shown;
 * isInstalled is filled in by the caller before the rules are checked.
 */
class AppRuleItem(val appPackage: String, val rule: Int) {

    var isInstalled: Boolean = false

    override fun toString(): String {
        return "AppRuleItem(appPackage=$appPackage, rule=$rule, isInstalled=$isInstalled)"
    }

    companion object {
        /** A type that is not a number. Such an entry neither shows nor hides the notification. */
        const val TYPE_UNKNOWN = 0

        /** Show only if appPackage is installed. */
        const val INSTALLED = 1

        /** Show only if appPackage is not installed. */
        const val NOT_INSTALLED = 2

        /** Show only if at least one of the ANY_INSTALLED packages is installed. */
        const val ANY_INSTALLED = 3
    }
}
