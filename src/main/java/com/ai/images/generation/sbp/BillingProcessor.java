/*
 * Wraps the Play Billing client so the app can connect, look up prices, start purchases and read
 * back what the user owns, reporting results through callback interfaces. initialize must run
 * first: it builds the client, registers the purchase-update listener and starts the connection,
 * and the other methods use the client it creates. Purchase updates, from a launched flow or from
 * an already-owned reply, go through handlePurchases and handlePurchase, which tell the
 * IBillingHandler of each bought product and acknowledge unacknowledged ones. Price lookups turn
 * product details into MBSKUDetails for the handler, while the query methods pass purchase lists
 * or product ids to one-off listeners.
 */
package com.ai.images.generation.sbp;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

public class BillingProcessor {

    private final static String TAG = BillingProcessor.class.getSimpleName();
    /**
     * May be null; the listener callbacks and handlePurchases check it before use.
     */
    private final IBillingHandler delegate;
    private final Context context;
    /**
     * Null until initialize runs, and the public methods other than isOwned call it, so initialize
     * must be called first.
     */
    private BillingClient mBillingClient;

    /**
     * Only stores its arguments; no billing connection is made until initialize.
     */
    public BillingProcessor(Context context, IBillingHandler delegate) {
        this.context = context;
        this.delegate = delegate;
    }

    /**
     * Purchase handling including acknowledgement
     *
     * @param purchase item for billing processor
     */
    protected void handlePurchase(Purchase purchase) {
        Log.d(TAG, "BillingProcessor handlePurchase");
        // Pending or unknown states are ignored here; only a completed purchase is reported and
        // acknowledged.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            for (String product : purchase.getProducts()) {
                // The handler hears of every product in the purchase before acknowledgement,
                // including purchases that were acknowledged earlier.
                delegate.onProductPurchased(product);
            }
            // Already acknowledged purchases skip the acknowledge call, so it is made once per
            // purchase.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                // Runs asynchronously; on OK the handler receives each product a second time, so
                // onProductPurchased can fire twice for one new purchase and must cope with
                // repeats.
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        // callback after acknowledgment
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            for (String product : purchase.getProducts()) {
                                delegate.onProductPurchased(product);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Shared entry for lists from the update listener and from the already-owned re-query; does
     * nothing when there is no handler or the list is null, and an empty list gives no calls.
     */
    private void handlePurchases(List<Purchase> purchases) {
        if (delegate != null && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        }
    }

    /**
     * Builds a new client on each call and starts connecting; the outcome arrives later in
     * onBillingSetupFinished, so callers should wait for onBillingInitialized before querying or
     * purchasing.
     */
    public void initialize() {
        mBillingClient = BillingClient.newBuilder(this.context)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                        Log.d(TAG, "onPurchasesUpdated");
                        // OK with a list covers completed flows; OK with a null list falls to the
                        // last branch and is reported to the handler as an error with code OK.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                            handlePurchases(purchases);
                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                            QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                                    .setProductType(BillingClient.ProductType.SUBS)
                                    .build();
                            mBillingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
                                @Override
                                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                                    // The response code is not checked here; a null list is
                                    // dropped by handlePurchases.
                                    handlePurchases(list);
                                }
                            });
                            queryPurchasesParams = QueryPurchasesParams.newBuilder()
                                    .setProductType(BillingClient.ProductType.INAPP)
                                    .build();
                            mBillingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
                                @Override
                                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                                    handlePurchases(list);
                                }
                            });
                        } else {
                            if (delegate != null) {
                                // Covers cancellation and all other failure codes; the handler
                                // gets the raw response code and no throwable.
                                delegate.onBillingError(billingResult.getResponseCode(), null);
                            }
                        }
                    }
                }).enablePendingPurchases().build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(TAG, "onBillingSetupFinished");
                if (delegate != null) {
                    // On success both handler callbacks run on a new background thread, restored
                    // first and then initialized, so handler code touching the UI must switch
                    // threads itself.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        new Thread() {
                            @Override
                            public void run() {
                                delegate.onPurchaseHistoryRestored();
                                delegate.onBillingInitialized();
                            }
                        }.start();
                    } else {
                        // Setup failures go to the handler and no retry is made.
                        delegate.onBillingError(billingResult.getResponseCode(), null);
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only logged; no reconnect is attempted, so afterwards subscribe and purchase
                // find the client not ready and do nothing.
                Log.d(TAG, "onBillingServiceDisconnected");
            }
        });
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (mBillingClient.isReady()) {
            mBillingClient.endConnection();
        }
    }

    /**
     * Returns the caller's type unchanged when non-empty, otherwise the PurchaseUtils default; for
     * example null or "" gives SUBS because isSubscription returns true.
     */
    private String getSKUType(String productSkut) {
        if (!TextUtils.isEmpty(productSkut)) {
            return productSkut;
        }
        return PurchaseUtils.isSubscription() ?
                BillingClient.ProductType.SUBS :
                BillingClient.ProductType.INAPP;
    }

    /**
     * Produces Products listing display info for particular product
     *
     * @param BP_PRODUCT_ID product_id to display
     * @param productSkut   billing client sku type INAPP, SUBS
     */
    public void getPurchaseListingDetails(String BP_PRODUCT_ID, String productSkut) {
        // The chosen type also decides below whether subscription pricing phases are read.
        String skut = getSKUType(productSkut);
        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(BP_PRODUCT_ID)
                        .setProductType(skut)
                        .build());

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                         List<ProductDetails> productDetailsList) {
                        Log.d(TAG, "onProductDetailsResponse");
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // Each returned product leads to one pair of handler calls.
                            for (ProductDetails pd : productDetailsList) {
                                Log.d(TAG, "onProductDetailsResponse=" + pd);

                                String id = pd.getProductId();

                                // Values stay empty strings when the product has no matching data.
                                String price = "";
                                String subscriptionPeriod = "";
                                String freeTrialPeriod = "";
                                String forLifePrice = "";
                                ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails =
                                        pd.getOneTimePurchaseOfferDetails();
                                if (oneTimePurchaseOfferDetails != null) {
                                    // Filled only for products with a one-time offer; for
                                    // subscriptions it stays empty here.
                                    forLifePrice = pd.getOneTimePurchaseOfferDetails().getFormattedPrice();
                                }
                                price = forLifePrice;
                                String title = pd.getTitle();

                                // Tests the requested type, not the type reported on the product.
                                if (TextUtils.equals(skut, BillingClient.ProductType.SUBS)) {
                                    // for subscriptions only
                                    List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails =
                                            pd.getSubscriptionOfferDetails();
                                    if (subscriptionOfferDetails != null) {
                                        // All offers and phases are walked in order and later ones
                                        // overwrite earlier ones, so the values come from the last
                                        // paid phase and the last free phase seen; for example
                                        // phases free P7D then 4.99 at P1M give freeTrialPeriod
                                        // P7D, price 4.99 and subscriptionPeriod P1M.
                                        for (ProductDetails.SubscriptionOfferDetails offerDetails : subscriptionOfferDetails) {
                                            for (ProductDetails.PricingPhase pricingPhase :
                                                    offerDetails.getPricingPhases().getPricingPhaseList()) {
                                                long priceAM = pricingPhase.getPriceAmountMicros();
                                                // A zero-amount phase is taken as a free trial and
                                                // only its period is kept.
                                                if (priceAM > 0) {
                                                    price = pricingPhase.getFormattedPrice();
                                                    subscriptionPeriod = pricingPhase.getBillingPeriod();
                                                } else {
                                                    freeTrialPeriod = pricingPhase.getBillingPeriod();
                                                }
                                            }
                                        }
                                    }
                                }
                                // Without a one-time price, forLifePrice takes the subscription
                                // price, so the first handler call still gets a display price.
                                if (TextUtils.isEmpty(forLifePrice)) {
                                    forLifePrice = price;
                                }
                                // price holds the one-time price or, for subscriptions, the price
                                // of the last paid phase.
                                MBSKUDetails skuDetails = new MBSKUDetails(id, title, price, subscriptionPeriod, freeTrialPeriod);
                                if (delegate != null) {
                                    // Both overloads are called: first the id with a single
                                    // display price, then the full details.
                                    delegate.onInitSKUPrices(id, forLifePrice);
                                    delegate.onInitSKUPrices(skuDetails);
                                }
                            }
                        }
                    }
                }
        );
    }

    /**
     * Query purchase details for Subscriptions and Non subscriptions products
     * and produce handling them in callback delegate
     *
     * @param delegate receives the purchases of each product type
     */
    public void getSubscribesAndPurchases(BillingSubsListener delegate) {
        // A null listener means no queries are made.
        if (delegate != null) {
            QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build();

            // Two independent asynchronous queries; the listener is called twice, once per type,
            // in whatever order they finish, and the response code is not checked.
            mBillingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                    delegate.onResult(list);
                }
            });

            queryPurchasesParams = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build();

            mBillingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                    delegate.onResult(list);
                }
            });
        }
    }

    /**
     * Quick check for Purchased product availability
     *
     * @param purchases  list from getSubscribesAndPurchases method
     * @param BP_PRODUCT_ID product_id to be checked
     * @return true if already purchased, false otherwise
     */
    public boolean isOwned(List<Purchase> purchases, String BP_PRODUCT_ID) {
        // A null list gives false; only product ids are compared, not purchase state, so a pending
        // purchase also counts as owned.
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                String originJsons = purchase.getOriginalJson();
                List<String> products = purchase.getProducts();
                for (String product : products) {
                    // The id is the receiver of equals, so it must be non-null whenever a purchase
                    // has products.
                    if (BP_PRODUCT_ID.equals(product)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * List local purchased sid's
     */
    public void listOwnedProducts(BillingOwnedProdListener delegate) {
        // A null listener means nothing is queried.
        if (delegate != null) {
            // Shared by both callbacks, so the second onResult sees products of both types while
            // the first sees only its own; with subscription a and one-time b, the first call gets
            // [a] or [b] and the second [a, b], in the same list object.
            final ArrayList<String> res = new ArrayList<>();
            QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build();

            mBillingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                    for (Purchase purchase : purchases) {
                        // Pending purchases are left out.
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            res.addAll(purchase.getProducts());
                        }
                    }
                    delegate.onResult(res);
                }
            });

            queryPurchasesParams = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build();

            mBillingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                    for (Purchase purchase : purchases) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            res.addAll(purchase.getProducts());
                        }
                    }
                    delegate.onResult(res);
                }
            });
        }
    }

    /**
     * Initiate subscription purchase
     *
     * @param activity      activity launching the billing flow
     * @param BP_PRODUCT_ID product to subscribe
     */
    public void subscribe(Activity activity, String BP_PRODUCT_ID) {
        // If the client is not connected this does nothing and no error callback is made.
        if (mBillingClient.isReady()) {
            initiatePurchase(activity, BP_PRODUCT_ID, BillingClient.ProductType.SUBS);
        }
    }

    /**
     * Initiate purchase process
     *
     * @param activity      activity launching the billing flow
     * @param BP_PRODUCT_ID product to purchase
     */
    public void purchase(Activity activity, String BP_PRODUCT_ID) {
        // Same as subscribe but for one-time products.
        if (mBillingClient.isReady()) {
            initiatePurchase(activity, BP_PRODUCT_ID, BillingClient.ProductType.INAPP);
        }
    }

    /**
     * Fetches details for one product and then opens the store purchase sheet from the activity;
     * lookup failures go to the handler's onBillingError.
     */
    private void initiatePurchase(Activity activity, String BP_PRODUCT_ID, String skut) {

        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(BP_PRODUCT_ID)
                        .setProductType(skut)
                        .build());

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        mBillingClient.queryProductDetailsAsync(queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                         List<ProductDetails> productDetailsList) {
                        Log.d(TAG, "initiatePurchase onProductDetailsResponse");
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // One product was requested, so only the first details entry is used.
                            if (productDetailsList.size() > 0) {
                                ProductDetails productDetails =
                                        productDetailsList.get(0);
                                String offerToken = "";
                                // Subscriptions use the first offer's token; one-time products
                                // have no subscription offers and keep the empty token, and the
                                // catch also keeps it empty when the offer list has no entries.
                                try {
                                    if (productDetails.getSubscriptionOfferDetails() != null) {
                                        offerToken = productDetails
                                                .getSubscriptionOfferDetails().get(0)
                                                .getOfferToken();
                                    }
                                } catch (Exception e) {
                                    // no offer available, keep the empty token
                                }
                                ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                                        ImmutableList.of(
                                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                                        // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                                        .setProductDetails(productDetails)
                                                        // to get an offer token, call ProductDetails.getSubscriptionOfferDetails()
                                                        // for a list of offers that are available to the user
                                                        .setOfferToken(offerToken)
                                                        .build()
                                        );

                                // Launch the billing flow
                                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                        .setProductDetailsParamsList(productDetailsParamsList)
                                        .build();

                                // The outcome of the flow arrives through the update listener set
                                // in initialize, not here.
                                mBillingClient.launchBillingFlow(activity, billingFlowParams);
                            } else {
                                if (delegate != null) {
                                    // Reported when the store returned no details for the
                                    // requested id.
                                    delegate.onBillingError(-100, null);
                                }
                            }
                        } else {
                            if (delegate != null) {
                                delegate.onBillingError(billingResult.getResponseCode(), null);
                            }
                        }
                    }
                });
    }

    /**
     * Immutable display data for one product; the period strings are empty when the product has
     * none.
     */
    public static class MBSKUDetails {
        private final String sku;
        private final String title;
        private final String price;
        private final String subscriptionPeriod;
        private final String freeTrialPeriod;

        public MBSKUDetails(String sku, String title, String price, String subscriptionPeriod, String freeTrialPeriod) {
            this.sku = sku;
            this.title = title;
            this.price = price;
            this.subscriptionPeriod = subscriptionPeriod;
            this.freeTrialPeriod = freeTrialPeriod;
        }

        public String getSku() {
            return sku;
        }

        public String getTitle() {
            return title;
        }

        public String getPrice() {
            return price;
        }

        public String getSubscriptionPeriod() {
            return subscriptionPeriod;
        }

        public String getFreeTrialPeriod() {
            return freeTrialPeriod;
        }
    }

    /**
     * Receiver of the processor's events; callbacks after setup may arrive off the main thread,
     * and onBillingError always gets a null throwable from this class.
     */
    public interface IBillingHandler {
        void onProductPurchased(String productId);

        void onInitSKUPrices(String productId, String isPurchasedPrice);

        void onInitSKUPrices(MBSKUDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    /**
     * Called once per product type queried.
     */
    public interface BillingSubsListener {
        void onResult(List<Purchase> purchases);
    }

    /**
     * Called twice by listOwnedProducts, the second time with the ids of both types.
     */
    public interface BillingOwnedProdListener {
        void onResult(List<String> skus);
    }
}
