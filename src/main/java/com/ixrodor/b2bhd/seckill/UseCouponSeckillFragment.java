/*
 * Shows the coupons the server offers for the current order and lets the user apply or withdraw
 * them, keeping the order's coupon amount and the displayed grand total in step. Once the host
 * activity is ready, the fragment reads the order arguments and posts a request for available
 * coupons. processData then fills a list whose rows are drawn by MyAdapter. Tapping a row's button
 * either withdraws an already-selected coupon locally or sends the selection to the server through
 * UseCouponHttp, and handler commits the coupon when the reply reports success. The selected
 * codes, prices and names live in lists shared through GlobalUtil, and Price, Code and Name carry
 * the tapped coupon from the click to the reply.
 */
package com.ixrodor.b2bhd.seckill;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.activity.ToSettlementActivity;
import com.ixrodor.b2bhd.base.BaseFragment;
import com.ixrodor.b2bhd.config.RequestHandler;
import com.ixrodor.b2bhd.entity.CouponBean;
import com.ixrodor.b2bhd.entity.OrderProductionBean;
import com.ixrodor.b2bhd.fragment.ToSettlementFragment;
import com.ixrodor.b2bhd.threadhttp.UseCouponHttp;
import com.ixrodor.b2bhd.utils.GlobalUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券
 */
public class UseCouponSeckillFragment extends BaseFragment implements AdapterView.OnItemClickListener ,View.OnClickListener{
    public static String TAG = "useCouponFragment";
    private TextView tv_back;
    private ToSettlementActivity mParentActivity;
    private RelativeLayout emptyrl;
    private ListView listview1;
    private MyAdapter adapter;
    /**
     * Every coupon parsed from a server response is appended here, and this is also the adapter's
     * backing list, so a second load adds to the earlier entries instead of replacing them.
     */
    private List<CouponBean> listAll = new ArrayList<CouponBean>();
    private TextView text_all;
    private List<String> listSelectPrice = new ArrayList<String>();// 已选择优惠券的价格
    private List<String> listSelectCode = new ArrayList<String>();// 已选择优惠券列表的CODE
    private List<String> listSelectName = new ArrayList<String>();// 已选择优惠券列表的名称
    /**
     * Price, Code and Name hold the coupon whose button was tapped last. handler reads them when
     * the server replies, so another tap before that reply changes which coupon gets recorded.
     */
    private String Price = "";
    private String Code = "";
    private String Name = "";
    // 获取传递过来的参数
    private OrderProductionBean allBean = null;

    private String TotalPrice; // 总价格
    private String PaymentId;// 支付方式ID

    private String ShippingAddressId; // 用户收货地址

    private String ShippingTypeId; // 送货方式ID

    /**
     * Read with a default of 0 when the argument is absent, and sent as the Type parameter of the
     * coupon query.
     */
    private int IsActive; // 优惠券类型，作为Type提交
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_usecoupon, null);
        // These assignments replace the empty lists created at field initialisation with the
        // shared GlobalUtil lists. Selections made here therefore outlive the fragment and are
        // visible to any other code reading GlobalUtil.
        listSelectPrice = GlobalUtil.listSelectPrice;
        listSelectCode = GlobalUtil.listSelectCode;
        listSelectName = GlobalUtil.listSelectName;
        findViewById(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host to be ToSettlementActivity. text_all is looked up in the
        // activity's layout rather than this fragment's view, because the total is shown outside
        // the fragment.
        mParentActivity=(ToSettlementActivity)getActivity();
        text_all = (TextView)mParentActivity.findViewById(R.id.text_all);
        // 获取传递过来的参数
        Bundle arguments = getArguments();
        // With no arguments or an empty bundle, the fields keep their defaults: null strings and
        // IsActive 0.
        if (arguments != null) {
            if (!arguments.isEmpty()) {
                allBean = (OrderProductionBean) arguments.getSerializable("allBean");// 订单信息
                TotalPrice=arguments.getString("TotalPrice");
                PaymentId=arguments.getString("PaymentId");
                ShippingAddressId=arguments.getString("ShippingAddressId");
                ShippingTypeId=arguments.getString("ShippingTypeId");
                IsActive=arguments.getInt("IsActive", 0);
            }
        }
        // Called only after the arguments are read, because the request sends PaymentId and
        // IsActive.
        getData();
    }

    /**
     * Posts the GetAvailableCoupon action with the user, payment method and type. On success the
     * body text goes to processData; on failure only a toast is shown and the list stays as it
     * was.
     */
    private void getData() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("Action", "GetAvailableCoupon");
        params.addBodyParameter("UserId", UserId);
        params.addBodyParameter("PaymentId", PaymentId);
        params.addBodyParameter("Type", String.valueOf(IsActive));
        http.send(HttpRequest.HttpMethod.POST,
                "https://shop.example/AppInterface/DataSyncService.aspx?", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        Toast.makeText(mParentActivity, "加载失败，稍后重试", Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        processData(responseInfo.result);
                    }
                });
    }

    /**
     * code and msg start empty, so if parsing throws before they are set, neither result branch at
     * the end runs and no message appears.
     */
    private void processData(String result) {
        String code = "";
        String msg = "";
        try {
            JSONObject jsonObject = new JSONObject(result);
            code = jsonObject.get("code").toString();
            msg = jsonObject.get("msg").toString();
            // A missing, null or element-free data array shows the empty-state layout instead of
            // the list. If data is present but not an array, getJSONArray throws and the catch
            // leaves both views as they were.
            if (jsonObject.isNull("data") || jsonObject.getJSONArray("data").toString().equals("[]")) {
                listview1.setVisibility(View.GONE);
                emptyrl.setVisibility(View.VISIBLE);
            } else {
                listview1.setVisibility(View.VISIBLE);
                emptyrl.setVisibility(View.GONE);
                JSONArray jsonarray = jsonObject.getJSONArray("data");
                for (int j = 0; j < jsonarray.length(); j++) {
                    CouponBean bean = new CouponBean();
                    // Each element must carry all six keys, because getString throws on a missing
                    // key. That ends the loop, and the coupons added before it stay in listAll.
                    JSONObject object = jsonarray.getJSONObject(j);
                    String CouponCode = object.getString("CouponCode");// 优惠券识别码
                    String CouponName = object.getString("CouponName");// 优惠券名称
                    String CouponPrice = object.getString("CouponPrice");// 优惠券面值
                    String LimitPrice = object.getString("LimitPrice");// 优惠券使用金额下限
                    String StartDate = object.getString("StartDate");// 优惠券使用起始日期
                    String EndDate = object.getString("EndDate");// 优惠券使用终止日期
                    bean.setCouponCode(CouponCode);
                    bean.setCouponName(CouponName);
                    bean.setCouponPrice(CouponPrice);
                    bean.setLimitPrice(LimitPrice);
                    bean.setStartDate(StartDate);
                    bean.setEndDate(EndDate);
                    listAll.add(bean);
                }
                // The adapter is created only here, so it stays null until at least one coupon has
                // been parsed.
                if (listAll.size() > 0) {
                    adapter = new MyAdapter(listAll, 1);
                    listview1.setAdapter(adapter);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 0：成功，1：失败
        if (code.equals("0")) {

        } else if (code.equals("1")) {
            // Only code 1 surfaces the server's msg. Success needs no further work because the
            // list is already filled, and any other code is ignored.
            Toast.makeText(mParentActivity, msg, Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                skipToFragment();
                break;
        }
    }

    /**
     * Replaces this fragment in orderProductionRightFragmentContainer with ToSettlementFragment
     * and hands back allBean, whose ShowCoupon may have been changed here.
     */
    private void skipToFragment() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("allBean", allBean);
        FragmentManager fm = mParentActivity.getSupportFragmentManager();
        AddToFragment(fm, ToSettlementFragment.class,
                ToSettlementFragment.TAG,R.id.orderProductionRightFragmentContainer,bundle, false, false);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Binds the back button to onClick and keeps the list and empty-state views that processData
     * toggles.
     */
    protected void findViewById(final View v) {
        tv_back = (TextView) v.findViewById(R.id.tv_back);
        tv_back.setOnClickListener(this);
        emptyrl=(RelativeLayout)v.findViewById(R.id.emptyrl);
        listview1=(ListView)v.findViewById(R.id.listview);
    }


    /**
     * Renders each coupon with its face value, name, validity range and an apply/withdraw button.
     * The button's label depends on whether the coupon's code is in the shared selected list.
     */
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;
        private List<CouponBean> couponList;
        private int type;

        MyAdapter(List<CouponBean> c, int ty) {
            couponList = c;
            type = ty;
        }

        @Override
        public int getCount() {
            return couponList.size();
        }

        @Override
        public Object getItem(int position) {
            return couponList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Appends without notifying the ListView, so the caller must call notifyDataSetChanged for
         * the row to appear.
         */
        public void addNewsItem(CouponBean item) {
            couponList.add(item);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            layoutInflater = LayoutInflater.from(mParentActivity);
            final ViewPager2 holder;
            // Rows are inflated once and their child views cached in a ViewPager2 holder through
            // setTag, so recycled rows skip the view lookups.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_usecoupon, null);
                holder = new ViewPager2();
                holder.relativeLayout1 = (RelativeLayout) convertView
                        .findViewById(R.id.relativeLayout1);
                holder.text_price = (TextView) convertView.findViewById(R.id.text_price);
                holder.text_name = (TextView) convertView.findViewById(R.id.text_name);
                holder.text_date = (TextView) convertView.findViewById(R.id.text_date);
                holder.text_ok = (TextView) convertView.findViewById(R.id.text_ok);
                convertView.setTag(holder);
            } else {
                holder = (ViewPager2) convertView.getTag();
            }
            // Background colours cycle in groups of four by position. For example, position 5
            // gives 5 % 4 = 1 and color_1, while position 8 gives color_0.
            if (position % 4 == 0) {
                holder.relativeLayout1.setBackgroundColor(mParentActivity.getResources().getColor(R.color.color_0));
            } else if (position % 4 == 1) {
                holder.relativeLayout1.setBackgroundColor(mParentActivity.getResources().getColor(R.color.color_1));
            } else if (position % 4 == 2) {
                holder.relativeLayout1.setBackgroundColor(mParentActivity.getResources().getColor(R.color.color_2));
            } else {
                holder.relativeLayout1.setBackgroundColor(mParentActivity.getResources().getColor(R.color.color_3));
            }
            holder.text_price.setText(couponList.get(position).getCouponPrice().toString());
            holder.text_name.setText(couponList.get(position).getCouponName().toString());
            holder.text_date.setText(couponList.get(position).getStartDate().toString() + "~"+ couponList.get(position).getEndDate().toString());
            // The label follows membership of the shared code list, so calling
            // notifyDataSetChanged after a selection change is what flips it between used and use
            // now.
            if(listSelectCode.contains(couponList.get(position).getCouponCode().toString())){
                holder.text_ok.setText("已使用");
            }else{
                holder.text_ok.setText("立即使用");
            }
            holder.text_ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // TotalPrice and the coupon's LimitPrice must both be numeric strings, since
                    // Float.parseFloat throws on null or non-numeric text. For example, a total of
                    // 80 against a limit of 100 shows the too-low message and changes nothing.
                    float price = Float.parseFloat(TotalPrice);// 总价格
                    float mprice = Float.parseFloat(couponList.get(position).getLimitPrice().toString());// 优惠券的最低价格
                    if (price < mprice) {
                        Toast.makeText(mParentActivity, "您的订单金额还不能使用该优惠券！", Toast.LENGTH_SHORT).show();
                    } else {
                        Price = couponList.get(position).getCouponPrice()
                                .toString();
                        Code = couponList.get(position).getCouponCode()
                                .toString();
                        Name = couponList.get(position).getCouponName()
                                .toString();
                        // 选择了同一张优惠券的两种情况（一种：选，一种：取消选）
                        for (int i = 0; i < listSelectCode.size(); i++) {
                            // With no coupon selected, the loop body never runs, so a first
                            // selection always goes to the server. Otherwise a tapped coupon that
                            // is already selected is withdrawn locally with no server call, and
                            // the click ends at the return.
                            if (listSelectCode.contains(couponList.get(position).getCouponCode().toString())) {
                         	// 选中同一个优惠券
                                listSelectCode.remove(couponList.get(position).getCouponCode().toString());
                                listSelectPrice.remove(couponList.get(position).getCouponPrice().toString());
                                listSelectName.remove(couponList.get(position).getCouponName().toString());
                                Toast.makeText(mParentActivity, "取消使用该优惠券！", Toast.LENGTH_SHORT).show();
                                MyAdapter.this.notifyDataSetChanged();

                                // 更新优惠券
                                String OriginalCoupon = allBean.getData().getShowCoupon();
                                // Subtracts the withdrawn face value from ShowCoupon only when
                                // ShowCoupon is at least that value, so the stored amount never
                                // goes negative. For example, 15.0 minus 5 stores "10.0", while 3
                                // minus 5 leaves "3" as it was.
                                float temp1 = Float.parseFloat(OriginalCoupon);
                                float temp2 = Float.parseFloat(Price);
                                int retval = Float.compare(temp1, temp2);
                                if (retval >= 0) {
                                    float temp = temp1 - temp2;
                                    allBean.getData().setShowCoupon(String.valueOf(temp));
                                }
                                setTotalPrice();
                                return;
                            }
                        }
                        // 生成已使用的优惠券列表
                        StringBuffer sbCode = new StringBuffer();
                        // Builds a comma-separated list of the codes already selected; the tapped
                        // code is sent separately as CurrentCouponCode. For example, codes A and B
                        // give "A,B,", which is trimmed to "A,B".
                        if (listSelectCode.size() != 0) {
                            for (int i = 0; i < listSelectCode.size(); i++) {
                                sbCode.append(listSelectCode.get(i) + ",");
                            }
                        }
                        String strCode = sbCode.toString();
                        if (strCode.endsWith(",")) {
                            strCode = strCode.substring(0, strCode.length() - 1);
                        }
                        Log.v("UseCouponActivity", "onKeyDown strCode= " + strCode);

                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("PaymentModeId",
                                    PaymentId);
                            obj.put("ShippingAddressId", ShippingAddressId);
                            obj.put("ShippingTypeId", ShippingTypeId);
                            obj.put("DataSource", "Android");
                            obj.put("SelectedCouponCodeList", strCode);
                            obj.put("CurrentCouponCode", Code);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // 提交使用优惠券请求
                        UseCouponHttp useCouponHttp = new UseCouponHttp(
                                handler, mParentActivity,
                                obj.toString());
                        // Starting the request records nothing; the coupon is added to the
                        // selected lists only in handler, after the server reports success.
                        useCouponHttp.start();
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Holds one row's views and is stored as the row's tag, so getView can reuse them for recycled
     * rows.
     */
    public class ViewPager2 {
        RelativeLayout relativeLayout1;
        TextView text_price;
        TextView text_name;
        TextView text_date;
        TextView text_ok;
    }

    /**
     * Case 18 parses returnString as a JSON reply carrying code and msg.
     */
    RequestHandler handler = new RequestHandler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 18:// 立即使用返回数据
                    try {
                        JSONObject jsonObject = new JSONObject(returnString);
                        String code = jsonObject.get("code").toString();// 0：成功
                        String msg1 = jsonObject.get("msg").toString();// 失败原因
                        if (code.equals("0")) {
                            // The contains check stops a second success reply for an
                            // already-counted code from adding its value twice. Otherwise
                            // ShowCoupon grows by Price (for example, "5.0" plus "20" becomes
                            // "25.0"), and code, price and name are appended together so the three
                            // lists keep the same length.
                            if (listSelectCode.contains(Code)) break;// 重复点击的返回，已计入
                            String temp = allBean.getData().getShowCoupon();
                            allBean.getData().setShowCoupon((String.valueOf(Float.parseFloat(temp) + Float.parseFloat(Price))));
                            listSelectCode.add(Code);
                            listSelectPrice.add(Price);
                            listSelectName.add(Name);
                            Toast.makeText(mParentActivity, "已使用该优惠券！", Toast.LENGTH_SHORT).show();
                            adapter.notifyDataSetChanged();
                            // 更新总价
                            setTotalPrice();
                        } else {
                            Toast.makeText(mParentActivity, msg1, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * 描述：设置总价金额、使用的优惠券等
     */
    private void setTotalPrice(){
        // Recomputes the displayed grand total from the order's total, freight, preferential
        // amount and current ShowCoupon through GlobalUtil, so it must run after every change to
        // ShowCoupon.
        String priceString = GlobalUtil.getTotalShowPrice(allBean.getData().getTotalPrice(), allBean.getData().getFreight(), allBean.getData().getShowPreferential(), allBean.getData().getShowCoupon());
        // 更新总价
        text_all.setText(priceString);
    }
}
