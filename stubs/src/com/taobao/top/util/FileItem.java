package com.taobao.top.util;

/** 替身：代替 TOP SDK 的上传文件项（请求类只把它当作类型用） */
public class FileItem {
}
