/*
 * Koin modules that wire the app's repositories and view models together. Repositories are
 * registered first in their own module and view models pull them in through get(), so each view
 * model shares the repository singleton with every other consumer. Some view models also take
 * runtime values that callers pass as Koin parameters, matched by position. The public list
 * combines both modules for loading into one container.
 */
package com.syteza.filemanager

import com.syteza.filemanager.FaceGroupDetail.FaceGroupDetaiViewModel
import com.syteza.filemanager.FaceGroupDetail.FaceGroupDetailRepository
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.archive.ArchiveRepository
import com.syteza.filemanager.archive.ArchiveViewModel
import com.syteza.filemanager.archive.zip.ZipViewModel
import com.syteza.filemanager.cloud.GridImageListViewModel
import com.syteza.filemanager.cloud.model.CloudRepository
import com.syteza.filemanager.cloud.model.CloudViewModel
import com.syteza.filemanager.cloud.model.TaskRepository
import com.syteza.filemanager.cloud.model.TaskViewModel
import com.syteza.filemanager.fileCategory.document.DocumentViewModel
import com.syteza.filemanager.fileCategory.other.FeedbackViewModel
import com.syteza.filemanager.fileCategory.other.OtherViewModel
import com.syteza.filemanager.fileCategory.pic.AlbumViewModel
import com.syteza.filemanager.fileCategory.video.VideoViewModel
import com.syteza.filemanager.model.GlobalRepository
import com.syteza.filemanager.model.GlobalViewModel
import com.syteza.filemanager.model.MainRepository
import com.syteza.filemanager.model.MainViewModel
import com.syteza.filemanager.model.PrivacySpaceRepository
import com.syteza.filemanager.model.PrivacySpaceViewModel
import com.syteza.filemanager.model.RemoteRepository
import com.syteza.filemanager.model.RemoteViewModel
import com.syteza.filemanager.model.StorageRepository
import com.syteza.filemanager.model.StorageViewModel
import com.syteza.filemanager.pathBrowser.PathBrowserRepository
import com.syteza.filemanager.pathBrowser.PathBrowserViewModel
import com.syteza.filemanager.privacySpace.viewModel.ContinueViewModel
import com.syteza.filemanager.privacySpace.viewModel.SetPasswordViewModel
import com.syteza.filemanager.privacySpace.viewModel.VerifyPasswordViewModel
import com.syteza.filemanager.remoteDevice.RemoteDeviceViewModel
import com.syteza.filemanager.remoteDevice.request.RemoteDeviceRepository
import com.syteza.filemanager.survey.SurveyRepository
import com.syteza.filemanager.survey.SurveyViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

//向DI注入需要使用的Repository
private val repositoryModule = module {
    // Factory, so each request builds a new StorageRepository for the IStorage.Name it is given;
    // the destructured parameter means a request without one fails instead of falling back to a
    // default.
    factory { (name: IStorage.Name) -> StorageRepository(get(),name) }
    // Each single is created once, on first request, and the same instance is then handed to every
    // view model that asks for its type.
    single { MainRepository(get()) }
    single { CloudRepository(get()) }
    single { TaskRepository(get()) }
    single { RemoteRepository(get()) }
    single { RemoteDeviceRepository(get()) }
    single { GlobalRepository(get()) }
    single { SurveyRepository(get()) }
    single { ArchiveRepository(get()) }
    single { PrivacySpaceRepository(get()) }
    single { PathBrowserRepository(get()) }
    single { FaceGroupDetailRepository(get()) }
}


//向DI注入需要使用的ViewModel
private val viewModels = module {
    // the view model's parameters are handed on unchanged to the StorageRepository factory
    viewModel { StorageViewModel(get(), get<StorageRepository>{ it }) }
    viewModel { MainViewModel(get(), get()) }
    viewModel { CloudViewModel(get(), get()) }
    viewModel { TaskViewModel(get(), get()) }
    viewModel { RemoteViewModel(get(), get()) }
    viewModel { RemoteDeviceViewModel(get(), get()) }
    viewModel { GlobalViewModel(get(), get()) }
    viewModel { SurveyViewModel(get(), get()) }
    // The two caller-supplied parameters are read by index, so callers must pass at least two, in
    // the order ArchiveViewModel's constructor expects after its two injected values.
    viewModel { parameters -> ArchiveViewModel(get(), get(), parameters[0], parameters[1]) }
    viewModel { ContinueViewModel(get(), get()) }
    viewModel { PrivacySpaceViewModel(get(), get()) }
    // Exactly one runtime parameter is forwarded; the injected dependencies come first in the
    // constructor.
    viewModel { parameters -> SetPasswordViewModel(get(), get(), parameters[0]) }
    viewModel { VerifyPasswordViewModel(get(), get()) }
    viewModel { AlbumViewModel(get()) }
    viewModel { VideoViewModel(get()) }
    viewModel { OtherViewModel(get()) }
    viewModel { DocumentViewModel(get()) }
    viewModel { parameters -> GridImageListViewModel(get(), parameters[0]) }
    // Here the three runtime parameters come before the two injected dependencies, unlike the
    // other parameterized view models, so argument order at the call site must match this layout.
    viewModel { parameters -> PathBrowserViewModel(parameters[0], parameters[1], parameters[2], get(), get()) }
    viewModel { ZipViewModel(get(), get()) }
    viewModel { FeedbackViewModel(get()) }
    viewModel { FaceGroupDetaiViewModel(get(), get()) }
}

/**
 * Koin resolves definitions when they are requested, not when the modules load, so listing view
 * models before repositories still lets them find their dependencies.
 */
val modules = listOf(viewModels, repositoryModule)
