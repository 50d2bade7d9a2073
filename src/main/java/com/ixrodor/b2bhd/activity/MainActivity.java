/*
 * Hosts a five-tab screen in which the radio buttons in tabs_rg switch among the fragments built
 * in inital, through a FragmentTabAdapter. The pending tab and the user id are shared state.
 * onResume reloads the stored id and applies any pending tab, while each EventFirst posted over
 * EventBus sets both and switches at once only while the activity is resumed. Touching the cart or
 * user tab with no user id opens a login dialog instead of selecting it. Resumes, events and
 * checking the cart tab each post a GetCartCount request, and its reply drives the badge over the
 * tab bar.
 */
package com.ixrodor.b2bhd.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.SysApplication;
import com.ixrodor.b2bhd.adapter.FragmentTabAdapter;
import com.ixrodor.b2bhd.config.Constants;
import com.ixrodor.b2bhd.entity.CommonBean;
import com.ixrodor.b2bhd.evententity.EventFirst;
import com.ixrodor.b2bhd.fragment.CategoryFragment;
import com.ixrodor.b2bhd.fragment.IndexFragment;
import com.ixrodor.b2bhd.fragment.KuaiBaoFragment;
import com.ixrodor.b2bhd.fragment.PersonalInfoFragment;
import com.ixrodor.b2bhd.fragment.ShoppingCartFragment;
import com.ixrodor.b2bhd.utils.GsonTools;
import com.ixrodor.b2bhd.utils.SharePrefUtil;
import com.ixrodor.b2bhd.view.HomePopupWindow;
import com.ixrodor.b2bhd.view.LoginDialog;
import com.ixrodor.b2bhd.widget.BadgeView;
import com.ixrodor.b2bhd.widget.Dialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 布局二底部导航栏
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * An empty string means nobody is signed in. The touch listener compares against "", so this
     * must never be null. It is reloaded from preferences in onResume and overwritten by each
     * EventFirst.
     */
    private String UserId = "";
    private RelativeLayout rl_search;
    private TextView category;
    private RadioGroup rgs;
    private RadioButton rb1;
    private RadioButton rb2;
    private RadioButton rb3;
    private RadioButton rb4;
    private RadioButton rb5;
    // 显示购物车商品数量的控件
    private BadgeView badgeView;
    private LinearLayout ll_back;
    // 标识对象
    private static final int TAB_DEFAULT = 0;
    /**
     * Codes for the tab switchTab should select next, with TAB_DEFAULT meaning no pending switch.
     * Codes 2 and 3 have no case in switchTab and are ignored there.
     */
    private static final int TAB_INDEX = 1;
    private static final int TAB_CART = 4;
    private static final int TAB_USER = 5;
    // 记录当前标识
    private int tab = TAB_DEFAULT;
    //宽度
    private int width;
    private RelativeLayout tab_navigation;

    private TextView tv_search;

    /**
     * Filled in inital in the order index, category, KuaiBao, cart, personal info, and handed
     * whole to the tab adapter in initView.
     */
    public List<Fragment> fragments = new ArrayList<Fragment>();
    private IndexFragment indexFragment;
    private PersonalInfoFragment personalInfoFragment;

    /**
     * Time of the last back press in ExitApp's two-second window. Because it starts at 0, the
     * first press always falls outside the window.
     */
    private long mExitTime;

    /**
     * True only between onResume and onPause. onEventMainThread uses it to leave a requested tab
     * pending while the activity is not in front.
     */
    private boolean isResume = false;

    private ImageButton ib_dialog;
    private CheckBox checkBox;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab_layout);

        // inital must run first, because initView reads the screen width and passes the fragments
        // list to the adapter.
        inital();
        initView();
    }

    private void inital() {

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels;

        // Registration lasts until onDestroy, so events also arrive while paused, which is why
        // onEventMainThread checks isResume.
        EventBus.getDefault().register(this);

        indexFragment = new IndexFragment();
        personalInfoFragment = new PersonalInfoFragment();

        fragments.add(indexFragment);
        fragments.add(new CategoryFragment());
        fragments.add(new KuaiBaoFragment());
        fragments.add(new ShoppingCartFragment());
        fragments.add(personalInfoFragment);

    }

    private void initView() {
        rl_search = (RelativeLayout) findViewById(R.id.rl_search);
        // 动态设置宽度
        ViewGroup.LayoutParams params = rl_search.getLayoutParams();
        // The search box takes two ninths of the screen width; for example, a 1080 px screen gives
        // 240 px.
        params.width = width * 2 / 9;
        rl_search.setLayoutParams(params);
        rl_search.setOnClickListener(this);
        category = (TextView) findViewById(R.id.category);
        category.setOnClickListener(this);

        rgs = (RadioGroup) findViewById(R.id.tabs_rg);
        rb1 = (RadioButton) findViewById(R.id.tab_1);
        rb2 = (RadioButton) findViewById(R.id.tab_2);
        rb3 = (RadioButton) findViewById(R.id.tab_3);
        rb4 = (RadioButton) findViewById(R.id.tab_4);
        rb5 = (RadioButton) findViewById(R.id.tab_5);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);

        tab_navigation = (RelativeLayout) findViewById(R.id.tab_navigation);

        tv_search = (TextView) findViewById(R.id.tv_search);
        ib_dialog = (ImageButton) findViewById(R.id.ib_dialog);
        ib_dialog.setOnClickListener(this);
        tv_search.setOnClickListener(this);
        ll_back.setOnClickListener(this);

        // 获取测量后的宽高
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // UNSPECIFIED specs give the bar's natural size before any layout pass. That size is saved
        // to preferences under "width" and "height".
        tab_navigation.measure(w, h);
        // This local width shadows the field, which keeps the display width.
        int width = tab_navigation.getMeasuredWidth();
        int height = tab_navigation.getMeasuredHeight();
        SharePrefUtil.saveInt(this, "width", width);
        SharePrefUtil.saveInt(this, "height", height);

        // Measured here so onClick can center the popup using the button's measured height.
        ib_dialog.measure(w, h);

        // 购物车商品数量提示
        badgeView = new BadgeView(this, rgs, rb5.getMeasuredWidth());
        badgeView.setTextColor(Color.parseColor("#ffffff"));
        badgeView.setTextSize(12);
        //设置提示的布局位置
        badgeView.setBadgePosition(6);

        // The adapter gets the fragments list, the tab_content container and the radio group. The
        // extra checked-change listener is empty, so this class adds no reaction of its own to tab
        // changes.
        FragmentTabAdapter tabAdapter = new FragmentTabAdapter(this, fragments, R.id.tab_content, rgs, this, 1);
        tabAdapter.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {
            @Override
            public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index) {
            }
        });


        // On ACTION_DOWN with no user id, these listeners consume the touch so the button is not
        // checked, and they pass their tab code to the login dialog.
        rb4.setOnTouchListener(new myOntouchListener(TAB_CART));
        rb5.setOnTouchListener(new myOntouchListener(TAB_USER));

        // Checking the cart tab refreshes the badge count, so it is current when the cart opens.
        rb4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    getShoppingCartNum();
                }
            }
        });

        checkBox = (CheckBox) findViewById(R.id.checkBox);
        // Either state of the checkbox checks the second tab and clears the other four.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    rb1.setChecked(false);
                    rb2.setChecked(true);
                    rb3.setChecked(false);
                    rb4.setChecked(false);
                    rb5.setChecked(false);
                } else {
                    rb1.setChecked(false);
                    rb2.setChecked(true);
                    rb3.setChecked(false);
                    rb4.setChecked(false);
                    rb5.setChecked(false);
                }
            }
        });

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = true;
        // Back on the index fragment, or with the first tab checked, asks whether to quit;
        // otherwise it only moves to the first tab. Returning true keeps the default handler from
        // finishing the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if(getVisibleFragment().equals(indexFragment)){
                showDialog();
            }else if(rb1.isChecked()){
                showDialog();
            }else{
                rb1.setChecked(true);
            }

        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;

    }

    private void showDialog() {
        Dialog.showSelectDialog(this, getString(R.string.login_out), new Dialog.DialogClickListener() {
            @Override
            public void confirm() {

                // Confirming stores "true" under Constants.YOUMENG_UPDATE and then calls the
                // application-wide exit. Cancel leaves the app open.
                SharePrefUtil.saveString(MainActivity.this, Constants.YOUMENG_UPDATE, "true");
                SysApplication.getInstance().exit();
            }

            @Override
            public void cancel() {

            }
        });


    }

    /**
     * Compares the visible fragment with the personal info instance created in inital.
     */
    public boolean isUserFragment() {
        return getVisibleFragment().equals(personalInfoFragment);
    }

    /**
     * Forwards the index to the personal info fragment, which decides what it means.
     */
    public void replaceFragment(int i) {
        personalInfoFragment.replaceFragment(i);

    }


    private void ExitApp() {
        // A press more than 2000 ms after the last one shows a toast and restarts the window; a
        // press within 2000 ms exits. For example, presses at 10000 and 11500 ms exit, while
        // presses at 10000 and 12500 ms only toast again.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            Toast.makeText(this, getResources().getString(R.string.exit_app), Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        } else {
            SharePrefUtil.saveString(MainActivity.this,Constants.YOUMENG_UPDATE, "true");
            SysApplication.getInstance().exit();
        }

    }


    /**
     * Returns the first non-null visible fragment known to the support manager, or null when none
     * is visible.
     */
    public Fragment getVisibleFragment()
    {
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        for(Fragment fragment : fragments){
            if(fragment != null && fragment.isVisible())
                return fragment;
        }
        return null;
    }


    public class myOntouchListener implements View.OnTouchListener {
        /**
         * Passed to LoginDialog so it receives the code of the tab that was touched.
         */
        private int tab_on = 0;

        public myOntouchListener(int tab_on) {
            this.tab_on = tab_on;
        }

        @Override
        public boolean onTouch(View arg0, MotionEvent arg1) {
            boolean result = false;
            switch (arg1.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // With a user id, result stays false and the touch passes through, so the
                    // radio button checks as usual.
                    if (UserId.equals("")) {
                        LoginDialog dialog = new LoginDialog(
                                MainActivity.this, R.style.LoginDialogTheme,
                                tab_on);
                        dialog.show();
                        result = true;
                    }
                    break;
                default:
                    break;
            }
            return result;
        }
    }


    /**
     * Runs on the main thread for each EventFirst. While paused, the tab code stays in tab for
     * onResume to apply. The badge is refreshed either way, using the new user id.
     */
    public void onEventMainThread(EventFirst event) {
        tab = event.getTabId();
        UserId = event.getUserid();
        if (isResume) {
            switchTab();
        }
        getShoppingCartNum();
    }

    @Override
    public void onDestroy() {
        // 注销 EventBus
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }


    @Override
    protected void onResume() {

        // The id is reloaded before the badge request so the request uses the current login.
        // switchTab then applies any tab that an event set while the activity was paused.
        UserId = SharePrefUtil.getString(getApplicationContext(), Constants.USER_ID, "");
        switchTab();
        isResume = true;
        getShoppingCartNum();
        super.onResume();
    }

    @Override
    protected void onPause() {
        isResume = false;
        super.onPause();
    }

    private void switchTab() {
        switch (tab) {
            case TAB_INDEX:
                rb1.setChecked(true);
                break;
            case TAB_CART:
                rb4.setChecked(true);
                break;
            case TAB_USER:
                rb5.setChecked(true);
                break;
            default:
                break;
        }
        // Resetting makes each requested tab apply once, so later resumes do not select it again.
        tab = TAB_DEFAULT;
    }

    /**
     * Looks up the platform status_bar_height dimension by name and returns 0 when no such
     * resource id is found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.rl_search:
                intent = new Intent(MainActivity.this, SearchActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            case R.id.tv_search:
                intent = new Intent(MainActivity.this, SearchActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            case R.id.ll_back:
                rb1.setChecked(true);
                break;
            case R.id.ib_dialog:
                HomePopupWindow morePopWindow = new HomePopupWindow(this);
                // The offset is half the gap between the bar height and the button height; for
                // example, a 120 px bar and an 80 px button give 20.
                morePopWindow.showPopupWindow(ib_dialog, (tab_navigation.getMeasuredHeight() - ib_dialog.getMeasuredHeight()) / 2);
                break;
            case R.id.category:

                intent = new Intent(this, CategoryListActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);

                break;
        }
    }

    /**
     * Posts ACTION=GetCartCount with the current UserId. Failures are ignored, so the badge keeps
     * its previous state.
     */
    private void getShoppingCartNum() {
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();

        params.addBodyParameter("ACTION", "GetCartCount");
        params.addBodyParameter("UserId", UserId);

        http.send(HttpRequest.HttpMethod.POST, "https://b2b.shop.example/AppInterface/DataSyncService.aspx?", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // 解析购物车商品数量
                        try {
                            CommonBean commonBean = GsonTools
                                    .changeGsonToBean(responseInfo.result,
                                            CommonBean.class);
                            // Only code "0" touches the badge. Data over 99 shows "99+", "0" or
                            // null data hides it, and anything else shows the raw string; for
                            // example, "150" shows "99+" and "7" shows "7". Non-numeric data makes
                            // parseInt throw, and the catch leaves the badge unchanged.
                            if (commonBean.code.equals("0")) {
                                if (commonBean.data != null) {
                                    if (Integer
                                            .parseInt(commonBean.data) > 99) {
                                        badgeView.setText("99+");
                                        badgeView.show();
                                    } else {
                                        if (commonBean.data.equals("0")) {
                                            badgeView.hide();
                                        } else {
                                            badgeView.setText(commonBean.data);
                                            badgeView.show();
                                        }
                                    }
                                } else {
                                    badgeView.hide();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

}
