/*
 * Sets Glide's default image options from the device's screen size and per-app memory class.
 * Images use the smaller 16-bit pixel format unless the device has both a large screen and plenty
 * of memory. Low-memory devices bypass the in-memory cache.
 */
package net.evvotec.app.dltvelearning

import android.app.ActivityManager
import android.content.Context

import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions

@GlideModule
class MyAppGlideModule : AppGlideModule() {

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // เพิ่มประสิทธิภาพได้สุด skipMemoryCache false
        val skipMemoryCache: Boolean

        // เพิ่มคุณภาพ DEFAULT DecodeFormat.DEFAULT
        // เพิ่มประสิทธิภาพได้ปกติ skipMemoryCache true
        var decodeFormat: DecodeFormat = DecodeFormat.PREFER_RGB_565

        val isLargeScreen: Boolean =
            context.resources.configuration.smallestScreenWidthDp >= 533

        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager

        // Falls back to 48 MB when the service is unavailable, which puts the device in the
        // low-memory group and skips the memory cache.
        val memoryClass: Int = activityManager?.memoryClass ?: 48

        skipMemoryCache = memoryClass <= 128

        // Full quality needs both tests to pass: a 600 dp tablet with memoryClass 192 still gets
        // RGB_565.
        if (isLargeScreen) {
            if (memoryClass >= 256) {
                decodeFormat = DecodeFormat.DEFAULT
            }
        }

        builder.setDefaultRequestOptions(
            RequestOptions()
                .format(decodeFormat)
                .skipMemoryCache(skipMemoryCache)
        )
    }
}
