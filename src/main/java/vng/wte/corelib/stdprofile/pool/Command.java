/*
 * Single operation run against a borrowed client, producing a typed result.
 */
package vng.wte.corelib.stdprofile.pool;

interface Command<T,K> {
    public T exec(K client) throws Exception;
}
