/*
 * Glide's app-wide configuration, found through @GlideModule, that sets the default decode format,
 * memory cache size and log level.
 */
package code.di

import android.content.Context

import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.cache.LruResourceCache
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions

@GlideModule
class SuperCleanerGlideModule : AppGlideModule() {
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        super.applyOptions(context, builder)
        // RGB_565 uses 2 bytes per pixel instead of 4, halving bitmap memory but dropping alpha.
        builder.setDefaultRequestOptions(RequestOptions()
                .format(DecodeFormat.PREFER_RGB_565)
        )
        // 10 * 1024 * 1024 = 10,485,760 bytes of decoded resources before least-recently-used
        // entries are evicted.
        builder.setMemoryCache(LruResourceCache(
                (10 * 1024 * 1024).toLong() //10 mb
        ))
        builder.setLogLevel(6)
    }

    /**
     * Returning false skips scanning the manifest for older-style Glide modules, so only annotated
     * modules apply.
     */
    override fun isManifestParsingEnabled(): Boolean {
        return false
    }
}
