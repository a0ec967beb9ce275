/*
 * Empty marker type that declares no members.
 */
package vng.wte.corelib.cachingfarm;

public interface Interface {

}
