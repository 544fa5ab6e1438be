/*
 * Stand-in for the Realm database library (its AAR needs native code and a bytecode transformer that
 * this build cannot run): base class of the stored model classes. Only what the code uses.
 */
package io.realm;

public abstract class RealmObject {
}
