/*
 * Turns an ImageRequest2 into a bitmap: load runs loadNow on an io thread and delivers the result
 * on the main thread. loadNow checks the memory cache under a key made of source, target size and
 * transformer size. On a miss it downloads, decodes with a power-of-two sample size, transforms
 * and stores the result. download keeps one file per url in the cache folder, named by the MD5 of
 * the url. init builds the OkHttp client and, once per process, Fresco's pipeline from the same
 * ImageCacheConfig; calls before init fall back to AppContext and a default client.
 */
package com.rensara.framework.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.util.LruCache
import androidx.core.content.ContextCompat
import com.facebook.cache.disk.DiskCacheConfig
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory
import com.rensara.framework.AppContext
import com.rensara.framework.log.debug.LogManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.security.MessageDigest
import java.util.concurrent.TimeUnit

/**
 * Loads bitmaps from urls, resources, content uris and files. Downloads are kept in a disk cache
 * (one file per url, in the folder ImageCacheConfig names), decoded bitmaps in a memory cache.
 * Results arrive on the main thread.
 */
object ImageLoader {

    /**
     * The application context set by init; context() falls back to AppContext.application while it
     * is null.
     */
    private var context: Context? = null
    private var config: ImageCacheConfig = ImageCacheConfig()
    /**
     * Null until init; until then client() makes a default client with no header interceptor and
     * OkHttp's default timeouts.
     */
    private var client: OkHttpClient? = null

    /**
     * Capacity is in kilobytes, an eighth of the maximum heap, and sizeOf counts kilobytes too: a
     * 256 MB heap gives 32768 KB.
     */
    private val memory: LruCache<String, Bitmap> = object : LruCache<String, Bitmap>(
            (Runtime.getRuntime().maxMemory() / 8 / 1024).toInt()) {
        override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount / 1024
    }

    fun init(context: Context, config: ImageCacheConfig) {
        this.context = context.applicationContext
        this.config = config
        val builder = OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
        // The same client serves this loader's downloads and, below, Fresco's network fetches.
        config.getHeaderInterceptor()?.let { builder.addInterceptor(it) }
        client = builder.build()
        initPipeline(this.context!!, config, client!!)
    }

    /**
     * The drawee views (SimpleDraweeView) load through Fresco's pipeline, set up once from the
     * same config: its disk caches, bitmap config and the client with the header interceptor.
     */
    private fun initPipeline(context: Context, config: ImageCacheConfig, client: OkHttpClient) {
        // Fresco is set up only once, but a later init still replaces this loader's client and
        // config.
        if (Fresco.hasBeenInitialized()) {
            return
        }
        val pipeline = OkHttpImagePipelineConfigFactory.newBuilder(context, client)
                .setBitmapsConfig(config.getBitmapConfig())
                .setMainDiskCacheConfig(diskCache(context, config.getCacheDirName(), config.getCacheSize()))
        if (config.isSmallCacheEnabled()) {
            pipeline.setSmallImageDiskCacheConfig(diskCache(context, config.getSmallCacheDirName(), config.getSmallCacheSize()))
        }
        Fresco.initialize(context, pipeline.build())
    }

    private fun diskCache(context: Context, name: String, size: Long): DiskCacheConfig {
        // An absolute name is used as is; a relative one lies under the app's cache folder.
        val dir = if (File(name).isAbsolute) File(name) else File(context.cacheDir, name)
        return DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPath(dir.parentFile)
                .setBaseDirectoryName(dir.name)
                .setMaxCacheSize(size)
                .build()
    }

    private fun context(): Context = context ?: AppContext.application

    private fun client(): OkHttpClient {
        return client ?: OkHttpClient().also { client = it }
    }

    /** Emits the bitmap of request once, or an error. */
    fun load(request: ImageRequest2): Observable<Bitmap> {
        // Each subscription runs loadNow again; failures, including its IOExceptions, reach
        // onError.
        return Observable.fromCallable { loadNow(request) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun loadBitmap(request: ImageRequest2): Observable<Bitmap> = load(request)

    /** Downloads request's url into the disk cache, without decoding it. */
    fun prefetch(request: ImageRequest2) {
        // Only url requests are prefetched.
        val url = request.srcUrl ?: return
        Observable.fromCallable { download(url) }
                .subscribeOn(Schedulers.io())
                .subscribe({ }, { LogManager.error(it) })
    }

    fun preload(request: ImageRequest2) = prefetch(request)

    /** The cached download of request's url, or null when it was not downloaded yet. */
    fun getCachedFile(request: ImageRequest2): File? {
        val file = cacheFile(request.srcUrl ?: return null)
        return if (file.exists()) file else null
    }

    fun getCacheFile(request: ImageRequest2): File? = getCachedFile(request)

    fun getFile(request: ImageRequest2): File? = getCachedFile(request)

    fun clearMemory() {
        memory.evictAll()
    }

    fun reset() = clearMemory()

    /** Empties the memory cache and deletes every cached download. */
    fun clearCache() {
        clearMemory()
        // Deletes the files directly inside the folder; a null result from listFiles skips the
        // step.
        cacheDir().listFiles()?.forEach { it.delete() }
    }

    /** Fails with an IOException, undeclared: its Java callers (the chat screen) catch none. */
    fun loadNow(request: ImageRequest2): Bitmap {
        val key = request.sourceKey() ?: throw IOException("image request without source")
        // Size and transformer belong to the key, so different decodes of one source don't
        // collide: a.png at 200x100 with a 50x50 transformer becomes a.png@200x100#50x50.
        val memoryKey = "$key@${request.targetWidth}x${request.targetHeight}" +
                (request.transformer?.let { "#${it.width}x${it.height}" } ?: "")
        if (config.isCacheEnabled()) {
            memory.get(memoryKey)?.let { return it }
        }
        // Uses the same precedence as sourceKey, so in the else branch a non-null key means
        // srcFile is set.
        var bitmap = when {
            !request.srcUrl.isNullOrEmpty() -> decodeFile(download(request.srcUrl!!), request)
            request.srcResId != 0 -> decodeResource(request.srcResId, request)
            request.srcUri != null -> decodeStream(request) {
                context().contentResolver.openInputStream(request.srcUri!!)
            }
            else -> decodeFile(File(request.srcFile!!), request)
        }
        // The transformed bitmap is the one that gets cached.
        request.transformer?.let { bitmap = it.transform(bitmap) }
        if (config.isCacheEnabled()) {
            memory.put(memoryKey, bitmap)
        }
        return bitmap
    }

    private fun cacheDir(): File {
        val name = config.getCacheDirName()
        val dir = if (File(name).isAbsolute) File(name) else File(context().cacheDir, name)
        if (!dir.exists()) dir.mkdirs()
        return dir
    }

    private fun cacheFile(url: String): File {
        // The same url always maps to the same 32-character hex name.
        val digest = MessageDigest.getInstance("MD5").digest(url.toByteArray())
        val name = digest.joinToString("") { String.format("%02x", it) }
        return File(cacheDir(), name)
    }

    /** The file of url in the disk cache, downloaded first when it is not there. */
    @Throws(IOException::class)
    fun download(url: String): File {
        // Local paths are read in place, not copied into the cache.
        if (url.startsWith("file://")) return File(url.removePrefix("file://"))
        if (url.startsWith("/")) return File(url)
        val file = cacheFile(url)
        // An empty file counts as missing and is downloaded again.
        if (file.exists() && file.length() > 0) return file
        // This is a blocking call; load and prefetch keep it off the main thread.
        val response = client().newCall(Request.Builder().url(url).build()).execute()
        response.use {
            if (!it.isSuccessful) throw IOException("HTTP ${it.code()} for $url")
            val body = it.body() ?: throw IOException("empty body for $url")
            // The download is written to a temp file in the same folder and then renamed, so a
            // half-written file never sits under the final name.
            val tmp = File.createTempFile(file.name, ".tmp", file.parentFile)
            body.byteStream().use { input -> FileOutputStream(tmp).use { out -> input.copyTo(out) } }
            if (!tmp.renameTo(file)) throw IOException("cannot store $url")
        }
        return file
    }

    /**
     * Doubles the sample while both halved sides stay at or above their targets. For 4000x3000 and
     * a 1000x1000 target this gives 2 (2000x1500), since 3000/4 falls below 1000. A side of 0 or
     * less sets no bound.
     */
    private fun sampleSize(outWidth: Int, outHeight: Int, request: ImageRequest2): Int {
        var sample = 1
        val w = request.targetWidth
        val h = request.targetHeight
        if (w <= 0 && h <= 0) return 1
        while ((w <= 0 || outWidth / (sample * 2) >= w) && (h <= 0 || outHeight / (sample * 2) >= h)) {
            sample *= 2
        }
        return sample
    }

    private fun options(request: ImageRequest2, bounds: BitmapFactory.Options): BitmapFactory.Options {
        val opts = BitmapFactory.Options()
        opts.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, request)
        opts.inPreferredConfig = config.getBitmapConfig()
        return opts
    }

    @Throws(IOException::class)
    private fun decodeFile(file: File, request: ImageRequest2): Bitmap {
        // The bounds pass reads only the header, so sampleSize sees the source size without
        // allocating pixels.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, bounds)
        return BitmapFactory.decodeFile(file.path, options(request, bounds))
                ?: throw IOException("cannot decode ${file.path}")
    }

    @Throws(IOException::class)
    private fun decodeStream(request: ImageRequest2, open: () -> InputStream?): Bitmap {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // The stream is opened twice because the bounds pass consumes it.
        open()?.use { BitmapFactory.decodeStream(it, null, bounds) }
        val stream = open() ?: throw IOException("cannot open ${request.srcUri}")
        return stream.use { BitmapFactory.decodeStream(it, null, options(request, bounds)) }
                ?: throw IOException("cannot decode ${request.srcUri}")
    }

    @Throws(IOException::class)
    private fun decodeResource(resId: Int, request: ImageRequest2): Bitmap {
        val res = context().resources
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeResource(res, resId, bounds)
        // Null here means the resource is not a bitmap, so it falls through to drawing the
        // drawable.
        BitmapFactory.decodeResource(res, resId, options(request, bounds))?.let { return it }
        // Not a bitmap file (a shape or vector): draw the drawable at its own or the target size.
        val drawable = ContextCompat.getDrawable(context(), resId)
                ?: throw IOException("no drawable $resId")
        // With no intrinsic size the target is used, at least 1 pixel: a target of 0 gives 1.
        val w = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else maxOf(1, request.targetWidth)
        val h = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else maxOf(1, request.targetHeight)
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, w, h)
        drawable.draw(Canvas(bitmap))
        return bitmap
    }
}
