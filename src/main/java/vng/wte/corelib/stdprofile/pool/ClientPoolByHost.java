/*
 * Builds a TClientObjectPoolManager for TStdProfileService.Client by passing the reflected
 * constructor that takes a TProtocol, with or without a max_active_pool limit.
 */
package vng.wte.corelib.stdprofile.pool;

import java.lang.reflect.Constructor;

import org.apache.thrift.protocol.TProtocol;

import vng.wte.common.thrift.TClientObjectPoolManager;
import wtprofile.TStdProfileService;

/**
 * Pool of StdProfile clients for one host and port.
 */
public class ClientPoolByHost extends TClientObjectPoolManager<TStdProfileService.Client> {

    public ClientPoolByHost(String host, int port) {
        super(clientConstructor(), host, port);
    }

    public ClientPoolByHost(String host, int port, int max_active_pool) {
        super(clientConstructor(), host, port, max_active_pool);
    }

    private static Constructor<TStdProfileService.Client> clientConstructor() {
        try {
            return TStdProfileService.Client.class.getConstructor(TProtocol.class);
        } catch (NoSuchMethodException ex) {
            // The constructor must come from a static method to be usable inside super(...), so
            // the checked exception is rethrown unchecked.
            throw new IllegalStateException(ex);
        }
    }
}
