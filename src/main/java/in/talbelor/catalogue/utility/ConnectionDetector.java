/*
 * Answers whether a network is connected and shows a one-button alert, the pair SignInActivity
 * uses before it posts. It also nests SnapHelperOneByOne, a RecyclerView snap helper with no tie
 * to the connectivity code.
 */
package in.talbelor.catalogue.utility;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ConnectionDetector {

    Context context;

    public ConnectionDetector(Context context) {
        this.context = context;
    }

    public boolean isConnectingToInternet() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Builds on the context argument, not the stored field, so the dialog attaches to the screen
     * that is passed in.
     */
    public void showAlertDialog(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Snaps to the next or previous card only, however hard the fling.
     */
    public static class SnapHelperOneByOne extends LinearSnapHelper {
        @Override
        public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
            View current = findSnapView(layoutManager);
            if (current == null) {
                return RecyclerView.NO_POSITION;
            }
            // Only the sign of the velocity on the scroll axis matters; a velocity of zero counts
            // as backwards.
            int velocity = layoutManager.canScrollHorizontally() ? velocityX : velocityY;
            int target = layoutManager.getPosition(current) + (velocity > 0 ? 1 : -1);
            // Clamped to the list: a forward fling on the last of 5 items computes 5 and returns
            // 4.
            return Math.max(0, Math.min(target, layoutManager.getItemCount() - 1));
        }
    }
}
