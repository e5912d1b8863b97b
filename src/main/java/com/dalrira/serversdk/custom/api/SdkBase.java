package com.dalrira.serversdk.custom.api;

/**
 * Root of the versioned SDK interfaces; each version adds its calls on top of it.
 */
public interface SdkBase {
}
