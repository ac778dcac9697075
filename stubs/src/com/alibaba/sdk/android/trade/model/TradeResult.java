package com.alibaba.sdk.android.trade.model;

/** 替身：代替阿里百川 SDK 的交易结果（替身从不付款，不产生此结果） */
public class TradeResult {
}
