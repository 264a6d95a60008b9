/*
 * Shows the home list of category videos, loaded page by page from Main.Passurl. loadResultView
 * posts cat_id with start 0 and limit 6. Its response fills Pglist and records that page's length
 * in prevLoaded. updateData then sets a MainPageAdapter with a load-more listener. When the
 * adapter asks for more, a null row is shown for 5 seconds. LastId is then set to the list size,
 * and LoadNextPage posts the same request with that start. Each later page is added to the end of
 * Pglist, and adapter.setLoaded is called whether the request works or fails.
 */
package com.renteren.aliyastatusvideoapp;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.renteren.aliyastatusvideoapp.Adaper.MainPageAdapter;
import com.renteren.aliyastatusvideoapp.Bean.VideoDataBean;
import com.renteren.aliyastatusvideoapp.Other.AppController;
import com.renteren.aliyastatusvideoapp.Other.ConnectionDetector;
import com.renteren.aliyastatusvideoapp.Other.Main;
import com.renteren.aliyastatusvideoapp.Other.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    ImageView iv_back, iv_share;
    RecyclerView rv;
    MainPageAdapter adapter;
    List<VideoDataBean> Pglist;
    LinearLayout pd;
    /**
     * The start offset, as a string, that LoadNextPage sends. It is set just before each later
     * page is requested.
     */
    String LastId = "";
    String appPackageName = "";
    /**
     * A running total that is only written to the log; it never reaches a request.
     */
    int listsize = 0;
    /**
     * The length of the most recently received page. It is one of the two counts that decide
     * whether another page is asked for.
     */
    private int prevLoaded = 0;
    String TAG = "MainActivity";
    private GridLayoutManager gridLayoutManager;
    ConnectionDetector detector;

    private AdView mAdView;
    public InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        appPackageName = getPackageName();
        detector = new ConnectionDetector(MainActivity.this);

        iv_back = findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon finishes this screen. Other screens have already been finished
                // (the splash finishes itself), so nothing opened from here is brought back.
                finish();
            }
        });

        iv_share = findViewById(R.id.iv_share);
        iv_share.setVisibility(View.VISIBLE);
        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Hey check out my app at: https://play.google.com/store/apps/details?id=" + appPackageName);
                shareIntent.setType("text/plain");
                startActivity(shareIntent);
            }
        });

        rv = findViewById(R.id.rv);
        pd = findViewById(R.id.pd);

        Pglist = new ArrayList<>();

        // Stays visible until the first response arrives or the request fails; both paths hide it.
        pd.setVisibility(View.VISIBLE);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(MainActivity.this);
        rv.setLayoutManager(mLayoutManager);

        loadResultView();
    }

    private void loadResultView() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Main.Passurl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, response);
                pd.setVisibility(View.GONE);

                try {
                    JSONObject jo = new JSONObject(response);

                    if (Pglist.size() > 0) {
                        Pglist.clear();
                        prevLoaded = 0;
                    }

                    JSONArray jsonArray = jo.getJSONArray("data");
                    // For example, a first page of 6 items sets prevLoaded to 6, which allows
                    // paging to continue.
                    prevLoaded = jsonArray.length();
                    Gson gson = new Gson();
                    for (int i = 0; i < jsonArray.length(); i++) {

                        Pglist.add(gson.fromJson(jsonArray.get(i).toString(), VideoDataBean.class));
                    }
                    updateData();

                } catch (JSONException e) {
                    Log.e(TAG, "Error--" + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request logs and hides the progress view shown in onCreate; no adapter
                // is set.
                pd.setVisibility(View.GONE);
                Log.e(TAG, "Error--" + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("cat_id", Main.bycatid);
                // The first request always starts at offset 0 and asks for 6 items; later pages
                // come from LoadNextPage with start set to the list size.
                params.put("start", "0");
                params.put("limit", "6");
                return params;
            }

        };

        AppController.getInstance().addToRequestQueue(stringRequest, Main.Passurl);
    }

    public void updateData() {
        // The load-more listener is attached to this new adapter, and LoadNextPage later calls
        // notifyDataSetChanged and setLoaded on it through the adapter field.
        adapter = new MainPageAdapter(rv, MainActivity.this, Pglist);
        rv.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Fewer than 5 items in the list or in the last page means the last page came back
                // short, so no further page is requested.
                if (Pglist.size() >= 5 && prevLoaded >= 5) {
                    // A null entry is added at the end and the adapter is told about it. The
                    // delayed task removes that entry before it computes the offset, so the null
                    // never counts toward start.
                    Pglist.add(null);
                    adapter.notifyItemInserted(Pglist.size() - 1);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //remove progress item
                            Pglist.remove(Pglist.size() - 1);
                            adapter.notifyItemRemoved(Pglist.size());
                            // For example, after a first page of 6 items, currentSize is 6 and
                            // start becomes "6". After a second page of 6, start becomes "12".
                            // listsize grows to 6 and then 18, but only for the log.
                            int currentSize = Pglist.size();
                            listsize = listsize + currentSize;
                            LastId = "" + listsize;

                            Log.e("LastId= ", "= " + LastId);
                            LastId = "" + currentSize;
                            // With no connection, no request is sent and setLoaded is not called
                            // here.
                            if (detector.isConnectingToInternet()) {
                                new LoadNextPage().execute(LastId);
                            }
                        }
                    }, 5000);
                } else {
                    Toast.makeText(MainActivity.this, "Loading data completed", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * An AsyncTask around a Volley request. The background step only queues the request, and the
     * request's listener does the real work.
     */
    private class LoadNextPage extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread, so the progress view can be shown here.
            pd.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... arg0) {

            StringRequest stringRequest = new StringRequest(Request.Method.POST, Main.Passurl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e(TAG, response);
                    pd.setVisibility(View.GONE);

                    try {
                        JSONObject jo = new JSONObject(response);
                        JSONArray jsonArray = jo.getJSONArray("data");
                        Gson gson = new Gson();
                        // prevLoaded becomes this page's length. A page of 4 items makes the next
                        // scroll show the completion toast instead of asking again.
                        prevLoaded = jsonArray.length();
                        for (int i = 0; i < jsonArray.length(); i++) {

                            // New items are added at the end, so earlier rows keep their
                            // positions.
                            Pglist.add(gson.fromJson(jsonArray.get(i).toString(), VideoDataBean.class));
                        }

                        adapter.notifyDataSetChanged();
                        adapter.setLoaded();

                    } catch (JSONException e) {
                        Log.e(TAG, "Error--" + e.getMessage());
                        // setLoaded is also called after a parse failure, so paging can be tried
                        // again.
                        adapter.setLoaded();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "Error--" + error.getMessage());
                    // Paging may ask again on the next scroll.
                    adapter.setLoaded();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("cat_id", Main.bycatid);
                    // LastId is read when Volley builds the request body, so it holds the offset
                    // set in the delayed task.
                    params.put("start", LastId);
                    params.put("limit", "6");
                    return params;
                }

            };

            AppController.getInstance().addToRequestQueue(stringRequest, Main.Passurl);

            // This returns as soon as the request is queued, not when it is answered.
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // This runs right after queueing, so the progress view may hide before the page
            // arrives. The response listener hides it again.
            pd.setVisibility(View.GONE);
        }

    }

    @Override
    public void onBackPressed() {
        // Back ends this screen, as the back icon does.
        finish();
    }

}
