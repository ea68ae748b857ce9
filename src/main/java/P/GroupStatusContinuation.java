package P;

/**
 * Keeps group and lock alive across suspension for G_2.e; the sign bit of label marks a resume.
 */
public final class GroupStatusContinuation extends B4.c_2 {
    public Object result;
    public final G_2 owner;
    public int label;
    public G_2 group;
    public d5.c_2 lock;

    public GroupStatusContinuation(G_2 owner, B4.c_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object o(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return G_2.e(this.owner, this);
    }
}
