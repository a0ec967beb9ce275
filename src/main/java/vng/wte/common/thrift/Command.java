/*
 * Callback that runs against a supplied client and may throw any exception.
 */
package vng.wte.common.thrift;

public interface Command< ReturnType,ParamType> {
    ReturnType exec(ParamType client) throws Exception;
}
