package com.valriro.zhaoshawang.act.mine;

import com.valriro.zhaoshawang.CreditActivity;

/**
 * 积分商城
 */
public class ActMineScoreShop extends CreditActivity {
}
