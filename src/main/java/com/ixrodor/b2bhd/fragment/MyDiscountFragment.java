/*
 * Shows the user's coupons in a grid, filtered by one of three statuses picked with a radio group.
 * Each status change calls getMyDiscountList, which stores the status in a field and starts a
 * BusinessInfoHttp thread. The thread's reply comes back through handler, which parses the JSON,
 * refills the shared coupons list and tells the adapter to redraw. The adapter reads that same
 * list and the status field, so every cell's background reflects the status of the last request
 * made. findViewById must run before initView, and initView before the first request, because the
 * handler uses the list, adapter and views they set up.
 */
package com.ixrodor.b2bhd.fragment;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.base.BaseFragment;
import com.ixrodor.b2bhd.config.Constants;
import com.ixrodor.b2bhd.config.RequestHandler;
import com.ixrodor.b2bhd.entity.MyCouponBean;
import com.ixrodor.b2bhd.threadhttp.BusinessInfoHttp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDiscountFragment extends BaseFragment implements View.OnClickListener{
    TextView tv_content;
    TextView text_empty;
    private RadioGroup rg_group;
    private RadioButton rb_1;
    private RadioButton rb_2;
    private RadioButton rb_3;
    private GridView gv_discount;
    private Activity mParentActivity;
    /**
     * Backing list shared by the handler, which clears and refills it, and the adapter, which only
     * reads it. It is created in initView.
     */
    private List<MyCouponBean> coupons;
    private MyDiscountAdapter adapter;
    /**
     * Status of the most recent request, set in getMyDiscountList before the reply arrives.
     * getView uses it to pick the background of every cell. It starts at 1 to match the first
     * load.
     */
    private int status = 1;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallet_mydiscount, null);
        findViewById(view);
        initView();
        // Runs last so the first request starts only after the list, adapter and views that the
        // handler touches exist.
        inital();
        return view;
    }

    private void inital(){
        getMyDiscountList(1);
    }

    // status：1 未使用，2 已使用，3 已过期
    private void getMyDiscountList(int status){
        // Stored before sending so the adapter draws this status's background once the reply is
        // shown.
        this.status = status;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("Action","GETMYCOUPONLIST");
        params.put("UserId",UserId);
        params.put("Status",status);
        // Only the first page of up to 100 coupons is asked for, and no other page is ever
        // requested, so the grid shows at most 100 coupons.
        params.put("PageIndex",1);
        params.put("PageSize",100);
        params.put("Condition","");
        // The request runs on its own thread, and its reply is handled by handler below, which
        // reads the body from returnString.
        BusinessInfoHttp businessInfoHttp = new BusinessInfoHttp(handler,params);
        businessInfoHttp.start();
    }

    RequestHandler handler = new RequestHandler() {
        @Override
        public void handleMessage(Message msg) {
            // Only HTTP_BusinessInfo messages are handled; any other what value is ignored.
            switch(msg.what) {
                case Constants.HTTP_BusinessInfo:
                    System.out.println("我的优惠券返回结果：" + returnString);
                    String code = "";
                    String msg1 = "";
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(returnString);
                        // code and msg stay empty strings if parsing fails before these lines, so
                        // the toast check at the end then does nothing.
                        code = jsonObject.get("code").toString();
                        msg1 = jsonObject.get("msg").toString();
                        if(!jsonObject.isNull("data")) {
                            JSONObject dataObject = new JSONObject(jsonObject.get("data").toString());
                            // An array that prints as "[]" counts as empty and takes the else
                            // branch, the same as a missing or null List.
                            if(!dataObject.isNull("List") && !dataObject.getJSONArray("List").toString().equals("[]")) {
                                gv_discount.setVisibility(View.VISIBLE);
                                text_empty.setVisibility(View.GONE);
                                JSONArray jsonarray = dataObject.getJSONArray("List");

                                int len = jsonarray.length();
                                // Cleared just before refilling so the grid shows only this
                                // status's coupons instead of appending them to the previous ones.
                                coupons.clear();
                                for (int j = 0; j < len; j++) {
                                    MyCouponBean bean = new MyCouponBean();
                                    JSONObject object = jsonarray.getJSONObject(j);

                                    // getString throws JSONException when a field is missing. That
                                    // ends the loop and skips notifyDataSetChanged for this reply.
                                    String CouponCode = object.getString("CouponCode");
                                    String CouponName = object.getString("CouponName");
                                    String CouponPrice = object.getString("CouponPrice");
                                    String LimitPrice = object.getString("LimitPrice");
                                    String StartDate = object.getString("StartDate");
                                    String EndDate = object.getString("EndDate");

                                    bean.setCouponCode(CouponCode);
                                    bean.setCouponName(CouponName);
                                    bean.setCouponPrice(CouponPrice);
                                    bean.setLimitPrice(LimitPrice);
                                    bean.setLimitPrice(LimitPrice);
                                    bean.setStartDate(StartDate);
                                    bean.setEndDate(EndDate);

                                    coupons.add(bean);
                                }
                                // The array was non-empty to get here, and each element adds one
                                // bean, so this check passes whenever the loop finishes.
                                if (coupons.size() > 0) {
                                    adapter.notifyDataSetChanged();
                                }
                            }else{
                                // 切换到没有优惠券的分类时清除上一分类的数据
                                coupons.clear();
                                // Notifying after clearing makes the adapter report zero cells.
                                // The size check that follows always passes because the list was
                                // just cleared.
                                adapter.notifyDataSetChanged();
                                if (coupons.size() == 0) {
                                    gv_discount.setVisibility(View.GONE);
                                    text_empty.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    // Runs after the try block whether or not parsing succeeded. A code of "1"
                    // shows the server's msg as a toast; any other code shows nothing.
                    if(code.equals("1")){
                        Toast.makeText(mParentActivity, msg1, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void findViewById(View view){
        tv_content = (TextView)view.findViewById(R.id.tv_content);
        rg_group = (RadioGroup)view.findViewById(R.id.rg_group);
        rb_1 = (RadioButton)view.findViewById(R.id.rb_1);
        rb_2 = (RadioButton)view.findViewById(R.id.rb_2);
        rb_3 = (RadioButton)view.findViewById(R.id.rb_3);
        gv_discount = (GridView)view.findViewById(R.id.gv_discount);
        text_empty = (TextView)view.findViewById(R.id.text_empty);
    }

    private void initView(){
        // setFlags replaces all paint flags with the underline flag, which is why anti-aliasing is
        // switched back on right after.
        rb_1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        rb_1.getPaint().setAntiAlias(true);
        rb_2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        rb_2.getPaint().setAntiAlias(true);
        rb_3.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        rb_3.getPaint().setAntiAlias(true);

        // The list and adapter are created here, before inital starts the first request, because
        // the handler uses both.
        coupons = new ArrayList<MyCouponBean>();
        adapter = new MyDiscountAdapter();
        gv_discount.setAdapter(adapter);

        // Each check change reloads the grid from the server for the chosen status, and an unknown
        // id falls back to status 1.
        rg_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i){
                    case R.id.rb_1:
                        getMyDiscountList(1);
                        break;
                    case R.id.rb_2:
                        getMyDiscountList(2);
                        break;
                    case R.id.rb_3:
                        getMyDiscountList(3);
                        break;
                    default:
                        getMyDiscountList(1);
                        break;
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Used for the toasts and the adapter's inflater. onAttach runs before onCreateView, so
        // the field is set when initView builds the adapter.
        this.mParentActivity = activity;
    }

    /**
     * Grid adapter over the fragment's coupons list. It holds no copy of its own, so changes to
     * that list appear after notifyDataSetChanged.
     */
    private class MyDiscountAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;

        public MyDiscountAdapter() {
            layoutInflater = LayoutInflater.from(mParentActivity);
        }

        @Override
        public int getCount() {
            return coupons.size();
        }

        @Override
        public Object getItem(int i) {
            return coupons.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, so ids change whenever the list is reloaded.
            return i;
        }

        /**
         * clear and addAll edit the shared list and redraw at once. The handler does not call
         * them; it edits the list directly.
         */
        public void clear() {
            coupons.clear();
            notifyDataSetChanged();
        }

        public void addAll(List<MyCouponBean> list) {
            coupons.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;

            // A recycled cell keeps its ViewHolder in its tag, so the child lookups run only when
            // a new cell is inflated.
            if (view == null) {
                holder = new ViewHolder();
                view = layoutInflater.inflate(R.layout.item_my_discount,viewGroup,false);

                holder.rl_discount_item = (RelativeLayout)view.findViewById(R.id.rl_discount_item);
                holder.tv_no = (TextView)view.findViewById(R.id.tv_no);
                holder.tv_price = (TextView)view.findViewById(R.id.tv_price);
                holder.tv_valid = (TextView)view.findViewById(R.id.tv_valid);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // The background follows the fragment's status field, so all cells share it: 1 normal,
            // 2 used, 3 expired, and any other value normal.
            switch (status){
                case 1:
                    holder.rl_discount_item.setBackgroundResource(R.drawable.wallet_discount);
                    break;
                case 2:
                    holder.rl_discount_item.setBackgroundResource(R.drawable.wallet_discount_used);
                    break;
                case 3:
                    holder.rl_discount_item.setBackgroundResource(R.drawable.wallet_discount_passed);
                    break;
                default:
                    holder.rl_discount_item.setBackgroundResource(R.drawable.wallet_discount);
                    break;
            }

            MyCouponBean item = (MyCouponBean) getItem(i);
            holder.tv_no.setText(item.getCouponCode());
            // The price gets a yuan sign in front, e.g. CouponPrice 50 is shown as ￥50. The
            // validity text joins StartDate and EndDate with 至.
            holder.tv_price.setText("￥"+item.getCouponPrice());
            holder.tv_valid.setText(item.getStartDate()+"至"+item.getEndDate());
            return view;
        }

        /**
         * Cached child views of one grid cell, stored as that cell's tag.
         */
        class ViewHolder {
            RelativeLayout rl_discount_item;
            TextView tv_no;
            TextView tv_price;
            TextView tv_valid;
        }
    }
}
