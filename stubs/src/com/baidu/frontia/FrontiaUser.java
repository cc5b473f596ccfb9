// Stand-in for Baidu Frontia's FrontiaUser: a signed-in account and its details.
package com.baidu.frontia;

public class FrontiaUser {
	private final String id;

	public FrontiaUser(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	/** The account's profile, as getUserInfo answers it. */
	public static class FrontiaUserDetail extends FrontiaUser {
		public enum SEX {
			MAN, WOMAN
		}

		private final String name, headUrl;
		private final SEX sex;

		public FrontiaUserDetail(String id, String name, SEX sex, String headUrl) {
			super(id);
			this.name = name;
			this.sex = sex;
			this.headUrl = headUrl;
		}

		public String getName() {
			return name;
		}

		public SEX getSex() {
			return sex;
		}

		public String getHeadUrl() {
			return headUrl;
		}
	}
}
