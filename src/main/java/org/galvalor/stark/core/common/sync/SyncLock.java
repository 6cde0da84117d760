package org.galvalor.stark.core.common.sync;

/**
 * A class whose monitor guards the creation of SDK singletons.
 */
public class SyncLock {
}
