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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

    // The ads being shown, handed from show() to the activity that show() starts, by an id in its intent.
    private static final Map<Integer, Host> sShowingHosts = new HashMap<>();
    private static int sNextHostId;

    private Host mHost;
    private final List<BackButtonInterceptor> mBackButtonInterceptors = new ArrayList<>();

    static void show(Context context, Host host) {
        int hostId = ++sNextHostId;
        sShowingHosts.put(hostId, host);
        Intent intent = new Intent(context, AudienceNetworkActivity.class).putExtra("host", hostId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHost = sShowingHosts.remove(getIntent().getIntExtra("host", 0));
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
