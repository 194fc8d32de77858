package app.library

/** The library importer under the name the Koin modules give it where a view model takes it. */
typealias LibraryUseCase = LibraryRepository
