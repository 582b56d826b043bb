/*
 * Edits the user's whole set of category subscriptions and saves it when the screen is left.
 * onCreate takes the current subscriptions from the "mySubscriptions" extra, snapshots their
 * industry ids, and requests the full category tree. When that arrives, getDataForSubscripeBean
 * lists subscribed categories first and appends the rest with no children, and initDataView
 * renders one ItemMineSubscriptEditCategory per bean. Row edits come back through onActivityResult
 * and setOnCategroyDelete, which reorder the beans and rebuild all rows. Back from the title or
 * the key goes through close, which posts the selection only when hasChanged finds a difference
 * from the snapshot.
 */
package com.valriro.zhaoshawang.act.mine;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.net.Uri.Builder;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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
import com.valriro.zhaoshawang.http.json.JsonFetchIndustryCategory.Child;
import com.valriro.zhaoshawang.http.json.JsonFetchIndustryCategory.Data;
import com.valriro.zhaoshawang.http.json.JsonFetchMySubscriptions;
import com.valriro.zhaoshawang.http.json.JsonResult;
import com.valriro.zhaoshawang.utils.CustomLog;
import com.valriro.zhaoshawang.utils.ToastUtil;
import com.valriro.zhaoshawang.widget.ItemMineSubscriptEditCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订阅类别界面
 *
 */
public class ActMineSubscriptEditCategory extends BaseActivity {

	@ViewInject(R.id.tv_custom_title_name)//标题
	private TextView title;
	@ViewInject(R.id.ll_mine_subscript_content)//内容
	private LinearLayout ll_mine_subscript_content;
	@ViewInject(R.id.sv_mine_subscript)//内容
	private ScrollView sv_mine_subscript;
	
	private Dialog phoneDialog;
	private JsonFetchMySubscriptions mJsonFetchMySubscriptions;
	/**
	 * Set only after a successful fetch; getAllCategoryByID reads it, so rows can only be built
	 * once it is assigned.
	 */
	private JsonFetchIndustryCategory mJsonFetchIndustryCategory;
	
	/**
	 * Snapshot of the ids subscribed on entry, as a comma-terminated string for ",id," matching
	 * and as a list whose size hasChanged compares against.
	 */
	private String orginHasSelectKeys = "";
	private ArrayList<String> orginHasSelectKeysList = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.act_mine_subscript_edit_category);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_custom_valriro);
        ViewUtils.inject(this);
        
        
        
        //标题
        title.setText("已订阅品类");
        
        // The extra must be present, since its datas are iterated right away.
        mJsonFetchMySubscriptions = (JsonFetchMySubscriptions) getIntent().getSerializableExtra("mySubscriptions");
        //从上个界面传过来的已经订阅的，用于最终比较
        StringBuffer sb = new StringBuffer();
        for (JsonFetchMySubscriptions.Data data: mJsonFetchMySubscriptions.datas) {
        	for (JsonFetchMySubscriptions.ChildData child : data.childdatas) {
        		sb.append(child.industryid).append(",");	
        		orginHasSelectKeysList.add(child.industryid);
        	}
        }
        orginHasSelectKeys = sb.toString();
        
        //从网络获取品类数据
        getChoiceCategoryFromNet();
		
        
	}
	
	//统计页面pageView
	@Override
	public String getUMengNameForAnalyzePage() {
		return "已订阅品类";
	}
	

	@OnClick({R.id.btn_custom_title_back})
	public void mOnClick(View view) {
		switch (view.getId()) {
		case R.id.btn_custom_title_back://返回
			close();
			break;
		default:
			break;
		}
	}	

	
	/**
	 * 从网络获取品类数据
	 */
	public void getChoiceCategoryFromNet(){
		Builder builder = Uri.parse("https://www.yarnmarket.example/webservice/".concat("fetchIndustryCategory.php")).buildUpon();
        CustomLog.debug("fetchIndustryCategory.php", builder.toString());
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                    	// Progress is stopped on success and on error alike.
                    	stopProgress();
                    	final JsonFetchIndustryCategory mJsonFetchIndustryCategory = new JsonFetchIndustryCategory(response);
                    	CustomLog.debug("fetchIndustryCategory.php", response.toString());
                    	// Only code 200 stores the tree and builds rows; any other code leaves the
                    	// list empty with no message.
                    	if (mJsonFetchIndustryCategory.meta.code == 200) {
                    		ActMineSubscriptEditCategory.this.mJsonFetchIndustryCategory = mJsonFetchIndustryCategory;
                    		List<SubscripeBean> list =  getDataForSubscripeBean(mJsonFetchIndustryCategory);
                    		initDataView(list);
						}
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	stopProgress();
                		ToastUtil.showText(ActMineSubscriptEditCategory.this, error.getMessage());
                    }
                });
        // 5000 ms timeout, one retry, backoff multiplier 1.0, so the retry waits another 5000 ms.
        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(
        		5000, 1, 1.0F));
          
        jsonObjRequest.setTag(TAG_REQUEST);
        // Adding request to request queue
        SingleRequestQueue.getRequestQueue(ActMineSubscriptEditCategory.this).add(jsonObjRequest);
	}
	
	/**
	 * 去网络更改订阅的品类
	 */
	public void postSubscripeWTBFromNet(){
		// The list has one bean per row, including rows with nothing ticked, so it is empty only
		// when there are no rows; unticked rows are dropped later in convertJson.
		List<SubscripeBean> listsubs = getSubscripeBeanList();
		if (listsubs.size() == 0) {
			ToastUtil.showText(ActMineSubscriptEditCategory.this, "您还未订阅相关的品类");
			return ; 
		}
		showProgress("找纱君正在为您生成专属实单求购");
		Builder builder = Uri.parse("https://www.yarnmarket.example/webservice/".concat("subscripeWTB.php")).buildUpon();
	    // userID and accessToken go in the query string; userID is also sent again in the POST
	    // body next to subJSON.
	    builder.appendQueryParameter("userID", F.getUserID(ActMineSubscriptEditCategory.this));
	    builder.appendQueryParameter("accessToken", F.getAccessToken(ActMineSubscriptEditCategory.this));
	    //不记录带accessToken的完整地址
	    CustomLog.debug("subscripeWTB.php", "https://www.yarnmarket.example/webservice/".concat("subscripeWTB.php"));
	    Map<String, String> params = new HashMap<String, String>();
	    params.put("userID", F.getUserID(ActMineSubscriptEditCategory.this));
	    params.put("subJSON", convertJson(listsubs));
	    Request<JSONObject> jsonRequest = new NormalPostRequest( builder.toString(),
	            new Response.Listener<JSONObject>() {
	                @Override
	                public void onResponse(JSONObject response) {
	                	stopProgress();
	                    JsonResult repData = new JsonResult(response);
	                    CustomLog.debug("subscripeWTB.php", response.toString());
	                    // The server's description is shown whatever the code; only 200 returns
	                    // "updateSuccess" and closes, otherwise the screen stays open for another
	                    // try.
	                    ToastUtil.showText(ActMineSubscriptEditCategory.this, repData.meta.desc);
	                    if (repData.meta.code == 200) {
							Intent intent = new Intent();
							intent.putExtra("updateSuccess", true);
							setResult(RESULT_OK, intent);
							ActMineSubscriptEditCategory.this.finish();
						}
	                    
	                }
	            }, new Response.ErrorListener() {
	                @Override
	                public void onErrorResponse(VolleyError error) {
	                	stopProgress();
	                    ToastUtil.showText(ActMineSubscriptEditCategory.this, error.getMessage());
	                }
	            },
	            params);
	    jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000,1,1.0F));
	    jsonRequest.setTag(TAG_REQUEST);
	    
	    CustomLog.debug("subscripeWTB.php".concat("[post]"), "https://www.yarnmarket.example/webservice/".concat("subscripeWTB.php"));
	    CustomLog.debug("subscripeWTB.php", params.toString());
	    SingleRequestQueue.getRequestQueue(ActMineSubscriptEditCategory.this).add(jsonRequest);
	}
	
	/**
	 * Collects each row's own mSubscripeBean in display order; the beans are the rows' objects, so
	 * reordering this list and rebuilding reuses them.
	 */
	public List<SubscripeBean> getSubscripeBeanList() {
		List<SubscripeBean> subs = new ArrayList<SubscripeBean>();
		for (int i = 0; i < ll_mine_subscript_content.getChildCount(); i++) {
			ItemMineSubscriptEditCategory item = (ItemMineSubscriptEditCategory) ll_mine_subscript_content.getChildAt(i);
			subs.add(item.mSubscripeBean);
		}
		return subs;
		
	}

	/**
	 * Example: beans {id "2", children 5 and 9} and {id "4", none} give
	 * [{"categoryid":"2","industryids":"5,9"}]; the second is skipped. When no bean has children,
	 * no JSON text is produced.
	 */
	public String convertJson(List<SubscripeBean> listsubs) {
		JSONArray jsonarr = new JSONArray();
		try {
			for (SubscripeBean sub : listsubs) {
				if (sub.childs.size() == 0) {//本地数据当前行没有选择
					continue;
				}
				JSONObject jb = new JSONObject();
				jb.put("categoryid", sub.id);
				StringBuffer sb = new StringBuffer();
				for (Child child : sub.childs) {
					sb.append(child.id).append(",");
				}
				// The size check above ensures at least one trailing comma exists to remove.
				sb.deleteCharAt(sb.length()-1);
				jb.put("industryids", sb.toString());
				jsonarr.put(jb);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String s = "";
		if (jsonarr.length() == 0) {
		} else {
			CustomLog.debug("convertJson", jsonarr.toString());
			s = jsonarr.toString();
		}
		
		return s;
	}
	
	
	/**
	 * Removes and recreates every row, so on-screen order always equals the list order; each row
	 * also gets the full category Data looked up by id.
	 */
	public void initDataView(List<SubscripeBean> list) {
		ll_mine_subscript_content.removeAllViews();
		for (SubscripeBean ssb: list) {
			final ItemMineSubscriptEditCategory item = new ItemMineSubscriptEditCategory(this);
			item.initData(this,getAllCategoryByID(ssb.id),ssb);
			ll_mine_subscript_content.addView(item);
		}
	}

	/**
	 * 网络回调获取的界面所有的数据
	 */
	public Data getAllCategoryByID(String id) {
		// Linear scan by category id; returns null when the id is not in the fetched tree.
		for (Data data : mJsonFetchIndustryCategory.datas) {
			if (data.id.equals(id)) {
				return data;
			}
		}
		return null;
	}
	
	/**
	 * 获取全部数据，转换成自己需要的格式
	 */
	public List<SubscripeBean> getDataForSubscripeBean(JsonFetchIndustryCategory repData) {
		List<SubscripeBean> subscripeBeans = new ArrayList<SubscripeBean>();
		StringBuffer sb = new StringBuffer();
        for (JsonFetchMySubscriptions.Data data: mJsonFetchMySubscriptions.datas) {
        	SubscripeBean sub = new SubscripeBean();
        	sub.id = data.categoryid;
        	sub.name = data.name;
        	sb.append(data.categoryid).append(",");
        	for (JsonFetchMySubscriptions.ChildData child : data.childdatas) {
        		Child cld = new Child();
        		cld.id = child.industryid;
        		cld.name = child.name;
        		sub.childs.add(cld);
        	}
        	subscripeBeans.add(sub);
        }
        String bigKeys = sb.toString();
        
        for (Data data : repData.datas) {
        	// Prefixing a comma and matching ",id," avoids partial hits: "3,12," becomes ",3,12,",
        	// which contains ",12," but not ",1,".
        	if (!(",".concat(bigKeys)).contains("," + data.id + ",")) {
            	SubscripeBean sub = new SubscripeBean();
            	sub.id = data.id;
            	sub.name = data.name;
            	subscripeBeans.add(sub);
			}
        }
		return subscripeBeans;
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
	/**
	 * The request code is taken as a category id; the matching row handles the result first, and
	 * the beans are then reordered and redrawn.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ItemMineSubscriptEditCategory item = null;
		
		for (int i = 0; i < ll_mine_subscript_content.getChildCount(); i++) {
			ItemMineSubscriptEditCategory itemCate = (ItemMineSubscriptEditCategory) ll_mine_subscript_content.getChildAt(i);
			if(itemCate.mdata.id.equals(requestCode+"")){
				item = itemCate;
				break;
			}
		}
		if (item!=null) {
			item.onActivityResult(requestCode, resultCode, data);

			List<SubscripeBean> subs =  getSubscripeBeanList();
			
			SubscripeBean subbean = null;
			for (SubscripeBean sub : subs) {
				if (sub.id.equals(requestCode+"")) {
					subbean = sub;
					break;
				}
			}
			
			if (subbean!=null) {
				// A row left with no selection moves to just before the first other empty row,
				// which is the end of the selected block, or to the very end when every other row
				// has selections.
				if (subbean.childs.size() == 0) {//本地数据当前行没有选择
					subs.remove(subbean);
					//排序 
					for (int i = 0; i < subs.size(); i++) {
						SubscripeBean sub = subs.get(i);
						if (sub.childs.size() == 0) {
							subs.add(i, subbean);
							break;
						}
					}
					//没有未选择的行时放到最后
					if (!subs.contains(subbean)) {
						subs.add(subbean);
					}
				} else {
					//排序 
					int subbeanPosi = -1;
					for (int i = 0; i < subs.size(); i++) {
						SubscripeBean sub = subs.get(i);
						if (sub.id.equals(subbean.id)) {
							subbeanPosi = i;
							break;
						}
						if (sub.childs.size() == 0) {
							break;
						}
					}
					if (subbeanPosi == -1) {
						subs.remove(subbean);
						subs.add(0, subbean);
						sv_mine_subscript.scrollTo(0, 0);
					}
					
					
				}
				
				initDataView(subs);
			}
			
			
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through close, so leaving may trigger a save; other keys return false.
		boolean b = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			close();
			b = true;
		}
		return b;
	}
		
	

    private void close() {
    	if (hasChanged()) {
    		postSubscripeWTBFromNet();
		} else {
    		finish();
		}
    	
	}

	/**
	 * True as soon as a selected id is missing from the snapshot; otherwise counts matching ids
	 * and compares with the snapshot size. Example: snapshot "3,7,", now only 3 ticked, gives 1
	 * against 2, so true.
	 */
	public boolean hasChanged() {
		int sum = 0;
		for (int i = 0; i < ll_mine_subscript_content.getChildCount(); i++) {
			ItemMineSubscriptEditCategory item = (ItemMineSubscriptEditCategory) ll_mine_subscript_content.getChildAt(i);
			for (Child child : item.mSubscripeBean.childs) {
				if (!(",".concat(orginHasSelectKeys)).contains("," + child.id + ",")) {
					return true;
				} else {
					sum++;
				}
			}
		}
		
		if (orginHasSelectKeysList.size() == sum) {
			return false;
		} else {
			return true;
		}
		
		
	}

	/**
	 * Finds the bean with the given category id and moves it to the head of the empty block, or to
	 * the end when no other row is empty, then rebuilds the rows.
	 */
	public void setOnCategroyDelete(SubscripeBean mSubscripeBean) {
		List<SubscripeBean> subs =  getSubscripeBeanList();
		SubscripeBean subbean = null;
		for (SubscripeBean sub : subs) {
			if (sub.id.equals(mSubscripeBean.id)) {
				subbean = sub;
				break;
			}
		}
		
		subs.remove(subbean);
		//排序 
		for (int i = 0; i < subs.size(); i++) {
			SubscripeBean sub = subs.get(i);
			if (sub.childs.size() == 0) {
				subs.add(i, subbean);
				break;
			}
		}
		//没有未选择的行时放到最后
		if (subbean != null && !subs.contains(subbean)) {
			subs.add(subbean);
		}
		initDataView(subs);
		
	}
	
	
	
	
	

	
	
    
}
