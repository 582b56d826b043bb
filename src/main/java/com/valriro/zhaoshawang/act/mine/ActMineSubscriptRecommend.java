/*
 * Lets the user pick sub-items under a fixed set of categories and submits those picks to the
 * server as a subscription. On creation the screen downloads the category tree. Each category
 * button opens ActMineSubscriptCategory with that category's data, using the category id as the
 * request code. The returned SubscripeBean is kept as the tag of the matching *_state TextView,
 * and the button's selected flag is set to match. On submit, the tags are gathered, turned into a
 * JSON string and posted. On success the screen finishes with RESULT_OK.
 */
package com.valriro.zhaoshawang.act.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valriro.zhaoshawang.BaseActivity;
import com.valriro.zhaoshawang.F;
import com.valriro.zhaoshawang.R;
import com.valriro.zhaoshawang.http.NormalPostRequest;
import com.valriro.zhaoshawang.http.SingleRequestQueue;
import com.valriro.zhaoshawang.http.bean.SubscripeBean;
import com.valriro.zhaoshawang.http.json.JsonFetchIndustryCategory;
import com.valriro.zhaoshawang.http.json.JsonResult;
import com.valriro.zhaoshawang.utils.CustomLog;
import com.valriro.zhaoshawang.utils.SettingManager;
import com.valriro.zhaoshawang.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActMineSubscriptRecommend extends BaseActivity {

	@Override
	public String getUMengNameForAnalyzePage() {
		return "实单求购订阅";
	}

	/**
	 * Each category button below has a *_state partner. The partner shows the chosen summary text
	 * and holds the chosen SubscripeBean in its tag, which is what gets submitted.
	 */
	@ViewInject(R.id.tv_mine_script_cunmian)
	private TextView tv_mine_script_cunmian;

	@ViewInject(R.id.tv_mine_script_huaxian)
	private TextView tv_mine_script_huaxian;

	@ViewInject(R.id.tv_mine_script_mashi)
	private TextView tv_mine_script_mashi;

	@ViewInject(R.id.tv_mine_script_hunfan)
	private TextView tv_mine_script_hunfan;

	@ViewInject(R.id.tv_mine_script_gongneng)
	private TextView tv_mine_script_gongneng;

	@ViewInject(R.id.tv_mine_script_xianwei)
	private TextView tv_mine_script_xianwei;

	@ViewInject(R.id.tv_mine_script_shefang)
	private TextView tv_mine_script_shefang;

	@ViewInject(R.id.tv_mine_script_tezhong)
	private TextView tv_mine_script_tezhong;

	@ViewInject(R.id.tv_mine_script_cunmian_state)
	private TextView tv_mine_script_cunmian_state;

	@ViewInject(R.id.tv_mine_script_huaxian_state)
	private TextView tv_mine_script_huaxian_state;

	@ViewInject(R.id.tv_mine_script_mashi_state)
	private TextView tv_mine_script_mashi_state;

	@ViewInject(R.id.tv_mine_script_hunfan_state)
	private TextView tv_mine_script_hunfan_state;

	@ViewInject(R.id.tv_mine_script_gongneng_state)
	private TextView tv_mine_script_gongneng_state;

	@ViewInject(R.id.tv_mine_script_xianwei_state)
	private TextView tv_mine_script_xianwei_state;

	@ViewInject(R.id.tv_mine_script_shefang_state)
	private TextView tv_mine_script_shefang_state;

	@ViewInject(R.id.tv_mine_script_tezhong_state)
	private TextView tv_mine_script_tezhong_state;

	@ViewInject(R.id.tv_mine_subscript_submit)
	private TextView tv_mine_subscript_submit;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setContentView(R.layout.act_mine_subscript_recommend);
		ViewUtils.inject(this);
		// Blank the state labels so that no category appears chosen until a result comes back from
		// the chooser; their tags start out null.
		tv_mine_script_cunmian_state.setText("");
		tv_mine_script_huaxian_state.setText("");
		tv_mine_script_mashi_state.setText("");
		tv_mine_script_hunfan_state.setText("");
		tv_mine_script_gongneng_state.setText("");
		tv_mine_script_xianwei_state.setText("");
		tv_mine_script_shefang_state.setText("");
		tv_mine_script_tezhong_state.setText("");
		// Clears the first-subscription flag as soon as the screen opens, whether or not anything
		// is submitted later.
		new SettingManager(this).setFirstSubscriptionList(false);
		// Category clicks do nothing until this request succeeds, because getCategoryByID returns
		// null before then.
		getChoiceCategoryFromNet();

	}

	/**
	 * With enable true, sets FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS. With false, clears both:
	 * the first by masking it out of the attributes and the second through clearFlags.
	 */
	private void full(boolean enable) {
		if (enable) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(lp);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			WindowManager.LayoutParams attr = getWindow().getAttributes();
			attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attr);
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	/**
	 * The request code passed for each category equals the category id looked up. The same code
	 * comes back in onActivityResult, which writes it into the bean's id, so code and id must stay
	 * equal. Note that tezhong uses 18 and shefang uses 19.
	 */
	@OnClick({ R.id.tv_mine_script_cunmian, R.id.tv_mine_script_huaxian,
			R.id.tv_mine_script_hunfan, R.id.tv_mine_script_xianwei,
			R.id.tv_mine_script_mashi, R.id.tv_mine_script_gongneng,
			R.id.tv_mine_script_shefang, R.id.tv_mine_script_tezhong,
			R.id.tv_mine_subscript_submit, R.id.tv_mine_script_close })
	public void mOnClick(View view) {
		switch (view.getId()) {

		case R.id.tv_mine_script_close:
			finish();
			break;
		case R.id.tv_mine_script_cunmian:
			// A null tag means nothing is chosen yet, so the chooser opens with no preselection.
			// Otherwise the stored bean is passed so the chooser can show the current picks.
			if (tv_mine_script_cunmian_state.getTag() == null) {
				startSelectCategory(11, getCategoryByID("11"), null);
			} else {
				SubscripeBean sub = (SubscripeBean) tv_mine_script_cunmian_state
						.getTag();
				startSelectCategory(11, getCategoryByID("11"), sub);
			}
			break;
		case R.id.tv_mine_script_huaxian:
			if (tv_mine_script_huaxian_state.getTag() == null) {
				startSelectCategory(12, getCategoryByID("12"), null);
			} else {
				SubscripeBean sub = (SubscripeBean) tv_mine_script_huaxian_state
						.getTag();
				startSelectCategory(12, getCategoryByID("12"), sub);
			}
			break;
		case R.id.tv_mine_script_mashi:
			if (tv_mine_script_mashi_state.getTag() == null) {
				startSelectCategory(13, getCategoryByID("13"), null);
			} else {
				SubscripeBean sub = (SubscripeBean) tv_mine_script_mashi_state
						.getTag();
				startSelectCategory(13, getCategoryByID("13"), sub);
			}
			break;
		case R.id.tv_mine_script_hunfan:
			if (tv_mine_script_hunfan_state.getTag() == null) {
				startSelectCategory(15, getCategoryByID("15"), null);
			} else {
				SubscripeBean sub = (SubscripeBean) tv_mine_script_hunfan_state
						.getTag();
				startSelectCategory(15, getCategoryByID("15"), sub);
			}
			break;
		case R.id.tv_mine_script_gongneng:
			if (tv_mine_script_gongneng_state.getTag() == null) {
				startSelectCategory(16, getCategoryByID("16"), null);
			} else {
				SubscripeBean sub = (SubscripeBean) tv_mine_script_gongneng_state
						.getTag();
				startSelectCategory(16, getCategoryByID("16"), sub);
			}
			break;
		case R.id.tv_mine_script_xianwei:
			if (tv_mine_script_xianwei_state.getTag() == null) {
				startSelectCategory(17, getCategoryByID("17"), null);
			} else {
				SubscripeBean sub = (SubscripeBean) tv_mine_script_xianwei_state
						.getTag();
				startSelectCategory(17, getCategoryByID("17"), sub);
			}
			break;
		case R.id.tv_mine_script_shefang:
			if (tv_mine_script_shefang_state.getTag() == null) {
				startSelectCategory(19, getCategoryByID("19"), null);
			} else {
				SubscripeBean sub = (SubscripeBean) tv_mine_script_shefang_state
						.getTag();
				startSelectCategory(19, getCategoryByID("19"), sub);
			}
			break;
		case R.id.tv_mine_script_tezhong:
			if (tv_mine_script_tezhong_state.getTag() == null) {
				startSelectCategory(18, getCategoryByID("18"), null);
			} else {
				SubscripeBean sub = (SubscripeBean) tv_mine_script_tezhong_state
						.getTag();
				startSelectCategory(18, getCategoryByID("18"), sub);
			}
			break;
		// The submit button is also made unclickable in onResume while nothing is selected.
		// postSubscripeWTBFromNet still checks for an empty list on its own.
		case R.id.tv_mine_subscript_submit:
			postSubscripeWTBFromNet();
			break;
		default:
			break;
		}
	}

	/**
	 * Silently does nothing when data is null, that is, before the category list has loaded or
	 * when the id is not in it. The chooser sends its result back through onActivityResult under
	 * requestCode.
	 */
	public void startSelectCategory(int requestCode,
			JsonFetchIndustryCategory.Data data, SubscripeBean keysub) {
		if (data != null) {
			Intent intent = new Intent(this, ActMineSubscriptCategory.class);
			intent.putExtra("categoryDatas", data);
			if (keysub != null) {
				intent.putExtra("categoryDatas_Selected", keysub);
			}
			startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * Linear scan over the downloaded categories, comparing ids as strings. Returns the first
	 * match, or null when nothing matches or nothing has loaded yet.
	 */
	public JsonFetchIndustryCategory.Data getCategoryByID(String id) {
		if (mJsonFetchIndustryCategory != null) {
			for (JsonFetchIndustryCategory.Data data : mJsonFetchIndustryCategory.datas) {
				if (data.id.equals(id)) {
					return data;
				}
			}
		}
		return null;
	}

	{ TAG_REQUEST = "ActMineSubscriptRecommend"; }
	/**
	 * Set only by a response with meta code 200. It stays null after a failed or non-200 fetch,
	 * which leaves every category button inert.
	 */
	private JsonFetchIndustryCategory mJsonFetchIndustryCategory;

	/**
	 * Unauthenticated GET with no parameters. A non-200 meta code is ignored without any message,
	 * while a transport error shows the Volley error message as a toast.
	 */
	public void getChoiceCategoryFromNet() {
		Uri.Builder builder = Uri.parse(
				"https://www.yarn-trade.example/webservice/" + "fetchIndustryCategory.php").buildUpon();
		CustomLog.debug("fetchIndustryCategory.php", builder.toString());
		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(
				Request.Method.GET, builder.toString(), null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						stopProgress();
						JsonFetchIndustryCategory repData = new JsonFetchIndustryCategory(
								response);
						CustomLog.debug("fetchIndustryCategory.php",
								response.toString());
						if (repData.meta.code == 200) {
							disposeMessage(repData);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						stopProgress();
						ToastUtil.showText(ActMineSubscriptRecommend.this,
								error.getMessage());
					}
				});
		// 5000 ms initial timeout. With a backoff multiplier of 1.0, Volley doubles the timeout on
		// each retry, so one retry waits 10000 ms.
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
		// The tag marks this request in the shared queue so it can be cancelled by tag together
		// with the submit request.
		jsonObjRequest.setTag(TAG_REQUEST);
		// 添加到请求队列中
		SingleRequestQueue.getRequestQueue(ActMineSubscriptRecommend.this).add(
				jsonObjRequest);
	}

	/**
	 * Replaces any earlier category list wholesale; beans already stored in the state tags are not
	 * touched.
	 */
	private void disposeMessage(JsonFetchIndustryCategory repData) {
		/* 保存获取到的行业品类数据 */
		mJsonFetchIndustryCategory = repData;
	}

	/**
	 * Android delivers onActivityResult before onResume when the chooser returns, so the submit
	 * button's state here already reflects the latest pick.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		CustomLog.debug("ActMineSubscriptRecommend",
				"onResume");
		tv_mine_subscript_submit.setSelected(hasSelect());
		tv_mine_subscript_submit.setClickable(hasSelect());
	}

	/**
	 * Reads the buttons' selected flags rather than the tags. This stays in step with
	 * getSubscripeBeanList because onActivityResult always updates a flag and its tag together.
	 */
	public boolean hasSelect() {
		return tv_mine_script_cunmian.isSelected()
				|| tv_mine_script_huaxian.isSelected()
				|| tv_mine_script_mashi.isSelected()
				|| tv_mine_script_hunfan.isSelected()
				|| tv_mine_script_gongneng.isSelected()
				|| tv_mine_script_xianwei.isSelected()
				|| tv_mine_script_shefang.isSelected()
				|| tv_mine_script_tezhong.isSelected();
	}

	/**
	 * Collects beans in a fixed order (cunmian, huaxian, mashi, hunfan, gongneng, xianwei,
	 * shefang, tezhong), skipping null tags. Returns an empty list when nothing is chosen.
	 */
	public List<SubscripeBean> getSubscripeBeanList() {
		List<SubscripeBean> subs = new ArrayList<SubscripeBean>();
		if (tv_mine_script_cunmian_state.getTag() != null) {
			subs.add((SubscripeBean) tv_mine_script_cunmian_state.getTag());
		}
		if (tv_mine_script_huaxian_state.getTag() != null) {
			subs.add((SubscripeBean) tv_mine_script_huaxian_state.getTag());
		}
		if (tv_mine_script_mashi_state.getTag() != null) {
			subs.add((SubscripeBean) tv_mine_script_mashi_state.getTag());
		}
		if (tv_mine_script_hunfan_state.getTag() != null) {
			subs.add((SubscripeBean) tv_mine_script_hunfan_state.getTag());
		}
		if (tv_mine_script_gongneng_state.getTag() != null) {
			subs.add((SubscripeBean) tv_mine_script_gongneng_state.getTag());
		}
		if (tv_mine_script_xianwei_state.getTag() != null) {
			subs.add((SubscripeBean) tv_mine_script_xianwei_state.getTag());
		}
		if (tv_mine_script_shefang_state.getTag() != null) {
			subs.add((SubscripeBean) tv_mine_script_shefang_state.getTag());
		}
		if (tv_mine_script_tezhong_state.getTag() != null) {
			subs.add((SubscripeBean) tv_mine_script_tezhong_state.getTag());
		}
		return subs;
	}

	// 根据列表获取到Json
	public String convertJson(List<SubscripeBean> listsubs) {
		// Each bean becomes an object whose categoryid is the bean id and whose industryids are
		// its child ids joined by commas. For example, id "12" with children 3 and 7 yields
		// {"categoryid":"12","industryids":"3,7"}.
		JSONArray jsonarr = new JSONArray();
		try {
			for (SubscripeBean sub : listsubs) {
				JSONObject jb = new JSONObject();
				jb.put("categoryid", sub.id);
				StringBuffer sb = new StringBuffer();
				for (JsonFetchIndustryCategory.Child child : sub.childs) {
					sb.append(child.id).append(",");
				}
				// Removes the trailing comma. Every bean here has at least one child, because
				// onActivityResult clears the tag instead of storing a bean with an empty child
				// list, so there is always a character to delete.
				sb.deleteCharAt(sb.length() - 1);
				jb.put("industryids", sb.toString());
				jsonarr.put(jb);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CustomLog.debug("convertJson", jsonarr.toString());
		return jsonarr.toString();
	}

	public void postSubscripeWTBFromNet() {
		List<SubscripeBean> listsubs = getSubscripeBeanList();
		// With nothing chosen, only a toast is shown and no request is made.
		if (listsubs.size() == 0) {
			ToastUtil.showText(this, "您还未订阅相关的品类");
		} else {
			showProgress("找纱君正在为您生成专属实单求购");
			Uri.Builder builder = Uri
					.parse("https://www.yarn-trade.example/webservice/" + "subscripeWTB.php").buildUpon();
			// userID and accessToken travel in the query string. userID is repeated in the POST
			// body alongside subJSON, while the token is sent only in the query.
			builder.appendQueryParameter("userID", F.getUserID(this));
			builder.appendQueryParameter("accessToken", F.getAccessToken(this));
			CustomLog.debug("subscripeWTB.php", "https://www.yarn-trade.example/webservice/"
					+ "subscripeWTB.php");
			Map<String, String> params = new HashMap<String, String>();
			params.put("userID", F.getUserID(this));
			params.put("subJSON", convertJson(listsubs));
			NormalPostRequest jsonRequest = new NormalPostRequest(
					builder.toString(),
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							stopProgress();
							JsonResult repData = new JsonResult(response);
							CustomLog.debug("subscripeWTB.php",
									response.toString());
							// The server's description is toasted for every response, whether it
							// reports success or not.
							ToastUtil.showText(ActMineSubscriptRecommend.this,
									repData.meta.desc);
							// On any code other than 200 the screen stays open with its selections
							// intact, so the user can retry.
							if (repData.meta.code == 200) {
								// The main screen is started only when this screen was launched
								// with firstBoot set to true. The flag on the new intent tells
								// ActMainMine to open on its subscription view.
								if (getIntent().getBooleanExtra("firstBoot",
										false)) {
									Intent intent = new Intent(
											ActMineSubscriptRecommend.this,
											ActMainMine.class);
									intent.putExtra("ActMineSubscriptMain", true);
									F.startActivity(
											ActMineSubscriptRecommend.this,
											intent);
								}
								// RESULT_OK is returned to whichever screen started this one for a
								// result, and it is set whether or not the firstBoot path ran.
								setResult(Activity.RESULT_OK);
								ActMineSubscriptRecommend.this.finish();
							}

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							stopProgress();
							ToastUtil.showText(ActMineSubscriptRecommend.this,
									error.getMessage());
						}
					}, params);

			// Same timing as the category fetch: 5000 ms first, doubling on each retry.
			jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
					DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
			jsonRequest.setTag(TAG_REQUEST);
			CustomLog.debug("subscripeWTB.php" + "[post]", "https://www.yarn-trade.example/webservice/"
					+ "subscripeWTB.php");
			CustomLog.debug("subscripeWTB.php", params.toString());
			SingleRequestQueue.getRequestQueue(ActMineSubscriptRecommend.this)
					.add(jsonRequest);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CustomLog.debug("ActMineSubscriptRecommend",
				"onActivityResult");
		switch (requestCode) {
		case 11:
			if (resultCode == Activity.RESULT_OK && data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					SubscripeBean ssb = (SubscripeBean) bundle
							.getSerializable("DataHasSelected");
					if (ssb != null) {
						// A bean with null childs is ignored entirely, so the earlier selection
						// survives. An empty childs list counts as clearing the category.
						if (ssb.childs != null) {
							// The id is overwritten with the request code because convertJson
							// sends sub.id as categoryid; whatever id the chooser put on the bean
							// is discarded.
							ssb.id = "11";
							if (ssb.childs.size() == 0) {
								tv_mine_script_cunmian.setSelected(false);
								tv_mine_script_cunmian_state.setText("");
								tv_mine_script_cunmian_state.setTag(null);
							} else {
								// The flag and the tag are set together so that hasSelect and
								// getSubscripeBeanList agree. The label shows the bean's name in
								// the "已选:%s" format.
								tv_mine_script_cunmian.setSelected(true);
								tv_mine_script_cunmian_state.setText(String
										.format("已选:%s", ssb.name));
								tv_mine_script_cunmian_state.setTag(ssb);
							}
						}
					}
				}
			}
			break;
		case 12:
			if (resultCode == Activity.RESULT_OK && data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					SubscripeBean ssb = (SubscripeBean) bundle
							.getSerializable("DataHasSelected");
					if (ssb != null) {
						if (ssb.childs != null) {
							ssb.id = "12";
							if (ssb.childs.size() == 0) {
								tv_mine_script_huaxian.setSelected(false);
								tv_mine_script_huaxian_state.setText("");
								tv_mine_script_huaxian_state.setTag(null);
							} else {
								tv_mine_script_huaxian.setSelected(true);
								tv_mine_script_huaxian_state.setText(String
										.format("已选:%s", ssb.name));
								tv_mine_script_huaxian_state.setTag(ssb);
							}
						}
					}
				}
			}
			break;
		case 13:
			if (resultCode == Activity.RESULT_OK && data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					SubscripeBean ssb = (SubscripeBean) bundle
							.getSerializable("DataHasSelected");
					if (ssb != null) {
						if (ssb.childs != null) {
							ssb.id = "13";
							if (ssb.childs.size() == 0) {
								tv_mine_script_mashi.setSelected(false);
								tv_mine_script_mashi_state.setText("");
								tv_mine_script_mashi_state.setTag(null);
							} else {
								tv_mine_script_mashi.setSelected(true);
								tv_mine_script_mashi_state.setText(String
										.format("已选:%s", ssb.name));
								tv_mine_script_mashi_state.setTag(ssb);
							}
						}
					}
				}
			}
			break;
		case 15:
			if (resultCode == Activity.RESULT_OK && data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					SubscripeBean ssb = (SubscripeBean) bundle
							.getSerializable("DataHasSelected");
					if (ssb != null) {
						if (ssb.childs != null) {
							ssb.id = "15";
							if (ssb.childs.size() == 0) {
								tv_mine_script_hunfan.setSelected(false);
								tv_mine_script_hunfan_state.setText("");
								tv_mine_script_hunfan_state.setTag(null);
							} else {
								tv_mine_script_hunfan.setSelected(true);
								tv_mine_script_hunfan_state.setText(String
										.format("已选:%s", ssb.name));
								tv_mine_script_hunfan_state.setTag(ssb);
							}
						}
					}
				}
			}
			break;
		case 16:
			if (resultCode == Activity.RESULT_OK && data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					SubscripeBean ssb = (SubscripeBean) bundle
							.getSerializable("DataHasSelected");
					if (ssb != null) {
						if (ssb.childs != null) {
							ssb.id = "16";
							if (ssb.childs.size() == 0) {
								tv_mine_script_gongneng.setSelected(false);
								tv_mine_script_gongneng_state.setText("");
								tv_mine_script_gongneng_state.setTag(null);
							} else {
								tv_mine_script_gongneng.setSelected(true);
								tv_mine_script_gongneng_state.setText(String
										.format("已选:%s", ssb.name));
								tv_mine_script_gongneng_state.setTag(ssb);
							}
						}
					}
				}
			}
			break;
		case 17:
			if (resultCode == Activity.RESULT_OK && data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					SubscripeBean ssb = (SubscripeBean) bundle
							.getSerializable("DataHasSelected");
					if (ssb != null) {
						if (ssb.childs != null) {
							ssb.id = "17";
							if (ssb.childs.size() == 0) {
								tv_mine_script_xianwei.setSelected(false);
								tv_mine_script_xianwei_state.setText("");
								tv_mine_script_xianwei_state.setTag(null);
							} else {
								tv_mine_script_xianwei.setSelected(true);
								tv_mine_script_xianwei_state.setText(String
										.format("已选:%s", ssb.name));
								tv_mine_script_xianwei_state.setTag(ssb);
							}
						}
					}
				}
			}
			break;
		case 18:
			if (resultCode == Activity.RESULT_OK && data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					SubscripeBean ssb = (SubscripeBean) bundle
							.getSerializable("DataHasSelected");
					if (ssb != null) {
						if (ssb.childs != null) {
							ssb.id = "18";
							if (ssb.childs.size() == 0) {
								tv_mine_script_tezhong.setSelected(false);
								tv_mine_script_tezhong_state.setText("");
								tv_mine_script_tezhong_state.setTag(null);
							} else {
								tv_mine_script_tezhong.setSelected(true);
								tv_mine_script_tezhong_state.setText(String
										.format("已选:%s", ssb.name));
								tv_mine_script_tezhong_state.setTag(ssb);
							}
						}
					}
				}
			}
			break;
		case 19:
			if (resultCode == Activity.RESULT_OK && data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					SubscripeBean ssb = (SubscripeBean) bundle
							.getSerializable("DataHasSelected");
					if (ssb != null) {
						if (ssb.childs != null) {
							ssb.id = "19";
							if (ssb.childs.size() == 0) {
								tv_mine_script_shefang.setSelected(false);
								tv_mine_script_shefang_state.setText("");
								tv_mine_script_shefang_state.setTag(null);
							} else {
								tv_mine_script_shefang.setSelected(true);
								tv_mine_script_shefang_state.setText(String
										.format("已选:%s", ssb.name));
								tv_mine_script_shefang_state.setTag(ssb);
							}
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}

}
