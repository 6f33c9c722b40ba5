/*
 * Shows a full-screen page with a two-column grid of widget entries and a prompt that depends on
 * whether AppStateUtils.isMainAppInstalled reports the main weather app as present. When it is
 * present, the page shows a success message; when it is absent, it shows a download message and a
 * button that opens the app's store page. onCreate binds the views and starts an asynchronous load
 * from WeatherRepository that fills the WidgetAdapter. It also registers a receiver that switches
 * the prompt on INSTALLED_MAINAPP and REMOVE_MAINAPP broadcasts. The Rx subscriptions and the
 * receiver are kept in fields so that onDestroy can release both.
 */
package com.brinedor.weather.widget.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.weather.WeatherRepository;
import com.brinedor.weather.com.brinedor.rxkit.RxSchedulers;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.util.EventLogger;
import com.brinedor.weather.widget.util.AppStateUtils;
import com.brinedor.weather.widget.views.WidgetAdapter;

import java.util.List;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class MainActivity extends Activity {

    /**
     * Created only once, by registerStateReceiver, whose null check prevents a second
     * registration; onDestroy unregisters this same instance.
     */
    private BroadcastReceiver stateReceiver;
    private WidgetAdapter adapter;
    /**
     * Collects every subscription passed to addSubscription so that onDestroy can cancel all of
     * them in one call.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * These three views are assigned in onCreate before showActivated or showDownloadPrompt first
     * runs, and both methods and the receiver rely on them being set.
     */
    Button button;
    TextView downloadText;
    TextView successText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EventLogger.logEvent("进入widget主app");//进入widget主app
        super.onCreate(savedInstanceState);
        // Window flags and features are applied before setContentView, because
        // requestWindowFeature has to run before content is added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //去掉Activity上面的状态栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //去掉Activity上面的ActionBar
        setContentView(R.layout.activity_main);
        NestedScrollView scrollView = this.findViewById(R.id.scrollview);
        scrollView.smoothScrollTo(0, 0);
        final ImageView widgetImage = this.findViewById(R.id.img_widget);
        downloadText = this.findViewById(R.id.tv_down);
        successText = this.findViewById(R.id.tv_sucess);
        // The adapter is created before loadWeather, so showWidgetList always finds a non-null
        // adapter when the result arrives.
        adapter = new WidgetAdapter(this);
        loadWeather();
        widgetImage.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        ViewGroup.LayoutParams params = widgetImage.getLayoutParams();
                        // Fixes a 680:510 aspect ratio from the width measured in the first layout
                        // pass; for example, a 680 px width gives a 510 px height and 340 px gives
                        // 255.
                        params.height = (int)(widgetImage.getWidth() * 510f / 680f);
                        widgetImage.setLayoutParams(params);
                        // The listener removes itself, so the height is set once and is not
                        // reapplied on every later layout pass.
                        widgetImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
        button = findViewById(R.id.bt);
        // Sets only the starting prompt state; after this, stateReceiver switches it as the app is
        // installed or removed.
        if (AppStateUtils.isMainAppInstalled(this.getApplication())) {
            showActivated();
        } else {
            showDownloadPrompt();
        }
        registerStateReceiver();
        TextView textView = findViewById(R.id.tv_add);
        textView.setOnClickListener(this::openWidgetPage);
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // Scrolling is left to the enclosing NestedScrollView, so the grid lays out at full height
        // instead of scrolling inside the page.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
    }

    private void openWidgetPage(View view) {
        startActivity(new Intent(this, WidgetActivity.class));
        // Plays the anim/hold transition on opening; onDestroy uses the reversed hold/anim pair.
        this.overridePendingTransition(R.anim.anim, R.anim.hold);
    }

    public void showActivated() {
        successText.setVisibility(View.VISIBLE);
        downloadText.setVisibility(View.GONE);
        button.setVisibility(View.GONE);
        String text = this.getString(R.string.tip_actived_widget);
        // The tip string is parsed as HTML, so any markup in the resource is shown as styled text.
        successText.setText(Html.fromHtml(text));
    }

    public void showDownloadPrompt() {
        successText.setVisibility(View.GONE);
        downloadText.setVisibility(View.VISIBLE);
        button.setVisibility(View.VISIBLE);
        // Each call replaces the earlier click listener, so repeated switches still leave a single
        // handler on the button.
        button.setOnClickListener(this::openStorePage);
    }

    /**
     * Opens the store page through an ACTION_VIEW intent handled by whichever app accepts the
     * link; any exception from startActivity is caught and dropped.
     */
    private void openStorePage(View view) {
        try {
            EventLogger.logEvent("点击下载按钮下载天气app");//点击下载按钮下载天气app
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.brinedor.temperature.weather");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    private void registerStateReceiver() {
        if (stateReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.brinedor.weather.widget.dewdrops.INSTALLED_MAINAPP");
            filter.addAction("com.brinedor.weather.widget.dewdrops.REMOVE_MAINAPP");
            stateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Null intents and empty actions are ignored, and of the remaining actions
                    // only the two registered in the filter change the prompt.
                    if (intent != null) {
                        String action = intent.getAction();
                        if (!TextUtils.isEmpty(action)) {
                            switch (action) {
                                case "com.brinedor.weather.widget.dewdrops.INSTALLED_MAINAPP":
                                    showActivated();
                                    break;
                                case "com.brinedor.weather.widget.dewdrops.REMOVE_MAINAPP":
                                    showDownloadPrompt();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            };
            this.registerReceiver(stateReceiver, filter);
        }
    }

    /**
     * The subscription is kept in subscriptions, so a load that is still pending is cancelled in
     * onDestroy and its callbacks never reach a destroyed activity.
     */
    public void loadWeather() {
        this.addSubscription(WeatherRepository.getInstance(this).loadWidgetList()
                .compose(RxSchedulers.applySchedulers())
                .subscribe(this::showWidgetList, MainActivity::logLoadError));
    }

    private void showWidgetList(List list) {
        adapter.setListData(list);
    }

    private static void logLoadError(Throwable error) {
        // load errors are ignored
    }
    protected void addSubscription(Subscription s) {
        subscriptions.add(s);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.overridePendingTransition(R.anim.hold, R.anim.anim);
        // Unsubscribing stops load callbacks after destruction, and the single receiver registered
        // in onCreate is unregistered to match that one registration.
        subscriptions.unsubscribe();
        unregisterReceiver(stateReceiver);
    }
}
