// Stand-in for Google Play Billing (com.android.billingclient:billing), which is served only as an AAR: only what
// the SDK calls. It answers unpaid; see BillingClient.
package com.android.billingclient.api;

import java.util.List;

/**
 * A one-time product of the stand-in's catalogue ({@link BillingClient#products}). Subscriptions are not served.
 */
public final class ProductDetails {
    private final String productId;
    private final String name;
    private final String title;
    private final String description;
    private final OneTimePurchaseOfferDetails offer;

    public ProductDetails(String productId, String name, String title, String description,
                          long priceAmountMicros, String priceCurrencyCode, String formattedPrice) {
        this.productId = productId;
        this.name = name;
        this.title = title;
        this.description = description;
        this.offer = new OneTimePurchaseOfferDetails(priceAmountMicros, priceCurrencyCode, formattedPrice);
    }

    public String getProductId() {
        return productId;
    }

    /**
     * Always in-app, so a subs query in BillingClient.queryProductDetailsAsync never matches a
     * catalogue entry.
     */
    public String getProductType() {
        return BillingClient.SkuType.INAPP;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offer;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return null;
    }

    public static final class OneTimePurchaseOfferDetails {
        private final long priceAmountMicros;
        private final String priceCurrencyCode;
        private final String formattedPrice;

        OneTimePurchaseOfferDetails(long priceAmountMicros, String priceCurrencyCode, String formattedPrice) {
            this.priceAmountMicros = priceAmountMicros;
            this.priceCurrencyCode = priceCurrencyCode;
            this.formattedPrice = formattedPrice;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }

    /**
     * Subscription offers only have private constructors, so no code here creates one. Their
     * getters give null or 0 where the library gives the offer's phases and prices.
     */
    public static final class SubscriptionOfferDetails {
        private SubscriptionOfferDetails() {
        }

        public PricingPhases getPricingPhases() {
            return null;
        }
    }

    public static final class PricingPhases {
        private PricingPhases() {
        }

        public List<PricingPhase> getPricingPhaseList() {
            return null;
        }
    }

    public static final class PricingPhase {
        private PricingPhase() {
        }

        public long getPriceAmountMicros() {
            return 0;
        }

        public String getPriceCurrencyCode() {
            return null;
        }

        public String getFormattedPrice() {
            return null;
        }
    }
}
