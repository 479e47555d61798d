/*
 * Maps each web page the settings screens can open to its URL. As an enum it is Serializable, so
 * it can be passed in a fragment's argument bundle.
 */
package com.tencent.qpaint.setting;

public enum WebPageType
{
	AGREEMENT(0,"http://app.example/app/agreement.php"),
	PRIVATE_POLICY_CN(1,"http://portal.example/privacy.htm"),
	PRIVATE_POLICY_EN(2,"https://corp.example/en-us/zc/privacypolicy.shtml");

	private int		code;
	private String	url;

	WebPageType(int code, String url)
	{
		this.code = code;
		this.url = url;
	}
	
	public String getUrl()
	{
		return this.url;
	}

}
