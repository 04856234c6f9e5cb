/*
 * Holds the application context and its Resources in static fields, so code without a Context can
 * read strings, colors, dimensions and the package manager. Creating a Res fills those fields from
 * the context it is given. Until then, every accessor that goes through requireContext throws a
 * NullPointerException, while installedApplications returns an empty list. The many getters and
 * functions are aliases that route to requireContext or requireResources.
 */
package code.utils

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.text.format.Formatter

class Res(context: Context) {

    init {
        // The application context is stored rather than the given context, so the static field
        // does not hold an Activity; a later Res replaces both values.
        Res.contextOrNull = context.applicationContext
        Res.resourcesOrNull = context.applicationContext.resources
    }

    companion object {
        private var resourcesOrNull: Resources? = null

        val resources: Resources
            @JvmName("getResourcesValue") get() = requireResources

        /**
         * Be very careful with this property! A static context can lead to a crash!
         * @return The application context, or null before [Res] has been created.
         */
        private var contextOrNull: Context? = null

        val context: Context
            @JvmName("getContextValue") get() = requireContext
        val requireContext: Context
            get() = contextOrNull!!
        val requireResources: Resources
            get() {
                // Fills the cache from the context when it is still empty.
                if (resourcesOrNull == null) resourcesOrNull = requireContext.resources
                return resourcesOrNull!!
            }

        val packageManager: PackageManager
            @JvmName("getPackageManagerValue") get() = requireContext.packageManager

        /**
         * GET_META_DATA includes each app's meta-data bundle in the returned list.
         */
        val installedApplications: List<ApplicationInfo>
            get() = contextOrNull?.packageManager?.getInstalledApplications(PackageManager.GET_META_DATA) ?: listOf()

        val installedApps: List<ApplicationInfo>
            get() = installedApplications

        val appContext: Context
            @JvmName("getAppContextValue") get() = requireContext

        val resources2: Resources
            get() = requireResources

        fun requireContext(): Context = requireContext

        fun requireResources(): Resources = requireResources

        fun getContext(): Context = requireContext

        fun getAppContext(): Context = requireContext

        fun currentContext(): Context = requireContext

        fun getResources(): Resources = requireResources

        fun getPackageManager(): PackageManager = packageManager

        fun getString2(stringRes: Int): String {
            return requireResources.getString(stringRes)
        }

        fun getString(stringRes: Int): String = getString2(stringRes)

        fun getString(stringRes: Int, vararg args: Any?): String {
            return requireResources.getString(stringRes, *args)
        }

        fun string(stringRes: Int, vararg args: Any?): String = getString(stringRes, *args)

        fun getColor(colorRes: Int): Int = getColor2(colorRes)

        fun getDimension(dimenRes: Int): Float = requireResources.getDimension(dimenRes)

        fun formatSize(size: Long, context: Context = requireContext): String = formatFileSize(size, context)

        fun getStringFormatted(stringRes: Int, vararg args: Any): String {
            return requireResources.getString(stringRes, *args)
        }

        fun getColor2(colorRes: Int): Int {
            return requireResources.getColor(colorRes)
        }

        /**
         * Uses the system display density and truncates the result: 10 dp at density 2.75 gives 27
         * px.
         */
        fun dpToPx(dpValue: Int): Int {
            return (dpValue * Resources.getSystem().displayMetrics.density).toInt()
        }

        fun formatFileSize(size: Long, context: Context? = requireContext): String {
            return Formatter.formatFileSize(context, size);
        }
    }
}
