package app.math

/**
 * Common base of the rounding helpers ([RoundingHelper], [RoundingUtils]); they keep their
 * operations in companion objects, so the base holds no state.
 */
open class RoundingBase protected constructor()
