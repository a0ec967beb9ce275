package vng.wte.common.thrift;

import java.lang.reflect.Constructor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

public class TClientService<T>
{
    public static Logger logger = Logger.getLogger(TClientService.class);
    public ExecutorService exService;
    private TClientObjectPoolManager<T> clientPool;
    //thong tin cua client
    public void initClientService(Constructor<T> objClient, String host, int port)
    {
        try
        {
            // Must run before any other method, because clientPool stays null until it succeeds.
            clientPool = new TClientObjectPoolManager<T>(objClient, host, port);
            exService = Executors.newCachedThreadPool();

        } catch (Exception ex)
        {
            logger.error("Can't init object TClientService", ex);
        }
    }
  
    public T borrowClient()
    {
        return clientPool.borrowClient();
    }
     public void returnClient(T client)
    {
         clientPool.returnObject(client);
    }
    public void invalidClient(T client)
    {
         clientPool.invalidClient(client);
    }

    //runs the command on a pooled client; on failure the client is invalidated and defaultValue returned
    public T exec(Command<T,T> command, T defaultValue){
        // Null if borrowing failed: the command is not run and nothing is invalidated.
        T client = borrowClient();
        if (client == null)
            return defaultValue;
        try {
            T o= command.exec(client);
            // Returned to the pool only when the command succeeds. Errors from returning are
            // logged inside returnObject and never reach the catch below.
            returnClient(client);
            return o;
        } catch (Exception e) {
            logger.error("exception pool exec:"+e.getMessage());
            // A client whose command threw is discarded so that a broken connection is not reused.
            invalidClient(client);
            return defaultValue;
        }
    }

   }
