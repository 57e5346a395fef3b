package app.compose

import androidx.compose.runtime.Composer
import androidx.compose.runtime.RecomposeScope
import androidx.compose.runtime.RecomposeScopeImpl
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.ComposableLambdaImpl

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
  composer: Composer,
  key: Int,
  tracked: Boolean,
  block: Any,
): ComposableLambda {
  composer.startReplaceableGroup(key)
  val slot = composer.rememberedValue()
  // A slot identical to Composer.Empty gets a new ComposableLambdaImpl, which is stored. Any other
  // slot is cast, so it must be a ComposableLambdaImpl.
  val result = if (slot === Composer.Empty) {
    ComposableLambdaImpl(key, tracked).also { composer.updateRememberedValue(it) }
  } else {
    slot as ComposableLambdaImpl
  }
  // The block is set even on a reused wrapper, so the latest one is always held.
  result.update(block)
  composer.endReplaceableGroup()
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
): ComposableLambda = ComposableLambdaImpl(key, tracked)
  .apply {
    update(block)
  }

/**
 * Returns true if [r1] is null, or if both scopes are tracked scopes and [r1] is no longer
 * valid, equals [other], or shares its anchor with [other].
 */
@Suppress("NOTHING_TO_INLINE")
public inline fun isEquivalentValue(
  r1: RecomposeScope?,
  other: RecomposeScope,
): Boolean =
  if (r1 != null) {
    if (r1 is RecomposeScopeImpl && other is RecomposeScopeImpl) {
      !r1.valid || r1 == other || r1.anchor == other.anchor
    }
    else {
      // If either scope is not a RecomposeScopeImpl, the result is false.
      false
    }
  }
    else {
      // A null r1 always counts as equivalent.
      true
    }
