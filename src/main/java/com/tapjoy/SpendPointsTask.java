/*
 * Sends a spend-points request off the UI thread using the owner's URL parameters and point count,
 * and reports any failure to the spend-points listener.
 */
package com.tapjoy;

import android.os.AsyncTask;

// Spends points with Tapjoy via background thread.
class SpendPointsTask extends AsyncTask<Void, Void, Boolean> {
    PurchaseHandler owner;

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean success = false;
        
        // Spend points with Tapjoy.
        String url = "https://ws.tapjoyads.com/purchase_vg/spend?";
        String payload = owner.urlParams + "&tap_points=" + owner.tapPoints;
        String response = PurchaseHandler.connection.connectToURL(url, payload);
        if (response != null) {
            success = owner.handleSpendPointsResponse(response);
        }

        // A null response also counts as failure, and this callback runs on the background thread.
        if (!success) {
            PurchaseHandler.spendPointsListener.onSpendPointsFailed("Failed to spend points.");
        }

        return success;
    }
}
