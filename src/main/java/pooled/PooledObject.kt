package pooled

// An object that may be pushed into a util.pool.ObjectPool without the duplicate check
interface PooledObject
