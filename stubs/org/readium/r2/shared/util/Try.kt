// Stands in for Readium kotlin-toolkit 2.x org.readium.r2.shared.util.Try (no Readium artifact is served).
package org.readium.r2.shared.util

/** The result of an operation: either a [Success] value or a [Failure] exception. */
sealed class Try<out S, out F : Throwable> {

    class Success<out S, out F : Throwable>(val value: S) : Try<S, F>()

    class Failure<out S, out F : Throwable>(val exception: F) : Try<S, F>()

    val isSuccess: Boolean get() = this is Success

    val isFailure: Boolean get() = this is Failure

    fun getOrThrow(): S = when (this) {
        is Success -> value
        is Failure -> throw exception
    }

    fun getOrNull(): S? = (this as? Success)?.value

    fun exceptionOrNull(): F? = (this as? Failure)?.exception

    companion object {
        fun <S> success(value: S): Try<S, Nothing> = Success(value)

        fun <F : Throwable> failure(exception: F): Try<Nothing, F> = Failure(exception)
    }
}
