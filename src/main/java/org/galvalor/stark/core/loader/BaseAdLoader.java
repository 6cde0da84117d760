package org.galvalor.stark.core.loader;

/**
 * Common type of the sequential and parallel loaders.
 */
public abstract class BaseAdLoader {
}
