/*
 * Static wrapper for the context's op package name, callable from Java.
 */
package permissions

import android.content.Context

object PackageUtils {
    @JvmStatic
    fun getOpPackageName(context: Context): String = context.opPackageName
}
