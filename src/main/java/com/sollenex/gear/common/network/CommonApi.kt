/*
 * Retrofit interface for a multipart POST that uploads one archive, sending the user id in X-uid,
 * a caller-given User-Agent, and fixed category and compression headers.
 */
package com.sollenex.gear.common.network

import io.reactivex.Observable
import com.rensara.framework.network.NetworkPlaceholder
import okhttp3.MultipartBody
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface CommonApi {
    @Multipart
    @POST("/upload/mobile/offlineFile")
    @Headers(
        "X-category: user_behavior",
        "X-isCompress: tar",
        "Content-Encoding: UTF-8"
    )
    fun uploadOfflineFile(
        @Part filePart: MultipartBody.Part,
        @Header("X-uid") userId: Long,
        @Header("User-Agent") ua: String
    ): Observable<NetworkPlaceholder>
}
