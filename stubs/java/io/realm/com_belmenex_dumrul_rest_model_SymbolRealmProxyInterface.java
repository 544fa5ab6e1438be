/*
 * Stand-in for the Realm database library (its AAR needs native code and a bytecode transformer that
 * this build cannot run): the accessor interface the annotation processor
 * generates for Symbol; nothing calls through it, so it is a marker here.
 */
package io.realm;

public interface com_belmenex_dumrul_rest_model_SymbolRealmProxyInterface {
}
