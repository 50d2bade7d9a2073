/*
 * Shows the user's points total and a paged list of point records, loading more as the list is
 * scrolled to its end. getData, called from onActivityCreated, asks for page 1. onScroll asks for
 * the page after the last one received, once the final row is visible and no load is running. Both
 * replies go through processingData, which updates the total and stores the paging values. It then
 * appends records to listAll and either installs a new MyPointAdapter on page 1 or refreshes the
 * existing one. The footer view is removed once no further page remains.
 */
package com.ixrodor.b2bhd.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.adapter.MyPointAdapter;
import com.ixrodor.b2bhd.base.BaseFragment;
import com.ixrodor.b2bhd.config.HttpRequestClient;
import com.ixrodor.b2bhd.entity.MyPointsBean;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPointFragment extends BaseFragment implements AdapterView.OnItemClickListener,View.OnClickListener,
        AbsListView.OnScrollListener{
    private TextView tv_points;
    private ListView listview;
    private View mFooterView;
    private Activity mParentActivity;
    private MyPointAdapter adapter;
    /**
     * Set to true when onScroll starts a load. It is cleared when processingData handles a reply
     * with a Paged object, or when that scroll request fails. While it is true, onScroll does
     * nothing.
     */
    private boolean isLoading;
    /**
     * Last page index reported by the server, 0 until a reply is parsed. onScroll requests a next
     * page only when this and PageSize are both non-zero.
     */
    private int PageIndex = 0;
    private List<MyPointsBean> listAll = new ArrayList<MyPointsBean>();
    /**
     * Page size sent with every request. PageSize below holds the size the server reports back,
     * and that value drives the next-page check.
     */
    private final int pagesize = 6;
    private int PageSize;
    /**
     * Total number of records across all pages, used to tell when listAll holds every record.
     */
    private int TotalRecord;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mParentActivity = activity;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallet_mypoints, null);
        findViewById(view);
        initView();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load runs here, after onCreateView has found the views and added the footer
        // that processingData may remove.
        getData();
    }

    private void getData(){
        RequestParams params = new RequestParams();
        params.addBodyParameter("Action", "MyPoints");
        params.addBodyParameter("UserId", UserId);
        // Always page 1 here; later pages come only from onScroll.
        params.addBodyParameter("PageIndex", "1");
        params.addBodyParameter("PageSize", pagesize + "");
        HttpRequestClient.post("https://b2b.vendor.example/AppInterface/DataSyncService.aspx?", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                processingData(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(mParentActivity, "加载失败，稍后重试",Toast.LENGTH_SHORT).show();
            }
        });
    }

    protected  void processingData(String returnString){
        String code = "";
        String msg = "";
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(returnString);
            code = jsonObject.get("code").toString();
            msg = jsonObject.get("msg").toString();
            // Without data nothing is updated and isLoading keeps its value.
            if(!jsonObject.isNull("data")) {
                JSONObject dataObject = new JSONObject(jsonObject.get("data").toString());

                String TotalPoints = dataObject.get("TotalPoints").toString();
                tv_points.setText("现有积分："+TotalPoints);

                if(!dataObject.isNull("Paged")) {
                    JSONObject paged = new JSONObject(dataObject.get("Paged").toString());

                    PageSize = Integer.parseInt(paged.get("PageSize").toString());
                    PageIndex = Integer.parseInt(paged.get("PageIndex").toString());
                    TotalRecord = Integer.parseInt(paged.get("TotalRecord").toString());

                    // A missing, null or empty List means there are no more records, so the footer
                    // is removed.
                    if (!paged.isNull("List")) {
                        if (!paged.getJSONArray("List").toString().equals("[]")) {
                            JSONArray jsonarray = paged.getJSONArray("List");

                            for (int j = 0; j < jsonarray.length(); j++) {
                                MyPointsBean bean = new MyPointsBean();
                                JSONObject object = jsonarray.getJSONObject(j);

                                String Description = object.getString("Description");
                                String Score = object.getString("Score");
                                String CreateDate = object.getString("CreateDate");
                                String RuleName = object.getString("RuleName");

                                bean.setDescription(Description);
                                bean.setScore(Score);
                                bean.setCreateDate(CreateDate);
                                bean.setRuleName(RuleName);

                                // Records are appended and never replaced, so each page adds to
                                // the rows of the pages before it.
                                listAll.add(bean);
                            }
                            // On page 1 a new adapter is set over listAll, after dropping the
                            // footer if page 1 already holds every record: e.g. TotalRecord 4 with
                            // page size 6 removes it at once. On later pages the footer is removed
                            // once listAll reaches TotalRecord; otherwise the adapter is only
                            // notified.
                            if (listAll.size() > 0 && PageIndex == 1) {
                                if (listAll.size() == TotalRecord) {
                                    listview.removeFooterView(mFooterView);
                                }
                                adapter = new MyPointAdapter(listAll, mParentActivity);
                                listview.setAdapter(adapter);
                            } else if (listAll.size() == TotalRecord) {
                                listview.removeFooterView(mFooterView);
                            } else if (PageIndex > 1) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            listview.removeFooterView(mFooterView);
                        }
                    } else {
                        listview.removeFooterView(mFooterView);
                    }
                    // Cleared only here, after a reply with a Paged object, so that onScroll may
                    // start the next page.
                    isLoading = false;
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // The server's msg is shown only for code "1"; code "0" and any other code show nothing.
        if(code.equals("0")){
            // 成功操作
        }else if(code.equals("1")){
            Toast.makeText(mParentActivity, msg, Toast.LENGTH_SHORT).show();
        }
    }

    private void findViewById(View view){
        listview = (ListView)view.findViewById(R.id.listview);
        tv_points = (TextView)view.findViewById(R.id.tv_points);
        listview.setOnScrollListener(this);
        listview.setOnItemClickListener(this);
    }

    private void initView(){
        // The footer is added before any adapter is set. It stays until processingData or onScroll
        // finds no further page.
        mFooterView = mParentActivity.getLayoutInflater().inflate(R.layout.footer, null);
        listview.addFooterView(mFooterView);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 滚动到底部
        if (firstVisibleItem + visibleItemCount == totalItemCount && !isLoading) {
            isLoading = true;
            // 判断是否还有下一页数据需要加载
            if (PageIndex != 0 && PageSize != 0
                    && (PageIndex * PageSize) < TotalRecord) {
                RequestParams params = new RequestParams();
                params.addBodyParameter("Action", "MyPoints");
                params.addBodyParameter("UserId", UserId);
                params.addBodyParameter("PageIndex", (PageIndex + 1) + "");
                params.addBodyParameter("PageSize", pagesize + "");
                HttpRequestClient.post("https://b2b.vendor.example/AppInterface/DataSyncService.aspx?", params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        processingData(responseInfo.result);
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Cleared on failure so that a later scroll can retry the same page.
                        isLoading = false;
                        Toast.makeText(mParentActivity, "加载失败，稍后重试",Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                // With no next page the footer is removed once and isLoading stays true, so later
                // scrolls to the end do nothing.
                if(listview.getFooterViewsCount()!=0) {
                    listview.removeFooterView(mFooterView);
                }
            }
        }
    }
}
