package com.lorvemex.sdk

sealed class Either<out L, out R> {
    class Left<out L>(val value: L) : Either<L, Nothing>()
    class Right<out R>(val value: R) : Either<Nothing, R>()
}

/**
 * The Right value of a check that has nothing to return.
 */
object Validated

/**
 * The Success value of an encode that has nothing to return.
 */
object Empty
