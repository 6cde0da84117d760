/*
 * Declares an abstract listener type for loader results that adds nothing to
 * CustomEventWrapperAdListener.
 */
package org.galvalor.stark.core.loader;

import org.galvalor.stark.core.wrapperads.CustomEventWrapperAdListener;

public abstract class AdLoadListener2 implements CustomEventWrapperAdListener {
}
