package com.valriro.zhaoshawang.http.bean;

import java.io.Serializable;

/**
 * Fields default to empty strings rather than null, and unit defaults to 吨.
 */
public class AddGoods implements Serializable{
	/** 发布库存
	 * 
	 */
	private static final long serialVersionUID = 1L;
	
	public String goodsID = "";
	//行业分类
	public String industry_id = "";
    //支
    public String branch = "";
    //工艺 
    public String craft = "";
    //成分 
    public String ingredient = "";
    //光泽 
    public String gloss = "";
    //配比
    public String ratio = "";
    //价格
    public String price = "";
    //重量
    public String weight = "";
    //单位
    public String unit = "吨" ;
    //仓库 
    public String warehouse = "";
    public String warehouseName = "";
  //  质检社区
    //毛条标准
    //条干（CV）：参考值 
    public String uster = "";
    //强力（cN/tex：g/tex）
    public String qiangli = "";
    //细度（均值）：参考值 
    public String nianli = "";
    //条干（CV）：参考值
    public String tiaogan = "";
    //纤维长度（均值） 
    public String mianjie = "";
    //毛羽（H）
    public String maoyu = "";
    //批次号
    public String batchnumber = "";
    //其他备注
    public String remark = "";
    //用途
    public String purpose = "";
    
    //颜色
    public String color = "";
    //纤维含量*
    public String fiberlevel = "";
    //制成工艺*
    public String section = "";
    //功能特征*
    public String functions = "";
    //耐洗*
    public String fastness = "";
}
