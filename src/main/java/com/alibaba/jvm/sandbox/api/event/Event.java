package com.alibaba.jvm.sandbox.api.event;

/**
 * 事件，由事件监听器接收
 */
public class Event {
}
