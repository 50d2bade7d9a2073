/*
 * Hosts the wallet screen: four clickable rows for account, coupons, points and bills. Each row
 * swaps a fresh child fragment into fl_sub_wallet and highlights itself. The account child is
 * shown first when the view is built. On every resume it posts a MyIxrodor request, and when the
 * reply's code is "0" it fills the four rows' summary texts from the parsed MyIxrodorBean. On
 * detach it clears the support Fragment's private child fragment manager field by reflection.
 */
package com.ixrodor.b2bhd.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.base.BaseFragment;
import com.ixrodor.b2bhd.entity.MyIxrodorBean;
import com.ixrodor.b2bhd.utils.GsonTools;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Map;

public class MyWalletFragment extends BaseFragment implements View.OnClickListener{
    private RelativeLayout rl_account;
    private RelativeLayout rl_discount;
    private RelativeLayout rl_point;
    private RelativeLayout rl_bill;
    private TextView tv_accountInfo;
    private TextView tv_discountInfo;
    private TextView tv_pointInfo;
    private TextView tv_billInfo;
    /**
     * Maps row id to row view. setCheck uses it to highlight one row and reset the others; it is
     * filled in initView.
     */
    Map<Integer,RelativeLayout> rls ;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_wallet,null);
        // Sets the inherited http field; getPersonalInfo below creates its own HttpUtils instead.
        inital();
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the summary texts refresh each time the screen comes back to
        // the foreground.
        getPersonalInfo();
    }

    private void inital(){
        http = new HttpUtils();
    }
    private void initView(View view) {
        TextView text_title = (TextView)view.findViewById(R.id.text_title);
        text_title.setText("我的钱包");
        text_title.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        text_title.getPaint().setAntiAlias(true);
        rls = new Hashtable<>();
        rl_account = (RelativeLayout)view.findViewById(R.id.rl_account);
        rl_discount = (RelativeLayout)view.findViewById(R.id.rl_discount);
        rl_point = (RelativeLayout)view.findViewById(R.id.rl_point);
        rl_bill = (RelativeLayout)view.findViewById(R.id.rl_bill);
        tv_accountInfo = (TextView)view.findViewById(R.id.tv_accountInfo);
        tv_discountInfo = (TextView)view.findViewById(R.id.tv_discountInfo);
        tv_pointInfo = (TextView)view.findViewById(R.id.tv_pointInfo);
        tv_billInfo = (TextView)view.findViewById(R.id.tv_billInfo);

        rls.put(R.id.rl_account, rl_account);
        rls.put(R.id.rl_discount, rl_discount);
        rls.put(R.id.rl_point, rl_point);
        rls.put(R.id.rl_bill, rl_bill);

        rl_account.setOnClickListener(this);
        rl_discount.setOnClickListener(this);
        rl_point.setOnClickListener(this);
        rl_bill.setOnClickListener(this);

        // setCheck is not called here, so the rows keep their layout backgrounds until the first
        // click.
        replaceFragment(getChildFragmentManager(), new MyAccountFragment(), R.id.fl_sub_wallet);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_account:
                // Each click builds a new child fragment, so the child loads its data again
                // instead of keeping its earlier state.
                setCheck(v.getId());
                replaceFragment(getChildFragmentManager(), new MyAccountFragment(), R.id.fl_sub_wallet);
                break;
            case R.id.rl_discount:
                setCheck(v.getId());
                replaceFragment(getChildFragmentManager(), new MyDiscountFragment(), R.id.fl_sub_wallet);
                break;
            case R.id.rl_point:
                setCheck(v.getId());
                replaceFragment(getChildFragmentManager(), new MyPointFragment(), R.id.fl_sub_wallet);
                break;
            case R.id.rl_bill:
                setCheck(v.getId());
                replaceFragment(getChildFragmentManager(), new MyBillFragment(), R.id.fl_sub_wallet);
                break;
        }
    }

    private void setCheck(int viewId){
        // Every row is reset on each call, so only the clicked row carries the highlighted
        // background.
        for (Map.Entry<Integer, RelativeLayout> entry : rls.entrySet()) {
            if(viewId==entry.getKey()){
                entry.getValue().setBackgroundResource(R.drawable.bg_wallet_h);
            }else{
                entry.getValue().setBackgroundResource(R.drawable.bg_wallet_n);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // 通过反射清空子FragmentManager
        try {
            // Looks up the support Fragment's private mChildFragmentManager by name. If the field
            // is absent, getDeclaredField throws, and the exception is rethrown as a
            // RuntimeException during detach.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private void getPersonalInfo() {
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("Action", "MyIxrodor");
        params.addBodyParameter("UserId", UserId);
        // onFailure ignores errors, so after a failed request the texts keep their previous
        // values.
        http.send(HttpRequest.HttpMethod.POST,
                "https://b2b.vendor.example/AppInterface/DataSyncService.aspx?",
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        processMyIxrodor(responseInfo.result);
                    }
                });
    }

    private void processMyIxrodor(String json) {
        try {
            // A parse failure, a null data or a null code is caught below and only printed,
            // leaving the texts unchanged.
            MyIxrodorBean myIxrodorBean = GsonTools.changeGsonToBean(json, MyIxrodorBean.class);
            // Only code "0" updates the texts, and each value is shown as received.
            if(myIxrodorBean.code.equals("0")) {
                tv_accountInfo.setText(myIxrodorBean.data.balance);
                tv_discountInfo.setText(myIxrodorBean.data.coupon);
                tv_pointInfo.setText(myIxrodorBean.data.point);
                tv_billInfo.setText(myIxrodorBean.data.invoice);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
