package animation

interface FloatAnimator

interface AnimationLookup { fun get(index: Int): FloatAnimator }

/** Spring-driven float animation; [threshold] is the change below which the value counts as settled. */
class SpringAnimator(val dampingRatio: Float, val stiffness: Float, val threshold: Float) : FloatAnimator
