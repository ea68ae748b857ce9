package P;

/**
 * Saves the task and exception flag across suspension; resumes G_2.f with false, unlike
 * ResultCollector's true.
 */
public final class ReconnectContinuation extends B4.c_2 {
    public boolean causedByException;
    public Object result;
    public final G_2 owner;
    public int label;
    public G_2 group;
    public Q task;

    public ReconnectContinuation(G_2 owner, z4.e_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object o(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return G_2.f(this.owner, false, this);
    }
}
