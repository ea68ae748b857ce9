package P;

/**
 * Holds group, scope and the incoming value across suspension; resumes through G_2.d with null as
 * the second argument.
 */
public final class GroupJobContinuation extends B4.c_2 {
    public Object input;
    public final G_2 owner;
    public int label;
    public Object result;
    public G_2 group;
    public V4.n_2 scope;

    public GroupJobContinuation(G_2 owner, B4.c_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object o(Object input) {
        this.input = input;
        this.label |= Integer.MIN_VALUE;
        return G_2.d(this.owner, null, this);
    }
}
