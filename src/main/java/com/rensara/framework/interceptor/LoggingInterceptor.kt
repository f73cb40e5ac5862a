/*
 * Logs each HTTP exchange passing through OkHttp to LogManager.debug: a request line, headers and
 * body before the call proceeds, then status, timing, headers and body of the response. intercept
 * fixes the order, logRequest and logResponse format each side, and logHeader prints one header
 * for both. Bodies are read from copies or clones of okio buffers, so the request still goes out
 * and the caller can still read the response.
 */
package com.rensara.framework.interceptor

import com.rensara.framework.log.debug.LogManager
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit
import okhttp3.Connection
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.GzipSource

/*
 * An OkHttp interceptor which logs request and response information.
 */
class LoggingInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response{
        val request: Request = chain.request()
        logRequest(chain, request)
        try {
            // startNs is taken after logRequest, so tookMs covers proceed and the network wait,
            // not the request logging.
            val startNs: Long = System.nanoTime()
            val response: Response = chain.proceed(request)
            logResponse(chain, response, startNs)
            return response
        } catch (e: Exception) {
            LogManager.debug("<-- HTTP FAILED: $e")
            throw e
        }
    }

    private fun logRequest(chain: Interceptor.Chain, request: Request) {
        val requestBody: RequestBody? = request.body()
        val connection: Connection? = chain.connection()
        val protocol: Protocol? = if (connection != null) connection.protocol() else null
        val method = request.method()
        val requestStartMessage = "--> %s %s%s".format(
                method,
                request.url(),
                if (protocol != null) " " + protocol!! else ""
        )
        LogManager.debug(requestStartMessage)

        if (requestBody != null) {
            val type: MediaType? = requestBody.contentType()
            if (type != null) {
                LogManager.debug("Content-Type: " + type!!)
            }
            // -1 means the length is unknown, so no Content-Length line is printed.
            if (requestBody.contentLength() != -1L) {
                LogManager.debug("Content-Length: " + requestBody.contentLength())
            }
        }

        val headers: Headers = request.headers()
        var i = 0
        val count: Int = headers.size()
        while (i < count) {
            val name = headers.name(i)
            // Skip Content-Type and Content-Length as already logged above
            if (!"Content-Type".equals(name, ignoreCase = true) && !"Content-Length".equals(name, ignoreCase = true)) {
                logHeader(headers, i)
            }
            i++
        }
        val buffer = Buffer()
        // The body is written into a local Buffer, so reading it here does not consume what OkHttp
        // sends.
        requestBody?.writeTo(buffer)
        val contentType: MediaType? = requestBody?.contentType()
        // Charset comes from the Content-Type parameter, e.g. "application/json;
        // charset=ISO-8859-1", otherwise UTF-8.
        val charset: Charset = contentType?.charset(UTF8) ?: UTF8
        LogManager.debug("")
        LogManager.debug(buffer.readString(charset))
        LogManager.debug("--> END $method (${requestBody?.contentLength()}-byte body)")
    }

    private fun logResponse(chain: Interceptor.Chain, response: Response, startNs: Long) {
        val tookMs: Long = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs)
        val body: ResponseBody? = response.body()
        val bytesLength: Long? = body?.contentLength()
        val messageSuffix: String = response.message().let {
            if (response.message().isEmpty()) "" else " " + response.message()
        }

        LogManager.debug("<-- ${response.code()}$messageSuffix ${response.request().url()} (${tookMs}ms)")

        val headers: Headers = response.headers()
        val count: Int = headers.size()
        for (i in 0 until count) {
            logHeader(headers, i)
        }
        var bufferedSource: BufferedSource? = body?.source()
        // Buffers the whole body in the source; the bytes stay there, so the caller can still read
        // the body after logging.
        bufferedSource?.request(Long.MAX_VALUE)
        var buffer: Buffer? = bufferedSource?.buffer()
        var gzippedLength: Long? = null
        // The compressed size is kept and a clone is inflated into a new Buffer, leaving the
        // source intact; 2000 compressed bytes inflating to 9000 end with "(9000-byte,
        // 2000-gzipped-byte body)".
        if ("gzip".equals(headers["Content-Encoding"], ignoreCase = true)) {
            gzippedLength = buffer?.size()
            buffer?.clone()?.apply {
                GzipSource(this).use { gzippedResponseBody ->
                    Buffer().apply {
                        writeAll(gzippedResponseBody)
                    }.also { buffer = it }
                }
            }
        }

        val contentType: MediaType? = body?.contentType()
        val charset: Charset = contentType?.charset(UTF8) ?: UTF8
        // A content length of 0 skips the body; an unknown length (-1) still prints it.
        if (bytesLength != 0L) {
            LogManager.debug("")
            // Reading from a clone keeps buffer's size for the END line.
            LogManager.debug(buffer?.clone()?.readString(charset) ?: "")
        }
        if (gzippedLength != null) {
            LogManager.debug("<-- END HTTP (${buffer?.size()}-byte, $gzippedLength-gzipped-byte body)")
        } else {
            LogManager.debug("<-- END HTTP (${buffer?.size()}-byte body)")
        }
    }

    private fun logHeader(headers: Headers, i: Int) {
        // Authorization values are credentials and are kept out of the log
        val value: String? = if ("Authorization".equals(headers.name(i), ignoreCase = true)) "██" else headers.value(i)
        LogManager.debug("${headers.name(i)}: $value")
    }

    companion object {
        private val UTF8: Charset = Charset.forName("UTF-8")
    }
}
