/*
 * Holds SDK setup made through its Builder: the loader-permission listener, a StarkParameter, the
 * brand flag and the list of ad sources to initialise. The built object keeps a reference to the
 * Builder, and every getter reads the Builder's current field. As a result, changes made to the
 * Builder after build() show through in the configuration.
 */
package org.galvalor.stark.openapi;

import java.util.ArrayList;
import java.util.List;

import org.galvalor.stark.common.StarkControl;

/**
 * Used to config StarkSdk
 */
public class StarkConfiguration {

    private Builder builder;

    private StarkConfiguration(Builder builder) {
        this.builder = builder;
    }


    public IAllowLoaderAdListener shouldIAllowLoaderAd() {
        return builder.allowLoaderAdListener;
    }

    public StarkParameter getStarkParameter() {
        return builder.starkParameter;
    }


    /**
     * Returns the Builder's own list, not a copy, so changes made by the caller alter the
     * configuration; the list is empty when withAdSourceListToInit was never called.
     */
    public List<String> getToInitSourceList() {
        return builder.toInitSourceList;
    }

    public boolean isABrand() {
        return builder.isABrand;
    }

    public static final class Builder {
        private IAllowLoaderAdListener allowLoaderAdListener;
        private StarkParameter starkParameter;
        private boolean isABrand = false;
        private List<String> toInitSourceList = new ArrayList<>();

        public Builder() {
        }

        public Builder withAdSourceListToInit(List<String> toInitSourceList) {
            // Clears and then copies, so repeated calls replace the list rather than append to it;
            // a null argument throws from addAll.
            this.toInitSourceList.clear();
            this.toInitSourceList.addAll(toInitSourceList);
            return this;
        }

        public Builder withAllowLoaderAdListener(IAllowLoaderAdListener allowLoaderAdListener) {
            this.allowLoaderAdListener = allowLoaderAdListener;
            // Also installed in StarkControl at this call rather than at build(), so it takes
            // effect even if build() is never called.
            StarkControl.setAllowLoaderAdListener(allowLoaderAdListener);
            return this;
        }

        public Builder withStarkParameter(StarkParameter starkParameter) {
            this.starkParameter = starkParameter;
            return this;
        }

        public Builder withIsABrand(boolean isABrand) {
            this.isABrand = isABrand;
            return this;
        }

        public StarkConfiguration build() {
            return new StarkConfiguration(this);
        }
    }

}
