/*
 * Stand-in for the Realm database library (its AAR needs native code and a bytecode transformer that
 * this build cannot run): the list type of model fields, a plain ArrayList here.
 */
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
