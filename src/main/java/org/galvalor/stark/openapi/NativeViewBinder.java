/*
 * Immutable description of a host's native ad layout: the root view plus the resource ids of its
 * title, text, icon, main image, media view, call-to-action and ad choices container. The private
 * constructor copies every Builder field at build time. Changing the Builder afterwards does not
 * touch an existing binder, and one Builder can produce several binders. Only mainView is given to
 * the Builder constructor; each id setter is optional.
 */
package org.galvalor.stark.openapi;

import android.view.View;

/**
 * The host's ad layout: its main view and the ids of the views inside it. An id left unset is 0,
 * and that view is not bound.
 */
public class NativeViewBinder {

    /**
     * Taken as given from the Builder, with no null check.
     */
    public final View mainView;
    public final int titleId;
    public final int textId;
    public final int iconImageId;
    public final int mainImageId;
    public final int mediaViewId;
    public final int callToActionId;
    public final int adChoiceViewGroupId;

    /**
     * Private, so a binder can only come from Builder.build(), which copies all eight values at
     * that moment.
     */
    private NativeViewBinder(Builder builder) {
        this.mainView = builder.mainView;
        this.titleId = builder.titleId;
        this.textId = builder.textId;
        this.iconImageId = builder.iconImageId;
        this.mainImageId = builder.mainImageId;
        this.mediaViewId = builder.mediaViewId;
        this.callToActionId = builder.callToActionId;
        this.adChoiceViewGroupId = builder.adChoiceViewGroupId;
    }

    public static class Builder {
        /**
         * Fixed at construction; the seven ids below start at 0 and change only through their
         * setters.
         */
        private final View mainView;
        private int titleId;
        private int textId;
        private int iconImageId;
        private int mainImageId;
        private int mediaViewId;
        private int callToActionId;
        private int adChoiceViewGroupId;

        public Builder(View mainView) {
            this.mainView = mainView;
        }

        /**
         * For example, new Builder(root).titleId(id).build() yields a binder whose other six ids
         * are 0.
         */
        public Builder titleId(int titleId) {
            this.titleId = titleId;
            return this;
        }

        public Builder textId(int textId) {
            this.textId = textId;
            return this;
        }

        public Builder iconImageId(int iconImageId) {
            this.iconImageId = iconImageId;
            return this;
        }

        public Builder mainImageId(int mainImageId) {
            this.mainImageId = mainImageId;
            return this;
        }

        public Builder mediaViewId(int mediaViewId) {
            this.mediaViewId = mediaViewId;
            return this;
        }

        public Builder callToActionId(int callToActionId) {
            this.callToActionId = callToActionId;
            return this;
        }

        public Builder adChoiceViewGroupId(int adChoiceViewGroupId) {
            this.adChoiceViewGroupId = adChoiceViewGroupId;
            return this;
        }

        /**
         * Each call makes a new binder from the Builder's current values.
         */
        public NativeViewBinder build() {
            return new NativeViewBinder(this);
        }
    }
}
