/*
 * Extends the text-parameter request contract with a map of named FileItem entries, for calls that
 * also send files.
 */
package com.taobao.top.request;

import com.taobao.top.util.FileItem;

import java.util.Map;

/**
 *  需要上传文件的客户端请求接口<br>
 * 
 * 在基本请求接口的基础上+Map<String, FileItem>文件Map集合<br>
 */
public interface TopUploadRequest extends TopRequest {
	public abstract Map<String, FileItem> getFileParams();
}
