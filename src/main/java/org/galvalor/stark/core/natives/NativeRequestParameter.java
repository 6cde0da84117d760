/*
 * Native-ad request parameters; adds nothing to BaseAdParameter.
 */
package org.galvalor.stark.core.natives;

import org.galvalor.stark.core.BaseAdParameter;

public class NativeRequestParameter extends BaseAdParameter {
}
