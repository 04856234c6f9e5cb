/*
 * Declares the Retrofit GET endpoints the app reads, each returning an RxJava Observable of an
 * ApiResponse envelope, with paths relative to the base URL of the Retrofit instance that
 * implements it. DefaultImpls lets callers leave out the paging arguments of the category listing.
 */
package code.network.api;

import code.data.Image;
import code.data.database.category.ImageCategory;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface Api {
    @GET("app-configuration")
    Observable<ApiResponse<AppParams>> getAppConfiguration();

    @GET("image-category")
    Observable<ApiResponse<ArrayList<ImageCategory>>> getImagesCategories(@Query("per-page") int perPage, @Query("page") int page);

    /**
     * The id is substituted into the path segment, not sent as a query parameter.
     */
    @GET("image/push-download/{id}")
    Observable<ApiResponse<Object>> getPushDownloadImage(@Path("id") long id);

    /**
     * Unlike the other endpoints, this one is wrapped in Response, so callers can read the HTTP
     * status and headers as well as the body; each map entry becomes one query parameter.
     */
    @GET("image")
    Observable<Response<ApiResponse<ArrayList<Image>>>> getImages(@QueryMap Map<String, String> params);

    @GET("app-configuration/retention_notif")
    Observable<ApiResponse<RetentionNotification>> getRetentionNotification();

    final class DefaultImpls {
        // Bits of mask mark the arguments that take their defaults: 1 -> perPage = 50, 2 -> page = 0.
        public static Observable<ApiResponse<ArrayList<ImageCategory>>> getImagesCategories$default(Api api, int perPage, int page, int mask, Object handler) {
            // A non-null handler makes the call fail at once instead of reaching the endpoint.
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getImagesCategories");
            }
            // For example, mask 3 calls getImagesCategories(50, 0) whatever was passed, and mask 1
            // with page 2 calls getImagesCategories(50, 2).
            return api.getImagesCategories((mask & 1) != 0 ? 50 : perPage, (mask & 2) != 0 ? 0 : page);
        }
    }
}
