/*
 * Keeps one shared holder for an Activity reference. getInstance creates it lazily under a lock,
 * setActivity stores an Activity and getActivity returns it, or null until one is set.
 */
package com.fenvezo;

import android.app.Activity;

public class ActivityHolder {
    private Activity activity;
    public static ActivityHolder instance;

    public static synchronized ActivityHolder getInstance(){
        if(instance==null){
            instance=new ActivityHolder();
        }
        return instance;
    }

    public void setActivity(Activity activity){
        this.activity=activity;
    }

    public Activity getActivity(){
        return activity;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();

    }
}
