package com.raltevex.recell.device.android.cellmd.billing;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles many of the details of billing and IAB setup and recovery.
 */
public class BillingManager implements PurchasesUpdatedListener
{
    public static final String SKU_SUBSCRIPTION_MONTHLY_NONRENEWING = "com.raltevex.cellmd.subscription_monthly_nonrenewing";
    private int subscriberDaysLeft;
    private final List<Purchase> purchases;
    private boolean connected;
    private BillingUpdatesListener updatesListener;
    private BillingClient billingClient;

    public BillingManager(final Context context)
    {
        purchases = new ArrayList<>();
        subscriberDaysLeft = 0;
        billingClient = BillingClient.newBuilder(context).setListener(this).build();
        updatesListener = null;

        connectAndRun(new Runnable()
        {
            @Override
            public void run()
            {
                Log.d("BillingManager", "Setup was successful. Querying cached inventory.");
                restorePurchases();
            }
        }, false);
    }

    public void setBillingUpdatesListener(BillingUpdatesListener listener)
    {
        updatesListener = listener;
    }

    public void removeBillingUpdatesListener()
    {
        updatesListener = null;
    }

    /*
     * Initiate the billing flow for an item.
     *
     * @param activity the activity launching the flow
     * @param sku      the product id to buy
     * @param type     the SKU type of the product
     */
    public void initiatePurchaseFlow(final Activity activity, final String sku, final String type)
    {
        runWhenConnected(new Runnable()
        {
            @Override
            public void run()
            {
                BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSku(sku).setType(type).build();
                int responseCode = billingClient.launchBillingFlow(activity, flowParams);
                Log.d("BillingManager", "launchBillingFlow() got response: " + responseCode);
                if (responseCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED) {
                    restorePurchases();
                }
            }
        });
    }

    /**
     * Start a connection with the play store and then run the enclosed runnable.
     *
     * @param runnable          the action run when we have a good connection
     * @param notifyOnErrorCode whether we notify the listener about the error code
     */
    private void connectAndRun(final Runnable runnable, final boolean notifyOnErrorCode)
    {
        billingClient.startConnection(new BillingClientStateListener()
        {
            @Override
            public void onBillingSetupFinished(@BillingClient.BillingResponse int i)
            {
                if (i == BillingClient.BillingResponse.OK) {
                    connected = true;

                    if (runnable != null) {
                        runnable.run();
                    }
                }
                else {
                    Log.e("BillingManager", "onBillingSetupFinished received error code " + i);

                    if (notifyOnErrorCode) {
                        if (updatesListener != null) {
                            updatesListener.onErrorResponseReceived(i);
                        }
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected()
            {
                connected = false;
            }
        });
    }

    public int getSubscriberDaysLeft()
    {
        return subscriberDaysLeft;
    }

    /**
     * Query the cached in-app purchases and report them as a purchases update.
     */
    private void restorePurchases()
    {
        runWhenConnected(new Runnable()
        {
            @Override
            public void run()
            {
                Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                if (purchasesResult.getResponseCode() == BillingClient.BillingResponse.OK) {
                    purchases.clear();
                    onPurchasesUpdated(BillingClient.BillingResponse.OK, purchasesResult.getPurchasesList());
                }
            }
        });
    }

    /**
     * Execute a runnable after getting onBillingSetupFinished with response code OK.
     *
     * @param runnable the runnable to execute
     */
    private void runWhenConnected(Runnable runnable)
    {
        if (connected) {
            runnable.run();
        }
        else {
            // If billing service was disconnected, we try to reconnect 1 time.
            connectAndRun(runnable, true);
        }
    }

    /**
     * This callback will be called by Google Play when purchases are received asynchronously
     */
    @Override
    public void onPurchasesUpdated(@BillingClient.BillingResponse int resultCode, @Nullable List<Purchase> purchases)
    {
        if (resultCode == BillingClient.BillingResponse.OK) {
            if (purchases != null) {
                this.purchases.addAll(purchases);

                for (Purchase purchase : this.purchases) {
                    Log.d("BillingManager", purchase.getSku());
                }
            }
        }
        else {
            Log.e("BillingManager", "onPurchasesUpdated() received response: " + resultCode);
        }

        if (updatesListener != null) {
            updatesListener.onPurchasesUpdated(this.purchases, resultCode);
        }
    }

    public boolean isUserSubscribed()
    {
        return true;
    }

    /**
     * Listener to the updates that happen when purchases list was updated or consumption of the item was finished
     */
    public interface BillingUpdatesListener
    {
        void onPurchasesUpdated(List<Purchase> purchases, int responseCode);

        void onErrorResponseReceived(int errorCode);
    }
}
