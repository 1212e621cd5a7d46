/*
 * Base activity that other screens extend. On creation it registers itself with AppManager, caches
 * the application object and installs a CrashHandler. Between onStart and onStop it holds six
 * broadcast receivers, each limited to senders holding the push permission, that turn incoming
 * push intents into alert dialogs leading to message, login, agreement, order detail, payment or
 * order list screens. It also supplies shared helpers for subclasses: a loading HUD, toasts, a
 * snackbar, a private preferences file, status bar setup, and a runtime permission flow that
 * reports success through PermissionCallback. Receivers created in onStart are unregistered in
 * onStop, so those two methods must stay paired.
 */
package com.taltanix.daijia.consumer.ccyouyouclient.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.taltanix.daijia.consumer.ccyouyouclient.R;
import com.taltanix.daijia.consumer.ccyouyouclient.adapter.AppManager;
import com.taltanix.daijia.consumer.ccyouyouclient.app.Api;
import com.taltanix.daijia.consumer.ccyouyouclient.app.App;
import com.taltanix.daijia.consumer.ccyouyouclient.app.Application;
import com.taltanix.daijia.consumer.ccyouyouclient.data.ShenBuOrder;
import com.github.mrengineer13.snackbar.SnackBar;
import com.taltanix.daijia.consumer.ccyouyouclient.utils.CrashHandler;
import com.taltanix.daijia.consumer.ccyouyouclient.utils.LogUtil;
import com.taltanix.daijia.consumer.ccyouyouclient.utils.ToastUtil;
import com.taltanix.daijia.consumer.ccyouyouclient.utils.Utils;
import com.taltanix.daijia.consumer.ccyouyouclient.viewInterface.BaseViewInterface;
import com.taltanix.daijia.consumer.ccyouyouclient.widget.ProgressHUD;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * Activity基类，实现了很多Activity都需要的方法
 */
@SuppressLint("Registered")
public class BaseActivity extends FragmentActivity implements BaseViewInterface, SnackBar.OnMessageClickListener {
	/**
	 * Set in onCreate by casting Application.getContext(), so it is null in any code that runs
	 * before onCreate.
	 */
	protected Application mApp;

    /**
     * Each receiver field is replaced with a new instance on every onStart; onStop unregisters
     * whatever these fields hold, so they must refer to the instances registered by the most
     * recent onStart.
     */
    protected NewNoticeBroadcastReceiver newNoticeReceiver;
    protected NewActivityBroadcastReceiver newActivityReceiver;
    protected OrderAcceptBroadcastReceiver orderAcceptReceiver;
    protected OrderArriveBroadcastReceiver orderArriveReceiver;
    protected OrderConfirmBroadcastReceiver orderConfirmBroadcastReceiver;
    protected OrderCancelBroadcastReceiver orderCancelBroadcastReceiver;

    /**
     * Filled by the success callback in findOne, which parses the response into this object and
     * stamps it with the order type used for the request.
     */
    private ShenBuOrder mOder;

    /**
     * Each action string is matched by exactly one receiver; a broadcast with one of these actions
     * reaches this activity only while it is started and only if the sender holds PUSH_PERMISSION.
     */
    public static final String NEW_NOTICE_ARRIVED = "com.taltanix.daijia.consumer.ccyouyouclient.view.activity.NEW_NOTICE_ARRIVED";
    public static final String NEW_ACTIVITY_ARRIVED = "com.taltanix.daijia.consumer.ccyouyouclient.view.activity.NEW_ACTIVITY_ARRIVED";
    public static final String ORDER_ACCEPT = "com.taltanix.daijia.consumer.ccyouyouclient.view.activity.ORDER_ACCEPT";
    public static final String ORDER_ARRIVE = "com.taltanix.daijia.consumer.ccyouyouclient.view.activity.ORDER_ARRIVE";
    public static final String ORDER_CONFIRM = "com.taltanix.daijia.consumer.ccyouyouclient.view.activity.ORDER_CONFIRM";
    public static final String ORDER_CANCEL = "com.taltanix.daijia.consumer.ccyouyouclient.view.activity.ORDER_CANCEL";
    public static final String PUSH_PERMISSION = "com.taltanix.daijia.consumer.ccyouyouclient.permission.PUSH";
	/**
	 * Last dialog shown by the accept, arrive or confirm receivers; each of them dismisses it
	 * before showing its own, so at most one of those order dialogs stays open at a time.
	 */
	AlertDialog alertDialog;
	
	/**
	 * Loading HUD created by showLoading and closed by hideLoading.
	 */
	ProgressHUD dialog;
	SnackBar snackBar;

	/**
	 * Tapping the snack calls onMessageClick because this activity is passed as the click
	 * listener; the duration is 2000 ms, and the new snack replaces the one held in snackBar.
	 */
	public void snackBarShow(final String message) {
		snackBar = new SnackBar.Builder(this)
				.withOnClickListener(this)
				.withMessage(message)
				.withStyle(SnackBar.Style.DEFAULT)
				.withBackgroundColorId(R.color.sb__snack_bkgnd)
				.withDuration((short) 2000)
				.show();
	}
	
	String message = "";
	
    /**
     * 设置状态栏
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void setStateBar(){
        // On API 21 and up, makes the status bar translucent and sets fitsSystemWindows on the
        // first child of the content view so the layout is padded below the status bar. It must
        // run after setContentView; before that the child is null and only the window flag is
        // applied. Below API 21 nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View mChildView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            if (mChildView != null) {
                ViewCompat.setFitsSystemWindows(mChildView, true);
            }
        }
    }
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Paired with removeActivity in onDestroy, so AppManager tracks exactly the activities
        // that are between creation and destruction.
        AppManager.getAppManager().addActivity(this);
        mApp = (Application) Application.getContext();
        //当些有发生未处理的异常后会跳到此类处理一下
        new CrashHandler(mApp);
    }

    @Override
    protected void onStart() {
    	super.onStart();
        // Passing PUSH_PERMISSION as the broadcast permission means only senders holding it are
        // delivered; the null scheduler makes onReceive run on the main thread, which is why each
        // receiver can build and show dialogs directly.
        newNoticeReceiver = new NewNoticeBroadcastReceiver();
        IntentFilter filter = new IntentFilter(NEW_NOTICE_ARRIVED);
        this.registerReceiver(newNoticeReceiver, filter, PUSH_PERMISSION, null);

        newActivityReceiver = new NewActivityBroadcastReceiver();
        IntentFilter filter1 = new IntentFilter(NEW_ACTIVITY_ARRIVED);
        this.registerReceiver(newActivityReceiver, filter1, PUSH_PERMISSION, null);

        orderAcceptReceiver = new OrderAcceptBroadcastReceiver();
        IntentFilter filter2 = new IntentFilter(ORDER_ACCEPT);
        this.registerReceiver(orderAcceptReceiver, filter2, PUSH_PERMISSION, null);

        orderArriveReceiver = new OrderArriveBroadcastReceiver();
        IntentFilter filter3 = new IntentFilter(ORDER_ARRIVE);
        this.registerReceiver(orderArriveReceiver, filter3, PUSH_PERMISSION, null);

        orderConfirmBroadcastReceiver = new OrderConfirmBroadcastReceiver();
        IntentFilter filter4 = new IntentFilter(ORDER_CONFIRM);
        this.registerReceiver(orderConfirmBroadcastReceiver, filter4, PUSH_PERMISSION, null);

        orderCancelBroadcastReceiver = new OrderCancelBroadcastReceiver();
        IntentFilter filter5 = new IntentFilter(ORDER_CANCEL);
        this.registerReceiver(orderCancelBroadcastReceiver, filter5, PUSH_PERMISSION, null);
    }

    class NewNoticeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing title or message extras come back as null, and the dialog then shows no
            // title or body text.
            String title = intent.getStringExtra("title");
            final String message = intent.getStringExtra("message");
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(BaseActivity.this.getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                        // Routing depends on two flags in getMyPreferences, both false when
                        // absent: without isAgreed the user goes to AgreementActivity whatever the
                        // login state; agreed but not logged in goes to LoginActivity; only when
                        // both are true does MessageNotifiActionActivity open, here with the
                        // message extra set to true.
                        SharedPreferences sp = BaseActivity.this.getMyPreferences();
                        boolean isLogin = sp.getBoolean("login", false);
                        boolean isAgreed = sp.getBoolean("isAgreed", false);
                        if (isAgreed) {
                            if (isLogin) {
                                Intent intent = new Intent();
                                intent.setClass(BaseActivity.this, MessageNotifiActionActivity.class);
                                intent.putExtra("message", true);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent();
                                intent.setClass(BaseActivity.this, LoginActivity.class);
                                BaseActivity.this.startActivity(intent);
                            }

                        } else {
                            Intent intent = new Intent(BaseActivity.this, AgreementActivity.class);
                            BaseActivity.this.startActivity(intent);
                        }

                    }

            }).show();
        }
    }

    class NewActivityBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(BaseActivity.this.getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                        SharedPreferences sp = BaseActivity.this.getMyPreferences();
                        boolean isLogin = sp.getBoolean("login", false);
                        boolean isAgreed = sp.getBoolean("isAgreed", false);
                        if (isAgreed) {
                            if (isLogin) {
                                Intent intent = new Intent();
                                intent.setClass(BaseActivity.this, MessageNotifiActionActivity.class);
                                // Same routing as the notice receiver; the only difference is that
                                // MessageNotifiActionActivity receives false for the message
                                // extra.
                                intent.putExtra("message", false);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent();
                                intent.setClass(BaseActivity.this, LoginActivity.class);
                                BaseActivity.this.startActivity(intent);
                            }

                        } else {
                            Intent intent = new Intent(BaseActivity.this, AgreementActivity.class);
                            BaseActivity.this.startActivity(intent);
                        }

                    }

            }).show();
        }
    }

    class OrderAcceptBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // Closes any order dialog still open from an earlier accept, arrive or confirm
            // broadcast before this one replaces it.
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            // Missing extras default to 0 for both the order id and the order type.
            final Long orderID = intent.getLongExtra("orderId", 0);
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            final int type = intent.getIntExtra("orderType", 0);
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(BaseActivity.this.getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The current activity name is compared with the fully qualified
                    // OrderDetailRunning name. When they match, this activity is finished before a
                    // new OrderDetailRunning starts, so the detail screen is replaced with one for
                    // the new order instead of being stacked on top of the old one.
                    String currentActivityName = Utils.getCurrentActivityName(context);
                    if (!currentActivityName.equals("com.taltanix.daijia.consumer.ccyouyouclient.view" +
                            ".OrderDetailRunning")) {
                        Intent intent = new Intent();
                        intent.setClass(BaseActivity.this, OrderDetailRunning.class);
                        intent.putExtra("orderId", orderID);
                        intent.putExtra("orderType", type);
                        BaseActivity.this.startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(BaseActivity.this, OrderDetailRunning.class);
                        intent.putExtra("orderId", orderID);
                        intent.putExtra("orderType", type);
                        finish();
                        BaseActivity.this.startActivity(intent);
                    }
                }
            });
            alertDialog = builder.show();
        }
    }

    class OrderArriveBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // Same handling as the accept receiver: dismiss the previous order dialog, then offer
            // to open OrderDetailRunning for the order in the extras.
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            // Order id and order type default to 0 when the extras are missing.
            final Long orderID = intent.getLongExtra("orderId", 0);
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            final int type = intent.getIntExtra("orderType", 0);
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(BaseActivity.this.getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    String currentActivityName = Utils.getCurrentActivityName(context);
                    if (!currentActivityName.equals("com.taltanix.daijia.consumer.ccyouyouclient.view" +
                            ".OrderDetailRunning")) {
                        Intent intent = new Intent();
                        intent.setClass(BaseActivity.this, OrderDetailRunning.class);
                        intent.putExtra("orderId", orderID);
                        intent.putExtra("orderType", type);
                        BaseActivity.this.startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(BaseActivity.this, OrderDetailRunning.class);
                        intent.putExtra("orderId", orderID);
                        intent.putExtra("orderType", type);
                        finish();
                        BaseActivity.this.startActivity(intent);
                    }

                }
            });
            alertDialog = builder.show();
        }
    }

    class OrderConfirmBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            final long orderId = intent.getLongExtra("orderId", 0);
            final int orderType = intent.getIntExtra("orderType", 0);
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            // Not cancelable, so back or an outside tap cannot close it; the user has to choose
            // confirm or cancel.
            builder.setCancelable(false);
            builder.setPositiveButton(BaseActivity.this.getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Confirm starts PostPaid unless it is already the current screen. Separately,
                    // if the current screen is OrderDetailRunning, this activity is finished. Both
                    // checks use the one name read before anything is started.
                    String currentActivName = Utils.getCurrentActivityName(context);
                    if (!currentActivName.equals("com.taltanix.daijia.consumer.ccyouyouclient.view" +
                            ".PostPaid")) {
                        Intent intent = new Intent(context, PostPaid.class);
                        intent.putExtra("orderId", orderId);
                        intent.putExtra("orderType", orderType);
                        startActivity(intent);
                    }
                    if (currentActivName.equals("com.taltanix.daijia.consumer.ccyouyouclient.view" +
                            ".OrderDetailRunning")) {
                        finish();
                    }
                }
            });

            builder.setNegativeButton(BaseActivity.this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel opens nothing new; it only finishes this activity when the current
                    // screen is OrderDetailRunning.
                    dialog.dismiss();
                    String currentActivName = Utils.getCurrentActivityName(context);
                    if (currentActivName.equals("com.taltanix.daijia.consumer.ccyouyouclient.view" +
                            ".OrderDetailRunning")) {
                        finish();
                    }
                }
            });
            alertDialog = builder.show();

        }
    }

    class OrderCancelBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            // Passed unchanged to MyOrderActivity and may be null if the sender left it out.
            final String serviceType = intent.getStringExtra("serviceType");
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton(BaseActivity.this.getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    String currentActivityName = Utils.getCurrentActivityName(context);
                    // If the activity that received the broadcast is already MyOrderActivity, its
                    // list is refreshed in place instead of pushing another copy; otherwise
                    // MyOrderActivity is started with the service type.
                    if (BaseActivity.this instanceof MyOrderActivity) {
                        MyOrderActivity activity = (MyOrderActivity) BaseActivity.this;
                        activity.onRefresh();
                    } else {
                        Intent cancelIntent = new Intent(context, MyOrderActivity.class);
                        cancelIntent.putExtra("serviceType", serviceType);
                        startActivity(cancelIntent);
                    }
                    if (currentActivityName.equals("com.taltanix.daijia.consumer.ccyouyouclient.view" +
                            ".OrderDetailRunning")) {
                        finish();
                    }
                }
            });

            builder.setNegativeButton(BaseActivity.this.getResources().getString(R.string.cancel),
                    new
                            DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
            // This dialog is not stored in alertDialog, so later order dialogs do not dismiss it
            // and it does not dismiss them.
            builder.show();
        }
    }

    /**
     * Chooses the findOne endpoint by order type, 0 through 3, and passes the type along. Any
     * other type matches no branch, so no request is sent and mOder keeps its old value.
     */
    private void findOnOrder(long orderID, final int type) {
        if (type == 0) {
            //代驾订单
            String urlHost = "http://api.example/api/daijia/findOne?";
            findOne(urlHost, orderID, type);
        } else if (type == 1) {
            //专车订单
            String urlHost = "http://api.example/api/zhuanche/findOne?";
            findOne(urlHost, orderID, type);
        } else if (type == 2) {
            //货运订单
            String urlHost = "http://api.example/api/freight/findByOrderId?";
            findOne(urlHost, orderID, type);
        } else if (type == 3) {
            //神步订单
            String urlHost = "http://api.example/api/errand/v2/orders/findOne?";
            findOne(urlHost, orderID, type);
        }
    }

    private void findOne(String urlHost, long orderID, final int type) {
        // Shows the loading HUD before the request starts.
        BaseActivity.this.showLoading(BaseActivity.this);
        Api.getInstance().findOne(urlHost, orderID, new Api.ApiCallbackJson1() {
            @Override
            public void doSuccess(JsonElement data) {
                Gson gson = new Gson();
                // Gson maps the JSON fields onto ShenBuOrder by name, whichever of the four
                // endpoints produced the data.
                mOder = gson.fromJson(data, ShenBuOrder.class);
                mOder.setType(type);
            }

            @Override
            public void doError(String message) {
                // Both failure paths build a Message with what 15 and a text in obj: here the
                // server's message, and on a connection failure the conn_error string.
                final Message msg = new Message();
                msg.what = 15;
                msg.obj = message;
            }

            @Override
            public void connErr() {
                final Message msg = new Message();
                msg.what = 15;
                msg.obj = getResources().getString(R.string.conn_error);
            }
        });

    }
    
    /**
     * 获得配置文件
     */
    public SharedPreferences getMyPreferences(){
    	// Private preferences file named "em"; it holds the login and isAgreed flags that the
    	// notice receivers read, and every activity calling this method gets the same file.
    	return this.getSharedPreferences("em",MODE_PRIVATE);
    }

    /**
     * 加入编辑
     */
    @SuppressLint("CommitPrefEdits")
	public SharedPreferences.Editor getPreferencesEditor(){
    	// Returns an editor with nothing saved yet; the caller must call apply or commit or its
    	// changes are lost, which is the lint check suppressed above.
    	SharedPreferences.Editor editor = getMyPreferences().edit();
		return editor;
    }

	@Override
    public void showLoading(Context context) {
    	// Skips the HUD when the activity is finishing, because a dialog shown on a window that is
    	// going away can fail. Each call stores the new HUD in dialog.
    	if(!this.isFinishing()){
    		dialog = ProgressHUD.show(context, getResources().getString(R.string.please_wait), false, true, null);
    	}
    }

	@Override
    public void hideLoading(Context context) {
    	// Does nothing when no HUD was ever shown or it is already closed.
    	if(dialog!=null && dialog.isShowing()){
    		dialog.dismiss();
    	}
    }

	@Override
    public void showMessage(Context context, String msg) {
    	ToastUtil.showMessage(context, msg);
    }
	
	@Override
    public void finishActivity() {
        this.finish();
    }

	@Override
	public void onMessageClick(Parcelable token) {
		// The null check covers a click arriving before snackBarShow has built any snack.
		if(snackBar!=null){
			snackBar.clear();
			snackBar.hide();
		}
	}

    @Override
    protected void onStop() {
        // Unregisters the same six receivers onStart registered. Unregistering a receiver that was
        // never registered throws IllegalArgumentException, so any receiver added to onStart must
        // be added here too, and the reverse.
        this.unregisterReceiver(newNoticeReceiver);
        this.unregisterReceiver(newActivityReceiver);
        this.unregisterReceiver(orderAcceptReceiver);
        this.unregisterReceiver(orderArriveReceiver);
        this.unregisterReceiver(orderConfirmBroadcastReceiver);
        this.unregisterReceiver(orderCancelBroadcastReceiver);
        super.onStop();
    }

	@Override
    protected void onDestroy(){
        // Removes this activity from AppManager, matching the addActivity call in onCreate.
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }
    
    /**
     * 返回键
     * @param view
     */
	public void backAction(View view){
		// The View parameter fits android:onClick in layout XML, so a back button in a layout can
		// finish the screen directly.
		this.finish();
	}

    /**
     * myCheckPermission calls perAccept synchronously, and only when every requested permission is
     * already granted; grants made later through a system dialog or settings are not reported
     * here.
     */
    public interface PermissionCallback {

        void perAccept();

    }

    @TargetApi(Build.VERSION_CODES.M)
    protected void myCheckPermission(final String[] permissions,String shouldShowStr, final String
            refuseStr, final int requestCode, View rootView, final PermissionCallback callback){

        // canNext stays true only if every permission is granted. An empty array leaves it true,
        // so the callback fires at once and permissions[0] is never read.
        int[] permissionInt  = new int[permissions.length];
        boolean canNext = true;
        for (int i=0;i<permissions.length;i++){
            permissionInt[i] = ContextCompat.checkSelfPermission(BaseActivity.this, permissions[i]);
            canNext &= permissionInt[i] == PackageManager.PERMISSION_GRANTED;
        }

        if (canNext){
            callback.perAccept();
        }else{
            // Only the first permission is checked for a rationale, so the order of the array
            // decides which branch runs when several are denied.
            boolean shouldShow =  ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity
                    .this, permissions[0]);
            LogUtil.e("shouldShow",shouldShow+"");

            if (shouldShow){

                // The snackbar explains why the permission is needed; its confirm action asks for
                // all the permissions again using the same request code.
                Snackbar.make(rootView, shouldShowStr, Snackbar.LENGTH_LONG).setAction(R.string
                        .ensure, new View.OnClickListener() {

                    @Override

                    public void onClick(View view) {

                        ActivityCompat.requestPermissions(BaseActivity.this, permissions,
                                requestCode);

                    }

                }).show();

            }else {

                // The first-request flag is read through App.me() rather than through
                // getMyPreferences.
                SharedPreferences preferences = App.me().getSharedPreferences();

                SharedPreferences.Editor editor = preferences.edit();

                // The key ends with the request code, so request code 3 gives "notFirstLocPer3"
                // and each request code keeps its own flag.
                final boolean notFirstShow = preferences.getBoolean
                        ("notFirstLocPer"+requestCode, false);

                // No rationale is also what Android reports before the first request, so the flag
                // tells the two cases apart: on the first time the system dialog is shown; once
                // the flag is set, the user is sent to the settings screen instead, because the
                // system no longer shows its dialog after a permanent refusal.
                if (notFirstShow) {
                    Snackbar.make(rootView, refuseStr, Snackbar.LENGTH_LONG).setAction(R.string
                            .ensure, new View.OnClickListener
                            () {

                        @Override

                        public void onClick(View view) {

                            // Build intent that displays the App settings screen.

                            String packageName = "";
                            // Looks up this app's own package name for the settings URI; if the
                            // lookup throws, the stack trace is printed and the URI is built with
                            // whatever packageName holds.
                            PackageManager packageManager = getPackageManager();
                            try {
                                PackageInfo packageInfo = packageManager.getPackageInfo
                                        (getPackageName(), 0);
                                packageName = packageInfo.packageName;
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }

                            Uri packageURI = Uri.parse("package:" + packageName);

                            // Opens the system details screen for this app so the user can grant
                            // the permission by hand; the outcome is not reported back to the
                            // callback.
                            Intent intent = new Intent(Settings
                                    .ACTION_APPLICATION_DETAILS_SETTINGS,
                                    packageURI);

                            startActivity(intent);

                        }

                    }).show();

                }else {

                    // This uses the API 23 Activity method instead of ActivityCompat as in the
                    // rationale branch. The flag is saved right after the request, so the next
                    // denial with no rationale goes to the settings path.
                    requestPermissions(permissions, requestCode);

                    editor.putBoolean("notFirstLocPer"+requestCode,true).apply();

                }

            }

        }

    }

}
