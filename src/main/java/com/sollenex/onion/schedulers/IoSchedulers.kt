package com.sollenex.onion.schedulers

import rx.schedulers.Schedulers

object IoSchedulers {

    /**
     * 获取通用的耗时转化器，将订阅任务的工作线程放到IO线程
     *
     * @param <T> 数据类型
     * @return 通用的耗时操作
    </T> */
    @JvmStatic
    fun <T> ioTransformer(): SchedulerTransformer<T> {
        return andTransformer()
    }

    /**
     * 创建转化器，将订阅任务的工作线程放到IO线程
     *
     * @param <T> 数据类型
     * @return IO线程订阅的转化器
    </T> */
    @JvmStatic
    fun <T> andTransformer(): SchedulerTransformer<T> {
        // Only subscription moves to the IO pool. observeOn is null, so results arrive on IO
        // threads.
        return SchedulerTransformer.create(Schedulers.io(), null)
    }
}
