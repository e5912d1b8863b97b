package com.dalrira.serversdk.custom.api;

/**
 * Root of the versioned cloud client interfaces.
 */
public interface CloudClientBase {
}
