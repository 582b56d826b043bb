/*
 * Shows the user's points history as a paged list with pull-to-refresh, following the same flow as
 * the invite records screen. PageListView hands each page number to the PageRun callback, which
 * saves it in mPage and calls dataLoadFromNet. The response appends an AdaMineScoreDetailList for
 * that page and ends paging on a short page. An empty message replaces the list when page 1 yields
 * nothing or fails. Opening the screen also clears the unread-message flag through
 * F.setMessageUnread.
 */
package com.valriro.zhaoshawang.act.mine;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mdx.mobile.widget.PageListView;
import com.mdx.mobile.widget.PullReloadView;
import com.valriro.zhaoshawang.BaseActivity;
import com.valriro.zhaoshawang.F;
import com.valriro.zhaoshawang.R;
import com.valriro.zhaoshawang.adapter.AdaEmptyMessage;
import com.valriro.zhaoshawang.adapter.AdaMineScoreDetailList;
import com.valriro.zhaoshawang.http.SingleRequestQueue;
import com.valriro.zhaoshawang.http.json.JsonfetchPointLogList;
import com.valriro.zhaoshawang.utils.CustomLog;
import com.valriro.zhaoshawang.utils.DesUtil;
import com.valriro.zhaoshawang.utils.ToastUtil;
import com.valriro.zhaoshawang.widget.pagelistview.FootLoadingShow;

import org.json.JSONObject;

public class ActMineScoreDetailList extends BaseActivity
{
	{ TAG_REQUEST = "ActMineScoreDetailList"; }
	@ViewInject(R.id.tv_custom_title_name)
	private TextView title;
	
	@ViewInject(R.id.prv_pull_reload)
	private PullReloadView prv;
	
	@ViewInject(R.id.page_list)
	private PageListView mlist;
	
	/**
	 * Page last requested; the handlers use it to single out page 1.
	 */
	private int mPage;
	/**
	 * A response with fewer rows than this means no further page exists.
	 */
	private final int mPageCount = 10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// Reuses the act_home_message layout, which must contain the title, pull-reload and page
		// list ids injected above.
		setContentView(R.layout.act_home_message);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_custom_valriro);
		ViewUtils.inject(this);
		
		title.setText("积分明细");
		// The white background is set here, in code.
		prv.setBackgroundResource(R.color.white);
		F.setMessageUnread(this, false);
		
		mlist.setLoadData(new PageListView.PageRun()
		{
			@Override
			public void run(int page)
			{
				mPage = page;
				try
				{
					dataLoadFromNet(mPage);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		prv.setOnRefreshListener(new PullReloadView.OnRefreshListener()
		{
			
			@Override
			public void onRefresh()
			{
				mlist.reload();
			}
		});
		
		// Footer view shown by the list while a page loads.
		mlist.setLoadView(new FootLoadingShow(this));
		// Loads page 1 through the PageRun callback. The progress shown next is cleared by
		// stopProgress in either handler.
		mlist.start(1);
		showProgress();
	}
	
	@Override
	public String getUMengNameForAnalyzePage()
	{
		return "积分明细";
	}
	
	@OnClick(
	{ R.id.btn_custom_title_back })
	public void mOnClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_custom_title_back:
			this.finish();
			break;
		}
	}
	
	/**
	 * 获取积分明细List
	 * 
	 * @throws Exception
	 */
	public void dataLoadFromNet(int page) throws Exception
	{
		// Unlike the invite record request, the page is sent both in clear and inside the
		// encrypted data, e.g. "userID=42&page=3".
		String undes = String.format("userID=%s&page=%s", F.getUserID(this),  page);
		
		String indes = new DesUtil().encryptByAccessToken(undes, F.getAccessToken(this));
		
		CustomLog.debug("fetchPointLog.php", undes);
		Uri.Builder builder = Uri.parse("https://www.tradeapp.example/webservice/".concat("fetchPointLog.php")).buildUpon();
		builder.appendQueryParameter("userID", F.getUserID(this));
		builder.appendQueryParameter("accessToken", F.getAccessToken(this));
		builder.appendQueryParameter("page", page + "");
		builder.appendQueryParameter("data", indes);
		
		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Method.GET, builder.toString(), null, new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				stopProgress();
				prv.refreshComplete();
				
				JsonfetchPointLogList repData = new JsonfetchPointLogList(response);
				CustomLog.debug("fetchPointLog.php", response.toString());
				if (repData.meta.code == 200)
				{
					// Example: page 1 with 0 rows shows the empty message. Page 3 with 4 rows
					// appends them and ends paging, while 10 rows leaves the next page open.
					if (mPage == 1 && repData.datas.size() == 0)
					{
						setEmptyMessage();
					}
					else
					{
						mlist.addData(new AdaMineScoreDetailList(ActMineScoreDetailList.this, repData.datas));
						if (repData.datas.size() < mPageCount)
						{
							mlist.endPage();
						}
					}
				}
				else
				{
					// A non-200 code only matters on page 1; later pages keep what is already
					// shown.
					if (mPage == 1)
					{
						setEmptyMessage();
					}
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				stopProgress();
				prv.refreshComplete();
				// A failed request always ends paging, even on a later page, so scrolling requests
				// no more pages until a reload.
				mlist.endPage();
				if (mPage == 1)
				{
					setEmptyMessage();
				}
				
				ToastUtil.showText(ActMineScoreDetailList.this, error.getMessage());
			}
		});
		
		// One retry after a 5000 ms timeout; the 1.0 multiplier keeps the second timeout at 5000
		// ms.
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
		jsonObjRequest.setTag(TAG_REQUEST);
		SingleRequestQueue.getRequestQueue(this).add(jsonObjRequest);
	}
	
	// 设置文字提示信息
	public void setEmptyMessage()
	{
		// endPage runs first, then the empty-message adapter replaces the list's adapter.
		this.mlist.endPage();
		this.mlist.setAdapter(new AdaEmptyMessage(this, R.drawable.empty_ada_image2x, "暂无积分信息"));
	}
}
