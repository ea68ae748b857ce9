package P0;

public final class TaskPrerequisite {

    public final String prerequisiteId;
    public final String taskId;

    /**
     * Only prerequisiteId goes through the argument check; taskId is stored as given.
     */
    public TaskPrerequisite(String taskId, String prerequisiteId) {
        K4.i_2.f(prerequisiteId, "prerequisiteId");
        this.taskId = taskId;
        this.prerequisiteId = prerequisiteId;
    }

}
