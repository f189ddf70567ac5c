package com.alibaba.jvm.sandbox.api.resource;

/**
 * Thrown by a progress callback to cancel the pass it reports on.
 */
public class ProgressCancelledException extends Exception {
}
