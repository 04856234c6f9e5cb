package code.network.api

import code.data.database.category.ImageCategory

import io.reactivex.Observable

import java.util.ArrayList

/**
 * The default arguments of [Api.getImagesCategories] (50 per page, page 0, as in Api.java's
 * DefaultImpls), which Kotlin callers cannot use on a Java interface method.
 */
fun Api.getImagesCategories(perPage: Int = 50, page: Int = 0): Observable<ApiResponse<ArrayList<ImageCategory>>> =
        getImagesCategories(perPage, page)
