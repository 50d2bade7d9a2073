/*
 * Hosts a five-tab screen whose bottom RadioGroup is bound by FragmentTabAdapter to five
 * fragments, starting on the third tab. On every resume it rereads the stored user id and POSTs a
 * cart-count request whose reply sets or hides a badge on the tab bar. The cart and user tabs are
 * gated by touch listeners that open a login dialog while that id is empty. EventBus delivers
 * EventFirst events that switch the tabs, and the search, category, menu and back views are
 * handled in one click method.
 */
package com.ixrodor.b2bhd.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.adapter.FragmentTabAdapter;
import com.ixrodor.b2bhd.base.BaseActivity;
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
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class KuaiBaoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Entries are passed to FragmentTabAdapter in this order together with the RadioGroup, so the
     * list order follows the tab order.
     */
    public List<Fragment> fragments = new ArrayList<Fragment>();
    private ImageButton ib_dialog;
    /**
     * An empty string marks a user who is not logged in. It is refreshed in onResume and read by
     * the touch listener and the cart request.
     */
    private String UserId = "";
    private RadioGroup rgs;
    private TextView tv_search;
    private TextView category;
    private IndexFragment indexFragment;
    private PersonalInfoFragment personalInfoFragment;
    private LinearLayout ll_back;
    private RelativeLayout tab_navigation;
    private BadgeView badgeView;

    /**
     * Screen width in pixels, set in inital and read in initView, so inital must run first.
     */
    private int width;
    private RelativeLayout rl_search;

    private RadioButton rb1;
    private RadioButton rb2;
    private RadioButton rb3;
    private RadioButton rb4;
    private RadioButton rb5;
    private CheckBox checkBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kuaibao);
        // Order matters: initView needs the width and the filled fragment list that inital
        // produces.
        inital();
        initView();
    }

    private void inital() {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        height = metric.heightPixels; // 屏幕高度（像素）

        width = metric.widthPixels; // 屏幕宽度（像素）

        // Paired with the unregister in onDestroy. Without it onEventMainThread is never
        // delivered.
        EventBus.getDefault().register(this);// 注册EventBus
        indexFragment = new IndexFragment();
        personalInfoFragment = new PersonalInfoFragment();
        //添加碎片页面
        fragments.add(indexFragment);
        fragments.add(new CategoryFragment());
        fragments.add(new KuaiBaoFragment());
        fragments.add(new ShoppingCartFragment());
        fragments.add(personalInfoFragment);


    }


    private void initView() {
        rl_search = (RelativeLayout) findViewById(R.id.rl_search);
        ViewGroup.LayoutParams params = rl_search.getLayoutParams();
        // The search box gets two ninths of the screen width, e.g. 1080 px gives 240 px.
        params.width = width * 2 / 9;
        rl_search.setLayoutParams(params);
        rl_search.setOnClickListener(this);
        category = (TextView) findViewById(R.id.category);
        category.setOnClickListener(this);

        // 底部导航
        rgs = (RadioGroup) findViewById(R.id.tabs_rg);
        rb1 = (RadioButton) findViewById(R.id.tab_1);
        rb2 = (RadioButton) findViewById(R.id.tab_2);
        rb3 = (RadioButton) findViewById(R.id.tab_3);
        rb4 = (RadioButton) findViewById(R.id.tab_4);

        // Checked before the adapter is created, so the KuaiBao tab is the selected one at start.
        rb3.setChecked(true);


        rb5 = (RadioButton) findViewById(R.id.tab_5);

        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tab_navigation = (RelativeLayout) findViewById(R.id.tab_navigation);
        tv_search = (TextView) findViewById(R.id.tv_search);
        ib_dialog = (ImageButton) findViewById(R.id.ib_dialog);
        ib_dialog.setOnClickListener(this);
        tv_search.setOnClickListener(this);
        ll_back.setOnClickListener(this);

        // Views are not laid out yet during onCreate. Measuring with UNSPECIFIED zero specs makes
        // them report their natural size now.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        tab_navigation.measure(w, h);
        // This local shadows the field. The bar's measured size is saved in shared preferences
        // under the keys "width" and "height".
        int width = tab_navigation.getMeasuredWidth();
        int height_re = tab_navigation.getMeasuredHeight();
        SharePrefUtil.saveInt(this, "width", width);
        SharePrefUtil.saveInt(this, "height", height_re);
        // Measured here so that onClick can read the button's measured height when placing the
        // popup.
        ib_dialog.measure(w, h);

        // The badge attaches to the RadioGroup and uses rb5's measured width.
        badgeView = new BadgeView(this, rgs, rb5.getMeasuredWidth());

        badgeView.setTextColor(Color.parseColor("#ffffff"));

        badgeView.setTextSize(12);

        badgeView.setBadgePosition(6);

        FragmentTabAdapter tabAdapter = new FragmentTabAdapter(this, fragments, R.id.tab_content, rgs, this, 3);

        tabAdapter.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {
            @Override
            public void OnRgsExtraCheckedChanged(RadioGroup radioGroup,
                                                 int checkedId, int index) {

            }

        });

        // Each listener keeps the constant for its tab and hands it to LoginDialog when a
        // logged-out user touches that tab.
        rb4.setOnTouchListener(new myOntouchListener(Constants.TO_CART));
        rb5.setOnTouchListener(new myOntouchListener(Constants.TO_USER));
        // Selecting the cart tab reloads the cart count, besides the reload in onResume.
        rb4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //刷新购物车商品数量
                    getShoppingCartNum();
                }
            }
        });


         checkBox = (CheckBox) findViewById(R.id.checkBox);
        // Both checked and unchecked states select the category tab.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    rb1.setChecked(false);
                    rb2.setChecked(true);
                    rb3.setChecked(false);
                    rb4.setChecked(false);
                    rb5.setChecked(false);
                }else {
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
        // Finishes with a slide-right transition, and the event is still passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            overridePendingTransition(R.anim.slide_right_in,
                    R.anim.slide_right_out);
            finish();
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * 收到200事件时切换到第三个标签
     * */
    public void onEventMainThread(EventFirst event) {
        if (event.getTabId() == 200) {

            // Every button is set explicitly, so only the third tab stays checked.
            rb4.setChecked(false);
            rb1.setChecked(false);
            rb2.setChecked(false);
            rb3.setChecked(true);
            rb5.setChecked(false);

        }

    }

    @Override
    public void onDestroy() {
        // Releases the registration made in inital before the activity is torn down.
        EventBus.getDefault().unregister(this);// 解注册EventBus
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        // The id is reread on each resume, so a login finished while the activity was paused takes
        // effect here. The cart request then uses the new id.
        UserId = SharePrefUtil.getString(getApplicationContext(), Constants.USER_ID, "");
        getShoppingCartNum();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ib_dialog:
                HomePopupWindow morePopWindow = new HomePopupWindow(this);
                // The y offset is half the height gap between the bar and the button, e.g. a 120
                // px bar and an 80 px button give 20. Both heights come from the measure calls in
                // initView.
                morePopWindow.showPopupWindow(ib_dialog, (tab_navigation.getMeasuredHeight() - ib_dialog.getMeasuredHeight()) / 2);
                break;
            case R.id.category:
                // Same selection the checkBox listener makes: only the category tab is checked.
                rb1.setChecked(false);
                rb2.setChecked(true);
                rb3.setChecked(false);
                rb4.setChecked(false);
                rb5.setChecked(false);
                break;
            // Both search views open SearchActivity with the same slide-left transition.
            case R.id.rl_search:
                Intent intent1 = new Intent(this, SearchActivity.class);
                startActivity(intent1);
                overridePendingTransition(R.anim.slide_left_in,
                        R.anim.slide_left_out);
                break;
            case R.id.tv_search:
                Intent intent = new Intent(this, SearchActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in,
                        R.anim.slide_left_out);
                break;
            default:
                break;
        }
    }


    /**
     * Sends ACTION GetCartCount with the current UserId as a POST body. The badge changes only
     * inside the asynchronous callback.
     */
    private void getShoppingCartNum() {

        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("ACTION", "GetCartCount");
        params.addBodyParameter("UserId", UserId);
        http.send(HttpRequest.HttpMethod.POST, "https://shop.example/AppInterface/DataSyncService.aspx?", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {

            }

            @Override
            public void onSuccess(final ResponseInfo<String> responseInfo) {
                try {
                    CommonBean commonBean = GsonTools.changeGsonToBean(responseInfo.result, CommonBean.class);

                    // Only code "0" updates the badge. Any other code leaves it as it was.
                    if (commonBean.code.equals("0")) {
                        if (commonBean.data != null) {

                            // "150" shows "99+", "0" hides the badge and "7" shows "7".
                            // Non-numeric data throws NumberFormatException, which the catch below
                            // absorbs and leaves the badge unchanged.
                            if (Integer.parseInt(commonBean.data) > 99) {
                                badgeView.setText("99+");
                                badgeView.show();
                            } else if (commonBean.data.equals("0")) {
                                badgeView.hide();
                            } else {
                                badgeView.setText(commonBean.data);
                                badgeView.show();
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


    /**
     * One instance per gated tab, keyed by the constant given to its constructor.
     */
    public class myOntouchListener implements View.OnTouchListener {
        private int tab_on = 0;

        public myOntouchListener(int tab_on) {
            this.tab_on = tab_on;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 未登录时弹出登录框并拦截触摸
                    if (UserId.equals("")) {
                        LoginDialog dialog = new LoginDialog(KuaiBaoActivity.this, R.style.LoginDialogTheme, tab_on);
                        dialog.show();
                        return true;
                    } else
                        return false;
                // Actions other than ACTION_DOWN are never consumed here.
                default:
                    return false;
            }
        }

    }


}
