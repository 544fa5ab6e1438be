/*
 * Realm module that covers every model class and is passed to the library's database
 * configuration.
 */
package com.belmenex.dumrul.realm;

import io.realm.annotations.RealmModule;

@RealmModule(allClasses = true)
public class DumrulLibraryRealmModule {
}
