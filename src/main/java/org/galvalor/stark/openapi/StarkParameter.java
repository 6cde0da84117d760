/*
 * A read-only view of SDK parameters set through its Builder. The instance keeps the Builder
 * itself, so each getter reads that Builder's current field. Unset strings come back null, unset
 * flags false and the debug type 0. Server addresses fall back to built-in defaults, and
 * getAppVersionName throws when no version name was given.
 */
package org.galvalor.stark.openapi;

import android.text.TextUtils;

public class StarkParameter {
    public static final String TAG = "";
    public static final boolean DEBUG = false;

    private Builder builder;


    /**
     * Lets the host supply server addresses; it is consulted on every address getter call, so it
     * can return different values over time.
     */
    public interface StarkUrlHandler {
        /**
         * 用于推荐策略拉取服务器url
         */
        String getAdStrategyServerUrl();

        /**
         * 用于offer拉取服务器url
         */
        String getAdOfferServerUrl();
    }

    private StarkParameter(Builder builder) {
        this.builder = builder;
    }

    public String getChannelId() {
        return builder.channelId;
    }

    public String getProductId() {
        return builder.productId;
    }

    /**
     * don't use such.
     */
    @Deprecated
    public String getProductTag() {
        return builder.productTag;
    }

    public boolean isCOPPA() {
        return builder.isCOPPA;
    }

    public int getStarkDebugType() {
        return builder.starkDebugType;
    }

    public boolean isStarkStrategyDebug() {
        return builder.starkStrategyDebug;
    }

    /**
     * 获取测试广告ID
     */
    public String getTestAdId() {
        return builder.testAdId;
    }

    /**
     * 获取伪装的ip地址
     */
    public String getFakeIp() {
        return builder.fakeIp;
    }

    /**
     * 获取伪装的EIp
     */
    public String getFakeEIp() {
        return builder.fakeEIp;
    }

    public boolean isEuropean() {
        return builder.isEuropean;
    }

    /**
     * 未设置StarkUrlHandler或其返回空时，使用默认地址
     */
    public String getAdStrategyServerUrl() {
        if ( null == builder.starkUrlHandler ) {
            return "https://adserver.example/api/policy/getAd";
        }

        // The handler is asked again on every call, and a null return and an empty return are both
        // treated as empty by TextUtils.isEmpty.
        String adStrategyServerUrl = builder.starkUrlHandler.getAdStrategyServerUrl();
        if ( TextUtils.isEmpty(adStrategyServerUrl)) {
            return "https://adserver.example/api/policy/getAd";
        }

        return adStrategyServerUrl;
    }

    /**
     * 未设置StarkUrlHandler或其返回空时，使用默认地址
     */
    public String getAdOfferServerUrl() {
        if ( null == builder.starkUrlHandler ) {
            return "https://adserver.example/api/athene/getAd";
        }

        // Same fallback rule as the strategy address.
        String adOfferServerUrl = builder.starkUrlHandler.getAdOfferServerUrl();
        if ( TextUtils.isEmpty(adOfferServerUrl) ) {
            return "https://adserver.example/api/athene/getAd";
        }

        return adOfferServerUrl;
    }

    public String getAppVersionName() {
        // Checked when the value is read, not in build(), so a missing name fails at first use;
        // null and "" both throw.
        if ( TextUtils.isEmpty(builder.appVersionName) ) {
            throw new IllegalArgumentException("StarkSdk need appVersionName(as 1.0.0.1001), check StarkConfiguration$StarkParameter$Builder#setAppVersionName");
        }

        return builder.appVersionName;
    }

    public static final class Builder {
        private String channelId;
        private String productId;
        private String productTag;
        /**
         * Defaults to false.
         */
        private boolean isCOPPA;
        /**
         * 0 unless a debug setter runs; setStarkDebug and setStarkDebugMode(true) both store 1,
         * and setStarkDebugMode(false) stores 0.
         */
        private int starkDebugType;
        private boolean starkStrategyDebug;
        private String testAdId;
        private String fakeIp;
        private String fakeEIp;
        /**
         * When this is null, the built-in server addresses are used.
         */
        private StarkUrlHandler starkUrlHandler;
        private String appVersionName;
        private boolean isEuropean;

        public Builder() {
        }

        public Builder setChannelId(String channelId) {
            this.channelId = channelId;
            return this;
        }

        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        /**
         * don't use such.
         */
        @Deprecated
        public Builder setProductTag(String productTag) {
            this.productTag = productTag;
            return this;
        }

        public Builder setIsCOPPA(boolean isCOPPA) {
            this.isCOPPA = isCOPPA;
            return this;
        }

        /**
         * 仅调试使用
         */
        public Builder setStarkDebug() {
            // Equivalent to setStarkDebugType(1).
            setStarkDebugType(1);
            return this;
        }

        /**
         * 仅调试使用
         */
        @Deprecated
        public Builder setStarkDebugMode( boolean mode ){
            setStarkDebugType( mode ? 1 : 0);
            return this;
        }

        public Builder setStarkDebugType(int starkDebugType) {
            this.starkDebugType = starkDebugType;
            return this;
        }

        public Builder setStarkStrategyDebug(boolean strategyDebugMode) {
            this.starkStrategyDebug = strategyDebugMode;
            return this;
        }

        /**
         * 设置测试广告ID
         */
        public Builder setTestAdId(String testAdId) {
            this.testAdId = testAdId;
            return this;
        }

        /**
         * 设置伪装的ip地址
         */
        public Builder setFakeIp(String fakeIp) {
            this.fakeIp = fakeIp;
            return this;
        }

        /**
         * 设置伪装的EIp
         */
        public Builder setFakeEIp(String fakeEIp) {
            this.fakeEIp = fakeEIp;
            return this;
        }

        /**
         * 设置StarkUrlHandler
         */
        public Builder setStarkUrlHandler(StarkUrlHandler urlHandler) {
            this.starkUrlHandler = urlHandler;
            return this;
        }

        /**
         * 必须设置
         */
        public Builder setAppVersionName(String appVersionName) {
            this.appVersionName = appVersionName;
            return this;
        }

        public Builder setEuropean(boolean isEuropean) {
            this.isEuropean = isEuropean;
            return this;
        }

        public StarkParameter build() {
            // Performs no validation; required values such as appVersionName are checked later by
            // their getters.
            return new StarkParameter(this);
        }


    }

}
