/*
 * Abstract base whose only declared member is an abstract int count getter.
 */
package com.dalrira.serversdk.custom.api.v2.cloud.orm;

public abstract class WhereBuilder {

    public abstract int getCount();

}
