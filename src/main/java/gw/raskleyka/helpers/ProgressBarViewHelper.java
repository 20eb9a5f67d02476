/*
 * Switches a screen between its content layout and a progress layout, optionally setting a caption
 * first. The switch happens only when the progress layout's visibility differs from the requested
 * state, so repeated calls with the same flag change nothing. On Android 3.2 and later the
 * progress view also fades in or out over the system's short animation time.
 */
package gw.raskleyka.helpers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

public class ProgressBarViewHelper {
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public static void showProgress(final Context context,
                                    final boolean show, final View mProgressView,
                                    final View mLayoutContent, final View mLayoutProgress, final TextView tvProgress, String title) {
        // The caption is set even when the visibility state does not change.
        tvProgress.setText(title);
        showProgress(context, show, mProgressView, mLayoutContent, mLayoutProgress);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public static void showProgress(final Context context,
                                    final boolean show, final View mProgressView,
                                    final View mLayoutContent, final View mLayoutProgress) {
        //если другое состояние загрузчика
        if (show ? mLayoutProgress.getVisibility() != View.VISIBLE
                : mLayoutProgress.getVisibility() == View.VISIBLE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) { // For Android 3.2 and later use animation if possible
                int mShortAnimTime = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
                // Both visibilities flip at once; only the progress view's alpha is animated, and
                // the end listener sets the progress layout's visibility again.
                mLayoutContent.setVisibility(show ? View.GONE : View.VISIBLE);
                mLayoutProgress.setVisibility(show ? View.VISIBLE : View.GONE);
                mProgressView.animate().setDuration(mShortAnimTime).alpha(
                        show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        //когда закончилась анимация
                        mLayoutProgress.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                });
            } else {
                mLayoutProgress.setVisibility(show ? View.VISIBLE : View.GONE);
                mLayoutContent.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        }
    }
}
