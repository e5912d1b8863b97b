/*
 * Declares an interface with no methods, so it serves purely as a type.
 */
package com.dalrira.serversdk.custom.api.v2.cloud;

public interface CloudDB {
}
