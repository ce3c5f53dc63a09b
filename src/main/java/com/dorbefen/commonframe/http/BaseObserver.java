/*
 * Routes each emitted item to success when it is a BaseModel reporting success, and to onFailed
 * otherwise, with the model's info or a type error as the message.
 */
package com.dorbefen.commonframe.http;

import com.dorbefen.commonframe.bean.base.BaseModel;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 封装一个基础观察者,抽取失败的处理情况
 */
public abstract class BaseObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        if (t instanceof BaseModel) {
            BaseModel bean = (BaseModel) t;
            if (bean.isSuccess()) {
                success(t);
            } else {
                onFailed(new Throwable(bean.getInfo()));
            }
        } else {
            onFailed(new Throwable("类型错误"));
        }
    }

    public abstract void success(T bean);

    public void onFailed(Throwable e) {
        e.printStackTrace();
    }

    /**
     * Because this method is final, onComplete also runs after an error, so subclasses can put
     * cleanup there for both outcomes.
     */
    @Override
    public final void onError(Throwable e) {
        onFailed(e);
        onComplete();
    }

    @Override
    public void onComplete() {
    }


}
