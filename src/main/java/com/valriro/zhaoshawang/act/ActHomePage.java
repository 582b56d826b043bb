/*
 * Drives the app's landing screen: it loads a product count, a list of recommended purchase items
 * and a banner carousel from the web service, and links to the listing, publishing, profile,
 * search and message screens. onResume is the main trigger. Every resume fetches the home data
 * again, and, depending on login state and a counter, it may also ask whether to show the
 * subscription recommendation and whether to refresh user info. Actions that need a login store a
 * pending destination in mLoginRequestCode, and the login broadcast receiver later replays that
 * navigation. Scroll offsets from the scroll view and from the pull-down layout both feed
 * setTitleBarAlpha, and a two-press back gesture guarded by a static flag shuts the app down.
 */
package com.valriro.zhaoshawang.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mdx.mobile.widget.PullReloadView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.valriro.zhaoshawang.BaseActivity;
import com.valriro.zhaoshawang.F;
import com.valriro.zhaoshawang.R;
import com.valriro.zhaoshawang.act.buy.ActBuyProduct;
import com.valriro.zhaoshawang.act.buy.ActPurchaseList;
import com.valriro.zhaoshawang.act.mine.ActMainMine;
import com.valriro.zhaoshawang.act.mine.ActMineSubscriptRecommend;
import com.valriro.zhaoshawang.act.search.ActSearchMainPage;
import com.valriro.zhaoshawang.act.sell.ActFetchGoodsList;
import com.valriro.zhaoshawang.act.sell.ActPublishPriceSheet;
import com.valriro.zhaoshawang.http.SingleImageLoader;
import com.valriro.zhaoshawang.http.SingleRequestQueue;
import com.valriro.zhaoshawang.http.json.JsonInitHomeViewData;
import com.valriro.zhaoshawang.http.json.JsonInitUserInfo;
import com.valriro.zhaoshawang.http.json.JsonShowSubscripte;
import com.valriro.zhaoshawang.service.LocationSvc;
import com.valriro.zhaoshawang.utils.Common;
import com.valriro.zhaoshawang.utils.CustomLog;
import com.valriro.zhaoshawang.utils.DesUtil;
import com.valriro.zhaoshawang.utils.DialogManager;
import com.valriro.zhaoshawang.utils.ExitManager;
import com.valriro.zhaoshawang.utils.NumberTimeTextViewUtils;
import com.valriro.zhaoshawang.utils.PxUtil;
import com.valriro.zhaoshawang.utils.ScoreLoginManager;
import com.valriro.zhaoshawang.utils.SettingManager;
import com.valriro.zhaoshawang.utils.ToastUtil;
import com.valriro.zhaoshawang.widget.ItemPurchaseHomePage;
import com.valriro.zhaoshawang.widget.ObservableScrollView;
import com.valriro.zhaoshawang.widget.pagelistview.PullDownView;
import com.valriro.zhaoshawang.widget.viewflowpager.AutoScrollViewPager;
import com.valriro.zhaoshawang.widget.viewflowpager.CirclePageIndicator;
import com.valriro.zhaoshawang.widget.viewflowpager.ImagePagesAdapter;
import com.valriro.zhaoshawang.widget.viewflowpager.onItemViewPage;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.hybridsquad.android.library.CropHelper;
import org.json.JSONObject;

/**
 * Registers itself as the content scroll listener and as the banner pager's item handler, so both
 * callbacks arrive as methods on this activity.
 */
public class ActHomePage extends BaseActivity implements ObservableScrollView.ScrollViewListener, onItemViewPage
{

	{ TAG_REQUEST = "ActHomePage"; }

	@Override
	public String getUMengNameForAnalyzePage()
	{
		return "首页";
	}

	@ViewInject(R.id.tv_act_homepage)
	private TextView																									tv_act_homepage;

	@ViewInject(R.id.view_pager)
	private AutoScrollViewPager																					 viewPager;

	@ViewInject(R.id.act_home_scroll)
	private ObservableScrollView																				 act_home_scroll;

	@ViewInject(R.id.act_home_top_btn)
	private Button																										  act_home_top_btn;

	@ViewInject(R.id.act_ll_home_titlenav_bar)
	private LinearLayout																								   act_home_title_bar;

	@ViewInject(R.id.act_home_title_msg)
	private ImageView																									  act_home_title_msg;

	@ViewInject(R.id.act_linear_homepage_addview)
	private LinearLayout																								   act_linear_homepage_addview;

	@ViewInject(R.id.tv_home_search)
	private TextView																									  tv_home_search;

	@ViewInject(R.id.img_homepage_arraw)
	private ImageView																									  img_homepage_arraw;

	@ViewInject(R.id.act_home_content)
	private LinearLayout																								   act_home_content;

	@ViewInject(R.id.prv_pull_down)
	private PullDownView																						stickyNavLayout;

	@ViewInject(R.id.prv_pull_reload)
	private PullReloadView																								prv;

	@ViewInject(R.id.ll_homepage_teach1)
	private LinearLayout																								 ll_homepage_teach1;  // 第一个教程

	@ViewInject(R.id.ll_homepage_teach2)
	private LinearLayout																								 ll_homepage_teach2;

	@ViewInject(R.id.ll_homepage_teach3)
	private LinearLayout																								 ll_homepage_teach3;

	@ViewInject(R.id.indicator)
	private CirclePageIndicator																									indicator;

	private PushAgent																									  mPushAgent;
	/**
	 * Two thirds of the screen height in pixels, computed once in onCreate.
	 */
	private int																											 offScreenHeight;

	/**
	 * Ads currently shown in the carousel, in page order. It is null while the bundled placeholder
	 * images are shown, which makes banner taps do nothing.
	 */
	private ArrayList<JsonInitHomeViewData.Ad>																			 mads;

	private ImageLoader																								   imageLoader;

	// 为1时请求isShowSubscriptions，收到登录广播后重置为0;
	private int																											 sumForIsLogin					 = 1;
	// 是开启数字平滑滚动 还是直接显示;
	private boolean																										beginScollNum					 = false;

	// 是否显示订阅列表
	private boolean																										isShowSubscriptions;
	/**
	 * The arrow image's frame animation, started in onResume and stopped in onPause so it only
	 * runs while the screen is visible.
	 */
	private AnimationDrawable																							  animationDrawable;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_home_page);
		// Injection must run before any annotated view field is used below; until then every one
		// of them is null.
		ViewUtils.inject(this);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHight = dm.heightPixels;
		// Integer division happens first, so a 1000-pixel-high screen gives 333 * 2 = 666 rather
		// than 667.
		offScreenHeight = screenHight / 3 * 2;
		act_home_scroll.setScrollViewListener(this);
		// Starts the title bar at level 0, the same level setTitleBarAlpha uses for the unscrolled
		// state.
		act_home_title_bar.getBackground().setLevel(0);

		imageLoader = SingleImageLoader.getImageLoader(this);

		// The first successful home-data response should animate the product count rather than set
		// it directly.
		beginScollNum = true;
		// Starts the search box in the same style that setTitleBarAlpha restores when the computed
		// level drops to 0 or below.
		setSearchBackground(tv_home_search, "#71ffffff");

		prv.setOnRefreshListener(new PullReloadView.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				beginScollNum = true;
				// The refresh indicator is closed right away; the request callbacks call
				// refreshComplete again when the reload finishes or fails.
				prv.refreshComplete();
				// Resets the title bar and search box to the unscrolled look, since a pull starts
				// from the top.
				setTitleBarAlpha(0);

				try
				{
					getHomePageDataFromNet();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}
		});

		// 下拉滚动
		stickyNavLayout.setmPullDownScollListener(new PullDownView.PullDownScollListener()
		{
			@Override
			public void onScoll(int scrollY)
			{
				// Doubled before conversion, so a pull changes the bar as fast as a scroll of
				// twice the distance.
				setTitleBarAlpha(scrollY * 2);
			}

		});

		// 开启定位服务
		Intent intent = new Intent();
		intent.setClass(this, LocationSvc.class);
		// The location service started here is stopped in close() on the confirming back press.
		startService(intent);

		// Progress stays up until a request callback calls stopProgress.
		showProgress();

		startUmengPush();

		// The arrow's drawable must be an AnimationDrawable in the layout, or this cast throws.
		animationDrawable = (AnimationDrawable) img_homepage_arraw.getDrawable();

		SettingManager sm = new SettingManager(this);

		// 是第一次进入主页吗? 如果第一次进入主页 需要显示操作教程
		if (sm.getFirstBootForMainPage())
		{
			// First visit shows overlay 1; taps on the overlays then step through setTeachGo(2),
			// setTeachGo(3) and finally setTeachGo(0).
			setTeachGo(1);
		}
		else
		{
			setTeachGo(0);

		}

		// Read once here. getShowSubscriptionsFromNet clears it in memory, and it persists false
		// only when the server answers code 0.
		isShowSubscriptions = sm.getFirstSubscriptionList();

		// 处理启动参数
		disposeIntentParams(getIntent());

		// 注册广播
		mLoginBroadcastReceiver = new LoginBroadcastReceiver();
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("loginActionBroadcast");
		// Paired with unregisterReceiver in onDestroy, so the receiver stays registered while the
		// login screen is on top.
		registerReceiver(mLoginBroadcastReceiver, mIntentFilter);

	}

	/**
	 * One handler for all clickable ids. Ids that need a login either navigate now or store a
	 * request code so the login receiver can finish the navigation later.
	 */
	@OnClick(
	{ R.id.rl_home_all, R.id.rl_fabu_price_bill, R.id.rl_fabu_buy_bill, R.id.ll_home_gonhuo, R.id.rl_home_recommend, R.id.act_home_title_head, R.id.tv_home_search,
			R.id.act_home_title_msg, R.id.act_home_top_btn, R.id.ll_homepage_teach1, R.id.ll_homepage_teach2, R.id.ll_homepage_teach3 })
	public void mOnClick(View v)
	{
		switch (v.getId())
		{
		// 全部商品
			case R.id.rl_home_all:
				Intent intent = new Intent(this, ActPurchaseList.class);
				F.startActivity(this, intent);
				break;
			case R.id.rl_fabu_price_bill:
				// 如果没登陆，去登陆
				if (F.toLoginMust(this, F.getUserID(this)))
				{
					// toLoginMust returned true, so login is required first; the stored code makes
					// LoginBroadcastReceiver open the price-sheet screen once the login broadcast
					// arrives.
					mLoginRequestCode = Common.RESQUEST_CODE_BROADCAST_RECEVIE_MAIN_SELL;
				}
				else
				{
					intent = new Intent(this, ActPublishPriceSheet.class);
					// The login receiver passes the same extra, so both paths open the publish
					// screen the same way.
					intent.putExtra("goActPublishChoiceCategory", true);
					startActivity(intent);
				}
				break;
			case R.id.rl_fabu_buy_bill:
				if (F.toLoginMust(this, F.getUserID(this)))
				{
					mLoginRequestCode = Common.RESQUEST_CODE_BROADCAST_RECEVIE_MAIN_BUY;
				}
				else
				{
					intent = new Intent(this, ActBuyProduct.class);
					F.startActivity(this, intent);
				}
				break;
			case R.id.ll_home_gonhuo:
				// 供货列表
					intent = new Intent(this, ActFetchGoodsList.class);
					F.startActivity(this, intent);
				break;
			case R.id.rl_home_recommend:
				// 推荐产品列表
					intent = new Intent(this, ActPurchaseList.class);
					F.startActivity(this, intent);
				break;

			case R.id.act_home_title_head:
				if (F.toLoginMust(this, F.getUserID(this)))
				{
					// 跳转到登录
					mLoginRequestCode = Common.RESQUEST_CODE_BROADCAST_RECEVIE_MAIN_PERSON_CENTER;
				}
				else
				{
					intent = new Intent(this, ActMainMine.class);
					F.startActivity(this, intent);

				}
				break;
			case R.id.tv_home_search:
				intent = new Intent(this, ActSearchMainPage.class);
				startActivity(intent);
				break;
			case R.id.act_home_title_msg:
				// 需要登录才能查看消息
				if (F.toLoginMust(this, F.getUserID(this)))
				{
					// 登录后跳转到消息列表
					mLoginRequestCode = Common.RESQUEST_CODE_BROADCAST_RECEVIE_MAIN_MESSAGE;
				}
				else
				{
					intent = new Intent(this, ActMineMsg.class);
					F.startActivity(this, intent);
				}
				break;
			case R.id.act_home_top_btn:
				// Jumps to the top without animation.
				act_home_scroll.scrollTo(0, 0);
				break;
			case R.id.ll_homepage_teach1:
				// 第二个教程
				setTeachGo(2);
				break;
			case R.id.ll_homepage_teach2:
				// 第三个教程
				setTeachGo(3);
				break;
			case R.id.ll_homepage_teach3:
				// 关闭教程
				setTeachGo(0);
				// Persisting false means onCreate will not show the tutorial on later launches.
				new SettingManager(this).setFirstBootForMainPage(false);
				break;
			default:
				break;
		}
	}

	// 登录返回广播
	private LoginBroadcastReceiver mLoginBroadcastReceiver;

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Matches the registerReceiver in onCreate; skipping it would leak the receiver.
		unregisterReceiver(mLoginBroadcastReceiver);
	}

	// 记录登录后要跳转到哪个页面，0表示不跳转
	private int	mLoginRequestCode	= 0;

	// 登录返回广播
	private class LoginBroadcastReceiver extends BroadcastReceiver
	{
		/**
		 * Runs for every login broadcast, including logins not started here. When no code is
		 * pending, the switch matches nothing and only the counters are reset.
		 */
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals("loginActionBroadcast"))
			{
				switch (mLoginRequestCode)
				{
					case Common.RESQUEST_CODE_BROADCAST_RECEVIE_MAIN_SELL:
						Intent intentAct = new Intent(ActHomePage.this, ActPublishPriceSheet.class);
						intentAct.putExtra("goActPublishChoiceCategory", true);
						F.startActivity(ActHomePage.this, intentAct);
						break;
					case Common.RESQUEST_CODE_BROADCAST_RECEVIE_MAIN_BUY:
						intentAct = new Intent(ActHomePage.this, ActBuyProduct.class);
						F.startActivity(ActHomePage.this, intentAct);
						break;
					case Common.RESQUEST_CODE_BROADCAST_RECEVIE_MAIN_PERSON_CENTER:
						intentAct = new Intent(ActHomePage.this, ActMainMine.class);
						F.startActivity(ActHomePage.this, intentAct);
						break;
					case Common.RESQUEST_CODE_BROADCAST_RECEVIE_MAIN_MESSAGE:
						intentAct = new Intent(ActHomePage.this, ActMineMsg.class);
						F.startActivity(ActHomePage.this, intentAct);
						break;
				}
				// Cleared so a later login does not replay the same navigation.
				mLoginRequestCode = 0;

				// Set to 0 rather than 1. Trace: broadcast sets 0; on return from login, onResume
				// sees 0, sends nothing and moves to 1; the next resume sees 1, sends the request
				// and moves to 2.
				sumForIsLogin = 0;
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if (animationDrawable != null)
		{
			animationDrawable.start();
		}

		// Carousel auto-scroll runs only while the activity is in the foreground; onPause stops
		// it.
		viewPager.startAutoScroll();

		// 已登录时只在计数为1时请求是否显示订阅列表
		if (!F.getUserID(this).equals("0"))
		{
			try
			{
				// For a logged-in user, the first resume after launch sees count 1, sends the
				// request and moves to 2. Later resumes see 2, 3 and so on, and skip it.
				if (isShowSubscriptions && sumForIsLogin == 1)
				{
					getShowSubscriptionsFromNet();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// Incremented on every logged-in resume whatever the flag, so the count only returns
			// below 2 through the login broadcast.
			sumForIsLogin++;
		}

		try
		{
			// Home data is fetched on every resume, so returning from any screen reloads the
			// count, the list and the carousel.
			getHomePageDataFromNet();

			if (ScoreLoginManager.getInstance().isNeedRequest(this))
			{
				getUserInfoFromNet();
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// The message icon reflects the stored unread flag each time the screen returns.
		if (F.getMessageUnread(this))
		{
			act_home_title_msg.setBackgroundResource(R.drawable.message2x_un);
		}
		else
		{
			act_home_title_msg.setBackgroundResource(R.drawable.message2x);
		}

	}

	@Override
	protected void onPause()
	{
		super.onPause();

		if (animationDrawable != null)
		{
			animationDrawable.stop();
		}

		viewPager.stopAutoScroll();

	}

	public void getHomePageDataFromNet() throws Exception
	{
		// The plain payload carries only the user id. It is passed through encryptByAccessToken
		// with the access token and sent as the data parameter alongside the clear query values.
		String undes = String.format("userID=%s", F.getUserID(this));
		String indes = new DesUtil().encryptByAccessToken(undes, F.getAccessToken(this));

		Uri.Builder builder = Uri.parse("https://www.yarnmarket.example/webservice/".concat("initHomeViewData.php")).buildUpon();

		builder.appendQueryParameter("userID", F.getUserID(this));
		builder.appendQueryParameter("accessToken", F.getAccessToken(this));
		builder.appendQueryParameter("device_id", F.getDeviceID(this));
		builder.appendQueryParameter("data", indes);

		// 不记录带accessToken的完整地址
		CustomLog.debug("initHomeViewData.php", builder.build().getPath());
		// Volley delivers both listeners on the main thread, so they can update views directly.
		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), null, new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				stopProgress();
				prv.refreshComplete();

				JsonInitHomeViewData repData = new JsonInitHomeViewData(response);
				CustomLog.debug("initHomeViewData.php", response.toString());
				// Any other meta code leaves the current count, list and carousel untouched; only
				// the progress and refresh indicators are closed.
				if (repData.meta.code == 200)
				{
					if (beginScollNum)
					{
						startTimerTextView(repData.skuNum);
					}
					else
					{
						// Later loads set the count directly with two leading zeros; for example,
						// skuNum 123456 shows as 00123456.
						tv_act_homepage.setText(String.format("00%s", repData.skuNum + ""));
					}

					// Cleared before adding, so repeated resumes do not stack duplicate
					// recommendation rows.
					act_linear_homepage_addview.removeAllViews();
					// 添加推荐数据；
					for (JsonInitHomeViewData.Recommend rd : repData.recommendWTB)
					{
						ItemPurchaseHomePage item = new ItemPurchaseHomePage(ActHomePage.this);
						item.initHomeViewData(rd);

						act_linear_homepage_addview.addView(item);
					}

					// 初始化焦点图
					initAdvertFocusPicture(repData.isAdON, repData.ads);

					// Only a successful response ends the animated mode, so if the first load
					// fails, the next success still animates.
					beginScollNum = false;
				}

			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				stopProgress();
				prv.refreshComplete();
				// A failure shows the Volley error message as a toast, and the existing content
				// remains.
				ToastUtil.showText(ActHomePage.this, error.getMessage());

			}
		});
		// Uses a 5000 ms timeout with one retry. With backoff multiplier 1.0, Volley lengthens the
		// retry timeout to 5000 + 5000 * 1.0 = 10000 ms.
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 1, 1.0f));
		// Tagged so all of this screen's requests can be cancelled together by tag.
		jsonObjRequest.setTag(TAG_REQUEST);
		SingleRequestQueue.getRequestQueue(this).add(jsonObjRequest);

	}

	/**
	 * Called from onResume only when ScoreLoginManager reports a refresh is due. On success it
	 * records a new timestamp there, which the next isNeedRequest check can use.
	 */
	public void getUserInfoFromNet() throws Exception
	{
		String undes = String.format("userID=%s", F.getUserID(this));
		String indes = new DesUtil().encryptByAccessToken(undes, F.getAccessToken(this));

		Uri.Builder builder = Uri.parse("https://www.yarnmarket.example/webservice/".concat("initUserInfo.php")).buildUpon();

		builder.appendQueryParameter("userID", F.getUserID(this));
		builder.appendQueryParameter("accessToken", F.getAccessToken(this));
		builder.appendQueryParameter("data", indes);

		// 不记录带accessToken的完整地址
		CustomLog.debug("initUserInfo.php", builder.build().getPath());
		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), null, new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				stopProgress();

				JsonInitUserInfo repData = new JsonInitUserInfo(response);
				CustomLog.debug("initUserInfo.php", response.toString());
				if (repData.meta.code == 200)
				{
					// Stores the returned status in the static F field for other screens to read.
					F.status_company_info = repData.status;
					ScoreLoginManager.getInstance().setNewTimeStack(ActHomePage.this);

				}

			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				stopProgress();
				ToastUtil.showText(ActHomePage.this, error.getMessage());

			}
		});
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 1, 1.0f));
		jsonObjRequest.setTag(TAG_REQUEST);
		SingleRequestQueue.getRequestQueue(this).add(jsonObjRequest);

	}

	/**
	 * Decides whether to open the subscription recommendation screen. Code 1 opens it and clears
	 * the flag only in memory. Code 0 clears the flag and persists it. A non-200 meta clears it in
	 * memory, and a network error leaves it set.
	 */
	public void getShowSubscriptionsFromNet() throws Exception
	{
		// 判断 用户是否登录过
		if (!F.getUserID(this).equals("0"))
		{
			String undes = String.format("userID=%s", F.getUserID(this));
			String indes = new DesUtil().encryptByAccessToken(undes, F.getAccessToken(this));

			Uri.Builder builder = Uri.parse("https://www.yarnmarket.example/webservice/".concat("isShowSubscriptions.php")).buildUpon();

			builder.appendQueryParameter("userID", F.getUserID(this));
			builder.appendQueryParameter("accessToken", F.getAccessToken(this));
			builder.appendQueryParameter("data", indes);

			// 不记录带accessToken的完整地址
			CustomLog.debug("isShowSubscriptions.php", builder.build().getPath());
			JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), null, new Response.Listener<JSONObject>()
			{
				@Override
				public void onResponse(JSONObject response)
				{
					stopProgress();

					JsonShowSubscripte repData = new JsonShowSubscripte(response);
					CustomLog.debug("isShowSubscriptions.php", response.toString());
					if (repData.meta.code == 200)
					{
						// code==1 弹出订阅推荐
						if (repData.code == 1)
						{
							isShowSubscriptions = false;
							Intent intent = new Intent(ActHomePage.this, ActMineSubscriptRecommend.class);
							intent.putExtra("firstBoot", true);
							startActivity(intent);
						}
						else if (repData.code == 0)
						{
							// code==0 以后不再显示订阅列表
							isShowSubscriptions = false;
							new SettingManager(ActHomePage.this).setFirstSubscriptionList(isShowSubscriptions);
						}
					}
					else
					{
						isShowSubscriptions = false;
					}

				}
			}, new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError error)
				{
					stopProgress();
					ToastUtil.showText(ActHomePage.this, error.getMessage());

				}
			});
			jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 1, 1.0f));
			jsonObjRequest.setTag(TAG_REQUEST);
			SingleRequestQueue.getRequestQueue(this).add(jsonObjRequest);
		}

	}

	/**
	 * Resets the text to eight zeros, then NumberTimeTextViewUtils drives the view toward skuNum.
	 */
	public void startTimerTextView(long skuNum)
	{
		tv_act_homepage.setText("00000000");
		NumberTimeTextViewUtils timer = new NumberTimeTextViewUtils(tv_act_homepage, skuNum);
		timer.startTimer();

	}

	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy)
	{
		// Forwards the raw vertical offset in pixels; setTitleBarAlpha does the conversion.
		setTitleBarAlpha(y);

	}

	/**
	 * Changes visibility only on a transition, so repeated calls with the same value change
	 * nothing.
	 */
	public void setTopButtonShow(boolean isVisib)
	{
		if (act_home_top_btn.getVisibility() == View.VISIBLE)
		{
			if (!isVisib)
			{
				act_home_top_btn.setVisibility(View.GONE);
			}
		}
		else
		{
			if (isVisib)
			{
				act_home_top_btn.setVisibility(View.VISIBLE);
			}
		}

	}

	// 标题变透明设置;
	public void setTitleBarAlpha(int scrollY)
	{
		if (act_home_title_bar != null)
		{
			// Converts pixels to dip, scales by 1.5 and subtracts 100. The level stays 0 up to
			// about 66.7 dip and reaches 255 at about 236.7 dip; for example, 150 dip gives 150 *
			// 1.5 - 100 = 125.
			int dpy = (int) (PxUtil.px2dip(ActHomePage.this, scrollY) * 1.5 - 100);
			Drawable background = act_home_title_bar.getBackground();
			// At 255 or more, the bar gets the top level and the search box switches to the white
			// background, grey text and selected state.
			if (dpy >= 255)
			{
				// 标题栏不透明
				background.setLevel(255);
				// 设置搜索
				setSearchBackground(tv_home_search, "#ffffff");
				tv_home_search.setTextColor(Color.parseColor("#999999"));
				tv_home_search.setSelected(true);

			}
			else if (dpy > 0)
			{
				// Between 1 and 254 only the bar level changes, and the search box keeps whichever
				// style it last had.
				background.setLevel(dpy);
			}
			else
			{
				// At zero or below, the bar returns to level 0 and the search box returns to its
				// starting style.
				background.setLevel(0);
				// 设置搜索
				setSearchBackground(tv_home_search, "#71ffffff");
				tv_home_search.setTextColor(Color.parseColor("#ffffff"));
				tv_home_search.setSelected(false);
			}
		}
	}

	public void setSearchBackground(TextView tv, String color)
	{
		// The view's background must be a GradientDrawable or the cast throws; the color is set on
		// that drawable in place.
		GradientDrawable myGrad = (GradientDrawable) tv.getBackground();
		myGrad.setColor(Color.parseColor(color));
		myGrad.setStroke(0, Color.parseColor("#ffffff"));
	}

	/**
	 * Process-wide flag for the double-back exit; because it is static, it outlives any single
	 * instance of this activity.
	 */
	public static class ExitHelp
	{
		public static Boolean	isExit	= false;

		public static void setExit(boolean isexit)
		{
			isExit = isexit;
		}

		public static boolean getExit()
		{
			return isExit;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean isDone = false;
		// Back is always consumed here and routed to close(); other keys return false without
		// calling the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			isDone = true;
			close();
		}
		return isDone;
	}

	public void close()
	{
		// The first press arms the flag, shows the hint and schedules a disarm after 2000 ms on
		// the Timer's thread; a second press inside that window takes the else branch.
		if (!ExitHelp.getExit())
		{
			ExitHelp.setExit(true);
			TimerTask task = new TimerTask()
			{
				public void run()
				{
					ExitHelp.setExit(false);
				}
			};
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			Timer timer = new Timer();
			timer.schedule(task, 2000);
		}
		else
		{
			// On the second press it clears the crop helper's cache, stops the location service
			// started in onCreate, reports process end to analytics, then hands off to
			// ExitManager.exit.
			CropHelper.clearCacheDir();
			Intent intent = new Intent();
			intent.setClass(this, LocationSvc.class);
			stopService(intent);

			// 友盟统计下线
			MobclickAgent.onKillProcess(this);

			ExitManager.getInstance().exit();
		}

	}

	// 初始化焦点图 @int isON是否打开广告、 @ads 广告列表
	public void initAdvertFocusPicture(int isON, ArrayList<JsonInitHomeViewData.Ad> ads)
	{
		List<String> imageSrcList = new ArrayList<String>();

		// When isON is 1 and the list is non-empty, remote banners are shown. When isON is 1 and
		// the list is null or empty, the previous adapter and mads stay. Any other value shows two
		// bundled images and clears mads.
		if (isON == 1)
		{
			if (ads != null && ads.size() != 0)
			{
				// mads keeps the same order as imageSrcList, so pager positions line up in
				// onItemSelectPosition.
				mads = ads;
				for (JsonInitHomeViewData.Ad ad : ads)
				{
					imageSrcList.add(ad.imgURL);
				}

				// 图片类型地址
				viewPager.setAdapter(new ImagePagesAdapter(this, imageSrcList, this, imageLoader));
			}
		}
		else
		{
			mads = null;

			List<Integer> imageres = new ArrayList<Integer>();
			imageres.add(R.drawable.home_page_focus_one);
			imageres.add(R.drawable.home_page_focus_two);

			//本地图片
			viewPager.setAdapter(new ImagePagesAdapter(this, imageres, this));
		}

		// Everything from here runs on every call, including the isON 1 empty case, so the
		// indicator is rebound to whatever adapter the pager already holds.
		indicator.setViewPager(viewPager);

		// Auto-scroll interval of 3000 ms between pages.
		viewPager.setInterval(3000);

		viewPager.setSlideBorderMode(0);

		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageScrollStateChanged(int arg0)
			{

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{

			}

			@Override
			public void onPageSelected(int arg0)
			{
			}

		});

		// 下拉刷新与viewpage滑动冲突
		viewPager.setOnScrollViewTouch(new AutoScrollViewPager.OnScrollViewTouch()
		{
			@Override
			public void onAutoScrollState(boolean isStart)
			{
				// 停止viewpager上下拉
				if (isStart)
				{
					// Pull-to-reload is allowed when the pager reports true and blocked when it
					// reports false.
					prv.setScrollAble(true);
				}
				else
				{
					prv.setScrollAble(false);
				}

			}
		});
	}

	@Override
	public void onItemSelectPosition(int position)
	{
		// Null while bundled images are shown, so taps on them do nothing.
		if (mads != null)
		{
			// position indexes mads directly, which works because the adapter was built from the
			// same list in the same order.
			String url = mads.get(position).linkURL;
			// Ads without a link open nothing.
			if (!F.isEmpty(url))
			{
				Intent intent = new Intent(this, ActHomePageFocusWeb.class);
				intent.putExtra("name", mads.get(position).title);
				intent.putExtra("url", mads.get(position).linkURL);
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only the confirm-price request is handled; on RESULT_OK a success dialog is shown, and
		// every other code is ignored.
		switch (requestCode)
		{
			case Common.RESQUEST_CODE_BUY_CONFIRM_PRICE:
				if (resultCode == RESULT_OK)
				{
					DialogManager.getToastShowDialog(this, F.getToastShowDialogMsg("报价成功"), null).show();

				}
				break;
		}
	}

	public void startUmengPush()
	{
		// Configures and enables the push agent, then registers the user alias through
		// F.AddAliasTask.
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.setNotificationPlaySound(1);
		mPushAgent.setDisplayNotificationNumber(0);
		mPushAgent.enable();

		// 友盟推送设置别名
		F.AddAliasTask(this);
	}

	/**
	 * Lets other code switch the message icon to unread without waiting for the next onResume.
	 */
	public void setMessageUnread()
	{
		act_home_title_msg.setBackgroundResource(R.drawable.message2x_un);
	}

	/**
	 * 设置教程 1，2，3;
	 * 
	 * @param type
	 */
	public void setTeachGo(int type)
	{
		// Types 1 to 3 show exactly one overlay; 0 and any other value hide all three.
		switch (type)
		{
			case 0:
				ll_homepage_teach1.setVisibility(View.GONE);
				ll_homepage_teach2.setVisibility(View.GONE);
				ll_homepage_teach3.setVisibility(View.GONE);
				break;
			case 1:
				ll_homepage_teach1.setVisibility(View.VISIBLE);
				ll_homepage_teach2.setVisibility(View.GONE);
				ll_homepage_teach3.setVisibility(View.GONE);
				break;
			case 2:
				ll_homepage_teach1.setVisibility(View.GONE);
				ll_homepage_teach2.setVisibility(View.VISIBLE);
				ll_homepage_teach3.setVisibility(View.GONE);
				break;
			case 3:
				ll_homepage_teach1.setVisibility(View.GONE);
				ll_homepage_teach2.setVisibility(View.GONE);
				ll_homepage_teach3.setVisibility(View.VISIBLE);
				break;
			default:
				ll_homepage_teach1.setVisibility(View.GONE);
				ll_homepage_teach2.setVisibility(View.GONE);
				ll_homepage_teach3.setVisibility(View.GONE);
				break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		// New intents delivered to an existing instance get the same extras handling as the launch
		// intent in onCreate.
		disposeIntentParams(intent);
	}

	/**
	 * 处理传递参数
	 * 
	 * @param intent
	 */
	public void disposeIntentParams(Intent intent)
	{
		// action starts as null, so when no action_name extra exists, the F.isEmpty check below
		// skips the navigation.
		String linkType = "";
		String linkID = "";
		String action = null;

		if (intent != null)
		{
			Bundle bun = intent.getExtras();
			if (bun != null)
			{
				Set<String> keySet = bun.keySet();
				// Each recognised key is read with getString, which yields null if the stored
				// value is not a String.
				for (String key : keySet)
				{
					if (key.equals("linkType"))
					{
						linkType = bun.getString(key);

					}
					else if (key.equals("linkID"))
					{
						linkID = bun.getString(key);

					}
					else if (key.equals("action_name"))
					{
						action = bun.getString(key);

					}

				}
			}

		}

		if (!F.isEmpty(action))
		{
			// Only subscribeWtb is acted on; it opens the personal centre with the
			// ActMineSubscriptMain extra set to true.
			if (action.equals("subscribeWtb"))
			{
				// 跳转到个人中心->订阅
					Intent intentt = new Intent(this, ActMainMine.class);
					intentt.putExtra("ActMineSubscriptMain", true);
					F.startActivity(this, intentt);

			}
		}
	}

}
