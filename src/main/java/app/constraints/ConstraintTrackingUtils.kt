package app.constraints

import androidx.work.Logger

import androidx.work.impl.constraints.ConstraintsState.ConstraintsNotMet
import androidx.work.impl.constraints.WorkConstraintsTracker

import androidx.work.impl.model.WorkSpec

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onEach

val tag: String = Logger.tagWithPrefix("ConstraintTrkngWrkr")

// Tracks the constraint states of the work spec and returns the reason of the first matching state.
suspend fun awaitConstraintsNotMet(tracker: WorkConstraintsTracker, workSpec: WorkSpec): Int {
    val states = tracker.track(workSpec).onEach {
        Logger.get().debug(tag, "Constraints changed for ${workSpec.id}: $it")
    }
    // Suspends until a value arrives from states; anything but a ConstraintsNotMet makes the cast below throw.
    val first = states.first()
    return (first as ConstraintsNotMet).reason
}
