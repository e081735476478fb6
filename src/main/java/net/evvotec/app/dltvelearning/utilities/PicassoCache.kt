/*
 * Hands out a Picasso image loader for a given context. When CACHE_ENABLE is true, the first call
 * that has a non-null context builds one shared loader. That loader downloads through an OkHttp
 * client with a 60 MB disk cache and uses a 60 MB in-memory LRU cache, and later calls return the
 * same loader. When CACHE_ENABLE is false, each call delegates to Picasso.with(context).
 * updatePicassoInstance and clearCache work on the fields that getSharedInstance fills.
 */
package net.evvotec.app.dltvelearning.utilities

import android.content.Context
import com.jakewharton.picasso.OkHttp3Downloader
import com.squareup.picasso.LruCache
import com.squareup.picasso.Picasso
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.OkHttpClient

class PicassoCache
{
    // Starts false, so getSharedInstance takes the Picasso.with branch unless this flag is set to
    // true.
    private var CACHE_ENABLE = false
    // Built lazily in getSharedInstance and reused until updatePicassoInstance sets it back to
    // null.
    private var mInstance: Picasso? = null
    private var mDownloader: OkHttp3Downloader? = null
    private var mOkHttpClient: OkHttpClient? = null
    private var mBuilder: OkHttpClient.Builder? = null
    private var diskCache: Cache? = null
    private var lruCache: LruCache? = null
    private val mDiskCacheSize: Long = 60L * 1024 * 1024 // 60MB
    private val mMemoryCacheSize = 60 * 1024 * 1024 // 60MB

    fun getSharedInstance(context: Context?): Picasso
    {
        if (CACHE_ENABLE)
        {
            // The loader is built only once. Later calls skip this block and return the stored
            // loader.
            if (mInstance == null && context != null)
            {
                val applicationContext = context.applicationContext
                val cacheDir = applicationContext.cacheDir
                val cache = File(cacheDir, "picasso_cache")
                if (!cache.exists())
                    cache.mkdirs()

                diskCache = Cache(cache, mDiskCacheSize)
                lruCache = LruCache(mMemoryCacheSize)

                // newBuilder starts from a default client, adds a 10 second connect timeout, retry
                // and the disk cache, and build produces the client that replaces it.
                mOkHttpClient = OkHttpClient()
                mBuilder = mOkHttpClient!!.newBuilder()
                mBuilder!!.connectTimeout(10, TimeUnit.SECONDS)
                mBuilder!!.retryOnConnectionFailure(true)
                mBuilder!!.cache(diskCache)
                mOkHttpClient = mBuilder!!.build()

                mDownloader = OkHttp3Downloader(mOkHttpClient!!)

                mInstance = Picasso.Builder(context).memoryCache(lruCache!!).downloader(mDownloader!!).build()
            }

            return mInstance!!
        }
        else
        {
            return Picasso.with(context)
        }
    }

    // Drops only the reference, so the next cached call builds a new client, caches and loader.
    fun updatePicassoInstance()
    {
        mInstance = null
    }

    // Empties the memory cache and evicts every disk cache entry, then forgets both objects.
    // mInstance is not reset, so a loader built earlier still holds the cleared LRU cache.
    fun clearCache()
    {
        if (lruCache != null)
            lruCache!!.clear()
        try
        {
            if (diskCache != null)
                diskCache!!.evictAll()
        } catch (e: IOException)
        {
            // A failed eviction is printed, and the fields are still set to null afterwards.
            e.printStackTrace()
        }

        lruCache = null
        diskCache = null
    }
}
