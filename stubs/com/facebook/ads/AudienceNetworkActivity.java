// Stand-in for Facebook Audience Network, not the real SDK: the full-screen activity an
// InterstitialAd or RewardedVideoAd opens; it tells that ad when it is shown, clicked (a tap on
// its content) and closed.
package com.facebook.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class AudienceNetworkActivity extends Activity {

    public interface BackButtonInterceptor {
        boolean interceptBackButton();
    }

    /**
     * What the opening ad wants to hear from its activity.
     */
    interface Host {
        void onShown();

        void onClicked();

        void onClosed();
    }

    // The ad being shown, handed from show() to the activity that show() starts.
    private static Host sShowingHost;

    private Host mHost;
    private final List<BackButtonInterceptor> mBackButtonInterceptors = new ArrayList<>();

    static void show(Context context, Host host) {
        sShowingHost = host;
        Intent intent = new Intent(context, AudienceNetworkActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHost = sShowingHost;
        sShowingHost = null;
        View content = new View(this);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHost != null) {
                    mHost.onClicked();
                }
            }
        });
        setContentView(content);
        if (mHost != null) {
            mHost.onShown();
        }
    }

    public void addBackButtonInterceptor(BackButtonInterceptor interceptor) {
        mBackButtonInterceptors.add(interceptor);
    }

    @Override
    public void onBackPressed() {
        for (BackButtonInterceptor interceptor : mBackButtonInterceptors) {
            if (interceptor.interceptBackButton()) {
                return;
            }
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHost != null) {
            mHost.onClosed();
        }
    }
}
