package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/** STAND-IN for the billing client's catalog query (see BillingClient): the SKUs and their type. */
public class SkuDetailsParams {
    private final List<String> skusList;
    private final String type;

    private SkuDetailsParams(List<String> skusList, String type) {
        this.skusList = skusList;
        this.type = type;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Package-private here, unlike the library's public getSkusList.
     */
    List<String> getSkusList() {
        return skusList;
    }

    String getType() {
        return type;
    }

    public static class Builder {
        private List<String> skusList = new ArrayList<>();
        private String type;

        public Builder setSkusList(List<String> skusList) {
            this.skusList = new ArrayList<>(skusList);
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams(skusList, type);
        }
    }
}
