/*
 * Dagger module for the application graph: it exposes the REST client as ApiClient and then its
 * api, builds the Room database and takes both DAOs from it, and binds the cloud and cloud-helper
 * implementations to their interfaces. Providers chain, so a request for a DAO first obtains an
 * AppDatabase, which in turn needs a Context binding.
 */
package code.di

import android.arch.persistence.room.Room
import android.content.Context

import code.SuperCleanerApp
import code.data.database.AppDatabase
import code.data.database.category.ImageCategoryDao
import code.data.database.historyWallpaper.HistoryDao
import code.di.base.BaseAppModule
import code.jobs.other.cloud.Cloud
import code.jobs.other.cloud.CloudHelper
import code.jobs.other.cloud.CloudHelperImpl
import code.jobs.other.cloud.dropBox.DropBoxImpl
import code.jobs.other.cloud.oneDrive.OneDriveImpl
import code.network.api.Api
import code.network.api.ApiClient
import code.network.api.RestClient

import dagger.Module
import dagger.Provides

@Module
@Suppress("unused")
class AppModule(app: SuperCleanerApp) : BaseAppModule<SuperCleanerApp>(app) {

    @Provides
    fun provideApiClient(restClient: RestClient): ApiClient = restClient

    @Provides
    fun provideApi(apiClient: ApiClient): Api = apiClient.api

    /**
     * Room opens the database lazily, so build() only sets up access to cleaner.db; no schema work
     * runs until the first query.
     */
    @Provides
    fun provideDatabase(context: Context): AppDatabase = Room
            .databaseBuilder(context, AppDatabase::class.java, "cleaner.db")
            .build()

    @Provides
    fun provideDropBoxCloud(impl: DropBoxImpl): Cloud = impl

    @Provides
    fun provideOneDriveCloud(impl: OneDriveImpl): Cloud = impl

    @Provides
    fun provideCloudHelper(impl: CloudHelperImpl): CloudHelper = impl

    @Provides
    fun provideImageCategoryDao(db: AppDatabase): ImageCategoryDao
            = db.imageCategoryDao()

    @Provides
    fun provideHistoryDao(db: AppDatabase): HistoryDao
            = db.historyDao()

}
