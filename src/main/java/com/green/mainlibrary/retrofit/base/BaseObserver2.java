/*
 * RxJava observer base that unwraps response envelopes. onNext checks a BaseModel or BaseEntity
 * for its success flag and non-null data, and calls success only when both hold; otherwise it
 * calls onFailed. Stream errors also reach onFailed and are then followed by onComplete.
 * Subclasses implement success and may override onFailed to handle every failure.
 */
package com.green.mainlibrary.retrofit.base;

import com.green.mainlibrary.retrofit.http.bean.BaseEntity;
import com.green.mainlibrary.retrofit.http.bean.BaseModel;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class BaseObserver2<T> implements Observer<T> {
    public abstract void success(T response);

    public void onFailed(Throwable e) {
        e.printStackTrace();
    }


    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(T t) {
        // Example: a BaseModel marked successful but with null data goes to onFailed with "数据为空".
        // An unsuccessful one carries its info text. Any other type fails with "类型错误".
        if(t instanceof BaseModel){
            BaseModel baseModel = (BaseModel) t;
            if(baseModel.isSuccess()){
                if(baseModel.getData() == null){
                    onFailed(new Throwable("数据为空"));
                }else{
                    success(t);
                }
            }else{
                onFailed(new Throwable(baseModel.getInfo()));
            }
        }else if(t instanceof BaseEntity){
            BaseEntity baseEntity = (BaseEntity) t;
            if(baseEntity.isSuccess()){
                if(baseEntity.getData() == null){
                    onFailed(new Throwable("数据为空"));
                }else{
                    success(t);
                }
            }else{
                onFailed(new Throwable(baseEntity.getMsg()));
            }

        }else{
            onFailed(new Throwable("类型错误"));
        }

    }

    @Override
    public final void onError(Throwable e) {
        onFailed(e);
        onComplete();
    }

    @Override
    public void onComplete() {

    }
}
