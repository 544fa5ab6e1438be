/*
 * Empty class with no fields or methods, so its type alone can carry meaning.
 */
package com.belmenex.dumrul.eventbus;

public class RefreshNewsListEvent {}
