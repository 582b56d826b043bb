/*
 * A process-wide singleton that decides whether the points request should run for the signed-in
 * user. It remembers the last user ID and request time, and answers true for a different user, for
 * a first request, or once 12 hours have passed. Callers record a request with setNewTimeStack.
 */
package com.valriro.zhaoshawang.utils;

import android.content.Context;

import com.valriro.zhaoshawang.F;

public class ScoreLoginManager {

    private long lastTimeStack;
    /**
     * "-1" never matches a signed-in ID, because those IDs are rejected below, so the first check
     * after sign-in returns true.
     */
    private String userID="-1";

    private static ScoreLoginManager instance;
    private ScoreLoginManager(){

    }

    public static ScoreLoginManager getInstance(){
        if(instance == null)
            instance = new ScoreLoginManager();
        return instance;
    }

    /**
     * Only the time changes, not the user; storing 0 makes the next check for the same user return
     * true.
     */
    public void setLastTimeStack(long timeStack){
        this.lastTimeStack = timeStack;
    }

    public void setNewTimeStack(Context ctx){
        this.lastTimeStack = System.currentTimeMillis();
        userID = F.getUserID(ctx);
    }

    /**
     * 如果是用户登录 并且是新用户（新的ID）就强制给他请求积分
     */
    public boolean isNeedRequest(Context context){
        String curId = F.getUserID(context);
        // An empty ID, "-1" or "0" counts as not signed in.
        if(F.isEmpty(curId) || curId.equals("-1") || curId.equals("0")){
            //未登录
            return false;
        }
        if(userID.equalsIgnoreCase(curId)){
            //是上一个用户
            if(lastTimeStack ==0 ){
                //还没有请求过
                return  true;
            }else if(System.currentTimeMillis()- lastTimeStack >= 43200000L){
                //已超过12小时
                return true;
            }else{
                //上次请求还没过12小时
                return  false;
            }
        }else{
            return true;
        }
    }
}
