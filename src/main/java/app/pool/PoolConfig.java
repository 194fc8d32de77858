package app.pool;

/**
 * The two pools a TaskSubmitter can bind: a cached pool and a fixed-size pool.
 */
public final class PoolConfig {

    public final Submitter cachedPool;

    public final Submitter fixedPool;

    public PoolConfig(final Submitter cachedPool, final Submitter fixedPool) {
        super();
        this.cachedPool = cachedPool;
        this.fixedPool = fixedPool;
    }
}
