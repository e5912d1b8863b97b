/*
 * Empty generic abstract class parameterised by T; it declares no members.
 */
package com.dalrira.serversdk.custom.api.v2.cloud.orm;

public abstract class Selector<T> {
}
