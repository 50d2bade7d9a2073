/*
 * Shows the settlement screen for a flash-sale order and submits the order. onCreateView binds the
 * views. onActivityCreated then reads the SecKillOrderDetailBean from the arguments and fills the
 * address, payment, shipping, tip and bank rows from it, keeping the chosen ids in fields. Tapping
 * the address or payment row puts a picker fragment into the right-hand container and hands it the
 * same bean. The submit button belongs to the parent activity; it builds a JSON order from those
 * fields and starts a TiJiaoHttp thread, whose reply reaches handler3, which chooses the next
 * screen.
 */
package com.ixrodor.b2bhd.seckill;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.activity.OrderSuccessActivity;
import com.ixrodor.b2bhd.activity.PaymentChooseActivity;
import com.ixrodor.b2bhd.base.BaseFragment;
import com.ixrodor.b2bhd.config.Constants;
import com.ixrodor.b2bhd.config.RequestHandler;
import com.ixrodor.b2bhd.entity.SecKillOrderDetailBean;
import com.ixrodor.b2bhd.threadhttp.TiJiaoHttp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One listener serves the activity's submit button and the fragment's address and payment rows,
 * and onClick tells them apart by view id.
 */
public class SeckillSettlementFragment extends BaseFragment implements View.OnClickListener
{
    public static String  TAG                   = "seckillSettlementFragment";

    /**
     * Set in initializeComponents. The cast fails with ClassCastException unless the host is a
     * SeckillSettlementActivity, whose skuCode, count and totalPrice fields this fragment reads.
     */
    private SeckillSettlementActivity mParentActivity;
    /**
     * Stays null when the arguments are missing or empty. Otherwise the same instance is passed on
     * to the address and payment fragments.
     */
    private SecKillOrderDetailBean bean = null;
    private TextView text1_1, text1_2, text1_3, text1_33, text3_2, text3_3, text4_21tips, tv_acount_name, tv_acount_no,
            tv_acount_bank;
    private RelativeLayout rl_address, rl_paytype, relativeLayouttipsall;
    private Button btn_tijiao;
    private LinearLayout ll_bank;
    /**
     * Filled from the bean in processDate, then sent both in the order body and in the bundle for
     * the payment picker.
     */
    private String ShipmentId, AddressId, PaymentId, PaymentName, ShipmentName;
    /**
     * The SKU name, passed only to PaymentChooseActivity.
     */
    private String PName;
    private EditText edt_message;

    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflating with a null parent means the root's layout_ attributes are not applied, which
        // is the lint warning the annotation suppresses.
        View view = inflater.inflate(R.layout.fragment_seckillsettlement, null);
        // The view fields must be bound here, because processDate, which runs later in
        // onActivityCreated, writes into them.
        findViewById(view);
        return view;
    }
    private void findViewById(View v)
    {

        text1_1 = (TextView) v.findViewById(R.id.text1_11);
        text1_2 = (TextView) v.findViewById(R.id.text1_2);
        text1_3 = (TextView) v.findViewById(R.id.text1_3);
        text1_33 = (TextView) v.findViewById(R.id.text1_33);
        text3_2 = (TextView) v.findViewById(R.id.text3_2);
        text3_3 = (TextView) v.findViewById(R.id.text3_3);

        edt_message = (EditText) v.findViewById(R.id.edt_message);

        text4_21tips = (TextView) v.findViewById(R.id.text4_21tips);
        tv_acount_name = (TextView) v.findViewById(R.id.tv_acount_name);
        tv_acount_no = (TextView) v.findViewById(R.id.tv_acount_no);
        tv_acount_bank = (TextView) v.findViewById(R.id.tv_acount_bank);
        ll_bank = (LinearLayout) v.findViewById(R.id.ll_bank);

        relativeLayouttipsall = (RelativeLayout) v.findViewById(R.id.relativeLayouttips);

        rl_paytype = (RelativeLayout) v.findViewById(R.id.rl_paytype);
        rl_address = (RelativeLayout) v.findViewById(R.id.rl_address);
        // Both rows go through onClick, which opens the matching picker fragment.
        rl_paytype.setOnClickListener(this);
        rl_address.setOnClickListener(this);

    }
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // This runs after onCreateView, so the views bound in findViewById already exist when
        // processDate fills them.
        super.onActivityCreated(savedInstanceState);

        initializeComponents();
        Bundle bundle = getArguments();
        if (null != bundle && !bundle.isEmpty())
        {
            // The key "allBean" is the same one used when this fragment passes the bean on to the
            // picker fragments.
            bean = (SecKillOrderDetailBean) bundle.getSerializable("allBean");
        }
        processDate(bean);
    }
    private void initializeComponents()
    {
        mParentActivity = (SeckillSettlementActivity) getActivity();

        // The button is looked up in the activity's layout, not in the fragment's view, so its
        // click arrives here only because of the listener set on the next line.
        btn_tijiao = (Button) mParentActivity.findViewById(R.id.btn_tijiao);

        btn_tijiao.setOnClickListener(this);
        // Makes sure the activity's header1 is visible while this fragment is showing.
        if (mParentActivity.findViewById(R.id.header1).getVisibility() == View.GONE)
            mParentActivity.findViewById(R.id.header1).setVisibility(View.VISIBLE);

    }

    /**
     * Copies the bean's fields into the labels and into the id fields that submitOrder and the
     * payment bundle read later. The visibility of the tip and bank rows is chosen from the tip
     * and the bank account name.
     */
    private void processDate(SecKillOrderDetailBean data)
    {
        text1_1.setText("收件人：" + data.data.ShippingUser);
        text1_2.setText("(" + data.data.ShippingPhone + ")");
        // UserName is not declared in this class. When it is null or empty the recipient row keeps
        // whatever text the layout gave it.
        if (null != UserName && !UserName.equals(""))
            text1_33.setText("送达方：" + UserName);
        text1_3.setText("收货地址：" + data.data.ShippingAddressName);
        text3_2.setText(data.data.PaymentModeName);
        text3_3.setText(data.data.ShippingTypeName);
        text4_21tips.setText(data.data.TipsPayOnLine);

        PaymentId = data.data.PaymentModeId;
        PaymentName = data.data.PaymentModeName;
        PName = data.data.SKUName;

        AddressId = data.data.ShippingAddressId;
        ShipmentId = data.data.ShippingTypeId;
        ShipmentName = data.data.ShippingTypeName;

        // A null or empty tip hides the tips row.
        String tips = data.data.TipsPayOnLine;

        if (null != tips && !tips.equals(""))
        {
            relativeLayouttipsall.setVisibility(View.VISIBLE);

            text4_21tips.setText(tips);

            // Only this exact tip string hides the bank block. For example, any other non-empty
            // tip with BankAccountName "" also hides it through the inner else, while a non-empty
            // name shows the account name, number and bank.
            if (tips.equals("支付完毕后及时联系在线客服"))
            {
                ll_bank.setVisibility(View.GONE);
                tv_acount_name.setVisibility(View.GONE);
                tv_acount_no.setVisibility(View.GONE);
                tv_acount_bank.setVisibility(View.GONE);

            } else
            {
                String bank = data.data.BankAccountName;
                if (null != bank && !bank.equals(""))
                {
                    ll_bank.setVisibility(View.VISIBLE);
                    tv_acount_name.setVisibility(View.VISIBLE);
                    tv_acount_no.setVisibility(View.VISIBLE);
                    tv_acount_bank.setVisibility(View.VISIBLE);

                    tv_acount_name.setText("户名：" + data.data.BankAccountName);
                    tv_acount_no.setText("账号：" + data.data.BankAccountNo);
                    tv_acount_bank.setText("开户行：" + data.data.BankName);
                } else
                {
                    ll_bank.setVisibility(View.GONE);
                    tv_acount_name.setVisibility(View.GONE);
                    tv_acount_no.setVisibility(View.GONE);
                    tv_acount_bank.setVisibility(View.GONE);
                }
            }

        } else
        {
            relativeLayouttipsall.setVisibility(View.GONE);
        }
    }
    /**
     * Receives the result of TiJiaoHttp: what == 26 is a reply and 3 a failed request. returnString
     * is read from an inherited field rather than from the message.
     */
    RequestHandler    handler3             = new RequestHandler()
                                           {

                                               // Runs on the handler's thread with whatever reply
                                               // TiJiaoHttp left in returnString.
                                               public void handleMessage(Message msg)
                                               {

                                                   switch (msg.what)
                                                   {

                                                       case Constants.HTTP_TiJiaoOrder:
                                                           System.out.println("提交订单返回结果：" + returnString);
                                                           JSONObject jsonObject;
                                                           // The values start empty, so if parsing fails before
                                                           // "code" is read, code stays "" and the branch below
                                                           // re-enables the button and shows msg2, which is
                                                           // then also empty.
                                                           String code = "";
                                                           String msg2 = "";
                                                           String OrderCode = "";
                                                           String OrderPrice = "";// 订单总金额
                                                           String OrderId = "";// 订单ID
                                                           try
                                                           {
                                                               jsonObject = new JSONObject(returnString);
                                                               code = jsonObject.get("code").toString();
                                                               msg2 = jsonObject.get("msg").toString();

                                                               // When "data" is null, code "0" still opens the next
                                                               // screen, but with empty order code, price and id
                                                               // extras.
                                                               if (!jsonObject.isNull("data"))
                                                               {
                                                                   // The order fields are nested under data, then DATA.
                                                                   // A missing key throws JSONException, which is
                                                                   // caught here and leaves the fields read so far as
                                                                   // they are.
                                                                   JSONObject jObject = jsonObject.getJSONObject("data")
                                                                           .getJSONObject("DATA");
                                                                   OrderCode = jObject.get("OrderCode").toString();
                                                                   OrderPrice = jObject.get("Amount").toString();
                                                                   OrderId = jObject.get("OrderId").toString();

                                                               }

                                                           } catch (JSONException e)
                                                           {
                                                               e.printStackTrace();
                                                           }

                                                           if (code.equals("0"))
                                                           {

                                                               // Payment mode id "7" goes to the payment chooser
                                                               // with a description and the product name; any other
                                                               // id goes straight to the order-success screen. The
                                                               // submit button stays disabled either way.
                                                               if (PaymentId.equals("7"))
                                                               {

                                                                   // For example, OrderCode "A1" with UserId "u9" gives
                                                                   // the fixed prefix followed by "A1", then the
                                                                   // customer label, then "u9".
                                                                   String PDescription = getDescriptionInfo(OrderCode);

                                                                   Intent intent = new Intent();
                                                                   intent.setClass(mParentActivity,
                                                                           PaymentChooseActivity.class);
                                                                   intent.putExtra("OrderCode", OrderCode);
                                                                   intent.putExtra("OrderPrice", OrderPrice);
                                                                   intent.putExtra("OrderId", OrderId);
                                                                   intent.putExtra("PName", PName);
                                                                   intent.putExtra("PDescription", PDescription);
                                                                   startActivity(intent);
                                                                   Toast.makeText(mParentActivity, msg2,
                                                                           Toast.LENGTH_SHORT).show();
                                                               } else
                                                               {
                                                                   Intent intent = new Intent();
                                                                   intent.setClass(mParentActivity,
                                                                           OrderSuccessActivity.class);

                                                                   intent.putExtra("OrderCode", OrderCode);
                                                                   intent.putExtra("OrderPrice", OrderPrice);
                                                                   intent.putExtra("OrderId", OrderId);
                                                                   startActivity(intent);
                                                               }

                                                           } else
                                                           {
                                                               // A reply with a non-zero code lets the user correct
                                                               // the order and submit again.
                                                               btn_tijiao.setEnabled(true);
                                                               Toast.makeText(mParentActivity, msg2,
                                                                       Toast.LENGTH_SHORT).show();
                                                           }

                                                           break;
                                                       case Constants.EXCEPTION:
                                                           // A failed request re-enables submit, but no message
                                                           // is shown.
                                                           btn_tijiao.setEnabled(true);
                                                           break;
                                                   }
                                               }
                                           };

    /**
     * 提交数据
     */
    private void submitOrder()
    {
        // Builds the order body. Fields this screen does not use, such as coupon, promotion,
        // group-buy and Ip, are sent as empty strings.
        JSONObject obj = new JSONObject();
        try
        {
            obj.put("OrderType", "1");
            // The SKU code and count come from the parent activity, not from the bean.
            obj.put("FlashBuySkuCode", mParentActivity.skuCode);
            // Concatenating with "" turns the count into a string, so 3 is sent as "3".
            obj.put("BuyCount", mParentActivity.count + "");
            // The buyer's note is trimmed, so a note of only spaces is sent as "".
            obj.put("Remark", edt_message.getText().toString().trim());

            obj.put("PaymentModeId", PaymentId);

            obj.put("ShippingAddressId", AddressId);
            obj.put("ShippingTypeId", ShipmentId);
            obj.put("DataSource", "Android");
            obj.put("Ip", "");
            obj.put("Coupon", "");
            obj.put("ProSaleId", "");
            obj.put("GroupBuyId", "");
            obj.put("AcceId", "");

        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        System.out.println("aaa" + obj.toString());

        // Submit stays disabled while the request runs, so a second tap starts no second order.
        btn_tijiao.setEnabled(false);
        // The thread posts its result to handler3, which decides the next screen or re-enables the
        // button.
        TiJiaoHttp submitThread = new TiJiaoHttp(handler3, mParentActivity, obj.toString());
        submitThread.start();
    }
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        // 提交订单
            case R.id.btn_tijiao:
                submitOrder();

                break;

            // The picker replaces the content of seckillRightFragmentContainer and gets the full
            // bean instead of single ids.
            case R.id.rl_address:
                Bundle bundle1 = new Bundle();
                bundle1.putSerializable("allBean", bean);
                FragmentManager manager1 = getActivity().getSupportFragmentManager();
                AddToFragment(manager1, MyAddressSeckillFragment.class, MyAddressSeckillFragment.TAG,
                        R.id.seckillRightFragmentContainer, bundle1, false, false);
                break;
            case R.id.rl_paytype:

                Bundle bundle = new Bundle();
                // The picker reads the address id under the key "AddrId", not "AddressId".
                bundle.putString("AddrId", AddressId);
                bundle.putString("PaymentId", PaymentId);
                bundle.putString("ShipmentId", ShipmentId);
                bundle.putString("PaymentName", PaymentName);
                bundle.putString("ShipmentName", ShipmentName);
                // The total shown in the parent activity is passed on to the payment picker.
                bundle.putString("TotalShowPreferential", mParentActivity.totalPrice);// 当前页面的总金额
                                                                                                          // 带入下页
                bundle.putInt("Type", 1);// 代表秒杀提交

                bundle.putSerializable("allBean", bean);
                FragmentManager manager = getActivity().getSupportFragmentManager();
                AddToFragment(manager, PaymentMethodSeckillFragment.class, PaymentMethodSeckillFragment.TAG,
                        R.id.seckillRightFragmentContainer, bundle, false, false);
                break;
        }
    }
    /**
     * Builds the payment description from a fixed label, the order code, a customer label and
     * UserId, which is not declared in this class.
     */
    private String getDescriptionInfo(String orderCode)
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("星河渠道订单-订单号：");
        buffer.append(orderCode);
        buffer.append("-客户：");
        buffer.append(UserId);
        return buffer.toString();
    }
}
