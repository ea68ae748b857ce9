package P;

/**
 * Resume state for owner.d; result and label are set before each re-entry.
 */
public final class StepContinuation extends B4.c_2 {
    public Object result;
    public int label;
    public final r_2 owner;

    public StepContinuation(r_2 owner, z4.e_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object o(Object result) {
        this.result = result;
        // The sign bit of label marks a resume and keeps the stored step number.
        this.label |= Integer.MIN_VALUE;
        return this.owner.d(null, this);
    }
}
