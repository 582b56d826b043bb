/*
 * Shows the signed-in user's messages as a paged list loaded over the network, with
 * pull-to-refresh, and opens a message's detail screen from intent extras. onCreate hands each
 * page request from the PageListView to dataLoadFromNet, which stores the page in mPage and queues
 * an encrypted Volley GET. The response callbacks read mPage to decide whether an empty or failed
 * result replaces the list with the empty-state adapter. A page shorter than mPageCount ends
 * paging. The extras linkType and linkID are read both at creation and in onNewIntent, and are
 * passed to the static openMsgDetail, which maps the numeric type to a detail activity, an ID
 * extra and a status string.
 */
package com.valriro.zhaoshawang.act;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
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
import com.valriro.zhaoshawang.act.mine.ActMineDashboard;
import com.valriro.zhaoshawang.act.mine.ActMineGoodsAcceptedDetail;
import com.valriro.zhaoshawang.act.mine.ActMineGoodsManagerDetail;
import com.valriro.zhaoshawang.act.mine.ActMineGoodsPriceDetail;
import com.valriro.zhaoshawang.act.mine.ActMineGoodsWtbDetail;
import com.valriro.zhaoshawang.adapter.AdaEmptyMessage;
import com.valriro.zhaoshawang.adapter.AdaMineMsgList;
import com.valriro.zhaoshawang.http.SingleRequestQueue;
import com.valriro.zhaoshawang.http.json.JsonMineMsgList;
import com.valriro.zhaoshawang.utils.CustomLog;
import com.valriro.zhaoshawang.utils.DesUtil;
import com.valriro.zhaoshawang.utils.ToastUtil;
import com.valriro.zhaoshawang.widget.pagelistview.FootLoadingShow;

import java.util.Set;

import org.json.JSONObject;

public class ActMineMsg extends BaseActivity {

	{ TAG_REQUEST = "ActMineMsg"; }
	
	@ViewInject(R.id.tv_custom_title_name)
	private TextView title;
	
	@ViewInject(R.id.prv_pull_reload)
	private PullReloadView prv;
	
	@ViewInject(R.id.page_list)
	private PageListView mlist;
	
	@Override
	public String getUMengNameForAnalyzePage() {
		return "我的消息";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView; the custom title
		// layout can only be set after the content.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.act_home_message);
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_custom_valriro);
		// The @ViewInject fields stay null and the @OnClick handler is unbound until this call, so
		// every use of title, prv or mlist must come after it.
		ViewUtils.inject(ActMineMsg.this);
		
		title.setText("我的消息");
		F.setMessageUnread(ActMineMsg.this, false);
		
		// 分页从网络加载消息
		mlist.setLoadData(new PageListView.PageRun() {
			@Override
			public void run(int page) {
				// mPage is shared with the response callbacks, which read whatever value it holds
				// when they run, not a copy taken when the request was made.
				ActMineMsg.this.mPage = page;
				try {
					dataLoadFromNet(mPage);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		prv.setOnRefreshListener(new PullReloadView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Both request callbacks call prv.refreshComplete, which ends the pull-to-refresh
				// state started here.
				mlist.reload();
			}
		});
		mlist.setLoadView(new FootLoadingShow(ActMineMsg.this));
		// Paging starts at page 1, the only page the callbacks treat as eligible for the
		// empty-state view.
		mlist.start(1);
		showProgress();
		
		//根据Intent参数打开消息详情
		disposeIntentParams(getIntent());
	}
	
	private int mPage;
	/**
	 * The request never sends this value; it only detects the last page, so a page of 7 items,
	 * being fewer than 10, calls endPage.
	 */
	private final int mPageCount = 10;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent only opens a detail screen; the list already loaded is kept and not
		// reloaded.
		disposeIntentParams(intent);
	}
	
	public void disposeIntentParams(Intent intent) {
		String linkType = null;
		String linkID = null;
		if (intent != null) {
			Bundle bun = intent.getExtras();
			if (bun != null) {
				Set<String> keySet = bun.keySet();
				// If a key is missing its variable stays null. No linkType means no detail opens,
				// and a null linkID makes openMsgDetail toast and return for every type it
				// handles.
				for (String key : keySet) {
					if (key.equals("linkType")) {
						linkType = bun.getString(key);
					} else if (key.equals("linkID")) {
						linkID = bun.getString(key);
					} 
				}
			}
		}
		
		if (!F.isEmpty(linkType)) {
			// Integer.parseInt throws NumberFormatException on a non-numeric linkType, and nothing
			// here catches it.
			openMsgDetail(ActMineMsg.this, Integer.parseInt(linkType), linkID);
		}
		
	}

	@OnClick(value = { R.id.btn_custom_title_back })
	public void mOnClick(View view) {
		switch (view.getId()) {
		case R.id.btn_custom_title_back:
			finish();
			break;
		default:
			break;
		}
	}


	public void dataLoadFromNet(int page) throws Exception {
		// For page 2 the plain text is "userID=<id>&page=2". It is encrypted with the access token
		// and sent as the data parameter, while userID and accessToken also go in the query in
		// plain form.
		String undes = String.format("userID=%s&page=%s",
				F.getUserID(ActMineMsg.this), page + "");
		String indes = new DesUtil().encryptByAccessToken(undes,
				F.getAccessToken(ActMineMsg.this));
		CustomLog.debug("getMessage.php", undes);
		Uri.Builder builder = Uri.parse(
				"https://www.market.example/webservice/".concat("getMessage.php"))
				.buildUpon();
		builder.appendQueryParameter("userID", F.getUserID(ActMineMsg.this));
		builder.appendQueryParameter("accessToken",
				F.getAccessToken(ActMineMsg.this));
		builder.appendQueryParameter("data", indes);
		// 日志中不输出accessToken
		CustomLog
				.debug("getMessage.php", builder.build().buildUpon().clearQuery()
						.appendQueryParameter("userID", F.getUserID(ActMineMsg.this))
						.appendQueryParameter("data", indes).toString());
		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET,
				builder.toString(), null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// Success and error both clear the progress dialog and the refresh state,
						// so neither stays on screen whatever the outcome.
						stopProgress();
						prv.refreshComplete();
						JsonMineMsgList repData = new JsonMineMsgList(
								response);
						CustomLog.debug(
								"getMessage.php",
								response.toString());
						// Only meta code 200 counts as success. An empty page 1 shows the empty
						// state, while an empty later page adds no rows and, since 0 is less than
						// 10, ends paging.
						if (repData.meta.code == 200) {
							if (mPage == 1 && repData.datas.size() == 0) {
								setEmptyMessage();
							}else{
								mlist.addData(new AdaMineMsgList(
										ActMineMsg.this, repData.datas));
								if (repData.datas.size() < mPageCount) {
									mlist.endPage();
								}
							}
						} else {
							// A non-200 code on a later page changes nothing: paging is not ended
							// and no toast is shown.
							if (mPage == 1) {
								setEmptyMessage();
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						stopProgress();
						prv.refreshComplete();
						// Any network error ends paging, so after a failed later page no further
						// pages load until a refresh.
						mlist.endPage();
						if (mPage == 1) {
							setEmptyMessage();
						}
						ToastUtil.showText(ActMineMsg.this, error.getMessage());
					}
				});
		// Each attempt times out after 5000 ms, using Volley's default retry count and backoff
		// multiplier.
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(
				5000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// The tag groups this activity's requests, so RequestQueue.cancelAll(TAG_REQUEST) can
		// cancel them together.
		jsonObjRequest.setTag(TAG_REQUEST);
		SingleRequestQueue.getRequestQueue(ActMineMsg.this).add(
				jsonObjRequest);
	}
	
	public void setEmptyMessage(){
		// Paging is ended before the placeholder adapter replaces the list's adapter, so no
		// further page requests fire under the empty view.
		mlist.endPage();
		mlist.setAdapter(new AdaEmptyMessage(ActMineMsg.this,R.drawable.empty_ada_image2x,"您还没收到消息哦！"));
	}
	
	/**
	 * Every type handled here requires a non-empty linkID; if it is missing, a toast is shown and
	 * nothing starts, and an unknown type does nothing. For example, linkType 14 starts
	 * ActMineGoodsManagerDetail with goodsID set to linkID and status "2", while 13 opens the same
	 * screen with status "1".
	 */
	public static void openMsgDetail(Context context, int linkType, String linkID) {
		CustomLog.debug("openMsgDetail", "linkType:" + linkType + "--linkID:"
				+ linkID);
		Intent intent = null;
		switch (linkType) {
		case 13:
			if (F.isEmpty(linkID)) {
				ToastUtil.showText(context, "ID为空");
				return;
			}
			intent = new Intent(context, ActMineGoodsManagerDetail.class);
			intent.putExtra("goodsID", linkID);
			intent.putExtra("status", "1");
			context.startActivity(intent);
			break;
		case 14:
			if (F.isEmpty(linkID)) {
				ToastUtil.showText(context, "ID为空");
				return;
			}
			intent = new Intent(context, ActMineGoodsManagerDetail.class);
			intent.putExtra("goodsID", linkID);
			intent.putExtra("status", "2");
			context.startActivity(intent);
			break;
		case 15:
			if (F.isEmpty(linkID)) {
				ToastUtil.showText(context, "ID为空");
				return;
			}
			intent = new Intent(context, ActMineGoodsWtbDetail.class);
			intent.putExtra("wtbID", linkID);
			intent.putExtra("status", "1");
			context.startActivity(intent);
			break;
		case 17:
			if (F.isEmpty(linkID)) {
				ToastUtil.showText(context, "ID为空");
				return;
			}
			intent = new Intent(context, ActMineGoodsPriceDetail.class);
			intent.putExtra("status", "1");
			intent.putExtra("priceID", linkID);
			context.startActivity(intent);
			break;
		case 18:
			if (F.isEmpty(linkID)) {
				ToastUtil.showText(context, "ID为空");
				return;
			}
			intent = new Intent(context, ActMineGoodsPriceDetail.class);
			intent.putExtra("status", "2");
			intent.putExtra("priceID", linkID);
			context.startActivity(intent);
			break;
		case 19:
			if (F.isEmpty(linkID)) {
				ToastUtil.showText(context, "ID为空");
				return;
			}
			// ActMineDashboard.isPurchase is static state read outside this method. Every branch
			// that opens ActMineGoodsAcceptedDetail assigns it first, to true for 19, 58 and 61
			// and to false for the others, so no value is left over from an earlier open.
			ActMineDashboard.isPurchase = true;
			intent = new Intent(context, ActMineGoodsAcceptedDetail.class);
			intent.putExtra("delegateID", linkID);
			intent.putExtra("status", "0");
			context.startActivity(intent);
			break;
		case 51:
			if (F.isEmpty(linkID)) {
				ToastUtil.showText(context, "ID为空");
				return;
			}
			intent = new Intent(context, ActMineGoodsWtbDetail.class);
			intent.putExtra("wtbID", linkID);
			intent.putExtra("status", "2");
			context.startActivity(intent);
			break;
		case 52:
			if (F.isEmpty(linkID)) {
				ToastUtil.showText(context, "ID为空");
				return;
			}
			intent = new Intent(context, ActMineGoodsWtbDetail.class);
			intent.putExtra("wtbID", linkID);
			intent.putExtra("status", "3");
			context.startActivity(intent);
			break;
		case 54:
			if (F.isEmpty(linkID)) {
				ToastUtil.showText(context, "ID为空");
				return;
			}
			intent = new Intent(context, ActMineGoodsWtbDetail.class);
			intent.putExtra("wtbID", linkID);
			intent.putExtra("status", "4");
			context.startActivity(intent);
			break;
		case 56:
			if (F.isEmpty(linkID)) {
				ToastUtil.showText(context, "ID为空");
				return;
			}
			ActMineDashboard.isPurchase = false;
			intent = new Intent(context, ActMineGoodsAcceptedDetail.class);
			intent.putExtra("delegateID", linkID);
			intent.putExtra("status", "1");
			context.startActivity(intent);
			break;
		case 57:
			if (F.isEmpty(linkID)) {
				ToastUtil.showText(context, "ID为空");
				return;
			}
			ActMineDashboard.isPurchase = false;
			intent = new Intent(context, ActMineGoodsAcceptedDetail.class);
			intent.putExtra("delegateID", linkID);
			intent.putExtra("status", "4");
			context.startActivity(intent);
			break;
		case 58:
			if (F.isEmpty(linkID)) {
				ToastUtil.showText(context, "ID为空");
				return;
			}
			ActMineDashboard.isPurchase = true;
			intent = new Intent(context, ActMineGoodsAcceptedDetail.class);
			intent.putExtra("delegateID", linkID);
			intent.putExtra("status", "2");
			context.startActivity(intent);
			break;
		case 60:
			if (F.isEmpty(linkID)) {
				ToastUtil.showText(context, "ID为空");
				return;
			}
			ActMineDashboard.isPurchase = false;
			intent = new Intent(context, ActMineGoodsAcceptedDetail.class);
			intent.putExtra("delegateID", linkID);
			intent.putExtra("status", "3");
			context.startActivity(intent);
			break;
		case 61:
			if (F.isEmpty(linkID)) {
				ToastUtil.showText(context, "ID为空");
				return;
			}
			ActMineDashboard.isPurchase = true;
			intent = new Intent(context, ActMineGoodsAcceptedDetail.class);
			intent.putExtra("delegateID", linkID);
			// This case builds the same intent and flag as case 19.
			intent.putExtra("status", "0");
			context.startActivity(intent);
			break;
		case 64:
			if (F.isEmpty(linkID)) {
				ToastUtil.showText(context, "ID为空");
				return;
			}
			ActMineDashboard.isPurchase = false;
			intent = new Intent(context, ActMineGoodsAcceptedDetail.class);
			intent.putExtra("delegateID", linkID);
			intent.putExtra("status", "0");
			context.startActivity(intent);
			break;
		// Any other type is ignored without a message.
		default:
			break;
		}
	}
	
}
