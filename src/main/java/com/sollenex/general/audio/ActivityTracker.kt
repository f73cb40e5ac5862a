/*
 * Decides which visible screen hosts the mini player. Lifecycle callbacks registered on the
 * Application push each resumed activity that passes shouldTrack onto a stack and attach the
 * MiniPlayerController to it. When the activity on top of that stack pauses, it is popped and
 * detached, and the controller is attached to the new top if there is one. The stack is the only
 * state the callbacks share. Nothing is tracked until registerLifecycle has run.
 */
package com.sollenex.general.audio

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.rensara.framework.log.debug.LogManager
import com.sollenex.general.audio.miniview.MiniPlayerController
import java.util.Stack

/**
 * 页面生命周期跟踪器
 */
object ActivityTracker {

    /**
     * 维护当前页面栈
     */
    private var activityStack: Stack<Activity> = Stack()

    /**
     * 注册页面生命周期回调
     */
    fun registerLifecycle(application: Application) {
        // Call this once per process: each call adds another callbacks instance, and every
        // instance pushes and attaches on each resume.
        application.registerActivityLifecycleCallbacks(ActivityTrackerCallbacks())
    }

    /**
     * 此页面是否需要跟踪展示悬浮号
     */
    fun shouldTrack(activity: Activity): Boolean {
        if (activity == null) {
            return false
        }
        // Matching uses only the simple class name, so a class with one of these names in any
        // package is excluded as well.
        val simpleName = activity.javaClass.simpleName
        // 不需要悬浮的界面
        return simpleName != "SplashActivity"
                && simpleName != "AudioPlayActivity"
                && simpleName != "UpdateDialogActivity"
                && simpleName != "SobotSkillGroupActivity"
    }

    internal class ActivityTrackerCallbacks : Application.ActivityLifecycleCallbacks {
        override fun onActivityStarted(activity: Activity) {
            LogManager.instance.debug("ActivityLifecycle -> onActivityStarted:${activity?.localClassName}")
        }

        override fun onActivityStopped(activity: Activity) {
            LogManager.instance.debug("ActivityLifecycle -> onActivityStopped:${activity?.localClassName}")
        }

        override fun onActivityResumed(activity: Activity) {
            LogManager.instance.debug("ActivityLifecycle -> onActivityResumed:${activity?.localClassName}")
            // Only activities that pass this filter go onto the stack, so only they can later be
            // popped and detached in onActivityPaused.
            if (shouldTrack(activity)) {
                LogManager.instance.debug("ActivityLifecycle -> onActivityResumed ->detach:${activity?.localClassName}")
                // 缓存记录当前订阅的page
                MiniPlayerController.getInstance().attach(activity!!)
                activityStack.push(activity)
            }
        }

        override fun onActivityPaused(activity: Activity) {
            LogManager.instance.debug("ActivityLifecycle -> onActivityPaused:${activity?.localClassName}")
            // Only the top entry is handled, and an activity that pauses while not on top leaves
            // the stack unchanged. Example: A resumes, giving [A]; B resumes, giving [A, B]; B
            // pauses, so B is popped and detached and A is attached again.
            if (activityStack.isNotEmpty() && activityStack.peek() == activity) {
                LogManager.instance.debug("ActivityLifecycle -> onActivityPaused ->detach:${activity?.localClassName}")
                MiniPlayerController.getInstance().detach(activityStack.pop())
                // The next entry down gets the mini player right after the top one is detached,
                // before any further resume callback runs.
                if (activityStack.isNotEmpty() && shouldTrack(activityStack.peek())) {
                    // 将栈顶的page订阅状态栏
                    LogManager.instance.debug("ActivityLifecycle -> onActivityPaused ->attach:${activityStack.peek()?.localClassName}")
                    MiniPlayerController.getInstance().attach(activityStack.peek())
                }
            }
        }

        override fun onActivityDestroyed(activity: Activity) {
            LogManager.instance.debug("ActivityLifecycle -> onActivityDestroyed:${activity?.localClassName}")
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            LogManager.instance.debug("ActivityLifecycle -> onActivitySaveInstanceState:${activity?.localClassName}")

        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            LogManager.instance.debug("ActivityLifecycle -> onActivityCreated:${activity?.localClassName}")
        }
    }
}
