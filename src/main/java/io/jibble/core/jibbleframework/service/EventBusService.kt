/*
 * Wraps the default greenrobot EventBus instance, so every caller registers, checks, unregisters
 * and posts on the same shared bus.
 */
package io.jibble.core.jibbleframework.service

import org.greenrobot.eventbus.EventBus

class EventBusService {

    fun registerEvents(any: Any) {
        EventBus.getDefault().register(any)
    }

    fun unRegisterEvents(any: Any) {
        EventBus.getDefault().unregister(any)
    }

    fun isRegisteredToObject(eventObj: Any): Boolean {
        return EventBus.getDefault().isRegistered(eventObj)
    }

    fun postNewEvent(eventObj: Any) {
        EventBus.getDefault().post(eventObj)
    }

}
