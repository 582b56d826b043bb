/*
 * Lists the current user's invite records page by page, with pull-to-refresh. PageListView calls
 * the PageRun callback with a page number, which is saved in mPage and passed to dataLoadFromNet.
 * The response then appends an AdaInviteRecord for that page, or swaps in an empty-message adapter
 * when page 1 has nothing. mlist.start(1) begins loading and the pull gesture calls reload. Each
 * row shows mobile, status and points, with the points colored by sign.
 */
package com.valriro.zhaoshawang.act.mine;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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
import com.mdx.mobile.adapter.MAdapter;
import com.mdx.mobile.widget.PageListView;
import com.mdx.mobile.widget.PullReloadView;
import com.valriro.zhaoshawang.BaseActivity;
import com.valriro.zhaoshawang.F;
import com.valriro.zhaoshawang.R;
import com.valriro.zhaoshawang.adapter.AdaEmptyMessage;
import com.valriro.zhaoshawang.http.SingleRequestQueue;
import com.valriro.zhaoshawang.http.json.JsonfetchInviteLogList;
import com.valriro.zhaoshawang.utils.CustomLog;
import com.valriro.zhaoshawang.utils.DesUtil;
import com.valriro.zhaoshawang.utils.ToastUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * 根据个人中心的用户id获取推荐记录
 */
public class ActMineInviteRecord extends BaseActivity
{
	{ TAG_REQUEST = "ActMineInviteRecord"; }
	@ViewInject(R.id.tv_custom_title_name)
	private TextView title;
	
	@ViewInject(R.id.prv_pull_reload)
	private PullReloadView prv;
	
	@ViewInject(R.id.page_list)
	private PageListView mlist;
	/**
	 * Page last requested by PageListView; the response handlers read it to tell the first page
	 * apart from later ones.
	 */
	private int mPage;
	/**
	 * Page size the server is expected to return; a shorter page ends paging.
	 */
	private final int mPageCount = 10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.act_mine_invite_record);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_custom_valriro);
		ViewUtils.inject(this);
		
		title.setText("推荐记录");
		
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
		
		// Requests page 1 through the PageRun callback. The progress shown next is cleared by
		// stopProgress in either response handler.
		mlist.start(1);
		showProgress();
	}
	
	@Override
	public String getUMengNameForAnalyzePage()
	{
		return "推荐记录";
	}
	
	/**
	 * 点击事件
	 */
	@OnClick(
	{ R.id.btn_custom_title_back, R.id.relative_mine_invite_share, R.id.btn_mine_invite_code })
	public void mOnClick(View v)
	{
		// Only the back button has a case; the other bound ids fall through with no action.
		switch (v.getId())
		{
		
		case R.id.btn_custom_title_back:
			this.finish();
			break;
		}
	}
	
	/**
	 * 获取我的邀请记录
	 */
	public void dataLoadFromNet(int page) throws Exception
	{
		// The page number travels only inside the encrypted data parameter, e.g.
		// "userID=42&page=2"; userID and accessToken are also sent in clear.
		String undes = String.format("userID=%s&page=%s", F.getUserID(this), page + "");
		
		String indes = new DesUtil().encryptByAccessToken(undes, F.getAccessToken(this));
		
		CustomLog.debug("fetchInviteLog.php", undes);
		Uri.Builder builder = Uri.parse("https://www.tradeapp.example/webservice/".concat("fetchInviteLog.php")).buildUpon();
		builder.appendQueryParameter("userID", F.getUserID(this));
		builder.appendQueryParameter("accessToken", F.getAccessToken(this));
		builder.appendQueryParameter("data", indes);
		
		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Method.GET, builder.toString(), null, new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				stopProgress();
				// Ends the pull-to-refresh animation whether or not the data turns out to be
				// usable.
				prv.refreshComplete();
				
				JsonfetchInviteLogList repData = new JsonfetchInviteLogList(response);
				CustomLog.debug("fetchInviteLog.php", response.toString());
				if (repData.meta.code == 200)
				{
					// An empty first page means there are no records at all. On a later page an
					// empty list is still added, and since 0 is under 10 it ends paging.
					if (mPage == 1 && repData.datas.size() == 0)
					{
						setEmptyMessage();
					}
					else
					{
						mlist.addData(new AdaInviteRecord(ActMineInviteRecord.this, repData.datas));
						// Example: 10 rows on page 1 leaves paging open, so page 2 is requested; 7
						// rows ends it.
						if (repData.datas.size() < mPageCount)
						{
							mlist.endPage();
						}
					}
				}
				else
				{
					// A non-200 code on page 1 shows the empty message. On a later page it is
					// ignored, and the rows already shown stay.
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
				// Any network failure stops further paging, and on page 1 it also replaces the
				// list with the empty message. The Volley message is then toasted.
				mlist.endPage();
				if (mPage == 1)
				{
					setEmptyMessage();
				}
				
				ToastUtil.showText(ActMineInviteRecord.this, error.getMessage());
			}
		});
		
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
		jsonObjRequest.setTag(TAG_REQUEST);
		SingleRequestQueue.getRequestQueue(this).add(jsonObjRequest);
	}
	
	// 设置文字提示信息
	public void setEmptyMessage()
	{
		// Paging is ended before the adapter is replaced with the empty-message adapter.
		this.mlist.endPage();
		this.mlist.setAdapter(new AdaEmptyMessage(this, R.drawable.empty_ada_image2x, "暂无推荐信息"));
	}
	
	/**
	 * 邀请记录的适配器
	 */
	private class AdaInviteRecord extends MAdapter<JsonfetchInviteLogList.Data>
	{
		
		/**
		 * Wraps one page of records; each loaded page gets its own adapter, added to mlist through
		 * addData.
		 */
		public AdaInviteRecord(Context context, List<JsonfetchInviteLogList.Data> source)
		{
			super(context, source);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			JsonfetchInviteLogList.Data data = get(position);
			ViewHolder viewHolder = null;
			// Rows are inflated once and then reused: the ViewHolder is injected, stored as the
			// view's tag and read back when convertView is recycled.
			if (null == convertView)
			{
				convertView = getLayoutInflater().inflate(R.layout.item_mine_invite_record, null);
				viewHolder = new ViewHolder();
				ViewUtils.inject(viewHolder, convertView);
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			setDataForView(viewHolder, data);
			
			return convertView;
		}
		
		private void setDataForView(ViewHolder viewHolder, JsonfetchInviteLogList.Data data)
		{
			viewHolder.tv_mine_invite_mobile.setText(data.mobile);
			viewHolder.tv_mine_invite_status.setText(data.status);
			viewHolder.tv_mine_invite_point.setText(data.point);
			// A point string containing "+" is shown as is, in orange (#ff9900). Anything else is
			// shown in grey (#666666) with its text replaced by "....". The color is set on both
			// paths because recycled rows keep their previous color.
			if (data.point.contains("+"))
			{
				viewHolder.tv_mine_invite_point.setTextColor(Color.parseColor("#ff9900"));
			}
			else
			{
				viewHolder.tv_mine_invite_point.setTextColor(Color.parseColor("#666666"));
				viewHolder.tv_mine_invite_point.setText("....");
			}
		}
		
		private class ViewHolder
		{
			@ViewInject(R.id.tv_mine_invite_mobile)
			TextView tv_mine_invite_mobile;
			@ViewInject(R.id.tv_mine_invite_status)
			TextView tv_mine_invite_status;
			@ViewInject(R.id.tv_mine_invite_point)
			TextView tv_mine_invite_point;
		}
	}
}
