package app.constraints

import H0.y_2

import L0.b_2
import L0.o_2
import L0.p_2

import P.n_2

import Y4.C

import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

val tag: String = y_2.g("ConstraintTrkngWrkr")

// Tracks the constraint states of the work spec and returns the reason of the first matching state.
suspend fun locateTagJobs(targetLifeCycleOwner: p_2, workSpec: P0.p_2): Int {
    val states = Y4.n_2(targetLifeCycleOwner.a(workSpec), n_2(workSpec, null, 1))
    // Suspends until a value arrives from states; anything but a b_2 makes the cast below throw.
    val first = suspendCoroutineUninterceptedOrReturn<Any?> { C.f(o_2(2, states), it) }
    return (first as b_2).a
}
