package com.taobao.top.request;

import java.util.Map;

/**
 *  客户端请求的应用层参数抽象接口<br>
 * 
 * 客户端请求中的 method 和 文本(或字符)参数抽象<br>
 */
public interface TopRequest {
	/**
	 * @return api调用名
	 */
	public String getApiName();

	/**
	 * @return 返回api协议明文中的请求参数集合，此集不包括协议中其它已知参数
	 */
	public Map<String, String> getTextParams();
}
