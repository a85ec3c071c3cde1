/*
 * Keeps the attached view only weakly, so the presenter doesn't keep a dead screen alive. getView
 * returns null once the view is detached or collected.
 */
package com.fenrora.yiduiyuan.mvp.presenter;

import com.fenrora.yiduiyuan.mvp.view.IView;

import java.lang.ref.WeakReference;

public class BasePresenter<T extends IView> {
    private WeakReference<T> reference;

    public void attachView(T view){
        // A second attach is ignored until detachView clears the reference.
        if(reference==null){
            reference=new WeakReference<T>(view);
        }
    }

    public void detachView(){
        if(reference!=null){
            reference.clear();
            reference=null;
        }
    }

    public T getView(){
        if(reference!=null&&reference.get()!=null){
            return reference.get();
        }
        return null;
    }

}
