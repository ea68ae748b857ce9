package P;

/**
 * Index 0 skips the work when store.m.b() is an I_2; otherwise it calls G_2.f with true and passes
 * on a suspension. Other indexes hand the value to the consumer.
 */
public final class ResultCollector implements Y4.h_2 {
    public final Object spawnInBackground;
    public final int stateIndex;

    public ResultCollector(int stateIndex, Object spawnInBackground) {
        this.stateIndex = stateIndex;
        this.spawnInBackground = spawnInBackground;
    }

    @Override // Y4.h_2
    public final Object d(Object value, z4.e_2 completion) {
        switch (this.stateIndex) {
            case 0:
                v4.w_2 unit = (v4.w_2) value;
                G_2 store = (G_2) this.spawnInBackground;
                if (store.m.b() instanceof I_2) {
                    return v4.w_2.a;
                }
                Object outcome = G_2.f(store, true, completion);
                return outcome == A4.a_2.COROUTINE_SUSPENDED ? outcome : v4.w_2.a;
            default:
                ((I.a_2) this.spawnInBackground).accept(value);
                return v4.w_2.a;
        }
    }
}
