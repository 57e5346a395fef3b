package app.compose

import g0.i_2
import g0.w0_2
import g0.x0_2
import app.compose.a_2
import app.compose.b_2

/**
 * Shifts [location] left by three bits per slot (slot taken modulo 10), plus one bit.
 */
public fun encodeSlot(location: Int, slot: Int): Int = location shl (slot % 10 * 3 + 1)

/**
 * Encodes the value 1 at the bit position of [location]. See [encodeSlot].
 */
@Suppress("NOTHING_TO_INLINE")
@JvmName("slotForOne")
public inline fun slotForOne(location: Int): Int = encodeSlot(1, location)

/**
 * Encodes the value 2 at the bit position of [location]. See [encodeSlot].
 */
@Suppress("NOTHING_TO_INLINE")
@JvmName("slotForTwo")
public inline fun slotForTwo(location: Int): Int = encodeSlot(2, location)

/**
 * Returns the lambda wrapper remembered in [composer] for [key], creating and remembering a new
 * one if nothing is stored yet, and updates it with [block].
 */
@Suppress("NOTHING_TO_INLINE")
public inline fun rememberComposableLambda(
  composer: i_2,
  key: Int,
  tracked: Boolean,
  block: Any,
): a_2 {
  composer.e(key)
  val slot = composer.f()
  // A slot identical to i_2.a.a() gets a new b_2, which is stored. Any other slot is cast, so it
  // must be a b_2.
  val result = if (slot === i_2.a.a()) {
    b_2(key, tracked).also { composer.D(it) }
  } else {
    slot as b_2
  }
  // The block is set even on a reused wrapper, so the latest one is always held.
  result.g(block)
  composer.J()
  return result
}

/**
 * Creates a new lambda wrapper for [key] and [tracked] that holds [block].
 */
@Suppress("NOTHING_TO_INLINE")
public inline fun composableLambda(
  key: Int,
  tracked: Boolean,
  block: Any,
): a_2 = b_2(key, tracked)
  .apply {
    g(block)
  }

/**
 * Returns true if [r1] is null, or if both scopes are tracked scopes and [r1] is no longer
 * valid, equals [other], or shares its anchor with [other].
 */
@Suppress("NOTHING_TO_INLINE")
public inline fun isEquivalentValue(
  r1: w0_2?,
  other: w0_2,
): Boolean =
  if (r1 != null) {
    if (r1 is x0_2 && other is x0_2) {
      !r1.q() || r1 == other || r1.i() == other.i()
    }
    else {
      // If either scope is not an x0_2, the result is false.
      false
    }
  }
    else {
      // A null r1 always counts as equivalent.
      true
    }
