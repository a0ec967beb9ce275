/*
 * Builds, checks and tears down Thrift clients for a commons-pool object pool. makeObject opens a
 * framed binary connection to the configured host and port. It then calls the given constructor
 * reflectively with that protocol. The pool later calls validateObject to test both transports and
 * destroyObject to close them. T must have a constructor taking one TProtocol, and its instances
 * must be TServiceClient, because destroy and validate cast to it.
 */
package vng.wte.common.thrift;

import java.lang.reflect.Constructor;

import org.apache.commons.pool.PoolableObjectFactory;
import org.apache.log4j.Logger;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.layered.TFramedTransport;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

public class TClientObjectPoolFactory<T> implements PoolableObjectFactory {

    private static final Logger log = Logger.getLogger(TClientObjectPoolFactory.class);
    private String _host = "localhost";
    /**
     * This default is always overwritten, since the only constructor assigns the port.
     */
    private int _port = 1441;
    private Constructor<T> _clientConstructor = null;

    /*
    get class client by class object
    get host
    get port
     */
    public TClientObjectPoolFactory(Constructor<T> objClient, String host, int port) {
        _host = host;
        _port = port;
        _clientConstructor = objClient;
    }

    //open a framed binary connection and build a client on it
    @Override
    public Object makeObject() throws Exception {
        TTransport socket = new TSocket(_host, _port);
        TTransport transport = new TFramedTransport(socket);
        TProtocol protocol = new TBinaryProtocol(transport);
        try {
            // If opening fails, the error is only logged and a client is still built on the closed
            // transport. validateObject then reports it as invalid.
            transport.open();
        }
        catch (TTransportException TTransExp) {
            log.error("makeObject", TTransExp);
        }
        // A failure inside the client constructor surfaces as a reflection exception thrown out to
        // the pool.
        return _clientConstructor.newInstance(protocol);
    }

    @Override
    public void destroyObject(Object obj)
            throws Exception {
        if( obj==null)
        {
            return;
        }
        //close transport
        TServiceClient client = (TServiceClient) obj;
        // Closes the input and the output transport separately, in case they are distinct objects.
        client.getInputProtocol().getTransport().close();
        client.getOutputProtocol().getTransport().close();
    }

    public boolean validateObject(Object obj) {
        boolean result = true;
        TServiceClient client = (TServiceClient) obj;
        // Short-circuits: the output transport is not checked once the input is found closed.
        result = result && client.getInputProtocol().getTransport().isOpen();
        result = result && client.getOutputProtocol().getTransport().isOpen();
        return result;
    }

    /**
     * No preparation is needed when a client is lent out.
     */
    public void activateObject(Object obj) throws Exception {
    }

    public void passivateObject(Object obj) throws Exception {
        //do nothing
    }
}
