package com.cybozu.hrc.api;

public class QWeiboType {
	
	public static enum PageFlag {
		/**
		 * 分页标志
		 */
		PageFlag_First, //!< 首页
		PageFlag_Next, //!< 下页
		PageFlag_Last, //!< 尾页
	};
	
	public static enum ResultType {
		/**
		 * 返回数据的类型
		 */
		ResultType_Xml, //!< xml格式
		ResultType_Json, //!< json格式
	};
}
