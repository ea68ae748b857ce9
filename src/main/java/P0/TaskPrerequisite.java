/*
 * Immutable pair of a task id and a prerequisite id. The constructor rejects a null prerequisiteId
 * but accepts a null taskId.
 */
package P0;

import kotlin.jvm.internal.Intrinsics;

public final class TaskPrerequisite {

    public final String prerequisiteId;
    public final String taskId;

    public TaskPrerequisite(String taskId, String prerequisiteId) {
        Intrinsics.checkNotNullParameter(prerequisiteId, "prerequisiteId");
        this.taskId = taskId;
        this.prerequisiteId = prerequisiteId;
    }

}
