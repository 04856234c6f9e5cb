package code.utils

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.text.format.Formatter

class Res(context: Context) {

    init {
        // Only the application context is stored, so the passed Activity is not kept alive.
        Res.context = context.applicationContext
        Res.resources = context.applicationContext.resources
    }

    companion object {
        var resources: Resources? = null

        /**
         * Be very careful with this property! A static context can lead to a crash!
         * @return The application context, or null before [Res] has been created.
         */
        var context: Context? = null
            private set
        /**
         * Throws NullPointerException until a Res has been constructed.
         */
        val requireContext: Context
            get() = context!!
        val requireResources: Resources
            get() {
                // Refilled from context if resources was set back to null.
                if (resources == null) resources = requireContext.resources
                return resources!!
            }

        val packageManager: PackageManager
            get() = requireContext.packageManager

        val installedApplications: List<ApplicationInfo>
            get() = context?.packageManager?.getInstalledApplications(PackageManager.GET_META_DATA) ?: listOf()

        fun getString2(stringRes: Int): String {
            return requireResources.getString(stringRes)
        }

        fun getStringFormatted(stringRes: Int, vararg args: Any): String {
            return requireResources.getString(stringRes, *args)
        }

        fun getColor2(colorRes: Int): Int {
            return requireResources.getColor(colorRes)
        }

        fun dpToPx(dpValue: Int): Int {
            // Uses the system density and truncates, e.g. 10 dp at 2.75 gives 27 px.
            return (dpValue * Resources.getSystem().displayMetrics.density).toInt()
        }

        fun formatFileSize(size: Long, context: Context = requireContext): String {
            return Formatter.formatFileSize(context, size);
        }
    }
}
